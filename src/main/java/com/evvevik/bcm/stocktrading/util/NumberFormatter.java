/*
 * Formats numbers for display with Locale.US, so the decimal point is a dot and the optional
 * grouping separator is a comma whatever the device locale. Each plain formatter builds a new
 * NumberFormat per call and falls back to String.valueOf if formatting throws. The compact forms
 * divide by 1000 per step and append K, M, B or T through formatScaled or formatScaledAlt, and the
 * entry points choose plain or scaled output by a size threshold.
 */
package com.evvevik.bcm.stocktrading.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {

    /**
     * Index 4 does not exist, so a value that is still 1000 or more after the T step, that is 1e15
     * or more, stays in T.
     */
    private static final char[] UNIT_SUFFIXES = { 'K', 'M', 'B', 'T' };

    /**
     * Each call divides by 1000 and recurses until the value drops below 1000. For example,
     * formatLongAuto(1234567, 2, true) passes 1234.567 with K, then 1.234567 with M, and prints
     * "1.23M". Trailing zeros are dropped, so 2000000 gives "2M".
     */
    private static String formatScaled(double d, int unitPos, int digits, boolean useShortForm) {
        d = d / 100D / 10.0;
        if (d < 1000 || unitPos >= UNIT_SUFFIXES.length - 1) {
            String formatted = formatMinDigits(d, digits, useShortForm);
            return formatted + UNIT_SUFFIXES[unitPos];
        } else {
            return formatScaled(d, unitPos + 1, digits, useShortForm);
        }
    }

    /**
     * useShortForm only switches grouping. With 2 digits, 1234.5 gives "1,234.50" when it is true
     * and "1234.50" when it is false.
     */
    public static final String formatWithDigits(double number, int digits, boolean useShortForm) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMinimumFractionDigits(digits);
            formatter.setMaximumFractionDigits(digits);
            formatter.setGroupingUsed(useShortForm);
            String formatted = formatter.format(number);
            return formatted;
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    /**
     * The float is widened to double before formatting, so binary error shows at high precision:
     * 1.1f with 8 digits prints "1.10000002".
     */
    public static final String formatFloatDigits(float number, int digits, boolean useShortForm) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMinimumFractionDigits(digits);
            formatter.setMaximumFractionDigits(digits);
            formatter.setGroupingUsed(useShortForm);
            String formatted = formatter.format(number);
            return formatted;
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    /**
     * Zero-pads to width 5, with the sign counting toward the width. So 42 gives "00042", -42
     * gives "-0042", and 123456 is not cut.
     */
    public static final String formatPadded5(int number) {
        return String.format(Locale.US, "%05d", number);
    }

    /**
     * Only magnitudes above 1000 are scaled, so 1000 and -1000 print as plain digits. A negative
     * value passes d < 1000 after one division and gets only K: -5000000 with 2 digits and
     * grouping gives "-5,000.00K".
     */
    public static final String formatLongCompact(long number, int digits, boolean useShortForm) {
        if (number >= 0L) {
            if (number > 1000L) {
                return formatScaledAlt(number, 0, digits, useShortForm);
            }
            return String.valueOf(number);
        } else if (number < -1000) {
            return formatScaledAlt(number, 0, digits, useShortForm);
        } else {
            return String.valueOf(number);
        }
    }

    public static final String formatLongGrouped(long number, boolean useShortForm) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMinimumFractionDigits(0);
            formatter.setMaximumFractionDigits(0);
            formatter.setGroupingUsed(useShortForm);
            String formatted = formatter.format(number);
            return formatted;
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    public static final String stripCommas(String number) {
        // Only removed grouping separator which is comma
        return number.replace(",", "");
    }

    /**
     * A null number makes format throw, and the fallback then returns "null".
     */
    public static final String formatDecimal(BigDecimal number, int digits, boolean useShortForm) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMinimumFractionDigits(digits);
            formatter.setMaximumFractionDigits(digits);
            formatter.setGroupingUsed(useShortForm);
            String formatted = formatter.format(number);
            return formatted;
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    /**
     * Scales like formatScaled but keeps a fixed fraction-digit count, so trailing zeros stay:
     * formatDoubleAuto(1500, 2, true) gives "1.50K".
     */
    private static String formatScaledAlt(double d, int unitPos, int digits, boolean useShortForm) {
        d = d / 100D / 10.0;
        if (d < 1000 || unitPos >= UNIT_SUFFIXES.length - 1) {
            String formatted = formatWithDigits(d, digits, useShortForm);
            return formatted + UNIT_SUFFIXES[unitPos];
        } else {
            return formatScaledAlt(d, unitPos + 1, digits, useShortForm);
        }
    }

    /**
     * Allows up to digits fraction digits and drops trailing zeros. With 2 digits, 2.5 prints
     * "2.5", not "2.50", and 3.0 prints "3".
     */
    public static final String formatMinDigits(double number, int digits, boolean useShortForm) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMinimumFractionDigits(0);
            formatter.setMaximumFractionDigits(digits);
            formatter.setGroupingUsed(useShortForm);
            String formatted = formatter.format(number);
            return formatted;
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    public static final String formatLongAuto(long number, int digits, boolean useShortForm) {
        if (Double.isNaN(number)) {
            return String.valueOf(number);
        }
        // Values below 10000, negatives included, stay unscaled, so 9999 shows as "9,999" with
        // grouping.
        if (number < 10000) {
            return formatMinDigits(number, digits, useShortForm);
        }
        return formatScaled(number, 0, digits, useShortForm);
    }

    public static final String formatDecimalMin(BigDecimal number, int digits, boolean useShortForm) {
        try {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
            formatter.setMinimumFractionDigits(0);
            formatter.setMaximumFractionDigits(digits);
            formatter.setGroupingUsed(useShortForm);
            String formatted = formatter.format(number);
            return formatted;
        } catch (Exception e) {
            return String.valueOf(number);
        }
    }

    public static final String formatDoubleAuto(double number, int digits, boolean useShortForm) {
        if (Double.isNaN(number)) {
            return String.valueOf(number);
        }
        // Negative numbers are always below 1000, so they are never scaled here.
        if (number < 1000) {
            return formatWithDigits(number, digits, useShortForm);
        }
        return formatScaledAlt(number, 0, digits, useShortForm);
    }

    public static final String formatLongAuto2(long number, int digits, boolean useShortForm) {
        if (Double.isNaN(number)) {
            return String.valueOf(number);
        }
        // The threshold is lower than in formatLongAuto, so with 1 digit 1500 becomes "1.5K"
        // rather than "1,500".
        if (number < 1000) {
            return formatMinDigits(number, digits, useShortForm);
        }
        return formatScaledAlt(number, 0, digits, useShortForm);
    }
}
