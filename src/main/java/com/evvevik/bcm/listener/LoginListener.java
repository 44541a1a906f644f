package com.evvevik.bcm.listener;

import com.evvevik.bcm.parser.LocalizedItemParser;

/**
 * Interface <code>LoginListener</code> is
 * client callback for login event.
 * 
 */
public interface LoginListener
{
	/**
	 * Entry point for Login response message
	 * 
	 * @param parser - login response parser implementation
	 */
	public void onLoginEvent (LocalizedItemParser parser);
}
