/*
 * Write-only holder for bid and ask limits and sizes, all floats that stay NaN until their setters
 * run.
 */
package com.evvevik.marketdata.model;

public class PriceBounds {

	private float bidLimit =  Float.NaN;
	private float askLimit =  Float.NaN;
	private float bidSize =  Float.NaN;
	private float askSize =  Float.NaN;
	
	public void setBidLimit(float bidLimit) {
		this.bidLimit = bidLimit;
	}
	
	public void setAskLimit(float askLimit) {
		this.askLimit = askLimit;
	}
	
	public void setBidSize(float bidSize) {
		this.bidSize = bidSize;
	}
	
	public void setAskSize(float askSize) {
		this.askSize = askSize;
	}

}
