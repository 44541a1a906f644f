/*
 * Mutable holder for an instrument's descriptive strings (code, name, exchange, currency, type,
 * board, market, sector, industry, remark), its open, high, low, close, previous close and volume,
 * and a timestamp. Only name, exchange, currency, open, high and low have getters; every other
 * field can only be written.
 */
package com.evvevik.model;

public class QuoteDetail {

	private String code = null;
	private String name = null;
	private String exchange = null;
	private String currency = null;
	private String type = null;
	private String board = null;
	private String market = null;
	private String sector = null;
	private String industry = null;
	private String remark = null;
	/**
	 * Numeric fields start as NaN and the timestamp as -1, so an unset value can be told from
	 * zero; NaN must be tested with Float.isNaN.
	 */
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	private float close = Float.NaN;
	private float prevClose = Float.NaN;
	private float volume = Float.NaN;
	/**
	 * A timestamp of -1 means setTimestamp was never called.
	 */
	private long timestamp = -1;
	
	public String getName() {
		return name;
	}
	
	public void setOpen(float open) {
		this.open = open;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setCode(String code) {
		this.code = code;
	}	
	public String getExchange() {
		return exchange;
	}	
	public void setHigh(float high) {
		this.high = high;
	}	
	public void setName(String name) {
		this.name = name;
	}	
	public String getCurrency() {
		return currency;
	}	
	public void setLow(float low) {
		this.low = low;
	}	
	public void setExchange(String exchange) {
		this.exchange = exchange;
	}	
	public float getOpen() {
		return open;
	}	
	public void setClose(float close) {
		this.close = close;
	}	
	public void setCurrency(String currency) {
		this.currency = currency;
	}	
	public float getHigh() {
		return high;
	}	
	public void setPrevClose(float prevClose) {
		this.prevClose = prevClose;
	}	
	public void setType(String type) {
		this.type = type;
	}	
	public float getLow() {
		return low;
	}	
	public void setVolume(float volume) {
		this.volume = volume;
	}	
	public void setBoard(String board) {
		this.board = board;
	}	
	public void setMarket(String market) {
		this.market = market;
	}	
	public void setSector(String sector) {
		this.sector = sector;
	}	
	public void setIndustry(String industry) {
		this.industry = industry;
	}	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
