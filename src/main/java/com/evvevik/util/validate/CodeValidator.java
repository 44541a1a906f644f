package com.evvevik.util.validate;

/**
 * Simple class which is mainly used for code validation
 * 
 *
 */
public class CodeValidator {

	
	/**
	 * Returns if the given code is valid
	 * 
	 * @param code the code to check
	 * @return true if the code has nine characters and starts with "2006", false otherwise
	 */
	public static boolean isValidCode(String code) {
	    // The length test runs first, so charAt(3) cannot go out of range. A null code throws.
	    // E.g. "200612345" passes.
	    return (code.length() == 9 && code.indexOf("200") == 0 && code.charAt(3) == '6');
	}
	
}
