package com.evvevik.client.listeners;

import com.evvevik.net.packets.QuoteMessage;

/**
 * Receives every QuoteMessage (bid/ask queue, op 35/36/38/39) dispatched by EventDispatcher.dispatchEventC.
 */
public interface EventHandlerB {
	void onEvent(QuoteMessage packet);
}
