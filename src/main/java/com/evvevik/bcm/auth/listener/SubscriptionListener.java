/*
 * Callback interface that hands implementers a ConnectResponse through onSubscriptionEvent.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.message.ConnectResponse;

public interface SubscriptionListener {
	public void onSubscriptionEvent(ConnectResponse response);
}
