package com.evvevik.listeners;

import com.evvevik.client.request.event.GenericParser;

public interface OrderListener {
	/** Notification event on placed order status
	 * @param result Describes the order status
	 */
	void onOrderEvent(GenericParser result);
}
