/*
 * Holds shared SimpleDateFormat instances fixed to Locale.US, so fields parse the same whatever
 * the device locale; the comparators read the dash and compact date-time forms from here.
 */
package com.evvevik.bcm.stocktrading.trade.ordertype;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat(
            "yyyyMMddHHmmss", Locale.US);
    /**
     * compactDateFormat, compactDateFormatAlt and compactDateFormatAlt2 share the yyyyMMdd pattern
     * but are separate objects.
     */
    public static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    public static final SimpleDateFormat compactDateFormatAlt = new SimpleDateFormat(
            "yyyyMMdd", Locale.US);
    public static final SimpleDateFormat compactDateFormatAlt2 = new SimpleDateFormat(
            "yyyyMMdd", Locale.US);
    /**
     * Same pattern as dateTimeFormat, held as a separate instance.
     */
    public static final SimpleDateFormat dateTimeFormatAlt = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);    
}
