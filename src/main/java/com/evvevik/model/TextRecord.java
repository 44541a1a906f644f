/*
 * Holds text fields such as code, name, symbol, market, currency and note, plus a separator
 * character and an enabled flag; it exposes setters only.
 */
package com.evvevik.model;

public class TextRecord {

	private String code = null;
	private String name = null;
	private String symbol = null;
	private String market = null;
	private String currency = null;
	/**
	 * Separator defaults to a space; enabled has no setter and so stays false.
	 */
	private char separator = ' ';
	private String note = null;
	private boolean enabled = false;
	
	public void setSeparator(char separator) {
		this.separator = separator;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setMarket(String market) {
		this.market = market;
	}
	public void setCurrency(String currency) {
		this.currency = currency;
	}
	public void setNote(String note) {
		this.note = note;
	}
	
}
