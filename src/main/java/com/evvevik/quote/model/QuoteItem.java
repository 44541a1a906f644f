package com.evvevik.quote.model;

import com.evvevik.util.validate.CodeValidator;

/** Data Model holding the |Code| Price| Volume| Sequence| structure of a quote
 * 
 *
 */
public class QuoteItem {

	/**
	 * Every field holds -1 until its setter is called.
	 */
	private int code = -1;
	private double price = -1;
	private long volume = -1;
	private int sequence = -1;
	
	public double getPrice() {
		return this.price;
	}
	
	public void setPrice(double price) {
		this.price = price;
	}
	
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	
	public void setVolume(long volume) {
		this.volume = volume;
	}
	
	public long getVolume() {
		return this.volume;
	}
	
	public void setCode(int code) {
		// valid long codes keep only their last six digits
		if ( CodeValidator.isValidCode(String.valueOf(code)) ) {
			// Only nine-digit codes starting with "2006" are cut, e.g. 200612345 becomes 612345.
			this.code = code % 1000000;
		} else {
			// All other codes, including negative ones, are stored unchanged.
			this.code = code;
		}
	}
	
	public int getCode() {
		return this.code;
	}
	
	
}
