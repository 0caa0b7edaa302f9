/*
 * Declares ten plain constants with no fields or methods; each is identified only by its name and
 * ordinal.
 */
package com.fenrolix.android.driverapp.util;

public enum Arg {

    FINANCIAL_PHONE_NUMBER,

    FORCE_OTP_VALIDATION,

    MSISDN_VALIDATION,

    UPDATE_SECTOR_SINGLE_ID,

    ORDER_ROUTE_UPDATED,

    ORDERS_HOST_SAVED_BUNDLE,

    ORDERS_HOST_ACTIVE_FRAGMENT,

    ORDER_ON_AIR_SAVED_BUNDLE,

    ORDER_ON_AIR_SAVED_BUNDLE_DATA,

    ORDER_FILTER,
}
