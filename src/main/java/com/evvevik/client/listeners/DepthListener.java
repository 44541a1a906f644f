package com.evvevik.client.listeners;

/**
 * Told by LoginSession when the catalog login reply (onOpened) and the spread-table status reply
 * (onClosed) have arrived.
 */
public interface DepthListener {
	void onOpened();

	void onClosed();
}
