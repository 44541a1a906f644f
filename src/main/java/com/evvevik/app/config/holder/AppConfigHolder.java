/*
 * Single process-wide holder whose descriptor SocketConnection casts to AppConfig, so it must be
 * bound with an AppConfig.
 */
package com.evvevik.app.config.holder;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

public class AppConfigHolder extends LibraryHolder {
	private static AppConfigHolder instance = new AppConfigHolder();
	
	public static AppConfigHolder getInstance() {
		return instance;
	}
}
