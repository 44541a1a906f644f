/*
 * Callbacks SessionController uses for error codes, readiness and activity changes.
 */
package com.evvevik.e.listener;

public interface SessionListener {
	public void onCode(int code);
	public void onReady();
	public void onActive();
	public void onInactive();
}
