/*
 * Callback through which DataDispatcher hands each server XML handler to listeners.
 */
package com.evvevik.e.listener;

import com.evvevik.net.response.ServerXmlHandler;

public interface DataListener {
	public void onData(ServerXmlHandler handler);
}
