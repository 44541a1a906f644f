/*
 * Exposes a shared ConfigHolder, created when the class initializes and returned by getInstance.
 */
package com.evvevik.config.session;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

/** Holder for storing application configurations */
public class ConfigHolder extends LibraryHolder {
	public static ConfigHolder getInstance() {
		return instance;
	}
	
	private static ConfigHolder instance = new ConfigHolder();
}
