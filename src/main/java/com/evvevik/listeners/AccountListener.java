package com.evvevik.listeners;

import com.evvevik.client.request.event.AccountEvent;

public interface AccountListener {
	/** Notification event on account query status
	 * @param event Query status of account opening
	 */
	void onAccountEvent(AccountEvent event);
}
