/*
 * Callback that receives an AlertEvent through its single method, onAlertEvent.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.AlertEvent;

public interface AlertListener {
	void onAlertEvent(AlertEvent event);
}
