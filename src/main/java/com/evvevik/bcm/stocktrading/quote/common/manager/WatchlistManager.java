/*
 * Keeps a singleton watchlist state fed by broker responses. onPriceUpdate rebuilds the item
 * symbols and their index numbers, and later callbacks fill in the selected page, currentPage.
 * Selection is asynchronous: selectItemById, or an active item seen in onPriceUpdate, sets
 * awaitingSelection and pendingIndex and sends a request through onIndexSelected. onAccountUpdate
 * or onDataEvent then takes the returned page and clears the flag. Each outgoing request uses a
 * logged-in variant with user id and session key or a guest variant with the broker code, and is
 * stamped with the current time in milliseconds.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.common.listener.IndexCallback;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.dispatch2.RequestExecutor;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.listeners3.AlertListener;
import com.evvevik.listeners3.NewsListener;
import com.evvevik.listeners3.OrderListener;
import com.evvevik.listeners3.QuoteListener;
import com.evvevik.quote.model.QuoteHeader;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.xml.BasketResponseParser;
import com.evvevik.xml.GroupHandler;
import com.evvevik.xml.GroupListHandler;
import com.evvevik.xml.ItemListHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class WatchlistManager implements IndexCallback, QuoteListener, OrderListener, AlertListener, NewsListener {
	/**
	 * selectedItem is only stored and returned; no other method reads it.
	 */
	private String selectedItem = null;
	private static WatchlistManager instance = new WatchlistManager();
	private ArrayList<QuoteHeader> quoteItems = null;
	private ArrayList<String> itemIds = null;
	/**
	 * Maps each symbol to its header's getTimeout value, which the code uses as the item's index
	 * number in requests.
	 */
	private HashMap<String, Integer> itemIndexById = null;
	private QuoteMap currentPage = null;
	private boolean awaitingSelection = false;
	/**
	 * Stays -1 until onPriceUpdate requests an active item or selectItemById requests a page.
	 */
	private int pendingIndex = -1;
	private WatchlistManager() {
		quoteItems = new ArrayList<QuoteHeader>();
		itemIds = new ArrayList<String>();
		itemIndexById = new HashMap<String, Integer>();
		currentPage = null;	// Selected page
		awaitingSelection = false;
	}
	
	public static WatchlistManager getInstance() {
		return instance;
	}
	
	/**
	 * Returns 0 when the add request is sent, 1 if the symbol is already listed, and 2 when 20
	 * items already exist. 0 means only that the request was sent, because itemIds changes only on
	 * a later onPriceUpdate or reset.
	 */
	public byte addItem(String itemId, boolean makeSelected) {
		byte result = 0;	// Added
		if (itemIds.contains(itemId)) {
			result = 1;	// Duplicate
		} else if (itemIds.size() >= 20) {
			result = 2;	// Over limit
		} else {
			sendAddRequest(itemId, makeSelected);
		}
		return result;
	}
	
	/**
	 * Requires currentPage to be set. It uses the same 0/1/2 codes as addItem but checks against
	 * the page's quotes, and a non-numeric itemId throws NumberFormatException.
	 */
	public byte addItemToCurrentPage(String itemId) {		
		byte result = 0;	// Added
		int itemNum = Integer.parseInt(itemId);
		int pageItemCount = currentPage.getQuotes().size();
		if (pageItemCount < 20) {
			boolean isDuplicate = false;
			for (QuoteItem item: currentPage.getQuotes().values()) {
				if (item.getCode() == itemNum) {
					isDuplicate = true;
					break;
				}
			}
			if (isDuplicate) {
				result = 1;	// Duplicate
			} else {
				QuoteItem newItem = new QuoteItem();
				newItem.setCode(Integer.parseInt(itemId));
				// The new quote goes under key size+1, so a page holding keys 1 to 3 gets key 4.
				// At 19 quotes it gets key 20, and the next call returns 2.
				currentPage.getQuotes().put(pageItemCount + 1, newItem);
				sendQuoteMap(currentPage);
			}
		} else {
			result = 2;	// Over limit
		}
		return result;
	}
	
	/**
	 * Works like addItemToCurrentPage, but on the page passed in, which is then sent as it is.
	 */
	public byte addItemToPage(QuoteMap quote, String itemId) {
		byte result = 0;	// Added
		int itemNum = Integer.parseInt(itemId);
		int pageItemCount = quote.getQuotes().size();
		if (pageItemCount < 20) {
			boolean isDuplicate = false;
			for (QuoteItem item: quote.getQuotes().values()) {
				if (item.getCode() == itemNum) {
					isDuplicate = true;
					break;
				}
			}
			if (isDuplicate) {
				result = 1;	// Duplicate
			} else {
				QuoteItem newItem = new QuoteItem();
				newItem.setCode(Integer.parseInt(itemId));
				quote.getQuotes().put(pageItemCount + 1, newItem);
				sendQuoteMap(quote);
			}
		} else {
			result = 2;	// Over limit
		}
		return result;
	}
	
	/**
	 * pendingIndex keeps its value here. It is read only while awaitingSelection is true, and
	 * every path that sets that flag also sets pendingIndex.
	 */
	public void reset() {
		quoteItems = new ArrayList<QuoteHeader>();
		itemIds = new ArrayList<String>();
		itemIndexById = new HashMap<String, Integer>();
		currentPage = null;
		awaitingSelection = false;
		selectedItem = null;
	}
	
	public void sendRemoveRequest(int index) {
		try {
			if (BrokerSession.getInstance().isLoggedIn()) {
				RequestExecutor.getInstance().sendRequestWithParamCode(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getSessionKey(), Long.toString(System.currentTimeMillis()), index);
			} else {
				RequestExecutor.getInstance().sendRequestWithCode(SessionConfig.getInstance().getBrokerCode(), BrokerSession.getInstance().getBrokerId(), Long.toString(System.currentTimeMillis()), index);
			}
			// Dropping currentPage when its index is removed lets the next onPriceUpdate request a
			// new active item.
			if (currentPage != null) {
				if (index == currentPage.getHeader().getTimeout()) {
					currentPage = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendAddRequest(String itemId, boolean makeSelected) {
		try {
			QuoteMap quoteMap = new QuoteMap();
			QuoteHeader header = new QuoteHeader();
			// The header carries the symbol and whether it should become the active item; the
			// quote map starts empty.
			header.setSymbol(itemId);
			header.setActive(makeSelected);
			quoteMap.setHeader(header);
			// Create empty map
			quoteMap.setQuotes(new TreeMap<Integer, QuoteItem>());
			if (BrokerSession.getInstance().isLoggedIn()) {
				RequestExecutor.getInstance().sendRequestWithParamCallback(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getSessionKey(), Long.toString(System.currentTimeMillis()), quoteMap);
			} else {
				RequestExecutor.getInstance().sendRequestWithCallback(SessionConfig.getInstance().getBrokerCode(), BrokerSession.getInstance().getBrokerId(), Long.toString(System.currentTimeMillis()), quoteMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendQuoteMap(QuoteMap quote) {
		try {
			if (BrokerSession.getInstance().isLoggedIn()) {
				RequestExecutor.getInstance().sendTaggedRequestWithParamCallback(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getSessionKey(), Long.toString(System.currentTimeMillis()), quote);
			} else {
				RequestExecutor.getInstance().sendTaggedRequestWithCallback(SessionConfig.getInstance().getBrokerCode(), BrokerSession.getInstance().getBrokerId(), Long.toString(System.currentTimeMillis()), quote);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void sendQuery() {
		try {
			if (BrokerSession.getInstance().isLoggedIn()) {
				RequestExecutor.getInstance().sendRequestWithParam(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getSessionKey(), Long.toString(System.currentTimeMillis()));		
			} else {
				RequestExecutor.getInstance().sendRequest(SessionConfig.getInstance().getBrokerCode(), BrokerSession.getInstance().getBrokerId(), Long.toString(System.currentTimeMillis()));		
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A symbol not seen in the last onPriceUpdate is ignored.
	 */
	public void selectItemById(String itemId) {
		Integer index = itemIndexById.get(itemId);
		if (index != null) {
			awaitingSelection = true;
			pendingIndex = index;
			this.onIndexSelected(index);
		}
	}
	
	/**
	 * Returns the live list. onPriceUpdate clears and refills this same object, while reset swaps
	 * in a new list that earlier callers won't see.
	 */
	public ArrayList<String> getItemIds() {
		return itemIds;
	}
	
	public String getCurrentItemId() {
		return (currentPage != null ? currentPage.getHeader().getSymbol() : null);
	}

	@Override
	public void onIndexSelected(int index) {
		try {
			if (BrokerSession.getInstance().isLoggedIn()) {
				RequestExecutor.getInstance().sendTaggedRequestWithParam(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getSessionKey(), Long.toString(System.currentTimeMillis()), index);
			} else {
				RequestExecutor.getInstance().sendTaggedRequest(SessionConfig.getInstance().getBrokerCode(), BrokerSession.getInstance().getBrokerId(), Long.toString(System.currentTimeMillis()), index);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onAccountUpdate(BasketResponseParser handler) {
		// The basket becomes the page only while a selection is pending; the query is sent in
		// every case.
		if (awaitingSelection) {
			this.currentPage = handler.getBasket();
			awaitingSelection = false;
		}
		this.sendQuery();
	}

	@Override
	public void onPriceUpdate(ItemListHandler handler) {
		this.quoteItems = handler.getItems();
		this.itemIds.clear();
		this.itemIndexById.clear();
		// Each active item requests selection while currentPage is still null. With two active
		// items both are requested, and pendingIndex ends on the last one.
		for (QuoteHeader item : this.quoteItems) {
			this.itemIds.add(item.getSymbol());
			this.itemIndexById.put(item.getSymbol(), item.getTimeout());
			if (item.isActive()) {
				// Request an active item while no page is selected yet
				if (currentPage == null) {
					awaitingSelection = true;
					pendingIndex = item.getTimeout();
					this.onIndexSelected(pendingIndex);
				} 
			}
		}
	}

	@Override
	public void onDataEvent(GroupHandler handler) {
		if (awaitingSelection) {
			currentPage = handler.getSummary();
			// Without a page header, the same index is requested again, and awaitingSelection
			// stays true until a response with a header arrives.
			if (currentPage != null && currentPage.getHeader() != null) {
				// The page is marked active and sent back before the flag is cleared.
				currentPage.getHeader().setActive(true);
				this.sendQuoteMap(currentPage);
				awaitingSelection = false;
			} else {
				// Request the pending item again
				this.onIndexSelected(pendingIndex);
			}
		}
	}

	@Override
	public void onNewsEvent(GroupListHandler handler) {
		if (handler.getSummary() != null) {
			// A summary replaces currentPage only when its index matches. For example, an update
			// for index 3 is ignored while page 5 is selected.
			if (currentPage != null && handler.getSummary().getHeader().getTimeout() == currentPage.getHeader().getTimeout()) {
				currentPage = handler.getSummary();
			}
		}
	}

	/**
	 * All four listener types are registered under the same key 30 and deliver their callbacks to
	 * this instance; until this runs, no callbacks arrive.
	 */
	public void registerListeners() {
		ListenerRegistry.getInstance().addQuoteListener((byte) 30, this);
		ListenerRegistry.getInstance().addOrderListener((byte) 30, this);
		ListenerRegistry.getInstance().addAlertListener((byte) 30, this);
		ListenerRegistry.getInstance().addNewsListener((byte) 30, this);
	}

	public void setSelectedItem(String selectedItem) {
		this.selectedItem = selectedItem;
	}

	public String getSelectedItem() {
		return selectedItem;
	}
}
