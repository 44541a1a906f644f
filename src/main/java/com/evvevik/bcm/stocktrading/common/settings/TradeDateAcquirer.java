/*
 * Runs one PollingTask at the given rate on its own thread. The compareAndSet guards make a second
 * start a no-op while running, and make stop a no-op when not running.
 */
package com.evvevik.bcm.stocktrading.common.settings;

import java.util.concurrent.atomic.AtomicBoolean;

import com.evvevik.bcm.stocktrading.common.task.PollingTask;

public class TradeDateAcquirer
{
	private static final TradeDateAcquirer instance = new TradeDateAcquirer();
	
	private AtomicBoolean running = new AtomicBoolean(false);
	private Thread worker = null;
	private PollingTask task = null;
	
	public final static TradeDateAcquirer getInstance()
	{
		return instance;
	}
	
	public void start(long acquisitionRate)
	{
		if(running.compareAndSet(false, true))
		{
			task = new PollingTask(acquisitionRate);
			worker = new Thread(task);
			worker.start();
		}
	}
	
	public void stop()
	{
		if(running.compareAndSet(true, false))
		{
			// After this, start may be called again and creates a new task and thread.
			task.stop();
			worker.interrupt();
		}
	}
}
