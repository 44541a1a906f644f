package com.evvevik.client.listeners;

import com.evvevik.net.packets.TradePacket;

/**
 * Receives every TradePacket (op 23/24) dispatched by EventDispatcher.dispatchEventJ.
 */
public interface IndexUpdater {
	void onEvent(TradePacket packet);
}
