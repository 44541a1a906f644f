package com.evvevik.listeners;

import com.evvevik.client.request.event.GenericParser;

/** Settings listener */
public interface SettingsListener {
	/** Notification event on order placing result
	 * @param result Query status of placing order
	 */
	public void onOrder(GenericParser result);
}
