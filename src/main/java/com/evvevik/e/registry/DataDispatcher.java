/*
 * Singleton fan-out point where listeners register under a byte key. dispatchData or dispatchList
 * then calls every registered data or group listener with the payload. All register, unregister
 * and dispatch methods synchronize on the single instance, so map changes made through them never
 * interleave with a dispatch loop.
 */
package com.evvevik.e.registry;

import com.evvevik.listener.GroupsListener;
import com.evvevik.e.listener.DataListener;
import com.evvevik.core.model.SourceItem;
import com.evvevik.net.response.ServerXmlHandler;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class DataDispatcher {

	private final static DataDispatcher instance = new DataDispatcher();
	
	/**
	 * Registering an existing key replaces the previous listener; SessionController registers
	 * itself here under key 125.
	 */
	private ConcurrentHashMap<Byte, GroupsListener> sessionListeners = null;
	
	private ConcurrentHashMap<Byte, Object> attachments = null;
	
	private ConcurrentHashMap<Byte, DataListener> dataListeners = null;
	
	private DataDispatcher() {
		sessionListeners = new ConcurrentHashMap<Byte, GroupsListener>();
		attachments = new ConcurrentHashMap<Byte, Object>();
		dataListeners = new ConcurrentHashMap<Byte, DataListener>();
	}
	
	public final static DataDispatcher getInstance() {
		return instance;
	}
	
	/**
	 * Callbacks run on the caller's thread while the dispatcher lock is held.
	 */
	public synchronized void dispatchData(ServerXmlHandler data) {
		for (Byte key : dataListeners.keySet()) {
			dataListeners.get(key).onData(data);
		}
	}
	
	public synchronized void unregisterSession(Byte key) {
		sessionListeners.remove(key);
	}
	
	public synchronized void unregisterDataListener(Byte key) {
		dataListeners.remove(key);
	}
	
	public synchronized void registerSession(Byte key, GroupsListener listener) {
		sessionListeners.put(key, listener);
	}
	
	public synchronized void registerDataListener(Byte key, DataListener listener) {
		dataListeners.put(key, listener);
	}
	
	public synchronized void dispatchList(ArrayList<SourceItem> list) {
		for (Byte key : sessionListeners.keySet()) {
			sessionListeners.get(key).onGroupsLoaded(list);
		}
	}
	
}
