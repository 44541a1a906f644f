package com.evvevik.listeners3;

import com.evvevik.xml.SimpleResponseParser;

/**************************************************************
 * Callback to be implemented by objects that want to receive
 * parsed simple responses from the server
 **************************************************************/
public interface TradeListener
{
	/**
	 * Called once for each registered listener by ListenerRegistry.notifyTrade, while the registry
	 * lock is held.
	 */
	public void onStatusEvent(SimpleResponseParser simpleParser);
}
