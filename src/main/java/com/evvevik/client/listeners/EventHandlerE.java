package com.evvevik.client.listeners;

import com.evvevik.net.packets.HeartbeatMessage;

/**
 * Receives every HeartbeatMessage (op 991) dispatched by EventDispatcher.dispatchEventB.
 */
public interface EventHandlerE {
	void onEvent(HeartbeatMessage packet);
}
