/*
 * Listener that is notified with an integer index when it changes.
 */
package com.evvevik.bcm.stocktrading.common.listener;

public interface IndexListener {

	void onIndexChanged(int index);

}
