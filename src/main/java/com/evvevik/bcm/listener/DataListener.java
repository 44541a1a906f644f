package com.evvevik.bcm.listener;

import com.evvevik.bcm.parser.ServerStatusParser;

/**
 * Interface <code>DataListener</code> is
 * client callback for data event.
 * 
 *
 */
public interface DataListener
{
	/**
	 * Entry point for Data response message
	 * 
	 * @param parser - data response parser implementation
	 */
	public void onDataEvent (ServerStatusParser parser);
}
