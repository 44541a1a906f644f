/*
 * Mutable holder for one quote: code, name, an active flag, bid, ask, last, market, currency and
 * change; it exposes setters only.
 */
package com.evvevik.model;

public class QuoteRecord {

	private String code = null;
	private String name = null;
	private boolean active = false;
	/**
	 * Prices and change start as NaN so an unset value can be told from zero.
	 */
	private float bid = Float.NaN;
	private float ask = Float.NaN;
	private float last = Float.NaN;
	/**
	 * market and currency have no initializer but still default to null, like the other strings.
	 */
	private String market;
	private String currency;
	private float change = Float.NaN;
	
	public void setBid(float bid) {
		this.bid = bid;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setAsk(float ask) {
		this.ask = ask;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setMarket(String market) {
		this.market = market;
	}
	public void setLast(float last) {
		this.last = last;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setChange(float change) {
		this.change = change;
	}
	
}
