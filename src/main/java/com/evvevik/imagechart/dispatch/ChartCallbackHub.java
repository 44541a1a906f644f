package com.evvevik.imagechart.dispatch;

import com.evvevik.imagechart.listener.ChartCallback;

import java.util.concurrent.ConcurrentHashMap;

public class ChartCallbackHub {
	
	/**
	 * Created when the class loads, so every caller shares one hub.
	 */
	private static final ChartCallbackHub instance = new ChartCallbackHub();
	private ConcurrentHashMap<Byte, ChartCallback> listeners = null;
	
	private ChartCallbackHub() {
		this.listeners = new ConcurrentHashMap<Byte, ChartCallback>();
	}
	
	public static ChartCallbackHub getInstance() {
		return instance;
	}
	
	/**
	 * Iterating a ConcurrentHashMap values view never throws ConcurrentModificationException. A
	 * listener added during the loop may or may not be called.
	 */
	public void notifyProgress(int fraction) {
		for (ChartCallback listener : this.listeners.values()) {
			listener.onProgress(fraction);
		}
	}
	
	public void notifyStart() {
		for (ChartCallback listener : this.listeners.values()) {
			listener.onStart();
		}
	}
	
	public void notifyComplete() {
		for (ChartCallback listener : this.listeners.values()) {
			listener.onComplete();
		}
	}
	
	/**
	 * One listener per id, as in BitmapCallbackHub. Adding the same id again replaces the earlier
	 * listener.
	 */
	public void addListener(Byte id, ChartCallback listener) {
		listeners.put(id, listener);
	}
	
	public void removeListener(Byte id) {
		listeners.remove(id);
	}
	
}
