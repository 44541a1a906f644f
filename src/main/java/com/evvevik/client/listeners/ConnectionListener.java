package com.evvevik.client.listeners;

import com.evvevik.net.packets.AckMessage;

/**
 * Receives the AckMessage whose echoed command byte equals the key it was registered under in EventDispatcher.
 */
public interface ConnectionListener {
	void onLoginResponse(AckMessage packet);
}
