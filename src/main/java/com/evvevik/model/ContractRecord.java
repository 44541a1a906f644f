/*
 * Mutable holder for one contract's code, name and bid, ask and last prices; it has setters but no
 * getters.
 */
package com.evvevik.model;

public class ContractRecord {

	private String code = null;
	private String name = null;
	/**
	 * Prices start as NaN so an unset price can be told from a real zero; test with Float.isNaN,
	 * because NaN == NaN is false.
	 */
	private float bidPrice = Float.NaN;
	private float askPrice = Float.NaN;
	private float lastPrice = Float.NaN;
	
	public void setBidPrice(float bidPrice) {
		this.bidPrice = bidPrice;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setAskPrice(float askPrice) {
		this.askPrice = askPrice;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setLastPrice(float lastPrice) {
		this.lastPrice = lastPrice;
	}
	
}
