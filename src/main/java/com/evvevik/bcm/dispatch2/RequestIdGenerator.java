/*
 * Builds request IDs from the current session ID, a literal 0 and a counter shared by all callers;
 * reset restarts the counter.
 */
package com.evvevik.bcm.dispatch2;

import com.evvevik.bcm.session.core.SessionConfig;

/*
 * Generates sequential request IDs prefixed with the session ID.
 */

public class RequestIdGenerator {

	private static RequestIdGenerator instance = new RequestIdGenerator();

	private static final Object lock = new Object();
	
	private int counter = 0;
	
	private StringBuffer buffer = new StringBuffer();

	private RequestIdGenerator() {
	
	}

	public static RequestIdGenerator getInstance() {
		return instance;
	}
	
	/**
	 * With session ID AB and counter 7 the result is AB07 and the counter becomes 8; the session
	 * ID is read anew on every call.
	 */
	public synchronized String nextId() {
		synchronized (lock) {
			buffer.setLength(0);
			buffer.append(SessionConfig.getInstance().getSessionId());
			buffer.append("0");
			buffer.append(counter ++);
			return buffer.toString();
		}
	}
	
	public void reset() {
		synchronized (lock) {
			counter = 0;
		}
	}

}
