package com.fenrolix.android.driverapp.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class NumberHelper {

    public static final int DEFAULT_SCALE = 2;
    public static final int DISTANCE_SCALE = 1;
    private static final int TIMESTAMP_LENGTH = 7;

    private static final String LOG_TAG = NumberHelper.class.getSimpleName();

    /**
     * Shows the matching error and returns null for an empty string or any text Integer.parseInt
     * rejects, including values beyond the int range.
     */
    public static Integer parseAndValidateEnteredNumber(String stringNumber, int emptyErrorId, int incorrectErrorId) {
        if (TextUtils.isEmpty(stringNumber)) {
            ErrorProcessingHelper.getInstance().showUserError(emptyErrorId, LOG_TAG);
            return null;
        }

        try {
            return Integer.parseInt(stringNumber);
        } catch (NumberFormatException e) {
            ErrorProcessingHelper.getInstance().showUserError(incorrectErrorId, LOG_TAG);
            return null;
        }
    }

    /**
     * Generate payment global id
     * @param prefix - id prefix
     * @return prefix followed by 7 digits of the current time in milliseconds, without the last 4 digits
     */
    public static String generatePaymentGlobalId(String prefix) {
        String time = System.currentTimeMillis() + "";
        // Drops the last 4 digits and keeps the next 7, e.g. 1712345678901 gives "1234567". The
        // value changes only every 10 s, so calls with the same prefix in one 10 s window return
        // the same id. It repeats every 10^11 ms.
        String timePart = time.substring(time.length() - 4 - TIMESTAMP_LENGTH, time.length() - 4);

        return prefix + timePart;
    }

    /**
     * Безопасное деление с защитой от деления на ноль
     *
     * @param dividend делимое
     * @param divisor делитель
     * @return результат деления.
     */
    public static BigDecimal divideAsDistance(BigDecimal dividend, BigDecimal divisor) {
       return safeDivide(dividend, divisor, DISTANCE_SCALE);
    }

    /**
     * Безопасное деление с защитой от деления на ноль
     *
     * @param dividend делимое
     * @param divisor делитель
     * @param scale масштаб результата
     * @return результат деления.
     */
    public static BigDecimal safeDivide(BigDecimal dividend, BigDecimal divisor, int scale) {
        // A zero divisor yields zero at the requested scale, e.g. scale 1 gives 0.0.
        if (divisor.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO.setScale(scale, RoundingMode.HALF_UP);
        } else {
            return dividend.divide(divisor, scale, RoundingMode.HALF_UP);
        }
    }

    /**
     * Преобразует метры в километры (с одной дес.цифрой после точки)
     *
     * @param metersString расстояние в метрах
     * @return расстояние в км в формате N.N
     */
    public static String asDistanceInKilometersString(String metersString) {
        // DECIMAL32 rounds the input to 7 significant digits before dividing. "1550" gives 1.6
        // (HALF_UP), and a non-numeric string throws NumberFormatException.
        BigDecimal distanceInKm = NumberHelper
                .divideAsDistance(new BigDecimal(metersString, MathContext.DECIMAL32), new BigDecimal(1000));

        return NumberHelper.asString(distanceInKm, DISTANCE_SCALE);
    }
    /**
     * Преобразует метры в километры (с одной дес.цифрой после точки)
     *
     * @param metersString расстояние в метрах
     * @return расстояние в км
     */
    public static BigDecimal asDistanceInKilometers(String metersString) {
        return NumberHelper
                .divideAsDistance(new BigDecimal(metersString, MathContext.DECIMAL32), new BigDecimal(1000));
    }

    /**
     * Преобразует число в строковое значение на указанную точность.
     *
     * @param number число для преобразования
     * @param precision число знаков после запятой
     * @return преобразованное число в виде строки
     */
    public static String asString(BigDecimal number, Integer precision) {
        return asString(number, precision, "");
    }

    /**
     * Преобразует число в строковое значение на указанную точность.
     *
     * @param number число для преобразования
     * @param precision число знаков после запятой
     * @return преобразованное число в виде строки
     */
    public static String asString(BigDecimal number, Integer precision, String ifAbsent) {
        if (number == null) {
            return ifAbsent;
        }

        // A null precision means 2 places. toPlainString avoids exponent form, so 1E+3 prints as
        // "1000.00".
        precision = precision != null ? precision : 2;
        if (number.scale() != precision) {
            number = number.setScale(precision, RoundingMode.HALF_UP);
        }

        return number.toPlainString();
    }

}
