/*
 * Callback whose onWatchlistEvent method receives a LoginResult object as its argument.
 */
package com.evvevik.listeners;

import com.evvevik.client.request.event.LoginResult;

public interface WatchlistListener {
	void onWatchlistEvent(LoginResult event);
}
