/*
 * Listener that receives a single string of text.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface TextListener {

	void onText(String text);

}
