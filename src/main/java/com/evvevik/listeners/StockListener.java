package com.evvevik.listeners;

import com.evvevik.client.request.event.ChartParser;

public interface StockListener {
	/** Notification event on stock searching result
	 * @param event List of stock returned from searching result
	 */
	void onStockEvent(ChartParser event);
}
