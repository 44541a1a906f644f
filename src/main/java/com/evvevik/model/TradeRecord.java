/*
 * Mutable holder for one trade or order fill: quantity, symbol, side, prices, filled quantity,
 * commission, timestamp and sequence. It exposes setters only.
 */
package com.evvevik.model;

public class TradeRecord {

	/**
	 * Sentinels mark unset fields: -1 for quantity, timestamp and sequence, and NaN for the float
	 * prices. filledQty is a float even though quantity is an int.
	 */
	private int quantity = -1;
	private String symbol = null;
	private String side = null;
	private float price = Float.NaN;
	private float stopPrice = Float.NaN;
	private float avgPrice = Float.NaN;
	private float filledQty = Float.NaN;
	private float commission = Float.NaN;
	private long timestamp = -1;
	private long sequence = -1;
	
	public void setPrice(float price) {
		this.price = price;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setStopPrice(float stopPrice) {
		this.stopPrice = stopPrice;
	}
	public void setSequence(long sequence) {
		this.sequence = sequence;
	}
	public void setSide(String side) {
		this.side = side;
	}
	public void setAvgPrice(float avgPrice) {
		this.avgPrice = avgPrice;
	}
	public void setFilledQty(float filledQty) {
		this.filledQty = filledQty;
	}
	public void setCommission(float commission) {
		this.commission = commission;
	}
	
}
