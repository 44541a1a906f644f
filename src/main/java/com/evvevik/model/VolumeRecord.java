/*
 * Holds total volume and turnover with bid and ask volumes, each -1 until set.
 */
package com.evvevik.model;

public class VolumeRecord {

	private long totalVolume = -1;
	private long totalTurnover = -1;
	private long bidVolume = -1;
	private long askVolume = -1;
	/**
	 * source has no setter, so it stays null.
	 */
	private String source = null;
	
	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}
	public void setTotalTurnover(long totalTurnover) {
		this.totalTurnover = totalTurnover;
	}
	public void setBidVolume(long bidVolume) {
		this.bidVolume = bidVolume;
	}
	public void setAskVolume(long askVolume) {
		this.askVolume = askVolume;
	}
	
}
