package com.evvevik.client.listeners;

import com.evvevik.net.packets.OrderMessage;

/**
 * Receives every OrderMessage (op 41/42) dispatched by EventDispatcher.dispatchEventE.
 */
public interface EventHandlerD {
	void onEvent(OrderMessage packet);
}
