/*
 * Callback whose onSpreadEvent receives a GenericParser rather than a dedicated event class.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.GenericParser;

public interface SpreadListener {
	void onSpreadEvent(GenericParser event);
}
