/*
 * Callback that UpdateDialog invokes when the user confirms, before it opens the update URL.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface UpdateAction {
	
	void onUpdateAccepted();

}
