/*
 * Holds a shared session token and runs a startup configuration fetch synchronously on the
 * caller's thread.
 */
package com.evvevik.events;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.request.api.ConfigRequest;
import com.evvevik.client.request.event.DepthParser;
import com.evvevik.net.DataFetcher;
import com.evvevik.net.RefreshTask;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionStarter {
	private static SessionStarter instance = new SessionStarter();
	
	private String sessionToken = null;
    
    private ScheduledThreadPoolExecutor scheduler = null;
    private RefreshTask worker = null;
    private AtomicBoolean initialized = new AtomicBoolean(); 
    
    private SessionStarter(){
    	initialized.set(false);
    }
    
    public static SessionStarter getInstance(){
    	return instance;
    }
    
	/**
	 * Replaces any earlier token with the parser's current one. A null parser throws
	 * NullPointerException.
	 */
	public void storeToken(DepthParser parser) {
		sessionToken = parser.getSessionToken();
	}
	
	public void runStartup() {
		try {
			// runs the config request on the calling thread
			DataFetcher task = null;
			// The checked exception can only come from building the request or the fetcher,
			// because the fetcher is a Runnable whose run cannot throw it. On failure the stack
			// trace is printed, no fetch runs, and the method returns normally.
			task = new DataFetcher(new ConfigRequest());
			task.run();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

}
