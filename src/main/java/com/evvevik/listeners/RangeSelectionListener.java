package com.evvevik.listeners;

/** Manages the selection of the range */
public interface RangeSelectionListener {
	/** Notification event when the range has changed
	 * @param currentItem Current item
	 * @param totalItems Total number of items */
	void onRangeChanged(int currentItem, int totalItems);
	
	/** Notification event when the page has changed
	 * @param nextPageNo Next page number */
	void onPageChanged(int nextPageNo);
	
	/** Notification event when the index has changed
	 * @param indexNo Index number */
	void onIndexChanged(int indexNo);
}
