package com.evvevik.bcm.stocktrading.common.listener;

/**
 * Callback interface with a single no-argument onConfirm notification.
 */
public interface DismissCallback {
	
	void onConfirm();

}
