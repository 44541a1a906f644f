/*
 * Seven session callbacks, most carrying a message string; onPrompt also passes a mandatory flag,
 * and onDisconnect and onTimeout take no arguments.
 */
package com.evvevik.bcm.auth.listener;

public interface SessionListener {
	public void onNotice(String message);
	public void onPrompt(String message, boolean mandatory);
	public void onDisconnect();
	public void onWarning(String message);
	public void onTimeout();
	public void onLogout(String message);
	public void onFailure(String message);
}
