package com.evvevik.listeners;

import com.evvevik.client.request.event.SectorEvent;

public interface SectorListener {
	/** Notification event on index movement
	 * @param event Query status of index movement
	 */
	void onSectorEvent(SectorEvent event);
}
