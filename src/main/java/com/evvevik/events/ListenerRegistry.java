/*
 * Broadcasts index, page and range changes to listeners registered under one-byte ids, with at
 * most one listener per id.
 */
package com.evvevik.events;

import com.evvevik.listeners.RangeSelectionListener;

import java.util.concurrent.ConcurrentHashMap;

public class ListenerRegistry {

	private static ListenerRegistry instance = new ListenerRegistry();

	/**
	 * Putting a listener under an id already in use replaces the earlier one. A null id or null
	 * listener throws NullPointerException.
	 */
	private ConcurrentHashMap<Byte, RangeSelectionListener> listeners = null;
	
	private ListenerRegistry(){
		listeners = new ConcurrentHashMap<Byte, RangeSelectionListener>();
	}
	
	public static ListenerRegistry getInstance(){
		return instance;
	}
	
	public void notifyUpdate(int start){
		// This loop is not synchronized, so a concurrent unregister can remove a key after keySet
		// yields it. get then returns null, which the check skips.
		for(Byte key : listeners.keySet()){
			RangeSelectionListener listener = listeners.get(key);
			if(listener != null) listener.onIndexChanged(start);
		}
	}
	
	public void notifyStatus(int limit){
		for(Byte key : listeners.keySet()){
			RangeSelectionListener listener = listeners.get(key);
			if(listener != null) listener.onPageChanged(limit);
		}
	}
	
	public void notifyProgress(int offset, int limit){
		for(Byte key : listeners.keySet()){
			RangeSelectionListener listener = listeners.get(key);
			if(listener != null) listener.onRangeChanged(offset, limit);
		}
	}
	
	public synchronized void register(Byte id, RangeSelectionListener listener){
		listeners.put(id, listener);
	}
	
	public synchronized void unregister(Byte id){
		listeners.remove(id);
	}
	

}
