package com.evvevik.client.listeners;

import com.evvevik.net.packets.QuotePacket;

/**
 * Receives every QuotePacket (op 45) dispatched by EventDispatcher.dispatchEventI.
 */
public interface IndexListener {
	void onEvent(QuotePacket packet);
}
