/*
 * Immutable price sample with a kind and a timestamp; all three fields are final and set once, and
 * kind has no getter.
 */
package com.evvevik.marketdata.model;

public final class TimedValue {
	
	final private short kind;
	final private float price;
	final private long timestamp;
	
	/**
	 * The argument order is kind, timestamp, price, unlike the field order.
	 */
	public TimedValue(short kind, long timestamp, float price) {
		this.kind = kind;
		this.price = price;
		this.timestamp = timestamp;
	}

	public float getPrice() {
		return price;
	}
	
	public long getTimestamp() {
		return timestamp;
	}

}
