/*
 * Holds one price level as a double price, a long volume and an int count.
 */
package com.evvevik.model;

public class Tick {

	private double price;
	private long volume;
	private int count;
	
	public void setPrice(double price) {
		this.price = price;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setVolume(long volume) {
		this.volume = volume;
	}
}
