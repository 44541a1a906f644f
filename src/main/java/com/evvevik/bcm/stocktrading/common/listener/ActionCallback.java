/*
 * Callback interface with separate no-argument confirm and cancel notifications.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface ActionCallback {

	void onConfirm();

	void onCancel();

}
