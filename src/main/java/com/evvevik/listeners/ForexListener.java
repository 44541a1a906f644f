package com.evvevik.listeners;

import com.evvevik.client.request.event.ForexEvent;

public interface ForexListener {
	/** Notification event on forex movement
	 * @param event Query status of forex movement
	 */
	void onForexEvent(ForexEvent event);
}
