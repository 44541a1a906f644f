/*
 * Mutable holder for one listing's code, name, exchange, currency, type, halted flag and a byte
 * market value; only the code can be read back.
 */
package com.evvevik.model;

public class MarketRecord {

	private String code = null;
	private String name = null;
	private String exchange = null;
	private String currency = null;
	private String type = null;
	private boolean halted = false;
	/**
	 * Without a call to setMarket or setHalted, market stays 0 and halted stays false.
	 */
	private byte market = 0;
	
	public String getCode() {
		return code;
	}

	public void setMarket(byte market) {
		this.market = market;
	}
	
	public void setCode(String code) {
		this.code = code;
	}

	public void setHalted(boolean halted) {
		this.halted = halted;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
