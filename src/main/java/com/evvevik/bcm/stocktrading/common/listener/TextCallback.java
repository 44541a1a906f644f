/*
 * Callback that delivers a text result as a single string.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface TextCallback {

	void onTextResult(String text);

}
