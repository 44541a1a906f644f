package com.evvevik.listeners;

import com.evvevik.client.request.event.MarketEvent;

public interface MarketListener {
	/** Notification event on market movers
	 * @param event Query status of market movers
	 */
	void onMarketEvent(MarketEvent event);
}
