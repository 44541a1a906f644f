/*
 * Mutable holder for one instrument's descriptive fields (code, name, exchange, currency, type)
 * and its session figures: open, high, low, close, previous close, volume and turnover. Only name,
 * exchange, currency, open and high can be read back; every other field can only be set.
 */
package com.evvevik.model;

public class DetailRecord {

	private String code = null;
	private String name = null;
	private String exchange = null;
	private String currency = null;
	private String type = null;
	/**
	 * Each numeric field starts as NaN, so a figure that was never set stays distinguishable from
	 * zero; check it with Float.isNaN, since NaN compares unequal even to itself.
	 */
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	private float close = Float.NaN;
	private float prevClose = Float.NaN;
	private float volume = Float.NaN;
	private float turnover = Float.NaN;
	
	public String getName() {
		return name;
	}
	
	public void setOpen(float open) {
		this.open = open;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getExchange() {
		return exchange;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHigh(float high) {
		this.high = high;
	}

	public String getCurrency() {
		return currency;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public void setLow(float low) {
		this.low = low;
	}

	public float getOpen() {
		return open;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setClose(float close) {
		this.close = close;
	}
	
	public float getHigh() {
		return high;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	public void setPrevClose(float prevClose) {
		this.prevClose = prevClose;
	}
	public void setVolume(float volume) {
		this.volume = volume;
	}
	public void setTurnover(float turnover) {
		this.turnover = turnover;
	}
	
}
