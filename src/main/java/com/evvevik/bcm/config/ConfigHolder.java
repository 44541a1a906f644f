package com.evvevik.bcm.config;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

/**
 * Class <code>ConfigHolder</code> is the singleton
 * holder of the application configuration.
 * 
 *
 */
public class ConfigHolder extends LibraryHolder
{

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static ConfigHolder instance = new ConfigHolder ();

	public static ConfigHolder getInstance ()
	{
		return instance;
	}
}
