/*
 * Callback interface with separate no-argument show and hide notifications.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface StateCallback {

	void onShow();

	void onHide();

}
