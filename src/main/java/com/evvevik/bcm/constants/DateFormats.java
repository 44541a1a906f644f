/*
 * Holds one shared formatter for eight-digit year-month-day dates with no separators.
 */
package com.evvevik.bcm.constants;

import java.text.SimpleDateFormat;

public class DateFormats {
	public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd");
}
