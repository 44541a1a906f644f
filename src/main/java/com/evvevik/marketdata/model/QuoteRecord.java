/*
 * BaseRecord extended with a quote's own code, active flag, label, bid and ask, volume, lot size
 * and high, low and open prices. Every field has a setter; active, lotSize and low have no getter,
 * so they can only be written from outside. Defaults are -1, false, null or NaN.
 */
package com.evvevik.marketdata.model;

public class QuoteRecord extends BaseRecord {
	
	/**
	 * This code is a field of QuoteRecord alone; BaseRecord has none.
	 */
	private int code =  -1;
	private boolean active =  false;
	private String label =  null;
	private float bid =  Float.NaN;
	private float ask =  Float.NaN;
	private int volume =  -1;
	private int lotSize =  -1;
	private float high =  Float.NaN;
	private float low =  Float.NaN;
	private float open =  Float.NaN;
	
	public QuoteRecord() {
		super();
	}

	public int getCode() {
		return code;
	}

	public void setBid(float bid) {
		this.bid = bid;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getLabel() {
		return label;
	}

	public void setAsk(float ask) {
		this.ask = ask;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public float getBid() {
		return bid;
	}

	public void setHigh(float high) {
		this.high = high;
	}

	public void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}

	public float getAsk() {
		return ask;
	}

	public void setLow(float low) {
		this.low = low;
	}

	public int getVolume() {
		return volume;
	}

	public void setOpen(float open) {
		this.open = open;
	}

	public float getHigh() {
		return high;
	}

	public float getOpen() {
		return open;
	}

}
