package com.evvevik.listeners3;

import com.evvevik.xml.GroupHandler;

/**************************************************************
 * Callback to be implemented by objects that want to receive 
 * parsed group responses from the server
 **************************************************************/
public interface AlertListener
{
	/**
	 * Called once for each registered listener by ListenerRegistry.notifyAlert, while the registry
	 * lock is held.
	 */
	public void onDataEvent(GroupHandler groupHandler);
}
