/*
 * Mutable header for a quote container, holding its symbol, timeout, limit, kind and active flag.
 */
package com.evvevik.quote.model;

/** Defines the basic header for the quote data containers
 * 
 *
 */
public class QuoteHeader {

	private String symbol;
	private int timeout, limit;
	private String kind;
	private boolean active;
	
	/**
	 * A new header starts with kind "S" and inactive; symbol stays null and timeout and limit stay
	 * 0 until set.
	 */
	public QuoteHeader() {
		this.kind = "S";
		this.active = false;
	}
	
	public String getSymbol() {
		return symbol;
	}
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public int getTimeout() {
		return timeout;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
	public String getKind() {
		return kind;
	}
	public boolean isActive() {
		return active;
	}
	
}
