package com.evvevik.bcm.imagechart.gui.ui.keypad;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {

	/** Constants **/
	private static final char[] SUFFIXES = { 'K', 'M', 'B', 'T' };
	/** End Constants **/
	/**
	 * Format the number with thousand separator
	 * 
	 * @param val
	 *            The value to be formatted
	 * @param defaultDecimal
	 *            the number of decimal to be displayed after the decimal point
	 * @param useSeparator
	 *            whether to use the thousand separator (If true, the separator used
	 *            will be comma)
	 * @return the formatted number, or the plain value if formatting fails
	 */
	public static final String formatNumber(BigDecimal val, int defaultDecimal, boolean useSeparator) {
		String result = "";

		try {
			// Locale.US fixes comma grouping and a dot decimal point whatever the device locale.
			NumberFormat numFormat = NumberFormat.getNumberInstance(Locale.US);
			// Equal minimum and maximum fix the decimals. 1234.5 with 2 gives "1,234.50"; with 0
			// it rounds half-even, so 2.5 gives "2".
			numFormat.setMinimumFractionDigits(defaultDecimal);
			numFormat.setMaximumFractionDigits(defaultDecimal);
			numFormat.setGroupingUsed(useSeparator);
			
			result = numFormat.format(val);

		} catch (Exception e) {
			// A null val ends up here and comes back as "null".
			result = String.valueOf(val);
		}

		return result;
	}

}
