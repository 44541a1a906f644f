package com.evvevik.bcm.dispatch;

import com.evvevik.bcm.listener.DataListener;
import com.evvevik.bcm.listener.ErrorListener;
import com.evvevik.bcm.listener.LoginListener;
import com.evvevik.bcm.listener.StatusListener;
import com.evvevik.bcm.parser.AppConfigParser;
import com.evvevik.bcm.parser.LocalizedItemParser;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.parser.VersionDetailsParser;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Class <code>MessageDispatcher</code> manages
 * callbacks related to asynchronous response events
 * from server.
 * 
 */
public class MessageDispatcher
{

	private static MessageDispatcher instance = null;

	// registered listeners
	private ConcurrentHashMap < Byte, StatusListener > statusListeners = null;
	private ConcurrentHashMap < Byte, ErrorListener > errorListeners = null;
	private ConcurrentHashMap < Byte, DataListener > dataListeners = null;
	private Set < LoginListener > loginListeners = null;

	private MessageDispatcher ()
	{
		statusListeners = new ConcurrentHashMap<> ();
		errorListeners = new ConcurrentHashMap<> ();
		dataListeners = new ConcurrentHashMap<> ();
		// A concurrent key set, so registering the same listener twice keeps one entry, and a null
		// listener throws.
		loginListeners = Collections
				.newSetFromMap (new ConcurrentHashMap<LoginListener, Boolean> ());
	}

	/**
	 * Get manager instance as singleton.
	 * 
	 * @return MessageDispatcher
	 */
	public static synchronized MessageDispatcher getInstance ()
	{
		return instance == null ? (instance = new MessageDispatcher ()) : instance;
	}

	// == LoginListener ==

	/**
	 * register Login listener
	 * 
	 * @param loginListener
	 */
	public synchronized void addLoginListener (LoginListener loginListener)
	{
		loginListeners.add (loginListener);
	}

	/**
	 * Dispatch parsed login data to the first registered listener
	 * 
	 * @param loginParser
	 */
	public synchronized void dispatchLogin (LocalizedItemParser loginParser)
	{
		// Only one listener is called, whichever the set yields first; with no listener the event
		// is dropped.
		Iterator < LoginListener > iterator = loginListeners.iterator ();
		while (iterator.hasNext ())
		{
			(iterator.next ()).onLoginEvent (loginParser);
			break;
		}
	}

	// == Status Listener ==
	/**
	 * Dispatch parsed status data to the first registered listener
	 * 
	 * @param parser
	 */
	public synchronized void dispatchStatus (VersionDetailsParser parser)
	{
		Byte key;
		// ConcurrentHashMap key order is not registration order, so the listener that receives the
		// event does not follow add order.
		Iterator < Byte > iterator = statusListeners.keySet ().iterator ();

		while (iterator.hasNext ())
		{
			// Every add, remove and dispatch is synchronized on this dispatcher, so the label read
			// here still maps to a listener.
			StatusListener l = statusListeners.get (key = iterator.next ());
			// Listeners run while the lock is held, so a slow listener delays every add, remove
			// and dispatch.
			l.onStatusEvent (parser);
			break;
		}
	}

	// == Error Listener ==
	/**
	 * Dispatch parsed error data to the first registered listener
	 * 
	 * @param parser
	 */
	public synchronized void dispatchError (AppConfigParser parser)
	{
		Byte key;
		Iterator < Byte > iterator = errorListeners.keySet ().iterator ();

		while (iterator.hasNext ())
		{
			// Same first-only rule as dispatchStatus; with no error listener the call is dropped.
			errorListeners.get (key = iterator.next ()).onPriceUpdate (parser);
			break;
		}
	}

	// == Data Listener ==
	/**
	 * Dispatch parsed data to the first registered listener
	 * 
	 * @param parser
	 */
	public synchronized void dispatchData (ServerStatusParser parser)
	{
		Byte key;
		Iterator < Byte > iterator = dataListeners.keySet ().iterator ();

		while (iterator.hasNext ())
		{
			// Same first-only rule; an empty map drops the event.
			dataListeners.get (key = iterator.next ()).onDataEvent (parser);
			break;
		}
	}

	// == Status Listener ==
	/**
	 * Remove {@link StatusListener} from all status listeners
	 * 
	 * @param label
	 */
	public synchronized void removeStatusListener (Byte label)
	{
		// Removing an absent label does nothing; a null label throws, as the map has no null keys.
		statusListeners.remove (label);
	}

	/**
	 * Add {@link StatusListener} to all status listeners
	 * 
	 * @param label
	 * @param listener
	 */
	public synchronized void addStatusListener (Byte label, StatusListener listener)
	{
		// Replaces any listener already stored under this label. A null label or listener throws.
		statusListeners.put (label, listener);
	}

	// == Error Listener ==
	/**
	 * Add {@link ErrorListener} to all error listeners
	 * 
	 * @param label
	 * @param listener
	 */
	public synchronized void addErrorListener (Byte label, ErrorListener listener)
	{
		errorListeners.put (label, listener);
	}

	// == Data Listener ==
	/**
	 * Add {@link DataListener} to all data listeners
	 * 
	 * @param label
	 * @param listener
	 */
	public synchronized void addDataListener (Byte label, DataListener listener)
	{
		dataListeners.put (label, listener);
	}

	/**
	 * Remove {@link ErrorListener} from all error listeners
	 * 
	 * @param label
	 */
	public synchronized void removeErrorListener (Byte label)
	{
		errorListeners.remove (label);
	}

	/**
	 * Remove {@link DataListener} from all data listeners
	 * 
	 * @param label
	 */
	public synchronized void removeDataListener (Byte label)
	{
		dataListeners.remove (label);
	}
}
