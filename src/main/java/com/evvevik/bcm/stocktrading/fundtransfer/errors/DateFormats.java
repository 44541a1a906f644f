/*
 * Shared timestamp patterns: values parsed with the 14-digit compactFormat are shown through
 * displayFormat.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.errors;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    public static final SimpleDateFormat compactFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
    public static final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

}
