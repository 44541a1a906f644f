package com.evvevik.listeners;

import com.evvevik.client.request.event.MetalEvent;

public interface MetalListener {
	/** Notification event on metal movement
	 * @param event Query status of metal movement
	 */
	void onMetalEvent(MetalEvent event);
}
