package com.evvevik.listeners;

import com.evvevik.client.request.event.IndexEvent;

public interface IndexListener {
	/** Notification event on index movement
	 * @param event Query status of index movement
	 */
	void onIndexEvent(IndexEvent event);
}
