/*
 * Callbacks that SocketConnection fires on every registered listener after connecting or on error.
 */
package com.evvevik.bcm.auth.listener;

public interface ConnectionListener {
	public void onConnected();
	public void onError(Exception e);
}
