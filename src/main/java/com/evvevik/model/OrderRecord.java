/*
 * Mutable holder for one order's id, symbol, side, status and filled flag; every field has both a
 * getter and a setter.
 */
package com.evvevik.model;

public class OrderRecord {

	/**
	 * An id of -1 marks an order whose id was never assigned.
	 */
	private int orderId = -1;
	private String symbol = null;
	private String side = null;
	private String status = null;
	private boolean filled = false;
	
	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setFilled(boolean filled) {
		this.filled = filled;
	}

	public String getSymbol() {
		return symbol;
	}
	
	public void setSide(String side) {
		this.side = side;
	}
	public String getSide() {
		return side;
	}
	
	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public boolean isFilled() {
		return filled;
	}
	
}
