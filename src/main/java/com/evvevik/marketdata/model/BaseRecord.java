/*
 * Mutable base record with a position, name, quantity, side and status, each with a plain getter
 * and setter; PriceStats and QuoteRecord extend it and inherit these accessors.
 */
package com.evvevik.marketdata.model;

public class BaseRecord {

	/**
	 * Each -1 or null default marks a field not yet set; the setters accept any value, -1
	 * included, without checks.
	 */
	private int position = -1;
	private String name = null;
	private int quantity = -1;
	private byte side = -1;
	private byte status = -1;

	public BaseRecord() {
		super();
	}

	public void setSide(byte side) {
		this.side = side;
	}

	public void setStatus(byte status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getPosition() {
		return position;
	}

	public String getName() {
		return name;
	}

	public int getQuantity() {
		return quantity;
	}

	public byte getSide() {
		return side;
	}

	public byte getStatus() {
		return status;
	}

}
