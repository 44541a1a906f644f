/*
 * Setter-only snapshot of a quote period: sequence number, open, high, low and close prices, bid
 * and ask prices and sizes, last size, and open and close times. With no getters, these values can
 * be read only by code inside this class; unset floats are NaN and unset ints and longs are -1.
 */
package com.evvevik.marketdata.model;

public class QuoteSnapshot {

	private int sequence =  -1;
	private float openPrice =  Float.NaN;
	private float highPrice =  Float.NaN;
	private float lowPrice =  Float.NaN;
	private float closePrice =  Float.NaN;
	private float bidPrice =  Float.NaN;
	private float askPrice =  Float.NaN;
	/**
	 * Sizes are floats rather than ints, so fractional sizes are kept exactly as passed in.
	 */
	private float bidSize =  Float.NaN;
	private float askSize =  Float.NaN;
	private float lastSize =  Float.NaN;
	private long openTime =  -1;
	private long closeTime =  -1;

	public void setBidPrice(float bidPrice) {
		this.bidPrice = bidPrice;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setOpenTime(long openTime) {
		this.openTime = openTime;
	}

	public void setAskPrice(float askPrice) {
		this.askPrice = askPrice;
	}

	public void setCloseTime(long closeTime) {
		this.closeTime = closeTime;
	}

	public void setBidSize(float bidSize) {
		this.bidSize = bidSize;
	}

	public void setAskSize(float askSize) {
		this.askSize = askSize;
	}

	public void setLastSize(float lastSize) {
		this.lastSize = lastSize;
	}

	public void setOpenPrice(float openPrice) {
		this.openPrice = openPrice;
	}

	public void setHighPrice(float highPrice) {
		this.highPrice = highPrice;
	}

	public void setLowPrice(float lowPrice) {
		this.lowPrice = lowPrice;
	}

	public void setClosePrice(float closePrice) {
		this.closePrice = closePrice;
	}

}
