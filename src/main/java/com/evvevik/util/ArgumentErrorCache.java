package com.evvevik.util;

/**
 * Lazily created singleton holding one IllegalArgumentException. The exception is made on the
 * first request and the same instance is returned on every later call.
 */
public class ArgumentErrorCache {

	private static ArgumentErrorCache instance = null;
	
	private IllegalArgumentException argumentError = null;
	
	public static synchronized ArgumentErrorCache getInstance() {
		if (instance == null) {		
			instance = new ArgumentErrorCache();			
		}		
		return instance;
	}
	
	/**
	 * Because one instance is reused, every throw carries the stack trace recorded when it was
	 * first created.
	 */
	public synchronized IllegalArgumentException getArgumentError() {
		if (argumentError == null) {
			argumentError = new IllegalArgumentException();
		}		
		return argumentError;
	}
	
}
