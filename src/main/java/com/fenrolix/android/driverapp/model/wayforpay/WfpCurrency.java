package com.fenrolix.android.driverapp.model.wayforpay;

/**
 * By default Jackson writes these by constant name. The names are ISO currency codes.
 */
public enum WfpCurrency {

    /**
     * Гривна
     */
    UAH,

    /**
     * Доллар США
     */
    USD,

    /**
     * Евро
     */
    EUR,

    /**
     * Российские рубли
     */
    RUB

}
