/*
 * Callback that reports an error as an integer code and a message.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface ErrorCallback {

	void onError(int errorCode, String errorMsg);

}
