/*
 * Splits a raw reply on tabs into positional fields. Each subclass constructor then calls its own
 * parseFields, because this constructor never does. Helpers strip market prefixes from stock codes
 * and zero-pad numbers.
 */
package com.evvevik.bcm.message2;

import com.evvevik.bcm.model.BaseParcelable;

public abstract class IncomingMessage extends BaseParcelable {

	protected String rawMessage;	
	protected String[] fields;
	protected short messageCode;	
	
	public IncomingMessage(String message, short responseCode) {
		this.rawMessage = null;
		this.fields = null;
		this.messageCode = -1;
		
		this.rawMessage = message;
		// String.split drops trailing empty strings, so "a\tb\t\t" yields two fields.
		this.fields = rawMessage.split("\t");
		this.messageCode = responseCode;
	}
	
	protected String extractStockCode(String stockCode) throws Exception {
		String output = stockCode;
		
		if (output.contains(";")) {		
			try {
				// Takes the third ";"-separated part; for example, "HK;H;700" gives "700". Fewer
				// than three parts throws.
				output = output.split(";")[2];
			} catch (Exception e) {
				throw new Exception("Invalid response stock code format");
			}
		} 
		
		return output;
	}
	
	protected String padToTwelveDigits(String number) {
		String output = number;		
		if (number != null && number.length() < 12) {
			// For example, "123" becomes "000000000123". Non-numeric text throws
			// NumberFormatException, and strings of 12 or more characters pass through unchanged.
			output = String.format("%012d", Long.valueOf(number));
		}		
		return output;
	}
	
	protected abstract void parseFields();
	
	public String toString() {
		return java.util.Arrays.toString(this.fields);
	}
}
