/*
 * Process-wide cache of IPO orders and their quote details, shared by the IPO pages. setOrders
 * replaces the order list and the map keyed by each order's numeric title, after which findOrder,
 * getUpcomingOrders and isLoaded reflect the new data. putDetail and findDetail keep a separate
 * map of details keyed by a parsed numeric field. pickLocalizedName picks one half of a combined
 * two-language name according to the app language.
 */
package com.evvevik.bcm.stocktrading.ipo.cache;

import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.ConcurrentHashMap;

public class IpoCache {
	private static final IpoCache INSTANCE = new IpoCache();
	
	/**
	 * Orders keyed by their title parsed as an int; setOrders keeps this map in step with the
	 * orders list.
	 */
	private ConcurrentHashMap<Integer, RequestSettings> ordersById = null;
	private ArrayList<RequestSettings> orders = null;
	private ConcurrentHashMap<Integer, QuoteListRecord> detailsById = null;
	/**
	 * Set by setOrders and never reset; callers use it to skip asking for the order list again.
	 */
	private boolean loaded = false;
	
	private IpoCache() {
		orders = new ArrayList<RequestSettings>();
		ordersById = new ConcurrentHashMap<Integer, RequestSettings>();
		detailsById = new ConcurrentHashMap<Integer, QuoteListRecord>();
	}
	
	public static IpoCache getInstance() {
		return INSTANCE;
	}
	
	public RequestSettings findOrder(String stockCode) {
		RequestSettings order = null;

		try {
			// Any parse failure, including a null code, is caught and gives null, as does a code
			// that is not in the map.
			order = ordersById.get(Integer.parseInt(stockCode));
		}
		catch(Exception e) {}
		
		return order;
	}
	
	public void putDetail(QuoteListRecord detail) 
	{
		// A detail whose value4 is not numeric throws NumberFormatException to the caller.
		detailsById.put(Integer.parseInt(detail.getValue4()), detail);
	}
	
	public synchronized void setOrders(ArrayList<RequestSettings> list) 
	{
		orders.clear();
		ordersById.clear();
		
		for(RequestSettings item : list) 
		{
			try 
			{
				// When the title does not parse, put throws before add, so the item is left out of
				// both collections. A duplicate title keeps the later item in the map but both
				// items in the list.
				ordersById.put(Integer.parseInt(item.getTitle()), item);
				orders.add(item);
			}
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		
		// The cache is marked loaded even when the list was empty or every item was skipped.
		loaded = true;
	}

	public QuoteListRecord findDetail(String stockCode) 
	{
		// Unlike findOrder, a non-numeric code throws NumberFormatException here.
		return detailsById.get(Integer.parseInt(stockCode));
	}
	
	public boolean isLoaded() 
	{
		return loaded;
	}
	
	public ArrayList<RequestSettings> getUpcomingOrders() 
	{
		// The clock comes from ClockManager rather than the device. The date part is multiplied by
		// 1000000L in long arithmetic, since an eight-digit date times a million would overflow
		// int.
		Calendar c = Calendar.getInstance();
		c.setTime(ClockManager.getInstance().getCalendar().getTime());
		// current time as yyyyMMddHHmmss
		long now = (c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH)) * 1000000L
				+ c.get(Calendar.HOUR_OF_DAY) * 10000 + c.get(Calendar.MINUTE) * 100 + c.get(Calendar.SECOND);
				
		ArrayList<RequestSettings> upcoming = new ArrayList<RequestSettings>();

		for(RequestSettings order : orders) 
		{
			// An order is kept only when this value is strictly greater than the packed timestamp,
			// and results follow the cache list's order.
			if (order.getTimeoutMillis() > now) 
			{
				upcoming.add(order);
			}
		}
		
		return upcoming;
	}
	
	public String pickLocalizedName(String name) 
	{
		// the name holds the English and the Chinese name, separated by three spaces
		String names[] = name.split("   ");
	    
		// With fewer than two parts, such as a name without the separator, the input is returned
		// unchanged; a null name throws from split.
		if(names.length >= 2)
		{
			// Only the language codes tc and sc select the second part; any other value, including
			// null, selects the first.
			if ("tc".equals(AppSettings.getInstance().getLanguage2()) || "sc".equals(AppSettings.getInstance().getLanguage2()))
			{
	    		name = names[1];
			}
			else
    		{
	    		name = names[0];
    		}
	    }

		return name;
	}
}
