package com.evvevik.client.listeners;

/**
 * Told by ChannelRegistry.disconnect when a streaming channel drops.
 */
public interface ResponseHandler {
	void onDisconnect(byte channel);
}
