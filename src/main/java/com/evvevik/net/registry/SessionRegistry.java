/*
 * Eagerly creates one shared registry that maps each channel id to a PacketReader session. The
 * session is created from the id on the first request and reused after that.
 */
package com.evvevik.net.registry;

import com.evvevik.protocol.decode.PacketReader;

import java.util.concurrent.ConcurrentHashMap;

public class SessionRegistry {

	private static SessionRegistry instance = new SessionRegistry();

	private ConcurrentHashMap<Byte, PacketReader> sessions = null;

	private SessionRegistry() {
		sessions = new ConcurrentHashMap<Byte, PacketReader>();
	}

	public static SessionRegistry getInstance() {
		return instance;
	}

	/**
	 * Synchronized so concurrent first requests for one id share a single session.
	 */
	public synchronized PacketReader getSession(byte id) {
		PacketReader session = sessions.get(id);
		if (session == null) {
			// Create session
			session = new PacketReader(id);
			// Register to registry
			sessions.put(id, session);
		}
		return session;
	}
}
