package com.evvevik.client.listeners;

import com.evvevik.net.packets.PositionPacket;

/**
 * Receives every PositionPacket (op 21572/21586) dispatched by EventDispatcher.dispatchEventL.
 */
public interface EventHandlerN {
	void onEvent(PositionPacket packet);
}
