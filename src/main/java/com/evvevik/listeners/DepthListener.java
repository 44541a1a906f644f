/*
 * Callback that hands a DepthEvent to the implementer through onDepthEvent.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.DepthEvent;

public interface DepthListener {
	void onDepthEvent(DepthEvent event);
}
