/*
 * Holds two independent display switches, one for price and one for quantity, both on by default
 * until a setter turns them off.
 */
package com.evvevik.bcm.stocktrading.trade.model;

public class TradeFlags {
	
	private boolean priceVisible = true;
	private boolean quantityVisible = true;
	
	public void setPriceVisible(boolean priceVisible) {
		this.priceVisible = priceVisible;
	}
	
	public boolean isPriceVisible() {
		return this.priceVisible;
	}
	
	public void setQuantityVisible(boolean quantityVisible) {
		this.quantityVisible = quantityVisible;
	}
	
	public boolean isQuantityVisible() {
		return this.quantityVisible;
	}
}
