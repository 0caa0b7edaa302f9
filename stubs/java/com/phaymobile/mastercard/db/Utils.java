/*
 * Stand-in for the card payment SDK (MasterPass, com.phaymobile), which is not served from the
 * package registries: the SDK's static settings. The stand-in keeps them and needs none of them.
 */
package com.phaymobile.mastercard.db;

public class Utils {

    private static volatile String macroMerchantId;
    private static volatile String clientId;
    private static volatile String countryCode;
    private static volatile String language;
    private static volatile String packageId;
    private static volatile boolean disableFragmentClear;

    public static void setMacroMerchantId(String macroMerchantId) {
        Utils.macroMerchantId = macroMerchantId;
    }

    public static void setClientID(String clientId) {
        Utils.clientId = clientId;
    }

    public static void setCountryCode(String countryCode) {
        Utils.countryCode = countryCode;
    }

    public static void setLanguage(String language) {
        Utils.language = language;
    }

    public static void setPackageId(String packageId) {
        Utils.packageId = packageId;
    }

    public static void setDisableFragmentClear(boolean disableFragmentClear) {
        Utils.disableFragmentClear = disableFragmentClear;
    }
}
