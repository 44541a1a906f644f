package com.evvevik.bcm.listener;

import com.evvevik.bcm.parser.AppConfigParser;

/**
 * Interface <code>ErrorListener</code> is
 * client callback for error event.
 * 
 */
public interface ErrorListener
{
	/**
	 * Entry point for Error response message
	 * 
	 * @param parser - error response parser implementation
	 */
	public void onPriceUpdate (AppConfigParser parser);
}
