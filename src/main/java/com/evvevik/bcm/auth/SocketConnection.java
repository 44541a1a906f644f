/*
 * Singleton that owns the one TLS socket, its buffered streams, a packet reader thread and a
 * heartbeat watchdog run once per second. connect works on a new thread under connectLock: it
 * tears down any previous connection, opens the socket, marks the connection up, tells every
 * ConnectionListener and starts the watchdog. Failures go through notifyError, which also stops
 * the watchdog. startReader is a separate step taken after a successful connect. Other classes
 * send and receive through the stream getters.
 */
package com.evvevik.bcm.auth;

import android.content.Context;

import com.evvevik.app.config.AppConfig;
import com.evvevik.app.config.holder.AppConfigHolder;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.ConnectionListener;
import com.evvevik.bcm.io.HeartbeatWatchdog;
import com.evvevik.bcm.net.stream.PacketReader;
import com.evvevik.net.ssl.SslSocketFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocket;

public class SocketConnection {
	private static SocketConnection instance = new SocketConnection();
	
	/**
	 * This list of listeners will receive the relevant message stream 
	 */
	private ConcurrentHashMap<Byte, ConnectionListener> listeners = null;
	
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private SSLSocket socket = null;
	private PacketReader socketReader = null;
	private Thread readerThread = null;
	private boolean connected = false;
	/**
	 * Single-thread scheduler kept for the whole process; only the heartbeat task is scheduled on
	 * it.
	 */
	private ScheduledThreadPoolExecutor scheduler = null;
	private HeartbeatWatchdog heartbeatTask = null;
	private Future heartbeatFuture = null;
	/**
	 * Serializes whole connect attempts, so two calls never interleave disconnect with socket
	 * setup.
	 */
	private final Object connectLock = new Object();
	
	private SocketConnection() {
		listeners = new ConcurrentHashMap<Byte, ConnectionListener>();
		scheduler = new ScheduledThreadPoolExecutor(1);
	}
	
	public static SocketConnection getInstance() {
		return instance;
	}
	
	public final void unregisterListener(byte listenerId) {
		listeners.remove(listenerId);
	}
	
	public final void registerListener(byte listenerId, ConnectionListener listener) {
		listeners.put(listenerId, listener);
	}
	
	/**
	 * Returns at once; the outcome arrives later through onConnected or onError. The two flags are
	 * passed straight to SslSocketFactory.
	 */
	public void connect(final Context context, final String resourceName, final boolean enableHostname, final boolean enableChain) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (connectLock) {
				// Closes any previous socket, reader and heartbeat first, so repeated connect
				// calls leave only one live connection.
				disconnect();
				
				try {
					// A non-empty tlsProtocols array (AppConfig has one entry) selects the
					// overload that takes a protocol list; an empty array uses the overload
					// without one.
					if(((AppConfig) AppConfigHolder.getInstance().getDescriptor()).tlsProtocols.length > 0) {
						socket = SslSocketFactory.getInstance().connectWithProtocols(
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).host,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).port,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).connectTimeout,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).readTimeout,
								context, resourceName,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).tlsProtocols,
								enableHostname, enableChain);
					} else {
						socket = SslSocketFactory.getInstance().connect(
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).host,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).port,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).connectTimeout,
								((AppConfig) AppConfigHolder.getInstance().getDescriptor()).readTimeout,
								context, resourceName,
								enableHostname, enableChain);
					}
					
					// Both streams use AppConfig's bufferSize; anyone writing through
					// getOutputStream must flush before bytes reach the socket.
					inputStream = new BufferedInputStream(socket.getInputStream(), ((AppConfig) AppConfigHolder.getInstance().getDescriptor()).bufferSize);
					outputStream = new BufferedOutputStream(socket.getOutputStream(), ((AppConfig) AppConfigHolder.getInstance().getDescriptor()).bufferSize);
						
					// connected is set before listeners run, so isConnected already returns true
					// inside onConnected.
					connected = true;
					notifyConnected();
					startHeartbeat();
				} catch (Exception e) {
					e.printStackTrace();
					connected = false;
					notifyError(e);
				}
				}
			}
			
		}).start();
	}

	/**
	 * Listeners run first and the watchdog is stopped afterwards; holding this instance's monitor
	 * keeps startHeartbeat from running in between.
	 */
	synchronized public void notifyError(Exception e) {
		for (ConnectionListener listener : listeners.values()) {
			listener.onError(e);
		}
		
		stopHeartbeat();
	}

	synchronized public void notifyConnected() {
		for (ConnectionListener listener : listeners.values()) {
			listener.onConnected();
		}
	}
	
	/**
	 * Must follow a successful connect, since it wraps the current input stream, which is null
	 * before connect and after disconnect.
	 */
	public void startReader() throws LibraryNotLoadedException {
		socketReader = new PacketReader(this.inputStream);
		readerThread = new Thread(socketReader);
		readerThread.start();
	}
	
	/**
	 * Stops the watchdog, then the reader, interrupts its thread and closes the socket last. Every
	 * step checks for null, so the method can run when nothing is open, and close errors are
	 * ignored.
	 */
	public void disconnect() {
		stopHeartbeat();
		
		if (socketReader != null) {
			socketReader.stop();
			socketReader = null;
		}
		
		if (readerThread != null) {
			readerThread.interrupt();
			readerThread = null;
		}
		
		if (socket != null) {
			try {
				socket.close();
			} catch (Exception e) {
				// Silent close
			}
			socket = null;
			inputStream = null;
			outputStream = null;
		}
		
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
	
	public InputStream getInputStream() {
		return this.inputStream;
	}
	
	public OutputStream getOutputStream() {
		return this.outputStream;
	}
	
	/**
	 * A second call does nothing while a task exists. The watchdog gets writeTimeout, runs once
	 * immediately, then runs every second.
	 */
	public synchronized void startHeartbeat() {
		if (heartbeatTask == null) {
			heartbeatTask = new HeartbeatWatchdog(
					((AppConfig) AppConfigHolder.getInstance().getDescriptor()).writeTimeout);
			heartbeatFuture = scheduler.scheduleAtFixedRate(heartbeatTask, 0, 1, TimeUnit.SECONDS);
		}
	}
	
	public synchronized void stopHeartbeat() {
		if (heartbeatTask != null) {
			if (heartbeatFuture != null) {
				// cancel(true) stops later runs and interrupts a run already in progress.
				heartbeatFuture.cancel(true);
				heartbeatFuture = null;
			}
			scheduler.remove(heartbeatTask);
			heartbeatFuture = null;
			heartbeatTask = null;
		}
	}
}
