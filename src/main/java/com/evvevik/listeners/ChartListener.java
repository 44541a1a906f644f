/*
 * Callback whose single method, onDataEvent, delivers a ChartEvent to the implementer.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.ChartEvent;

public interface ChartListener {
	void onDataEvent(ChartEvent event);
}
