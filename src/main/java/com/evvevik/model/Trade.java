/*
 * Holds a symbol's name with its volume, turnover and bid and ask volumes; it exposes setters
 * only.
 */
package com.evvevik.model;

public class Trade {

	private String symbol;
	private String name;
	/**
	 * Volumes and turnover are whole-number longs that default to 0.
	 */
	private long volume;
	private long turnover;
	private long bidVolume;
	private long askVolume;
	
	public void setVolume(long volume) {
		this.volume = volume;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setTurnover(long turnover) {
		this.turnover = turnover;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setBidVolume(long bidVolume) {
		this.bidVolume = bidVolume;
	}
	public void setAskVolume(long askVolume) {
		this.askVolume = askVolume;
	}
	
}
