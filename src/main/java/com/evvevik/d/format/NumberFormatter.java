/*
 * Formats a BigDecimal in US style with a fixed number of fraction digits, optionally grouped by
 * commas.
 */
package com.evvevik.d.format;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class NumberFormatter {

	private static final char[] UNITS = new char[] { 'K', 'M', 'B', 'T' };

	public static final String formatDecimal(BigDecimal amount, int decimal, boolean isWithComma) {
		String formatedAmount;
		try {
			NumberFormat f = NumberFormat.getNumberInstance(Locale.US);
			// Equal minimum and maximum force exactly that many fraction digits: 1234.5 with 2 and
			// commas gives "1,234.50".
			f.setMinimumFractionDigits(decimal);
			f.setMaximumFractionDigits(decimal);
			f.setGroupingUsed(isWithComma);
			formatedAmount = f.format(amount);
		}
		catch (Exception e) {
			formatedAmount = amount + "";
		}
		return formatedAmount;
	}

}
