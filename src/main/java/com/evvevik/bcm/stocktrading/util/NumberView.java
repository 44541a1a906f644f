/*
 * Writes numbers into TextViews, or returns them as strings, after screening out values that mean
 * nothing to show. Depending on the method, these are NaN, non-positive or negative values, or the
 * sentinels 999999 and -1. Accepted values go to NumberFormatter, and rejected ones become an
 * empty string, "-" or "0". The percent and multiple setters build their text in a caller-supplied
 * StringBuffer, which they clear first.
 */
package com.evvevik.bcm.stocktrading.util;

import android.widget.TextView;

public class NumberView {

    /**
     * Unlike the setters, a NaN or non-positive value returns "-" rather than an empty string.
     */
    public static String formatFloat(float value, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value > 0) {
            return NumberFormatter.formatFloatDigits(value, digits, useShortForm);
        } else {
            return "-";
        }
    }

    /**
     * NaN, zero and negatives show "0" rather than blank. Positive values go through
     * formatDoubleAuto, so 2500000 with 1 digit shows "2.5M".
     */
    public static void setDoubleText(double value, TextView tv, int digits, boolean useShortForm) {
        if (!Double.isNaN((double) value) && value > 0) {
            tv.setText(NumberFormatter.formatDoubleAuto(value, digits, useShortForm));
        } else {
            tv.setText(NumberFormatter.formatFloatDigits(0, 0, useShortForm));
        }
    }

    /**
     * Positive values are never scaled to K or M here, unlike setDoubleText.
     */
    public static void setFloatText(float value, TextView tv, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value > 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    /**
     * setLength(0) clears whatever an earlier call left in the shared buffer. The view goes blank
     * when the value is NaN or exactly 999999, and the float comparison is exact because 999999
     * fits in a float without rounding.
     */
    public static void setPercentText(float value, TextView tv, int digits, boolean useShortForm,
            StringBuffer sb) {
        sb.setLength(0);
        if (!Float.isNaN(value) && (value != 999999)) {
            sb.append(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
            sb.append("%");
        }
        tv.setText(sb.toString());
    }

    /**
     * Shows raw digits with no grouping or scaling, so 1234567 stays "1234567". Zero and negatives
     * blank the view.
     */
    public static void setLongText(long value, TextView tv) {
        if (value > 0L) {
            tv.setText(String.valueOf(value));
        } else {
            tv.setText("");
        }
    }

    /**
     * Non-positive values show "0". Positive values up to 1000 show as plain digits, and larger
     * ones are scaled by formatLongCompact.
     */
    public static void setLongFormatted(long value, TextView tv, int digits, boolean useShortForm) {
        if (value > 0) {
            tv.setText(NumberFormatter.formatLongCompact(value, digits, useShortForm));
        } else {
            tv.setText(NumberFormatter.formatFloatDigits(0, 0, useShortForm));
        }
    }

    /**
     * Zero counts as a value here and gives "0.00" with 2 digits. Only NaN and negatives return an
     * empty string.
     */
    public static String formatNonNegative(float value, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value >= 0) {
            return NumberFormatter.formatFloatDigits(value, digits, useShortForm);
        } else {
            return "";
        }
    }

    /**
     * Zero and negatives blank the view, because the test is value > 0. Positive values are scaled
     * as in setDoubleText.
     */
    public static void setDoubleTextNonNeg(double value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Double.isNaN((double) value) && value > 0) {
            tv.setText(NumberFormatter.formatDoubleAuto(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextNonNeg(float value, TextView tv, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value >= 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    /**
     * Appends "x" after the number, so 3.5 with 1 digit gives "3.5x". A value of -1 or NaN leaves
     * the buffer and the view empty.
     */
    public static void setMultipleText(float value, TextView tv, int digits, boolean useShortForm,
            StringBuffer sb) {
        sb.setLength(0);
        if (!Float.isNaN(value) && (value != -1)) {
            sb.append(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
            sb.append("x");
        }
        tv.setText(sb.toString());
    }

    /**
     * Formats positive values like setLongFormatted, but zero and negatives blank the view instead
     * of showing "0".
     */
    public static void setLongTextNonNeg(long value, TextView tv, int digits, boolean useShortForm) {
        if (value > 0L) {
            tv.setText(NumberFormatter.formatLongCompact(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static String formatPositive(float value, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value > 0) {
            return NumberFormatter.formatFloatDigits(value, digits, useShortForm);
        } else {
            return "";
        }
    }

    public static void setFloatTextNonNegC(float value, TextView tv, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value >= 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    /**
     * Only NaN is screened out, so 999999 and negatives still print. With 2 digits and grouping,
     * 999999 gives "999,999.00%".
     */
    public static void setPercentTextAlt(float value, TextView tv, int digits, boolean useShortForm,
            StringBuffer sb) {
        sb.setLength(0);
        if (!Float.isNaN(value)) {
            sb.append(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
            sb.append("%");
        }
        tv.setText(sb.toString());
    }

    public static void setFloatTextIfPositive(float value, TextView tv, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value > 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    /**
     * 999999 is the only non-NaN value left blank, so zero and negatives are printed.
     */
    public static void setFloatTextUnlessUnset(float value, TextView tv, int digits, boolean useShortForm) {
        if (!Float.isNaN(value) && value != 999999) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextUnlessNoValue(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value != 999999) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextIfNonNegative(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value >= 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextIfPositiveAlt(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value > 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextIfPositiveB(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value > 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextUnlessUnsetB(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value != 999999) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    /**
     * -1 is the only non-NaN value left blank, so -1.5 still prints.
     */
    public static void setFloatTextUnlessMinusOne(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value != -1) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }

    public static void setFloatTextIfNonNegativeB(float value, TextView tv, int digits,
            boolean useShortForm) {
        if (!Float.isNaN(value) && value >= 0) {
            tv.setText(NumberFormatter.formatFloatDigits(value, digits, useShortForm));
        } else {
            tv.setText("");
        }
    }
}
