/*
 * Mutable floor, mid and ceiling prices of a band, each NaN until set; the setters accept the
 * three values independently, so nothing here keeps them in order.
 */
package com.evvevik.marketdata.model;

public class PriceBand {

	private float floor =  Float.NaN;
	private float mid =  Float.NaN;
	private float ceiling =  Float.NaN;

	public PriceBand() {
		super();
	}

	public float getMid() {
		return mid;
	}

	public float getFloor() {
		return floor;
	}

	public void setFloor(float floor) {
		this.floor = floor;
	}

	public float getCeiling() {
		return ceiling;
	}

	public void setMid(float mid) {
		this.mid = mid;
	}

	public void setCeiling(float ceiling) {
		this.ceiling = ceiling;
	}

}
