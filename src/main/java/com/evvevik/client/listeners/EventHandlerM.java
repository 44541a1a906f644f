package com.evvevik.client.listeners;

import com.evvevik.net.packets.QuoteDetail;

/**
 * Receives every QuoteDetail (op 47/26964) dispatched by EventDispatcher.dispatchEventK.
 */
public interface EventHandlerM {
	void onEvent(QuoteDetail packet);
}
