/*
 * Three transaction type constants, AUTO listed before SALE and AUTH.
 */
package com.fenrolix.android.driverapp.model.wayforpay;

public enum WfpMerchantTransactionType {
    AUTO,
    SALE,
    AUTH
}
