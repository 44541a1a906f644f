/*
 * Holds an index, symbol, lot size, board, type and weight, all set-only.
 */
package com.evvevik.model;

public class SummaryRecord {

	/**
	 * The int fields default to 0 while weight starts as NaN, so only weight marks a missing
	 * value.
	 */
	private int index;
	private String symbol = null;
	private int lotSize;
	private int board;
	private int type;
	private float weight = Float.NaN;
	
	public void setWeight(float weight) {
		this.weight = weight;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	public void setLotSize(int lotSize) {
		this.lotSize = lotSize;
	}
	public void setBoard(int board) {
		this.board = board;
	}
	public void setType(int type) {
		this.type = type;
	}
	
}
