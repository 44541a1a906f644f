/*
 * Mutable holder for six integer id lists (bid, ask, trade, order, cancel and fill) plus a kind
 * byte. Each setter stores the caller's list reference rather than a copy, so later changes to
 * that list show through here.
 */
package com.evvevik.marketdata.model;

import java.util.ArrayList;

public class ChannelLists {

	private byte kind =  -1;
	/**
	 * Every list stays null until its setter runs, so code reading them must handle null.
	 */
	private ArrayList<Integer> bidIds =  null;
	private ArrayList<Integer> askIds =  null;
	private ArrayList<Integer> tradeIds =  null;
	private ArrayList<Integer> orderIds =  null;
	private ArrayList<Integer> cancelIds =  null;
	private ArrayList<Integer> fillIds =  null;

	public ChannelLists() {
		super();
	}

	public void setBidIds(ArrayList<Integer> bidIds) {
		this.bidIds = bidIds;
	}

	public void setAskIds(ArrayList<Integer> askIds) {
		this.askIds = askIds;
	}

	public void setTradeIds(ArrayList<Integer> tradeIds) {
		this.tradeIds = tradeIds;
	}

	public void setOrderIds(ArrayList<Integer> orderIds) {
		this.orderIds = orderIds;
	}

	public void setCancelIds(ArrayList<Integer> cancelIds) {
		this.cancelIds = cancelIds;
	}

	public void setFillIds(ArrayList<Integer> fillIds) {
		this.fillIds = fillIds;
	}

}
