/*
 * Checked exception whose message names the parameter that was not supplied.
 */
package com.evvevik.imagechart.error;

public class MissingParameterException extends Exception {
	
	public MissingParameterException(String param) {
		super("Necessary parameter is missed: " + param);
	}

}
