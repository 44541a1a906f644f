/*
 * Singleton registry of page listeners keyed by byte. Each notify method calls one PageListener
 * callback on every registered listener while holding the registry lock.
 */
package com.evvevik.e.registry;

import com.evvevik.e.listener.PageListener;

import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {
	
	private static ListenerRegistry instance = new ListenerRegistry();
	
	private ConcurrentHashMap<Byte, PageListener> listeners = null;
	
	private ListenerRegistry() {
		listeners = new ConcurrentHashMap<Byte, PageListener>();
	}
	
	public static ListenerRegistry getInstance() {
		return instance;
	}
	
	/**
	 * Method names do not match callback names: this one calls onPageChanged, notifyRowsChanged
	 * calls onRangeChanged, and notifyRemoved calls onIndexChanged.
	 */
	public synchronized void notifySelected(int index) {
		for (Byte key : listeners.keySet()) {
			listeners.get(key).onPageChanged(index);
		}
	}
	
	public synchronized void notifyRowsChanged(int start, int end) {
		for (Byte key : listeners.keySet()) {
			listeners.get(key).onRangeChanged(start, end);
		}
	}
	
	public synchronized void unregister(Byte key) {
		listeners.remove(key);
	}
	
	public synchronized void register(Byte key, PageListener listener) {
		listeners.put(key, listener);
	}
	
	public synchronized void notifyRemoved(int index) {
		for (Byte key : listeners.keySet()) {
			listeners.get(key).onIndexChanged(index);
		}
	}
}
