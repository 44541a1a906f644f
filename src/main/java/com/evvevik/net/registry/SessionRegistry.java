package com.evvevik.net.registry;

import com.evvevik.net.decode.PacketParser;

import java.util.concurrent.ConcurrentHashMap;

public class SessionRegistry {

	private static SessionRegistry instance = new SessionRegistry();

	private ConcurrentHashMap<Byte, PacketParser> sessions = null;

	private SessionRegistry() {
		sessions = new ConcurrentHashMap<Byte, PacketParser>();
	}

	public static SessionRegistry getInstance() {
		return instance;
	}

	public synchronized PacketParser getSession(byte id) {
		PacketParser session = sessions.get(id);
		if (session == null) {
			// Create session
			session = new PacketParser(id);
			// Register to registry
			sessions.put(id, session);
		}
		return session;
	}
}
