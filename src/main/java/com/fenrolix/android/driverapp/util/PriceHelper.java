package com.fenrolix.android.driverapp.util;

import android.text.TextUtils;

import com.fenrolix.android.driverapp.model.Order;

import java.math.BigDecimal;

public class PriceHelper {

    /**
     * Splits the order price into its cashless part and the part the client pays in cash
     * (full price minus cashless part). Prices that are absent or not numbers count as not set; a
     * cashless part counts only when it is positive and the full price is set.
     */
    public static OrderPrices calcPrices(Order order) {
        OrderPrices result = new OrderPrices();
        result.currency = order.getCurrency();
        result.fullPrice = parsePrice(order.getPrice());

        if (result.fullPrice != null) {
            BigDecimal cashlessPrice = parsePrice(order.getCashlessPrice());
            if (cashlessPrice != null && cashlessPrice.signum() > 0) {
                result.cashlessPrice = cashlessPrice;
                result.cashPrice = result.fullPrice.subtract(cashlessPrice).max(BigDecimal.ZERO);
            } else {
                result.cashPrice = result.fullPrice;
            }
        }
        return result;
    }

    private static BigDecimal parsePrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return null;
        }
        try {
            return new BigDecimal(price.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Prices of one order: full, cashless part and cash part (null when not set).
     */
    public static class OrderPrices {
        private BigDecimal fullPrice;
        private BigDecimal cashlessPrice;
        private BigDecimal cashPrice;
        private String currency;

        public boolean isFullPriceSet() {
            return fullPrice != null;
        }

        public boolean isCashlessPriceSet() {
            return cashlessPrice != null;
        }

        /**
         * True when some part of the price is left to be paid in cash.
         */
        public boolean isCashPriceSet() {
            return cashPrice != null && cashPrice.signum() > 0;
        }

        public BigDecimal getCashlessPrice() {
            return cashlessPrice;
        }

        public BigDecimal getCashPrice() {
            return cashPrice;
        }

        public String getCurrency() {
            return currency;
        }
    }
}
