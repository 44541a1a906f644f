package com.evvevik.events;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.platform.PlatformType;
import com.evvevik.request.RequestBase;
import com.evvevik.request.api.CompanyInfoRequest;
import com.evvevik.request.api.LanguageRequest;
import com.evvevik.request.api.LocaleRequest;
import com.evvevik.request.api.MarketQuoteRequest;
import com.evvevik.request.api.MarketRequest;
import com.evvevik.request.api.PlatformRequest;
import com.evvevik.request.api.SearchRequest;
import com.evvevik.request.api.StockQuoteRequest;
import com.evvevik.request.api.UserRequest;
import com.evvevik.net.DataFetcher;

import java.util.ArrayList;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Singleton that runs each request on a pool thread, wrapped in a DataFetcher. The send methods
 * return before the request is executed.
 */
public class CommandQueue {

	private static CommandQueue instance = new CommandQueue();
	
	private ThreadPoolExecutor executor = null;
	private SynchronousQueue<Runnable> taskQueue = null;
	
	/**
	 * One core thread stays alive when idle. Extra threads exit after 10 idle minutes, passed to
	 * the pool as 10 * 60 = 600 seconds.
	 */
	private final int corePoolSize = 1;
	/**
	 * No real cap. A burst of N requests that arrive while every thread is busy creates up to N
	 * threads.
	 */
	private final int maximumPoolSize = Integer.MAX_VALUE;
	private final long keepAliveMinutes = 10L;

