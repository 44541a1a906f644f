/*
 * Sends one prepared buffer on a channel's socket as a Runnable task. The constructor throws that
 * channel's cached ApplicationException when the connection is missing or already closed. run()
 * writes under a lock on the output stream and disconnects the channel on an I/O error.
 */
package com.evvevik.net.io;

import com.evvevik.net.connection.SocketConnection;
import com.evvevik.dispatch.ChannelRegistry;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.net.registry.ConnectionRegistry;

import java.io.IOException;
import java.nio.ByteBuffer;

public class PacketWriter implements Runnable {

	private SocketConnection connection = null;
	private ByteBuffer data = null;

	public PacketWriter(byte channelId, ByteBuffer data) throws ApplicationException {
		connection = ChannelRegistry.getInstance().getChannel(channelId);
		if (connection == null || connection.getOutputStream() == null) {
			// Get exception object
			ApplicationException exception = ConnectionRegistry.getInstance().getConnection(channelId);
			throw exception;
		}
		this.data = data;
	}

	@Override
	public void run() {
		try {
			// Locking the stream keeps concurrent writers from interleaving frames.
			synchronized (connection.getOutputStream()) {
				// Writes from position to limit of a heap buffer's backing array without moving
				// its position.
				connection.getOutputStream().write(data.array(), data.position(), data.remaining());
				connection.getOutputStream().flush();
			}
		} catch (IOException ioe) {
			ChannelRegistry.getInstance().disconnect(connection.getChannelId());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
