/*
 * Mutable holder for an instrument's code, name, exchange, currency and type with open, high, low,
 * close, previous close, volume and turnover; it offers setters only. It carries the same fields
 * as DetailRecord but provides none of its getters.
 */
package com.evvevik.model;

public class PriceRecord {

	private String code = null;
	private String name = null;
	private String exchange = null;
	private String currency = null;
	private String type = null;
	/**
	 * Numeric fields start as NaN so a missing price or volume stays distinguishable from zero.
	 */
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	private float close = Float.NaN;
	private float prevClose = Float.NaN;
	private float volume = Float.NaN;
	private float turnover = Float.NaN;
	
	public void setOpen(float open) {
		this.open = open;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setHigh(float high) {
		this.high = high;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLow(float low) {
		this.low = low;
	}
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}
	public void setClose(float close) {
		this.close = close;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setPrevClose(float prevClose) {
		this.prevClose = prevClose;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setVolume(float volume) {
		this.volume = volume;
	}
	public void setTurnover(float turnover) {
		this.turnover = turnover;
	}
	
}
