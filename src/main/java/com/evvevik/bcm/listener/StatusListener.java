package com.evvevik.bcm.listener;

import com.evvevik.bcm.parser.VersionDetailsParser;

/**
 * Interface <code>StatusListener</code> is
 * client callback for status event.
 * 
 * 
 */
public interface StatusListener
{
	/**
	 * Entry point for Status response message
	 * 
	 * @param parser - status response parser implementation
	 */
	public void onStatusEvent (VersionDetailsParser parser);
}
