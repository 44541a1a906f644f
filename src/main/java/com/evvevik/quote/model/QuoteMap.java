package com.evvevik.quote.model;

import java.util.TreeMap;

/** Quote container holding the quote items 
 *  keyed by an integer.
 * 
 */
public class QuoteMap extends QuoteBase {

	/** Actual mapping of such quote item.
	 */
	private TreeMap<Integer, QuoteItem> quotes = null;
	
	/**
	 * Returns the stored map itself, so changes made by the caller change this container.
	 */
	public final TreeMap<Integer, QuoteItem> getQuotes() {
		return this.quotes;
	}

	/**
	 * Keeps the given reference, which may be null.
	 */
	public final void setQuotes(TreeMap<Integer, QuoteItem> quotes) {
		this.quotes = quotes;
	}
	
}
