/*
 * Sends finished chart bitmaps out to registered callbacks, one callback per byte key, through a
 * lazily created shared hub whose methods all lock on it.
 */
package com.evvevik.imagechart.dispatch;

import android.graphics.Bitmap;

import com.evvevik.imagechart.listener.BitmapCallback;

import java.util.concurrent.ConcurrentHashMap;

public class BitmapCallbackHub {

	private static BitmapCallbackHub instance = null;
	private ConcurrentHashMap<Byte, BitmapCallback> listeners = null;
	
	private BitmapCallbackHub() {
		listeners = new ConcurrentHashMap<Byte, BitmapCallback>();
	}
	
	public static synchronized BitmapCallbackHub getInstance() {
		if (instance == null) {
			instance = new BitmapCallbackHub();
		}
		
		return instance;
	}
	
	/**
	 * Every registered callback gets the same four arguments; holding the lock blocks add and
	 * remove until all callbacks have returned.
	 */
	public synchronized void notifyImageReady(byte matId, byte viewId, String requestId, Bitmap image) {
		for (Byte b : listeners.keySet()) {
			listeners.get(b).onImageReady(matId, viewId, requestId, image);
		}
	}
	
	public synchronized void removeListener(Byte b) {
		listeners.remove(b);
	}
	
	public synchronized void addListener(Byte b, BitmapCallback listener) {
		listeners.put(b, listener);
	}
	
}
