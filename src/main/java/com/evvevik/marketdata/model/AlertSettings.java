/*
 * Mutable holder for an alert's channel, threshold and tolerance, set only through setters; unset
 * fields keep -1 or NaN.
 */
package com.evvevik.marketdata.model;

public class AlertSettings {

	private int channel =  -1;
	private float threshold =  Float.NaN;
	private float tolerance =  Float.NaN;

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setTolerance(float tolerance) {
		this.tolerance = tolerance;
	}

}
