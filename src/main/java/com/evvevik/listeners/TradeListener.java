/*
 * Callback that hands a TradeEvent to the implementer through onTradeEvent.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.TradeEvent;

public interface TradeListener {
	void onTradeEvent(TradeEvent event);
}
