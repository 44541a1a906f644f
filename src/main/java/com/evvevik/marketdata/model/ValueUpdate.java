/*
 * Mutable pair of a channel number and a float value, -1 and NaN until set.
 */
package com.evvevik.marketdata.model;

public class ValueUpdate {

	private int channel = -1;
	private float value = Float.NaN;

	public ValueUpdate() {
		super();
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

}
