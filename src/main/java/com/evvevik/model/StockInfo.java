/*
 * Mutable holder for a stock's code, name, exchange, currency, type, remark and suspended flag.
 * Only code and the suspended flag can be read back.
 */
package com.evvevik.model;

public class StockInfo {
	
	private String code = null;
	private String name = null;
	private String exchange = null;
	private String currency = null;
	private String type = null;
	private String remark = null;
	private boolean suspended = false;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setSuspended(boolean suspended) {
		this.suspended = suspended;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * False until setSuspended(true) is called, since the field starts false.
	 */
	public boolean isSuspended() {
		return suspended;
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

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
}
