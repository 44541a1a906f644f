/*
 * Keeps one ConfigSingleton, built eagerly when the class loads and returned by getInstance.
 */
package com.evvevik.imagechart.config.holder;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

public class ConfigSingleton extends LibraryHolder {

	private static ConfigSingleton instance = new ConfigSingleton();
	public static ConfigSingleton getInstance() {return instance;}
	
}
