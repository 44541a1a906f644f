/*
 * Holds HK and SH stock tables and a byte-keyed set of market lists, each with a ready flag.
 * register adds the instance as a watchlist listener. onWatchlistEvent then stores each result's
 * stocks under its market and marks that market ready, ignoring other markets. The market lists
 * and cacheReady change only through their setters.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import com.evvevik.listeners.WatchlistListener;
import com.evvevik.client.request.event.LoginResult;
import com.evvevik.model.PriceTable;
import com.evvevik.events.EventDispatcher;

import java.util.HashMap;

/**
 * Singleton cache of HK and SH spread tables and market lists, filled by LoginResult events of
 * events/EventDispatcher.
 */
public class StockDataCache implements WatchlistListener
{
    private static StockDataCache instance = new StockDataCache();
    
    private HashMap<String, PriceTable> shStocks = null;
    private HashMap<String, PriceTable> hkStocks = null;
    /**
     * Uses a different PriceTable type from the two stock maps.
     */
    private HashMap<Byte, com.evvevik.marketdata.model.PriceTable> marketLists = null;
    private boolean shReady = false;
    private boolean cacheReady = false;
    private boolean hkReady = false;

    public static StockDataCache getInstance()
    {
        return instance;
    }

    private StockDataCache()
    {
    }
    
    /**
     * QuoteManager calls this before queueing the market requests, so the results find the
     * listener in place.
     */
    public void register()
    {
        EventDispatcher.getInstance().addWatchlistListener(this);
    }
    
    @Override
    public void onWatchlistEvent(LoginResult result)
    {
        if ("HK".equals(result.getMarket()))
        {
            // A later result for the same market replaces the whole table instead of merging into
            // it.
            this.hkStocks = result.getStocks();
            this.hkReady = true;
        }
        else if ("SH".equals(result.getMarket()))
        {
            this.shStocks = result.getStocks();
            this.shReady = true;
        }
    }
    
    /**
     * Does not touch shReady; callers set that separately through setShReady.
     */
    public void setShStocks(HashMap<String, PriceTable> shStocks)
    {
        this.shStocks = shStocks;
    }

    public void setCacheReady(boolean cacheReady)
    {
        this.cacheReady = cacheReady;
    }

    public HashMap<String, PriceTable> getShStocks()
    {
        return shStocks;
    }

    public void setMarketLists(HashMap<Byte, com.evvevik.marketdata.model.PriceTable> marketLists)
    {
        this.marketLists = marketLists;
    }

    public void setShReady(boolean shReady)
    {
        this.shReady = shReady;
    }

    public HashMap<String, PriceTable> getHkStocks()
    {
        return hkStocks;
    }

    public HashMap<Byte, com.evvevik.marketdata.model.PriceTable> getMarketLists()
    {
        return marketLists;
    }

    public boolean isCacheReady()
    {
        return cacheReady;
    }

    public boolean isHkReady()
    {
        return hkReady;
    }

    public boolean isShReady()
    {
        return shReady;
    }
}
