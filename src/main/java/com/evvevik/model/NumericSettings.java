/*
 * Holds a ratio and a timestamp that stay NaN and -1 until their setters run.
 */
package com.evvevik.model;

public class NumericSettings {

	private float ratio = Float.NaN;
	private long timestamp = -1;
	
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
}
