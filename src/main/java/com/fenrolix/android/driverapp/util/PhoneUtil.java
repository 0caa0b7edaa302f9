package com.fenrolix.android.driverapp.util;

import android.text.TextUtils;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

/**
 * Singleton over libphonenumber's PhoneNumberUtil. Phone numbers are expected in international
 * form ("+" and country code, e.g. "+380501234567"), as the financial phone is stored.
 */
public class PhoneUtil {

    private static final String LOG_TAG = "PhoneUtil";
    /**
     * Region for parsing: none, so only numbers with a leading "+" and country code parse.
     */
    private static final String UNKNOWN_REGION = "ZZ";

    private static PhoneUtil instance;

    private final PhoneNumberUtil phoneNumberUtil;

    private PhoneUtil() {
        phoneNumberUtil = PhoneNumberUtil.getInstance();
    }

    public static synchronized PhoneUtil getInstance() {
        if (instance == null) {
            instance = new PhoneUtil();
        }
        return instance;
    }

    /**
     * @return the parsed number, or null when the text is empty or not a phone number
     */
    public Phonenumber.PhoneNumber parsePhoneNumber(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        try {
            return phoneNumberUtil.parse(phoneNumber, UNKNOWN_REGION);
        } catch (NumberParseException e) {
            Log.w(LOG_TAG, "Cannot parse phone number: " + e.getMessage());
            return null;
        }
    }

    /**
     * The national part of an international number, e.g. "501234567" for "+380501234567";
     * null when the number does not parse.
     */
    public String extractNationalPhoneNumber(String phoneNumber) {
        Phonenumber.PhoneNumber parsed = parsePhoneNumber(phoneNumber);
        return parsed == null ? null : String.valueOf(parsed.getNationalNumber());
    }

    public boolean isPhoneNumberValid(String phoneNumber) {
        Phonenumber.PhoneNumber parsed = parsePhoneNumber(phoneNumber);
        return parsed != null && phoneNumberUtil.isValidNumber(parsed);
    }

    /**
     * The number with everything but its digits removed, e.g. "380501234567" for
     * "+380 (50) 123-45-67"; null stays null.
     */
    public String getDigitsOnlyPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return null;
        }
        return PhoneNumberUtil.normalizeDigitsOnly(phoneNumber);
    }
}
