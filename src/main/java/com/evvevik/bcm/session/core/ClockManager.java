/*
 * Keeps an estimated server clock and the latest quote record for each key. putQuote stores
 * records and, for the "MAIN" record, resets the clock from that record's timestamp. startTicking
 * schedules ClockTickTask every second on a one-thread scheduler, and each onTick advances the
 * clock and passes it to every registered CalendarListener. The quote map is guarded by lock, the
 * calendar and timeAdjusted by the calendar's own monitor, and tick scheduling and listener
 * changes by this instance's monitor.
 */
package com.evvevik.bcm.session.core;

import com.evvevik.bcm.listener2.CalendarListener;
import com.evvevik.bcm.net.stream.ClockTickTask;
import com.evvevik.bcm.order.model.BasicRecord;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ClockManager
{
	private static final ClockManager instance = new ClockManager();
	private static final Object lock = new Object();
	private ScheduledThreadPoolExecutor scheduler = null;
	private HashMap<String, BasicRecord> quotesBySymbol = null;
	private ConcurrentHashMap<Byte, CalendarListener> listeners = null;
	private ClockTickTask tickTask = null;
	private Future tickFuture = null;
	private Calendar serverTime = null;
	private boolean timeAdjusted = false;
	private String lastMarker = null;
	private StringBuffer logBuffer = new StringBuffer();
	
	public static final ClockManager getInstance()
	{
		return instance;
	}
	
	private ClockManager()
	{
		scheduler = new ScheduledThreadPoolExecutor(1);
		quotesBySymbol = new HashMap<String, BasicRecord>();
		listeners = new ConcurrentHashMap<Byte, CalendarListener>();
		serverTime = Calendar.getInstance();
	}
	
	/**
	 * Splits packed digits by division and remainder: the date as yyyyMMdd and the time as HHmmss.
	 * For example, 143005 gives hour 14, minute 30 and second 5. Calendar months are zero-based,
	 * which is why month-1 is used.
	 */
	private void setServerTime(int date, int time)
	{
		synchronized(serverTime)
		{
			int day = date % 100;
			int month = (date/100) % 100;
			int year = date / 10000;
			
			int seconds = time % 100;
			int mins = (time / 100) % 100;
			int hours = time / 10000;
			
			serverTime.set(Calendar.DATE, day);
			serverTime.set(Calendar.MONTH, month-1);
			serverTime.set(Calendar.YEAR, year);
			
			serverTime.set(Calendar.SECOND, seconds);
			serverTime.set(Calendar.MINUTE, mins);
			serverTime.set(Calendar.HOUR_OF_DAY, hours);
			
			// Makes the next tick skip its one-second step, because the time just set is already
			// current.
			timeAdjusted = true;
		}
	}
	
	public BasicRecord getQuote(String symbol)
	{
		synchronized(lock)
		{
			return quotesBySymbol.get(symbol);
		}
	}
	
	public synchronized void removeListener(byte key)
	{
		listeners.remove(key);
	}
	
	public synchronized void addListener(byte key, CalendarListener listener)
	{
		listeners.put(key, listener);
	}
	
	public void putQuote(BasicRecord quoteRecord)
	{
		synchronized(lock)
		{
			quotesBySymbol.put(quoteRecord.getFourthValue(), quoteRecord);
			
			// The "MAIN" record carries the server date (yyyyMMdd) and time (HHmmss)
			if("MAIN".equals(quoteRecord.getFourthValue()))
			{
				// If the first value is shorter than 14 characters or not numeric, this throws
				// after the record is already stored. Otherwise lastMarker joins that raw
				// timestamp with the session id.
				setServerTime(Integer.valueOf(quoteRecord.getFirstValue().substring(0, 8)), Integer.valueOf(quoteRecord.getFirstValue().substring(8, 14)));
				logBuffer.setLength(0);
				logBuffer.append(quoteRecord.getFirstValue());
				logBuffer.append(SessionConfig.getInstance().getSessionId());
				lastMarker = logBuffer.toString();
			}
		}
	}
	
	public synchronized void startTicking()
	{
		if(tickTask == null)
		{
			tickTask = new ClockTickTask();
			// With zero initial delay the first tick runs at once, and the null check means
			// repeated calls schedule only one task.
			tickFuture = scheduler.scheduleAtFixedRate(tickTask, 0, 1, TimeUnit.SECONDS);
		}
	}
	
	public synchronized void stopTicking()
	{
		if(tickTask != null)
		{
			if(tickFuture != null)
			{
				// Passing true interrupts a tick that is already running.
				tickFuture.cancel(true);
				tickFuture = null;
			}
			
			scheduler.remove(tickTask);
			tickTask = null;
		}
	}
	
	/**
	 * Returns the live calendar that onTick mutates, not a copy.
	 */
	public Calendar getCalendar()
	{
		return serverTime;
	}
	
	public void onTick()
	{
		synchronized(serverTime)
		{
			if(!timeAdjusted)
				serverTime.add(Calendar.SECOND, 1);
			else
				timeAdjusted = false;
		}
		
		notifyListeners();
	}
	
	public void notifyListeners()
	{
		if(listeners != null)
		{
			for(CalendarListener listener : listeners.values())
			{
				listener.onDate(serverTime);
			}
		}
	}

}
