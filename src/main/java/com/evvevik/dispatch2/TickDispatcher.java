package com.evvevik.dispatch2;

import com.evvevik.listeners3.TickListener;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds at most one TickListener per Byte key. Registering again under a key replaces the earlier
 * listener.
 */
public class TickDispatcher
{
	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static TickDispatcher instance = new TickDispatcher();
	private ConcurrentHashMap<Byte, TickListener> listeners = null;
	
	/***************************************************************************
	 * This constructor disallows the instantiation of this class
	 ***************************************************************************/
	private TickDispatcher()
	{
		listeners = new ConcurrentHashMap<Byte, TickListener>();		
	}
	
	/***************************************************************************
	 * This method retrieves the single instance of this class
	 ***************************************************************************/
	public static TickDispatcher getInstance()
	{
		return instance;
	}
	
	/***************************************************************************
	 * This method notifies all registered listeners of a new selected index
	 ***************************************************************************/
	public void dispatchSelected(int newSelectedIndex)
	{
		// Dispatch is not synchronized. The ConcurrentHashMap values view iterates weakly
		// consistently, so it never throws ConcurrentModificationException. Listeners added or
		// removed meanwhile may or may not be called.
		for (TickListener listener : listeners.values())
		{
			listener.onIndexChanged(newSelectedIndex);
		}
	}
	
	/***************************************************************************
	 * This method notifies all registered listeners of a new range
	 ***************************************************************************/
	public void dispatchRange(int startIndex, int endIndex)
	{
		for (TickListener listener : listeners.values())
		{
			listener.onRangeChanged(startIndex, endIndex);
		}
	}
	
	/**************************************************************
	 * This method retracts a listener's interest in receiving
	 * callbacks
	 **************************************************************/
	public synchronized void removeListener(Byte tag)
	{
		// Removing an unknown key does nothing. A null key throws NullPointerException, because
		// ConcurrentHashMap rejects nulls.
		listeners.remove(tag);
	}
	
	/**************************************************************
	 * This method notifies listeners of a page change
	 **************************************************************/
	public void dispatchPage(int newSelectedPage)
	{
		for (TickListener listener : listeners.values())
		{
			listener.onPageChanged(newSelectedPage);
		}
	}
	
	/**************************************************************
	 * This method adds a new listener to the registry
	 **************************************************************/
	public synchronized void addListener(Byte listenerkey, TickListener listener)
	{
		// A null key or listener throws NullPointerException, because ConcurrentHashMap rejects
		// nulls.
		listeners.put(listenerkey, listener);
	}
}
