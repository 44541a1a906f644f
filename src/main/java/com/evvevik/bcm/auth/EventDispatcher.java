/*
 * Singleton that fans server messages and notices out to every registered MessageListener, keyed
 * by a byte id, so registering again with the same id replaces the earlier listener. It also
 * starts outgoing exchanges on the shared SocketConnection. Each send call starts a reader thread
 * on the current input stream with a fixed short value, then a writer thread on the output stream,
 * and returns without waiting for either.
 */
package com.evvevik.bcm.auth;

import com.evvevik.bcm.auth.listener.MessageListener;
import com.evvevik.bcm.message.ChunkBytes;
import com.evvevik.bcm.message.HeartbeatMessage;
import com.evvevik.bcm.message.KeyBytes;
import com.evvevik.bcm.message.RawBytes;
import com.evvevik.bcm.io.InputReader;
import com.evvevik.bcm.io.OutputWriter;

import java.util.concurrent.ConcurrentHashMap;

public class EventDispatcher {
	private static EventDispatcher instance = new EventDispatcher();
	
	/**
	 * This list of listeners will receive the relevant message stream 
	 */
	private ConcurrentHashMap<Byte, MessageListener> listeners = null;
	
	private EventDispatcher() {
		listeners = new ConcurrentHashMap<Byte, MessageListener>();
	}
	
	public final static EventDispatcher getInstance() {
		return instance;
	}
	
	public void unregister(byte listenerId) {
		listeners.remove(listenerId);
	}
	
	public void register(byte listenerId, MessageListener listener) {
		listeners.put(listenerId, listener);
	}
	
	/**
	 * Iterates a live view of the map, so listeners added or removed during dispatch may or may
	 * not be called, and no ConcurrentModificationException is thrown.
	 */
	public void dispatchServerMessage(KeyBytes message) {
		if (listeners != null) {
			for (MessageListener listener : listeners.values()) {
				listener.onServerMessage(message);
			}
		}
	}
	
	public void dispatchServerNotice(ChunkBytes notice) {
		if (listeners != null) {
			for (MessageListener listener : listeners.values()) {
				listener.onServerNotice(notice);
			}
		}
	}
	
	/**
	 * Call only after connect has succeeded, because both streams are null before that and after
	 * disconnect. Exceptions raised inside the two threads do not reach this method's throws
	 * clause.
	 */
	public void sendLogin(byte[] data) throws Exception {
		InputReader reader = new InputReader(SocketConnection.getInstance().getInputStream(), (short) 4801);
		new Thread(reader).start();
		
		RawBytes raw = new RawBytes(data);
		OutputWriter writer = new OutputWriter(SocketConnection.getInstance().getOutputStream(), raw.getData());
		new Thread(writer).start();
	}
	
	/**
	 * Same pattern as sendLogin, but it writes the bytes of a new HeartbeatMessage and gives the
	 * reader a different short value.
	 */
	public void sendHeartbeat() throws Exception {
		InputReader reader = new InputReader(SocketConnection.getInstance().getInputStream(), (short) 4800);
		new Thread(reader).start();
		
		HeartbeatMessage heartbeat = new HeartbeatMessage();
		OutputWriter writer = new OutputWriter(SocketConnection.getInstance().getOutputStream(), heartbeat.getBytes());
		new Thread(writer).start();
	}
}
