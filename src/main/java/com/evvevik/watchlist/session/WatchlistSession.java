package com.evvevik.watchlist.session;

import com.evvevik.library.core.descriptor.holder.LibraryHolder;

/**************************************************************
 * This class holds the shared watchlist session instance 
 **************************************************************/
public class WatchlistSession extends LibraryHolder
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static WatchlistSession instance = new WatchlistSession();	
	
	/**************************************************************
	 * This method returns the single instance of this class
	 **************************************************************/
	public static WatchlistSession getInstance()
	{
		return instance;
	}
}
