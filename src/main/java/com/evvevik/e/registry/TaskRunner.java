/*
 * Singleton that submits request objects as XmlRequestTask jobs to its own thread pool. The pool
 * is built like SessionController's: one core thread, an unbounded maximum, a fair
 * SynchronousQueue handoff and a 600-second idle timeout.
 */
package com.evvevik.e.registry;

import com.evvevik.net2.ApiRequest;
import com.evvevik.net.request.ConfigRequest;
import com.evvevik.net.request.UserInfoRequest;
import com.evvevik.network.XmlRequestTask;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

	private final static TaskRunner instance = new TaskRunner();

	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> queue = null;
	private final int corePoolSize = 1;
	private final int maxPoolSize = Integer.MAX_VALUE;
	private final long keepAlive = 10;
	
	private TaskRunner() {
		queue = new SynchronousQueue<Runnable>(true);
		executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 600, TimeUnit.SECONDS, queue);
	}
	
	public final static TaskRunner getInstance() {
		return instance;
	}
	
	private synchronized void submit(ApiRequest form) {
		executor.execute(new XmlRequestTask(form));
	}
	
	public synchronized void sendCodeRequest(int code, String token) {
		submit(new UserInfoRequest(code, token));
	}
	
	/**
	 * submit declares no checked exception, so if LibraryNotLoadedException is raised it comes
	 * from constructing the ConfigRequest.
	 */
	public synchronized void sendHeartbeat() throws com.evvevik.library.core.descriptor.error.LibraryNotLoadedException {
		submit(new ConfigRequest());
	}
	
}
