/*
 * Process-wide store for the latest sequence number and the wall-clock milliseconds when it was
 * last set. Every read and write holds one static lock, so values are visible across threads and
 * the 64-bit timestamp is never read half-written. The sequence reads -1 until the first
 * setSequence.
 */
package com.evvevik.bcm.auth;

public class SequenceTracker {
	private static final SequenceTracker instance = new SequenceTracker();
	private static final Object lock = new Object();
	
	private int sequence = -1;
	private long lastUpdated = 0;
	
	/**
	 * lastUpdated starts at construction time and is later written under the lock.
	 */
	private SequenceTracker() {
		lastUpdated = System.currentTimeMillis();
	}
	
	public final static SequenceTracker getInstance() {
		return instance;
	}
	
	public void setSequence(int sequence) {
		synchronized(lock) {
			this.sequence = sequence;
			lastUpdated = System.currentTimeMillis();
		}
	}
	
	public int getSequence() {
		synchronized(lock) {
			int toReturn = sequence;
			return toReturn;
		}
	}
	
	public long getLastUpdated() {
		synchronized(lock) {
			return lastUpdated;
		}
	}
}
