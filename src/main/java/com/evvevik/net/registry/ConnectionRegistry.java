/*
 * Lazily creates one shared registry that caches an ApplicationException per channel id. The
 * exception is built from the id on the first request, and that same object is returned on every
 * later call.
 */
package com.evvevik.net.registry;

import com.evvevik.framework.exception.ApplicationException;

import java.util.concurrent.ConcurrentHashMap;

public class ConnectionRegistry {

	private static ConnectionRegistry instance = null;

	private ConcurrentHashMap<Byte, ApplicationException> connections = null;

	private ConnectionRegistry() {
		connections = new ConcurrentHashMap<Byte, ApplicationException>();
	}

	public static synchronized ConnectionRegistry getInstance() {
		if (instance == null) {
			instance = new ConnectionRegistry();
		}
		return instance;
	}

	/**
	 * Synchronized so two first callers for one id cannot create and store different exceptions.
	 */
	public synchronized ApplicationException getConnection(byte id) {
		ApplicationException connection = connections.get(id);
		if (connection == null) {
			// Create connection
			connection = new ApplicationException(id);
			// Register to registry
			connections.put(id, connection);
		}
		return connection;
	}
}
