/*
 * Maps three auth types to the exact strings used in JSON, which Jackson writes through
 * getExternalValue and reads back through findByExternalValue.
 */
package com.fenrolix.android.driverapp.model.wayforpay;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum WfpMerchantAuthType {
    SIMPLE_SIGNATURE("SimpleSignature"),
    TICKET("ticket"),
    PASSWORD("password");

    private final String externalValue;

    WfpMerchantAuthType(String externalValue) {
        this.externalValue = externalValue;
    }

    /**
     * Matching is exact and case-sensitive: "ticket" gives TICKET, while "Ticket" or null gives
     * null.
     */
    @JsonCreator
    public static WfpMerchantAuthType findByExternalValue(String externalValue) {
        return Arrays.stream(WfpMerchantAuthType.values())
                .filter(type -> type.getExternalValue().equals(externalValue))
                .findAny().orElse(null);
    }

    @JsonValue
    public String getExternalValue() {
        return externalValue;
    }
}
