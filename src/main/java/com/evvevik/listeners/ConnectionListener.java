package com.evvevik.listeners;

import com.evvevik.client.request.event.ConnectionEvent;

public interface ConnectionListener {
	/** Notification event on network connection state
	 * @param event Describe the connection state
	 */
	void onConnectionEvent(ConnectionEvent event);
}
