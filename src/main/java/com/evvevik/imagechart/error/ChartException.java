/*
 * Checked chart error built only through its no-message constructor.
 */
package com.evvevik.imagechart.error;

public class ChartException extends Exception {
	
	public ChartException() {
		super();
	}
	
}
