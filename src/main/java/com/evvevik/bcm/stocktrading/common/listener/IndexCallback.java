/*
 * Callback that passes a selected integer index to its receiver.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface IndexCallback {

	void onIndexSelected(int index);

}
