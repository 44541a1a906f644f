/*
 * Wraps one CountDownTimer that ticks each second over an idle period. It reports each tick in
 * whole seconds, warns on every tick inside the final warning window, and calls the timeout
 * listener when the period ends. init must run before getInstance, which throws otherwise.
 */
package com.evvevik.bcm.stocktrading.common.settings;

import android.os.CountDownTimer;

public class IdleTimeoutManager
{
	public interface TickListener
	{
		public void onCountdownTick(long second);
	}
	
	public interface TimeoutListener
	{
		public void onQuit();
	}
	
	public interface WarningListener
	{
		public void onWarning(long remainingMillis);
	}
	
	private static IdleTimeoutManager instance = null;
	
	private CountDownTimer timer = null;
	private WarningListener warningListener = null;
	private TickListener tickListener = null;
	private TimeoutListener timeoutListener = null;
	
	private long remainingMillis = 0L;
	
	private IdleTimeoutManager(long idleTimeoutMillis, final long warningMillis)
	{
		timer = new CountDownTimer(idleTimeoutMillis, 1000)
		{
			@Override
			public void onFinish()
			{
				if(timeoutListener != null)
				{
					timeoutListener.onQuit();
				}
			}
			
			@Override
			public void onTick(long millisUntilFinished)
			{
				remainingMillis = millisUntilFinished;
				
				if(tickListener != null)
				{
					// Integer division drops the fraction, e.g. 59,400 ms left reports 59.
					tickListener.onCountdownTick(millisUntilFinished / 1000);
				}
				
				// Fires on every tick once the remaining time is at or below warningMillis, not
				// just once.
				if(millisUntilFinished <= warningMillis && warningListener != null)
				{
					warningListener.onWarning(millisUntilFinished);
				}
			}
		};
	}
	
	/**
	 * Only the first call builds the timer; later calls return that instance and ignore their
	 * arguments, so the durations are fixed by the first init.
	 */
	public final static IdleTimeoutManager init(long idleTimeoutMillis, final long warningMillis)
	{
		if(instance == null)
		{
			instance = new IdleTimeoutManager(idleTimeoutMillis, warningMillis);
		}
		
		return instance;
	}
	
	public final static IdleTimeoutManager getInstance() throws Exception
	{
		if(instance == null)
		{
			throw new Exception("IdleTimeoutManager is not init");
		}
		
		return instance;
	}
	
	public long getRemainingMillis()
	{
		return remainingMillis;
	}
	
	public void setTickListener(TickListener listener)
	{
		this.tickListener = listener;
	}
	
	public void setTimeoutListener(TimeoutListener listener)
	{
		this.timeoutListener = listener;
	}
	
	public void setWarningListener(WarningListener listener)
	{
		this.warningListener = listener;
	}
	
	/**
	 * CountDownTimer.start restarts from the full idle period, so calling it again resets the
	 * countdown; stop cancels without changing remainingMillis.
	 */
	public void start()
	{
		timer.start();
	}
	
	public void stop()
	{
		timer.cancel();
	}
}
