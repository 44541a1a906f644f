package com.evvevik.client.config.store;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

/**
 * Process-wide holder for the streaming socket AppConfig; getDescriptor fails until bind succeeds.
 */
public class ConfigHolder extends LibraryHolder {
	private static ConfigHolder instance = new ConfigHolder();

	public static ConfigHolder getInstance() {
		return instance;
	}
}
