/*
 * Serializable message header: version, code, timestamp, price, marker and flag characters, bid
 * and ask prices and a count, each preset to a sentinel. Accessors are plain field reads and
 * writes; bidPrice, askPrice and count can be set but have no getter here.
 */
package com.evvevik.marketdata.model;

import java.io.Serializable;

public final class MessageHeader implements Serializable {

	private int version = -1;
	private short code = -1;
	private long timestamp = -1;
	private float price = Float.NaN;
	/**
	 * marker starts as a space and flag as the NUL character, so those are what the getters return
	 * before the setters run.
	 */
	private char marker = ' ';
	private char flag = '\0';
	private float bidPrice = Float.NaN;
	private float askPrice = Float.NaN;
	private int count = -1;
	
	public MessageHeader() {
		super();
	}
	
	public int getVersion() {
		return version;
	}
	
	public void setMarker(char marker) {
		this.marker = marker;
	}
	
	public void setPrice(float price) {
		this.price = price;
	}
	
	public void setVersion(int version) {
		this.version = version;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setCode(short code) {
		this.code = code;
	}

	public short getCode() {
		return code;
	}

	public void setFlag(char flag) {
		this.flag = flag;
	}

	public void setBidPrice(float bidPrice) {
		this.bidPrice = bidPrice;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setAskPrice(float askPrice) {
		this.askPrice = askPrice;
	}

	public float getPrice() {
		return price;
	}

	public char getMarker() {
		return marker;
	}

	public char getFlag() {
		return flag;
	}
		
}
