package com.evvevik.dispatch2;

import com.evvevik.listeners3.AlertListener;
import com.evvevik.listeners3.NewsListener;
import com.evvevik.listeners3.OrderListener;
import com.evvevik.listeners3.QuoteListener;
import com.evvevik.listeners3.TradeListener;
import com.evvevik.xml.BasketResponseParser;
import com.evvevik.xml.GroupHandler;
import com.evvevik.xml.GroupListHandler;
import com.evvevik.xml.ItemListHandler;
import com.evvevik.xml.SimpleResponseParser;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps five independent maps, one per callback kind, each with at most one listener per byte tag.
 * One tag may be registered in every map at once without conflict.
 */
public class ListenerRegistry 
{
	// Lazy single instance of this class
	private static ListenerRegistry instance = null;
	
	// Registries
	private ConcurrentHashMap<Byte, QuoteListener> quoteListeners = null;
	private ConcurrentHashMap<Byte, TradeListener> tradeListeners = null;
	private ConcurrentHashMap<Byte, OrderListener> orderListeners = null;
	private ConcurrentHashMap<Byte, AlertListener> alertListeners = null;
	private ConcurrentHashMap<Byte, NewsListener> newsListeners = null;

	/**************************************************************
	 * This constructor is private to disallow instantiation
	 * of this class.
	 **************************************************************/
	private ListenerRegistry()
	{
		quoteListeners = new ConcurrentHashMap<Byte, QuoteListener>();
		tradeListeners = new ConcurrentHashMap<Byte, TradeListener>();
		orderListeners = new ConcurrentHashMap<Byte, OrderListener>();
		alertListeners = new ConcurrentHashMap<Byte, AlertListener>();
		newsListeners = new ConcurrentHashMap<Byte, NewsListener>();
	}
	
	/**************************************************************
	 * This method retrieves the single instance of this class
	 **************************************************************/
	public static synchronized ListenerRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new ListenerRegistry();
		}
		return instance;
	}

	/**************************************************************
	 * This method retracts a listener's interest in receiving 
	 * callbacks
	 **************************************************************/
	public synchronized void removeQuoteListener(byte tag)
	{
		// Removing a tag that was never added does nothing.
		quoteListeners.remove(Byte.valueOf(tag));
	}
	
	/**************************************************************
	 * This method adds an object to the list of listeners that
	 * want to receive callbacks (quotes)
	 **************************************************************/
	public synchronized void addQuoteListener(byte tag, QuoteListener listener)
	{
		// Byte.valueOf yields an equal key for equal tags, so adding under a tag already in use
		// replaces the earlier listener. A null listener throws NullPointerException.
		quoteListeners.put(Byte.valueOf(tag), listener);
	}

	/**************************************************************
	 * This method adds an object to the list of listeners that
	 * want to receive callbacks (trades)
	 **************************************************************/
	public synchronized void addTradeListener(byte tag, TradeListener listener)
	{
		// Same replace-on-duplicate rule as addQuoteListener. A null listener throws
		// NullPointerException.
		tradeListeners.put(Byte.valueOf(tag), listener);
	}

	/**************************************************************
	 * This method adds an object to the list of listeners that
	 * want to receive callbacks (orders)
	 **************************************************************/
	public synchronized void addOrderListener(byte tag, OrderListener listener)
	{
		// Same replace-on-duplicate rule as addQuoteListener. A null listener throws
		// NullPointerException.
		orderListeners.put(Byte.valueOf(tag), listener);
	}

	/**************************************************************
	 * This method adds an object to the list of listeners that
	 * want to receive callbacks (alerts)
	 **************************************************************/
	public synchronized void addAlertListener(byte tag, AlertListener listener)
	{
		// Same replace-on-duplicate rule as addQuoteListener. A null listener throws
		// NullPointerException.
		alertListeners.put(Byte.valueOf(tag), listener);
	}

	/**************************************************************
	 * This method adds an object to the list of listeners that
	 * want to receive callbacks (news)
	 **************************************************************/
	public synchronized void addNewsListener(byte tag, NewsListener listener)
	{
		// Same replace-on-duplicate rule as addQuoteListener. A null listener throws
		// NullPointerException.
		newsListeners.put(Byte.valueOf(tag), listener);
	}

	/**************************************************************
	 * This method notifies all objects that are listening to 
	 * quote callbacks
	 **************************************************************/
	public synchronized void notifyQuote(BasketResponseParser basketResponseParser)
	{
		// Runs under the registry lock, so add and remove calls from other threads wait until
		// every listener has returned. The lock is reentrant, so a listener may add or remove
		// listeners from inside its callback. Call order follows the map's hashing, not
		// registration order.
		for (QuoteListener listener : quoteListeners.values())
		{
			// An exception thrown by a listener ends the loop, and listeners later in the map
			// miss this update.
			listener.onAccountUpdate(basketResponseParser);
		}		
	}
	
	/**************************************************************
	 * This method notifies all objects that are listening to 
	 * trade callbacks
	 **************************************************************/
	public synchronized void notifyTrade(SimpleResponseParser simpleParser)
	{
		// Same locking, ordering and exception rules as notifyQuote.
		for (TradeListener listener : tradeListeners.values())
		{
			listener.onStatusEvent(simpleParser);
		}		
	}
	
	/**************************************************************
	 * This method notifies all objects that are listening to 
	 * order callbacks
	 **************************************************************/
	public synchronized void notifyOrder(ItemListHandler itemListHandler)
	{
		// Same locking, ordering and exception rules as notifyQuote.
		for (OrderListener listener : orderListeners.values())
		{
			listener.onPriceUpdate(itemListHandler);
		}		
	}

	/**************************************************************
	 * This method notifies all objects that are listening to 
	 * alert callbacks
	 **************************************************************/
	public synchronized void notifyAlert(GroupHandler groupHandler)
	{
		// Same locking, ordering and exception rules as notifyQuote.
		for (AlertListener listener : alertListeners.values())
		{
			listener.onDataEvent(groupHandler);
		}		
	}

	/**************************************************************
	 * This method notifies all objects that are listening to 
	 * news callbacks
	 **************************************************************/
	public synchronized void notifyNews(GroupListHandler groupListHandler)
	{
		// Same locking, ordering and exception rules as notifyQuote.
		for (NewsListener listener : newsListeners.values())
		{
			listener.onNewsEvent(groupListHandler);
		}		
	}
	
	/**************************************************************
	 * This method retracts a listener's interest in receiving 
	 * callbacks (trades)
	 **************************************************************/
	public synchronized void removeTradeListener(byte tag)
	{
		// Removing a tag that was never added does nothing.
		tradeListeners.remove(Byte.valueOf(tag));
	}
	
	/**************************************************************
	 * This method retracts a listener's interest in receiving 
	 * callbacks (orders)
	 **************************************************************/
	public synchronized void removeOrderListener(byte tag)
	{
		orderListeners.remove(Byte.valueOf(tag));
	}
	
	/**************************************************************
	 * This method retracts a listener's interest in receiving 
	 * callbacks (alerts)
	 **************************************************************/
	public synchronized void removeAlertListener(byte tag)
	{
		alertListeners.remove(Byte.valueOf(tag));
	}
	
	/**************************************************************
	 * This method retracts a listener's interest in receiving 
	 * callbacks (news)
	 **************************************************************/
	public synchronized void removeNewsListener(byte tag)
	{
		newsListeners.remove(Byte.valueOf(tag));
	}
}
