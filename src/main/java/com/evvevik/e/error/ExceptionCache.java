/*
 * Lazily created singleton that builds one IllegalArgumentException on the first getException call
 * and returns it to every later caller.
 */
package com.evvevik.e.error;

public class ExceptionCache {

	private static ExceptionCache instance = null;
	
	private IllegalArgumentException cachedException = null;
	
	public static ExceptionCache getInstance() {
		if (instance == null) {
			instance = new ExceptionCache();
		}
		return instance;
	}
	
	/**
	 * Synchronized so that concurrent first calls on one cache still build a single exception.
	 */
	public synchronized IllegalArgumentException getException() {
		if (cachedException == null) {
			cachedException = new IllegalArgumentException();
		}
		return cachedException;
	}
}
