package com.evvevik.client.listeners;

import com.evvevik.net.packets.BrokerQueueUpdate;

/**
 * Receives every BrokerQueueUpdate (op 26/27/29/30) dispatched by EventDispatcher.dispatchEventD.
 */
public interface EventHandlerC {
	void onEvent(BrokerQueueUpdate packet);
}
