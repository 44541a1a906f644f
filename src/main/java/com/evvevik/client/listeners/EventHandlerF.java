package com.evvevik.client.listeners;

import com.evvevik.net.packets.IndexMessage;

/**
 * Receives every IndexMessage (op 133) dispatched by EventDispatcher.dispatchEventF.
 */
public interface EventHandlerF {
	void onEvent(IndexMessage packet);
}
