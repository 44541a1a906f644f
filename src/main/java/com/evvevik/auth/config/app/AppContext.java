/*
 * Eagerly creates one shared LibraryHolder at class load and returns it from getInstance.
 */
package com.evvevik.auth.config.app;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

public class AppContext extends LibraryHolder {
	
	private static AppContext instance = new AppContext();
	
	public static AppContext getInstance() {
		return instance;
	}
}
