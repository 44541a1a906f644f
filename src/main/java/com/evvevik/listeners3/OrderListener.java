package com.evvevik.listeners3;

import com.evvevik.xml.ItemListHandler;

/**************************************************************
 * Callback to be implemented by objects that want to receive 
 * parsed item list responses from the server
 **************************************************************/
public interface OrderListener
{
	/**
	 * Called once for each registered listener by ListenerRegistry.notifyOrder, while the registry
	 * lock is held.
	 */
	public void onPriceUpdate(ItemListHandler itemListHandler);		
}
