/*
 * Getters an implementer supplies for request fields: merchant and order data, amount, currency,
 * merchant domain, and product name, count and price lists.
 */
package com.fenrolix.android.driverapp.model.wayforpay;

import java.math.BigDecimal;
import java.util.List;

public interface WfpRequestSignatureSource {

    String getMerchantAccount();
    String getOrderReference();
    Long getOrderDate();
    BigDecimal getAmount();
    WfpCurrency getCurrency();
    List<String> getProductName();
    List<Integer> getProductCount();
    List<BigDecimal> getProductPrice();
    String getMerchantDomainName();

}
