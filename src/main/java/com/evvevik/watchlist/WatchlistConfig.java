package com.evvevik.watchlist;

import com.evvevik.library.core.descriptor.LibraryDescriptor;

/**
 * Both timeouts are 60000 ms, that is 60 seconds. Integer.valueOf is unboxed back to a primitive
 * int.
 */
public class WatchlistConfig extends LibraryDescriptor 
{
	// Endpoints for get watchlist
	public final String watchlistUrl = "https://shield.example/svc/tc/Watchlist/GetWatchlist".intern();

	// Endpoints for set watchlist
	public  final String updateWatchlistUrl = "https://shield.example/svc/tc/Watchlist/UpdateWatchlist".intern();
	
	// Timeout for get watchlist
	public  final int watchlistTimeoutMs    = Integer.valueOf(60000);	
		
	// Timeout for set watchlist
	public  final int updateTimeoutMs    = Integer.valueOf(60000);		

	/**************************************************************
	 * Passes the library identifiers to the base descriptor
	 **************************************************************/
	public WatchlistConfig()
	{
		// Passes two byte identifiers and a null third argument. LibraryDescriptor defines what
		// they mean.
		super((byte) 3, (byte) 2, null);		
	}
}
