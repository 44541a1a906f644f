package com.evvevik.listeners3;

import com.evvevik.xml.GroupListHandler;

/**************************************************************
 * Callback to be implemented by objects that want to receive 
 * parsed group list responses from the server
 **************************************************************/
public interface NewsListener
{
	/**
	 * Called once for each registered listener by ListenerRegistry.notifyNews, while the registry
	 * lock is held.
	 */
	public void onNewsEvent(GroupListHandler groupListHandler);
}
