package com.evvevik.d.format;

/**
 * A helper class for checking stock codes.
 * 
 */
public class StockCodeChecker {
	/**
	 * Checks if the stock code has six characters and starts with '6'.
	 * 
	 * @param stockCode the stock code to check
	 * @return true if the code has six characters and starts with '6'
	 */
	public static boolean isSixDigit(String stockCode) {
		// Length is checked first, so an empty code returns false instead of charAt throwing.
		if (stockCode.length() == 6 && stockCode.charAt(0) == '6')
			return true;
		return false;
	}
}
