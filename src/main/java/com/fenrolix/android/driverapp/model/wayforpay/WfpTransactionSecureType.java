package com.fenrolix.android.driverapp.model.wayforpay;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The constants carry a TYPE_ prefix because an identifier cannot start with a digit. The strings
 * hold the plain names, and Jackson reads and writes them, not name().
 */
public enum WfpTransactionSecureType {
    TYPE_AUTO("AUTO"),
    TYPE_3DS("3DS"),
    TYPE_NON3DS("NON3DS");

    private final String externalValue;

    WfpTransactionSecureType(String externalValue) {
        this.externalValue = externalValue;
    }

    @JsonValue
    public String getExternalValue() {
        return externalValue;
    }
}
