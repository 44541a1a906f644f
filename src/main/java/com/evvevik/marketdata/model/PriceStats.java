/*
 * BaseRecord extended with minimum, maximum, average and last prices, each with a plain getter and
 * setter and NaN until set. No method here computes these values; callers supply each one.
 */
package com.evvevik.marketdata.model;

public class PriceStats extends BaseRecord {

	private float minPrice =  Float.NaN;
	private float maxPrice =  Float.NaN;
	private float avgPrice =  Float.NaN;
	private float lastPrice =  Float.NaN;
	
	public float getMinPrice() {
		return minPrice;
	}
	
	public void setMinPrice(float minPrice) {
		this.minPrice = minPrice;
	}
	
	public float getMaxPrice() {
		return maxPrice;
	}
	
	public void setMaxPrice(float maxPrice) {
		this.maxPrice = maxPrice;
	}
	
	public float getAvgPrice() {
		return avgPrice;
	}
	
	public void setAvgPrice(float avgPrice) {
		this.avgPrice = avgPrice;
	}

	public float getLastPrice() {
		return lastPrice;
	}
	
	public void setLastPrice(float lastPrice) {
		this.lastPrice = lastPrice;
	}
	
}
