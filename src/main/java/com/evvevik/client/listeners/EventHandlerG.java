package com.evvevik.client.listeners;

import com.evvevik.net.packets.ExchangeRecordPacket;

/**
 * Receives every ExchangeRecordPacket (text messages, op 131/20033/20053) dispatched by EventDispatcher.dispatchEventG.
 */
public interface EventHandlerG {
	void onEvent(ExchangeRecordPacket packet);
}
