/*
 * Opens a TCP connection to one host and port for a channel id when it is built, and starts a
 * background thread that runs a PacketReader over the socket's input. The output stream is exposed
 * for writers. The connect and read timeouts come from the app config. close() stops and
 * interrupts the reader before closing the streams and nulls each field it touches, so a later
 * getOutputStream() returns null.
 */
package com.evvevik.net.connection;

import com.evvevik.client.config.AppConfig;
import com.evvevik.client.config.store.ConfigHolder;
import com.evvevik.net.io.PacketReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SocketConnection {

	private final byte channelId;
	private final InetSocketAddress address;

	private Socket socket = null;
	private InputStream input = null;
	private OutputStream output = null;
	private PacketReader reader = null;
	private Thread thread = null;

	public SocketConnection(byte channelId, String host, short port) throws IOException {
		this.channelId = channelId;
		this.address = new InetSocketAddress(host, port);
		this.connect();
	}

	private synchronized void connect() throws IOException {
		this.socket = new Socket();
		// Waits at most the configured connectTimeout in milliseconds, where 0 means no limit.
		this.socket.connect(address, ((AppConfig) ConfigHolder.getInstance().getDescriptor()).connectTimeout);
		// A read that blocks longer than readTimeout throws SocketTimeoutException inside the
		// reader thread, which then disconnects the channel.
		this.socket.setSoTimeout(((AppConfig) ConfigHolder.getInstance().getDescriptor()).readTimeout);
		this.input = socket.getInputStream();
		this.output = socket.getOutputStream();
		this.reader = new PacketReader(input, channelId);

		this.thread = new Thread(reader);
		this.thread.start();
	}

	public byte getChannelId() {
		return channelId;
	}

	public OutputStream getOutputStream() {
		return output;
	}

	public synchronized void close() {

		try {
			// The reader is stopped before the streams close, so the read error that closing
			// causes is not treated as a failure.
			this.reader.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.reader = null;

		try {
			this.thread.interrupt();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.thread = null;

		try {
			// Closing a socket's input stream also closes the socket.
			this.input.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.input = null;

		try {
			this.output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.output = null;
	}
}
