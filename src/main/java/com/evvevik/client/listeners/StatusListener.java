package com.evvevik.client.listeners;

import com.evvevik.net.packets.SecurityDataPacket;

/**
 * Receives the SecurityDataPacket whose echoed command byte equals the key it was registered under in EventDispatcher.
 */
public interface StatusListener {
	void onStatusChange(SecurityDataPacket packet);
}
