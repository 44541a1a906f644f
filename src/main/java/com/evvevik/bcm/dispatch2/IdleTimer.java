/*
 * Runs one restartable countdown. start stores the listener, creates the shared Timer on first
 * use, cancels any pending task and schedules a new one for the configured ping timeout; stop
 * clears both. A task that fires calls onFinished. Every field is read and written under one lock,
 * which the timer thread also takes.
 */
package com.evvevik.bcm.dispatch2;

import com.evvevik.app.config.AppConfig;
import com.evvevik.app.config.holder.AppConfigHolder;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.util.Timer;
import java.util.TimerTask;

public class IdleTimer
{
	private static IdleTimer instance = new IdleTimer();
	
	private FinishedListener listener = null;
	private Object lock = new Object();
	private IdleTask idleTask = null;
	private Timer timer = null;
	
	private IdleTimer()
	{	
	}
	
	public static IdleTimer getInstance()
	{
		return instance;
	}
	
	public void start(final FinishedListener listener) throws LibraryNotLoadedException
	{
		synchronized(lock)
		{			
			this.listener = listener;						
			if (timer == null) timer = new Timer();
			if (idleTask != null) idleTask.cancel();
			
			idleTask = new IdleTask();				
			timer.schedule(idleTask, ((AppConfig) AppConfigHolder.getInstance().getConfig()).pingTimeout);
		}				
	}
	
	public void stop()
	{
		synchronized(lock)
		{
			listener = null;
			if (idleTask != null) {idleTask.cancel(); idleTask = null;}
		}
	}

	private class IdleTask extends TimerTask
	{
		@Override
		public void run() 
		{
			synchronized(lock)
			{
				// A superseded task that had already begun running fails the identity check and
				// does nothing, and clearing the listener stops one start from calling it twice.
				if (idleTask == this && listener != null) {listener.onFinished(); listener = null;}
			}
		}
	}
	
}