	private CommandQueue(){
		// A SynchronousQueue holds no tasks. Each execute either hands the task to an idle waiting
		// thread or starts a new one, so requests are never queued and are not rejected for lack
		// of capacity. Fair mode hands tasks to waiting threads in FIFO order.
		taskQueue = new SynchronousQueue<Runnable>(true);
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveMinutes * 60, TimeUnit.SECONDS, taskQueue);
	}
	
	public static CommandQueue getInstance(){
		return instance;
	}

	/**
	 * execute does not block here, so the synchronized send methods hold their lock only briefly.
	 * Completion order is not tied to submission order.
	 */
	private void submit(RequestBase request) {
		DataFetcher worker = new DataFetcher(request);
		executor.execute(worker);
	}
	
	/**
	 * Submits a MarketQuoteRequest to the executor
	 * 
	 * @param op
	 * @param id
	 * @param url
	 * @param arrFields
	 * @param arrValues
	 */
	@Deprecated
	public synchronized void sendTagged(byte op, int id, String url, ArrayList<String> arrFields, ArrayList<String> arrValues) throws LibraryNotLoadedException{
		MarketQuoteRequest marketQuoteRequest = new MarketQuoteRequest(id, url, arrFields, arrValues);
		// The flags are set before submission. Handing the task to the executor makes the value
		// visible to the worker thread.
		marketQuoteRequest.setFlags(op);
		submit(marketQuoteRequest);
	}
	
	/**
	 * Submits a PlatformRequest to the executor
	 * 
	 * @param id
	 * @param url
	 * @param type
	 */
	public synchronized void sendPayload(int id, String url, PlatformType type) throws LibraryNotLoadedException{
		PlatformRequest request = new PlatformRequest(id, url, type);
		submit(request);
	}
	
	/**
	 * Submits a UserRequest to the executor
	 * 
	 * @param id
	 * @param url
	 * @param text
	 */
	public synchronized void sendText(int id, String url, String text) throws LibraryNotLoadedException{
		UserRequest request = new UserRequest(id, url, text);
		submit(request);
	}
	
	
	/**
	 * Submits a MarketQuoteRequest to the executor
	 * 
	 * @param id
	 * @param url
	 * @param user
	 * @param pass
	 * @param arrSymbol
	 * @param arrFields
	 * @param detailed
	 */
	@Deprecated
	public synchronized void sendDetailed(int id, String url, String user, String pass, ArrayList<String> arrSymbol, ArrayList<String> arrFields, boolean detailed) throws LibraryNotLoadedException {
		MarketQuoteRequest marketQuoteRequest = new MarketQuoteRequest(id, url, user, pass, arrSymbol, arrFields, detailed);
		submit(marketQuoteRequest);
	}
	
	/**
	 * Submits a MarketQuoteRequest to the executor
	 * 
	 * @param id
	 * @param url
	 * @param user
	 * @param pass
	 * @param arrSymbol
	 * @param arrFields
	 * @param detailed
	 * @param tag
	 */
	public synchronized void sendDetailedWithTag(int id, String url, String user, String pass, ArrayList<String> arrSymbol, ArrayList<String> arrFields, boolean detailed, String tag) throws LibraryNotLoadedException {
		MarketQuoteRequest marketQuoteRequest = new MarketQuoteRequest(id, url, user, pass, arrSymbol, arrFields, detailed, tag);
		submit(marketQuoteRequest);
	}
	
	@Deprecated
	public synchronized void sendFlagged(int id, String url, String user, String pass, ArrayList<String> arrSymbol, ArrayList<String> arrFields, boolean detailed, boolean fullRebuild) throws LibraryNotLoadedException {
		StockQuoteRequest stockQuoteRequest = new StockQuoteRequest(id, url, user, pass, arrSymbol, arrFields, detailed, fullRebuild);
		submit(stockQuoteRequest);
	}
	
	@Deprecated
	public synchronized void sendLists(int id, String url, ArrayList<String> arrField, ArrayList<String> arrValue) throws LibraryNotLoadedException {
		MarketQuoteRequest marketQuoteRequest = new MarketQuoteRequest(id, url, arrField, arrValue);
		submit(marketQuoteRequest);
	}
	
	public synchronized void sendListsWithTag(int id, String url, ArrayList<String> arrField, ArrayList<String> arrValue, String tag) throws LibraryNotLoadedException {
		MarketQuoteRequest marketQuoteRequest = new MarketQuoteRequest(id, url, arrField, arrValue, tag);
		submit(marketQuoteRequest);
	}
	
	/**
	 * Submits a LanguageRequest to the executor
	 * 
	 * @param id
	 */
	public synchronized void sendCommand(String id) throws LibraryNotLoadedException {
		LanguageRequest languageRequest = new LanguageRequest(id);
		submit(languageRequest);
	}
	
	/**
	 * Submits a SearchRequest to the executor
	 * 
	 * @param name
	 * @param filters
	 * @param id
	 */
	public synchronized void sendTimed(String name, String filters, int id) throws LibraryNotLoadedException {
		SearchRequest searchRequest = new SearchRequest(name, filters, id);
		submit(searchRequest);
	}
	
	/**
	 * Submits a CompanyInfoRequest to the executor
	 * 
	 * @param id
	 * @param arrField
	 */
	public synchronized void sendList(String id, ArrayList<String> arrField) throws LibraryNotLoadedException {
		CompanyInfoRequest companyInfoRequest = new CompanyInfoRequest(id, arrField);
		submit(companyInfoRequest);
	}
	
	/**
	 * Submits a StockQuoteRequest to the executor
	 * 
	 * @param id
	 * @param url
	 * @param user
	 * @param pass
	 * @param arrSymbol
	 * @param arrField
	 * @param detailed
	 */
	@Deprecated
	public synchronized void sendLegacy(int id, String url, String user, String pass, ArrayList<String> arrSymbol, ArrayList<String> arrField, boolean detailed) throws LibraryNotLoadedException {
		StockQuoteRequest stockQuoteRequest = new StockQuoteRequest(id, url, user, pass, arrSymbol, arrField, detailed);
		submit(stockQuoteRequest);
	}
	
	/**
	 * Submits a MarketRequest to the executor
	 * 
	 * @param url
	 */
	public synchronized void sendSimple(String url) throws LibraryNotLoadedException {
		MarketRequest marketRequest = new MarketRequest(url);
		submit(marketRequest);
	}
	
	/**
	 * Submits a LocaleRequest to the executor
	 * 
	 * @param symbol
	 */
	public synchronized void sendOther(String symbol) throws LibraryNotLoadedException {
		LocaleRequest localeRequest = new LocaleRequest(symbol);
		submit(localeRequest);
	}
	
}
