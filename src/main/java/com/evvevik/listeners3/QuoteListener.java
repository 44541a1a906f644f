package com.evvevik.listeners3;

import com.evvevik.xml.BasketResponseParser;

/**************************************************************
 * Callback to be implemented by objects that want to receive
 * parsed basket responses from the server
 **************************************************************/
public interface QuoteListener
{
	/**
	 * Called once for each registered listener by ListenerRegistry.notifyQuote, while the registry
	 * lock is held.
	 */
	public void onAccountUpdate(BasketResponseParser basketResponseParser);
}
