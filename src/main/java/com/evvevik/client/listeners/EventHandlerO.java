package com.evvevik.client.listeners;

import com.evvevik.net.packets.OrderBookPacket;

/**
 * Receives every OrderBookPacket (op 33/43) dispatched by EventDispatcher.dispatchEventM.
 */
public interface EventHandlerO {
	void onEvent(OrderBookPacket packet);
}
