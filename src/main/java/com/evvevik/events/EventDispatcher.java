/*
 * Keeps one set of listeners for each listener interface and, for each event kind, hands the event
 * to every listener in the matching set. One instance is created eagerly and shared through
 * getInstance, so every caller registers into and dispatches from the same sets. Adding, removing
 * and dispatching are all synchronized on that one instance, so they never interleave across
 * threads: a dispatch runs every callback on the caller's thread before another thread can add,
 * remove or dispatch. Each dispatch method passes its argument to the listeners unchanged, and the
 * only work done here is that fan-out.
 */
package com.evvevik.events;

import com.evvevik.listeners.AccountListener;
import com.evvevik.listeners.AlertListener;
import com.evvevik.listeners.ChartListener;
import com.evvevik.listeners.ConnectionListener;
import com.evvevik.listeners.DepthListener;
import com.evvevik.listeners.IndexListener;
import com.evvevik.listeners.MarketListener;
import com.evvevik.listeners.MetalListener;
import com.evvevik.listeners.NewsListener;
import com.evvevik.listeners.OrderListener;
import com.evvevik.listeners.PortfolioListener;
import com.evvevik.listeners.QuoteListener;
import com.evvevik.listeners.RankingListener;
import com.evvevik.listeners.SearchListener;
import com.evvevik.listeners.SectorListener;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.listeners.SpreadListener;
import com.evvevik.listeners.StockListener;
import com.evvevik.listeners.TradeListener;
import com.evvevik.listeners.WatchlistListener;
import com.evvevik.listeners.ForexListener;
import com.evvevik.client.request.event.AccountEvent;
import com.evvevik.client.request.event.AlertEvent;
import com.evvevik.client.request.event.ChartEvent;
import com.evvevik.client.request.event.ChartParser;
import com.evvevik.client.request.event.ConnectionEvent;
import com.evvevik.client.request.event.DepthEvent;
import com.evvevik.client.request.event.DepthParser;
import com.evvevik.client.request.event.ForexEvent;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.client.request.event.IndexEvent;
import com.evvevik.client.request.event.LoginResult;
import com.evvevik.client.request.event.MarketEvent;
import com.evvevik.client.request.event.MetalEvent;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.client.request.event.RankingEvent;
import com.evvevik.client.request.event.SearchEvent;
import com.evvevik.client.request.event.SectorEvent;
import com.evvevik.client.request.event.TradeEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventDispatcher {
	
	/**
	 * Built during class initialization, so it exists before any caller can reach getInstance and
	 * no lazy null check is needed.
	 */
	private static EventDispatcher instance = new EventDispatcher();
	
	/**
	 * Each set holds listeners of one interface only. An object implementing several listener
	 * interfaces gets an event kind only if it was added through that kind's add method.
	 */
	private Set<AccountListener> accountListeners = null; // AccountListener
	private Set<StockListener> stockListeners = null; // StockListener
	private Set<AlertListener> alertListeners = null; // AlertListener
	private Set<WatchlistListener> watchlistListeners = null; // WatchlistListener
	private Set<ChartListener> chartListeners = null; // ChartListener
	private Set<SettingsListener> settingsListeners = null;
	private Set<NewsListener> newsListeners = null; // NewsListener
	private Set<OrderListener> orderListeners = null;
	private Set<QuoteListener> quoteListeners = null;
	private Set<MarketListener> marketListeners = null;
	private Set<RankingListener> rankingListeners = null;
	private Set<MetalListener> metalListeners = null;
	private Set<ConnectionListener> connectionListeners = null;
	private Set<TradeListener> tradeListeners = null;
	private Set<SectorListener> sectorListeners = null;
	private Set<SearchListener> searchListeners = null;
	private Set<IndexListener> indexListeners = null;
	private Set<PortfolioListener> portfolioListeners = null; // PortfolioListener
	private Set<DepthListener> depthListeners = null;
	private Set<SpreadListener> spreadListeners = null;
	private Set<ForexListener> forexListeners = null; // ForexListener
	
	private Set<Object> objectListeners = null;

	/**
	 * Each set is a view over a ConcurrentHashMap, so membership goes by equals and hashCode.
	 * Adding the same listener twice keeps one entry, and that listener is called once per
	 * dispatch. The backing map rejects null keys, so adding or removing null throws
	 * NullPointerException. Its iterators are weakly consistent and never throw
	 * ConcurrentModificationException, which matters when a callback adds or removes listeners
	 * mid-dispatch. Iteration order is not registration order, so listeners must not rely on being
	 * called before one another.
	 */
	private EventDispatcher() {
		accountListeners = Collections.newSetFromMap(new ConcurrentHashMap<AccountListener, Boolean>());
		stockListeners = Collections.newSetFromMap(new ConcurrentHashMap<StockListener, Boolean>());
		alertListeners = Collections.newSetFromMap(new ConcurrentHashMap<AlertListener, Boolean>());
		watchlistListeners = Collections.newSetFromMap(new ConcurrentHashMap<WatchlistListener, Boolean>());
		chartListeners = Collections.newSetFromMap(new ConcurrentHashMap<ChartListener, Boolean>());
		settingsListeners = Collections.newSetFromMap(new ConcurrentHashMap<SettingsListener, Boolean>());
		newsListeners = Collections.newSetFromMap(new ConcurrentHashMap<NewsListener, Boolean>());
		orderListeners = Collections.newSetFromMap(new ConcurrentHashMap<OrderListener, Boolean>());
		quoteListeners = Collections.newSetFromMap(new ConcurrentHashMap<QuoteListener, Boolean>());
		marketListeners = Collections.newSetFromMap(new ConcurrentHashMap<MarketListener, Boolean>());
		rankingListeners = Collections.newSetFromMap(new ConcurrentHashMap<RankingListener, Boolean>());
		metalListeners = Collections.newSetFromMap(new ConcurrentHashMap<MetalListener, Boolean>());
		connectionListeners = Collections.newSetFromMap(new ConcurrentHashMap<ConnectionListener, Boolean>());
		tradeListeners = Collections.newSetFromMap(new ConcurrentHashMap<TradeListener, Boolean>());
		sectorListeners = Collections.newSetFromMap(new ConcurrentHashMap<SectorListener, Boolean>());
		searchListeners = Collections.newSetFromMap(new ConcurrentHashMap<SearchListener, Boolean>());
		indexListeners = Collections.newSetFromMap(new ConcurrentHashMap<IndexListener, Boolean>());
		portfolioListeners = Collections.newSetFromMap(new ConcurrentHashMap<PortfolioListener, Boolean>());
		depthListeners = Collections.newSetFromMap(new ConcurrentHashMap<DepthListener, Boolean>());
		spreadListeners = Collections.newSetFromMap(new ConcurrentHashMap<SpreadListener, Boolean>());
		forexListeners = Collections.newSetFromMap(new ConcurrentHashMap<ForexListener, Boolean>());
		
		objectListeners = Collections.newSetFromMap(new ConcurrentHashMap<Object, Boolean>());
	}

	/**
	 * Always returns the instance built in the static initializer.
	 */
	public static EventDispatcher getInstance() {
		return instance;
	}
	
	/**
	 * Takes the same monitor as every dispatch, so a call from another thread waits until any
	 * running dispatch ends. A duplicate add has no effect.
	 */
	public synchronized void addChartListener(ChartListener listener){
		chartListeners.add(listener);
	}
	
	public synchronized void addNewsListener(NewsListener listener){
		newsListeners.add(listener);
	}
	
	public synchronized void addAccountListener(AccountListener listener){
		accountListeners.add(listener);
	}
	
	public synchronized void addStockListener(StockListener listener){
		stockListeners.add(listener);
	}

	public synchronized void addWatchlistListener(WatchlistListener listener){
		watchlistListeners.add(listener);
	}
	
	public synchronized void addSettingsListener(SettingsListener listener){
		settingsListeners.add(listener);
	}
	
	public synchronized void addMarketListener(MarketListener listener){
		marketListeners.add(listener);
	}
	
	public synchronized void addRankingListener(RankingListener listener){
		rankingListeners.add(listener);
	}
	
	public synchronized void addSearchListener(SearchListener listener){
		searchListeners.add(listener);
	}
	
	/**
	 * Removing a listener that is not registered does nothing. Matching is by equals, not by
	 * identity.
	 */
	public synchronized void removeSearchListener(SearchListener listener){
		searchListeners.remove(listener);
	}
	
	public synchronized void addMetalListener(MetalListener listener){
		metalListeners.add(listener);
	}
	
	public synchronized void addForexListener(ForexListener listener){
		forexListeners.add(listener);
	}
	
	public synchronized void removeForexListener(ForexListener listener){
		forexListeners.remove(listener);
	}
	
	public synchronized void addConnectionListener(ConnectionListener listener){
		connectionListeners.add(listener);
	}
	
	public synchronized void removeConnectionListener(ConnectionListener listener){
		connectionListeners.remove(listener);
	}
	
	public synchronized void addTradeListener(TradeListener listener){
		tradeListeners.add(listener);
	}
	
	public synchronized void addDepthListener(DepthListener listener){
		depthListeners.add(listener);
	}
	
	public synchronized void addPortfolioListener(PortfolioListener listener){
		portfolioListeners.add(listener);
	}
	
	public synchronized void addAlertListener(AlertListener listener){
		alertListeners.add(listener);
	}
	
	public synchronized void addSectorListener(SectorListener listener){
		sectorListeners.add(listener);
	}
	
	public synchronized void addIndexListener(IndexListener listener){
		indexListeners.add(listener);
	}
	
	public synchronized void addOrderListener(OrderListener listener){
		orderListeners.add(listener);
	}
	
	public synchronized void addQuoteListener(QuoteListener listener){
		quoteListeners.add(listener);
	}
	
	public synchronized void addSpreadListener(SpreadListener listener){
		spreadListeners.add(listener);
	}
	
	/**
	 * The monitor is held for the whole loop, so one slow listener delays every other dispatch and
	 * every add or remove on this instance. A callback that calls an add or remove method
	 * re-enters the lock on the same thread without deadlock, and the iterator may or may not
	 * reach a listener added during the loop. If a listener throws, the loop ends, later listeners
	 * miss this event and the exception reaches the caller. With no listeners registered the call
	 * returns without doing anything.
	 */
	public synchronized void dispatchConnectionEvent(ConnectionEvent event) {
		Iterator<ConnectionListener> iter = connectionListeners.iterator();
		while(iter.hasNext()) {
			ConnectionListener listener = iter.next();
			listener.onConnectionEvent(event);
		}
	}

	/**
	 * Works exactly like the connection dispatch: same monitor, same handling of exceptions and of
	 * changes made during the loop.
	 */
	public synchronized void dispatchTradeEvent(TradeEvent event) {
		Iterator<TradeListener> iter = tradeListeners.iterator();
		while(iter.hasNext()) {
			TradeListener listener = iter.next();
			listener.onTradeEvent(event);
		}
	}

	public synchronized void dispatchDepthEvent(DepthEvent event) {
		Iterator<DepthListener> iter = depthListeners.iterator();
		while(iter.hasNext()) {
			DepthListener listener = iter.next();
			listener.onDepthEvent(event);
		}
	}

	/**
	 * Chart listeners are reached through onDataEvent, so implementations receive chart updates
	 * under that callback name.
	 */
	public synchronized void dispatchChartEvent(ChartEvent event) {
		Iterator<ChartListener> iter = chartListeners.iterator();
		while(iter.hasNext()) {
			ChartListener listener = iter.next();
			listener.onDataEvent(event);
		}
	}
	
	public synchronized void dispatchNewsEvent(NewsEvent event) {
		Iterator<NewsListener> iter = newsListeners.iterator();
		while(iter.hasNext()) {
			NewsListener listener = iter.next();
			listener.onNewsEvent(event);
		}
	}
	
	public synchronized void dispatchAccountEvent(AccountEvent event) {
		Iterator<AccountListener> iter = accountListeners.iterator();
		while(iter.hasNext()) {
			AccountListener listener = iter.next();
			listener.onAccountEvent(event);
		}
	}
	
	/**
	 * The portfolio fan-out takes a DepthParser as its event and gives that same object to every
	 * portfolio listener in turn. If the object is mutable, a change one listener makes is seen by
	 * the listeners called after it.
	 */
	public synchronized void dispatchPortfolioEvent(DepthParser event) {
		Iterator<PortfolioListener> iter = portfolioListeners.iterator();
		while(iter.hasNext()) {
			PortfolioListener listener = iter.next();
			listener.onPortfolioEvent(event);
		}
	}

	/**
	 * Stock listeners receive a ChartParser object as their event, passed on as is.
	 */
	public synchronized void dispatchStockEvent(ChartParser event) {
		Iterator<StockListener> iter = stockListeners.iterator();
		while(iter.hasNext()) {
			StockListener listener = iter.next();
			listener.onStockEvent(event);
		}
	}
	
	public synchronized void dispatchAlertEvent(AlertEvent event) {
		Iterator<AlertListener> iter = alertListeners.iterator();
		while(iter.hasNext()) {
			AlertListener listener = iter.next();
			listener.onAlertEvent(event);
		}
	}
	
	/**
	 * Watchlist listeners receive a LoginResult object as their event, passed on as is.
	 */
	public synchronized void dispatchWatchlistEvent(LoginResult event) {
		Iterator<WatchlistListener> iter = watchlistListeners.iterator();
		while(iter.hasNext()) {
			WatchlistListener listener = iter.next();
			listener.onWatchlistEvent(event);
		}
	}
	
	/**
	 * Settings listeners are called through onOrder with a GenericParser. The order, quote and
	 * spread dispatch methods take the same GenericParser type, so the argument alone does not
	 * decide which listeners an event reaches; only the dispatch method called does.
	 */
	public synchronized void dispatchSettingsEvent(GenericParser event) {
		Iterator<SettingsListener> iter = settingsListeners.iterator();
		while(iter.hasNext()) {
			SettingsListener listener = iter.next();
			listener.onOrder(event);
		}
	}
	
	public synchronized void dispatchSearchEvent(SearchEvent event) {
		Iterator<SearchListener> iter = searchListeners.iterator();
		while(iter.hasNext()) {
			SearchListener listener = iter.next();
			listener.onSearchEvent(event);
		}
	}
	
	/**
	 * Market listeners get the MarketEvent on the caller's thread while the monitor is held, so a
	 * listener that blocks stalls all other registration and dispatch.
	 */
	public synchronized void dispatchMarketEvent(MarketEvent event) {
		Iterator<MarketListener> iter = marketListeners.iterator();
		while(iter.hasNext()) {
			MarketListener listener = iter.next();
			listener.onMarketEvent(event);
		}
	}
	
	public synchronized void dispatchSectorEvent(SectorEvent event) {
		Iterator<SectorListener> iter = sectorListeners.iterator();
		while(iter.hasNext()) {
			SectorListener listener = iter.next();
			listener.onSectorEvent(event);
		}
	}
	
	public synchronized void dispatchRankingEvent(RankingEvent event) {
		Iterator<RankingListener> iter = rankingListeners.iterator();
		while(iter.hasNext()) {
			RankingListener listener = iter.next();
			listener.onRankingEvent(event);
		}
	}
	
	public synchronized void dispatchIndexEvent(IndexEvent event) {
		Iterator<IndexListener> iter = indexListeners.iterator();
		while(iter.hasNext()) {
			IndexListener listener = iter.next();
			listener.onIndexEvent(event);
		}
	}
	
	/**
	 * Forex listeners also have a matching remove method, so a forex subscriber can be detached
	 * while the dispatcher keeps running.
	 */
	public synchronized void dispatchForexEvent(ForexEvent event) {
		Iterator<ForexListener> iter = forexListeners.iterator();
		while(iter.hasNext()) {
			ForexListener listener = iter.next();
			listener.onForexEvent(event);
		}
	}
	
	public synchronized void dispatchMetalEvent(MetalEvent event) {
		Iterator<MetalListener> iter = metalListeners.iterator();
		while(iter.hasNext()) {
			MetalListener listener = iter.next();
			listener.onMetalEvent(event);
		}
	}
	
	/**
	 * Takes the same monitor as dispatch, so once this returns, no later dispatch on any thread
	 * calls the removed listener. A removal made from inside a callback may or may not stop the
	 * loop already running from reaching it.
	 */
	public synchronized void removeChartListener(ChartListener listener){
		chartListeners.remove(listener);
	}
	
	public synchronized void removeNewsListener(NewsListener listener){
		newsListeners.remove(listener);
	}
	
	public synchronized void removeAccountListener(AccountListener listener){
		accountListeners.remove(listener);
	}
	
	public synchronized void removeStockListener(StockListener listener){
		stockListeners.remove(listener);
	}

	public synchronized void removeWatchlistListener(WatchlistListener listener){
		watchlistListeners.remove(listener);
	}
	
	public synchronized void removeSettingsListener(SettingsListener listener){
		settingsListeners.remove(listener);
	}
	
	public synchronized void removeMarketListener(MarketListener listener){
		marketListeners.remove(listener);
	}
	
	public synchronized void removeRankingListener(RankingListener listener){
		rankingListeners.remove(listener);
	}
	
	public synchronized void removeMetalListener(MetalListener listener){
		metalListeners.remove(listener);
	}
	
	/**
	 * Order listeners receive the GenericParser unchanged through onOrderEvent.
	 */
	public synchronized void dispatchOrderEvent(GenericParser event) {
		Iterator<OrderListener> iter = orderListeners.iterator();
		while(iter.hasNext()) {
			OrderListener listener = iter.next();
			listener.onOrderEvent(event);
		}
	}
	
	/**
	 * Quote listeners get the same GenericParser type as order and spread listeners, so a caller
	 * has to pick this method to reach them.
	 */
	public synchronized void dispatchQuoteEvent(GenericParser event) {
		Iterator<QuoteListener> iter = quoteListeners.iterator();
		while(iter.hasNext()) {
			QuoteListener listener = iter.next();
			listener.onQuoteEvent(event);
		}
	}
	
	public synchronized void dispatchSpreadEvent(GenericParser event) {
		Iterator<SpreadListener> iter = spreadListeners.iterator();
		while(iter.hasNext()) {
			SpreadListener listener = iter.next();
			listener.onSpreadEvent(event);
		}
	}

}
