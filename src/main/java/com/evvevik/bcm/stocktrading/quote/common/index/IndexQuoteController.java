/*
 * Drives an index quote screen with a local index list (snapshot or streaming), a world index
 * list, and a web page listing the constituents of a chosen local index. The constructor binds the
 * header, content and footer views, builds three tabs and prepares the web view. Tab clicks send
 * requests through the command singletons, and the resulting events post their UI work to handler
 * so adapters, the last-update label and the progress dialog change on the constructing thread.
 * BrokerSession's snapshot-mode flag picks the adapter, the event listeners registered, and where
 * chart bitmaps go. registerListeners and unregisterListeners read that flag the same way, so it
 * must not change between the two calls.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.evvevik.broker.session.BrokerSession;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.quote.common.adapter.WorldIndexAdapter;
import com.evvevik.bcm.stocktrading.quote.common.manager.AppConfig;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.snapshot.adapter.LocalIndexAdapter;
import com.evvevik.bcm.stocktrading.ui.expand.ExpandableRowAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AlwaysFocusedTextView;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.SlideExpandableListView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.imagechart.listener.BitmapCallback;
import com.evvevik.imagechart.dispatch.BitmapCallbackHub;
import com.evvevik.imagechart.dispatch.ChartDispatcher;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.client.request.event.ConnectionEvent;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.client.request.event.ChartParser;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.listeners.NewsListener;
import com.evvevik.listeners.RangeSelectionListener;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.listeners.StockListener;
import com.evvevik.model.OrderRecord;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.events.ListenerRegistry;
import com.evvevik.platform.PlatformType;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.net.message.SymbolInfo;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.web.interfaces.QuoteWebActionListener;
import com.evvevik.web.url.UrlBuilder;

import java.util.ArrayList;

/**
 * Controller class to implement index quote page
 * The controller will handle data flows from events, UI from webview and listview adapter and user actions from delegate class
 * */

public final class IndexQuoteController  implements OnClickListener,OnItemClickListener,
        NewsListener,RangeSelectionListener,StockListener,SettingsListener,com.evvevik.listeners.ConnectionListener, ConnectionListener, 
        IndexListener, IndexUpdater, BitmapCallback, QuoteWebActionListener{
	/**
	 * Sent with every symbol list in subscribeQuotes, whichever CommandQueue variant is used; the
	 * entries go out in the order added.
	 */
	private static final ArrayList<String> quoteTypes = new ArrayList<String>();	  // Stream quote types
	static{
		quoteTypes.add("Q3");
		quoteTypes.add("Q11");
		quoteTypes.add("Q12");
		quoteTypes.add("Q10");
	}
	
	private static final ArrayList<String> indexTypes = new ArrayList<String>();	  // Stream index types
	static{
		indexTypes.add("Q3");
		indexTypes.add("Q11");
		indexTypes.add("Q12");
		indexTypes.add("A1");
		indexTypes.add("Q12");
	}
	
	/**
	 * Set once the first loaded list has auto-opened its first row, so later list events do not
	 * reopen it; resetView clears it so the next load selects again.
	 */
	private volatile boolean initialSelectDone = false;
	
	private AlwaysFocusedTextView titleText = null;
	private Button backButton = null;
	private ToggleButton detailToggle = null;
	
	// Local Index / World Index tab host/buttons
	private TabHost indexTabHost = null;
	private ToggleButton localIndexButton = null;
	private ToggleButton worldIndexButton = null;
	
	// Local Index UI
	private ViewFlipper indexFlipper = null;
	protected LocalIndexAdapter snapshotAdapter = null;
	protected com.evvevik.bcm.stocktrading.quote.streaming.adapter.LocalIndexAdapter streamingAdapter = null;
	private SlideExpandableListView localIndexList = null;
	private NoMemLeakWebView constituentWebView = null;

	// World Index UI
	private WorldIndexAdapter worldIndexAdapter = null;
	private ListView worldIndexList = null;
	
	/**
	 * Pixel sizes passed to every requestChart call, computed once from the display metrics at
	 * construction.
	 */
	private int chartWidth = 0;
	private int screenWidth = 0;
	private int chartTextSize = 0;
	protected BaseActivity activity = null;
	protected Handler handler = null;
	
	private TextView delayDisclaimerText = null;
	private TextView lastUpdateText = null;
	private TextView disclaimerText = null;
	
	/**
	 * Last streaming index list, kept so unsubscribeLocalIndex can send commands for the same ids;
	 * stays null until a streaming list arrives and is never filled in snapshot mode.
	 */
	private ArrayList<SymbolInfo> localIndexItems = null;
	
	
	/**
	 * @param listener receives the broker disclaimer button of the header
	 */
	public IndexQuoteController(BaseActivity activity, RelativeLayout headerLayout, LinearLayout contentLayout, RelativeLayout footerLayout, BrokerDisclaimerListener listener){
		this.activity = activity;
		// A Handler created with no arguments binds to the current thread's looper, so every
		// posted UI update below runs on the thread that built this controller, which must
		// therefore be the main thread.
		this.handler = new Handler();
		
		// Converts 120 dp to pixels by display density; on a density of 2.0 this gives 240 pixels,
		// and the cast truncates any fraction.
		this.chartWidth = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, 120, activity.getResources().getDisplayMetrics());
		this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
		// Converts 10 sp using the scaled density, so the chart text follows the user's font scale
		// as well as the screen density.
		this.chartTextSize = (int) android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 10, activity.getResources().getDisplayMetrics());
		
		// findViewById returns null when an id is absent from a layout, and the next call on that
		// view then throws a NullPointerException.
		titleText = (AlwaysFocusedTextView) headerLayout.findViewById(R.id.tv_title);
		listener.setBrokerDisclaimerButton((ImageView) headerLayout.findViewById(R.id.iv_logo));
		backButton = (Button) headerLayout.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// The back button and detail toggle stay hidden until onItemClick opens a constituent
		// page.
		backButton.setVisibility(View.INVISIBLE);
		detailToggle = (ToggleButton) headerLayout.findViewById(R.id.tbtn_detail);
		detailToggle .setOnClickListener(this);
		detailToggle .setVisibility(View.INVISIBLE);
		
		localIndexButton = (ToggleButton) contentLayout.findViewById(R.id.tbtn_local_index);
		// The local tab starts checked, matching the tab selected by tag below.
		localIndexButton.setChecked(true);
		localIndexButton.setOnClickListener(this);
		worldIndexButton = (ToggleButton) contentLayout.findViewById(R.id.tbtn_world_index);
		worldIndexButton.setOnClickListener(this);
		
		
		// Screens 739 pixels high or less get smaller tab text; a 720-pixel screen takes this
		// branch, an 800-pixel screen keeps the layout size.
		if (this.activity.getResources().getDisplayMetrics().heightPixels <= 739) {
			localIndexButton.setTextSize(15f);
			worldIndexButton.setTextSize(15f);
		}
		
		// Local Indexes
		snapshotAdapter = new LocalIndexAdapter(activity);
		streamingAdapter = new com.evvevik.bcm.stocktrading.quote.streaming.adapter.LocalIndexAdapter(activity);
		localIndexList = (SlideExpandableListView) contentLayout.findViewById(R.id.lv_local_index);
		// The list starts on the snapshot adapter; resetView switches it to the streaming adapter
		// when not in snapshot mode. The two ids name the row layout and its expandable part.
		localIndexList.setSlideAdapter(snapshotAdapter,  R.id.layout_local_index_row, R.id.expandable);	
		localIndexList.setOnItemClickListener(this);
		
		
		// World Indexes
		worldIndexAdapter = new WorldIndexAdapter(activity);
		worldIndexList = (ListView) contentLayout.findViewById(R.id.lv_world_index);
		worldIndexList.setAdapter(worldIndexAdapter);
		
		indexFlipper = (ViewFlipper) contentLayout.findViewById(R.id.vf_local_index);
		indexTabHost = (TabHost) contentLayout.findViewById(R.id.th_index);
		indexTabHost.setup();
		// onClick switches between these three tags; the no-permission tab is shown when
		// QuotePermissions denies the selected tab.
		indexTabHost.addTab(indexTabHost.newTabSpec("TAB_ID_LOCAL_INDEX").setContent(R.id.vf_local_index).setIndicator("TAB_ID_LOCAL_INDEX"));
		indexTabHost.addTab(indexTabHost.newTabSpec("TAB_ID_WORLD_INDEX").setContent(R.id.lv_world_index).setIndicator("TAB_ID_WORLD_INDEX"));
		indexTabHost.addTab(indexTabHost.newTabSpec("TAB_ID_NO_PERMISSION").setContent(R.id.layout_indices_no_permission).setIndicator("TAB_ID_NO_PERMISSION"));
		indexTabHost.setCurrentTabByTag("TAB_ID_LOCAL_INDEX");
		
		
		
		constituentWebView = (NoMemLeakWebView) contentLayout.findViewById(R.id.wv_index_constituent);
		setupWebView(constituentWebView);
		
		delayDisclaimerText = (TextView) footerLayout.findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		lastUpdateText = (TextView) footerLayout.findViewById(R.id.tv_snapshot_last_update_time);
		disclaimerText = (TextView) footerLayout.findViewById(R.id.tv_disclaimer);
	}
	
	
	/**
	 * Returning false leaves the alert to the WebView's default handling.
	 */
	private class JsAlertChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        return false;
	    }
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView constituentWebView){
	    WebSettings settings;
		constituentWebView.setWebChromeClient(new JsAlertChromeClient());
		
		settings = constituentWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Scripts in the loaded page can call the activity's exposed methods under the name
		// Android.
		constituentWebView.addJavascriptInterface(activity, "Android");
	    constituentWebView.getSettings().setLightTouchEnabled(true);
	    constituentWebView.getSettings().setNeedInitialFocus(true);
	    // Down and up events request focus and force a layout so the page can take input;
	    // returning false lets the WebView still scroll and click as usual.
	    constituentWebView.setOnTouchListener(new OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
				    v.requestFocus();
				    v.forceLayout();
					break;
				}
				return false;
            }
	    	
	    });
	    // With the wide viewport on and an initial scale of 100 percent, the page is shown at full
	    // size without built-in zoom controls.
	    constituentWebView.getSettings().setUseWideViewPort(true);
	    constituentWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    constituentWebView.getSettings().setBuiltInZoomControls(false);
	    constituentWebView.setInitialScale(100);
	    
	    // Both a finished load and a failed load dismiss the progress shown by onItemClick; on
	    // failure the view is blanked and the server-busy message shown.
	    constituentWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity){
	    	
			@Override
			public void onPageFinished(WebView view, String url) {
				activityRef.get().dismissProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				activityRef.get().dismissProgress();
				view.loadUrl("about:blank");
				activityRef.get().showServerBusy();
			}
	    	
	    });
	}
	
	private void loadConstituentPage(String symbol){
		try {
			String address;
			// When SessionManager reports a pending update, the URL also carries the user id,
			// session key and the inverse of the snapshot-mode flag; both variants pass whether
			// the style is 2, the language and the symbol.
			if(SessionManager.getInstance().isUpdatePending()){
				address = UrlBuilder.indexConstituentsUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), 
						!BrokerSession.getInstance().isSnapshotMode(), 
						AppSettings.getInstance().getStyle() == 2, 
						AppSettings.getInstance().getLanguage2(), symbol);
			}else{
				address = UrlBuilder.indexConstituentsUrl(AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), symbol);
			}
			constituentWebView.loadUrl(address);
		} catch (IllegalArgumentException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Subscribes prices and charts for a snapshot index list. For example, with records A, HSIF1
	 * and B and no futures access, prices go out for A and B and charts are requested for A and B;
	 * with access, prices go out for all three, but HSIF1 still gets no chart.
	 */
	private void subscribeQuotes(ArrayList<OrderRecord> list){
		try{
			ArrayList<String> symbols = new ArrayList<String>();
			for(OrderRecord order : list){
				String symbol = order.getSymbol();
				// HSIF1 is only subscribed with the matching permission
				if("HSIF1".equals(symbol)){
					if(QuotePermissions.hasFuturesQuoteAccess()){
						symbols.add(symbol);	// The list to subscribe prices
					}
				}else{
					symbols.add(symbol);	// The list to subscribe prices
				}
				if(!"HSIF1".equals(symbol)){
					requestChart(symbol);	// The list to subscribe charts
				}
			}
			// Without a pending update only the broker id and language go with the lists;
			// otherwise the user id and session key are added, with a final false flag.
			if(!SessionManager.getInstance().isUpdatePending()){
				CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), symbols, quoteTypes);
			}else{
				CommandQueue.getInstance().sendDetailed(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getLanguage2(), symbols, quoteTypes, false);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only non-snapshot mode swaps between the streaming and snapshot footer layouts; in snapshot
	 * mode their visibility is left as it is. The local tab passes (true, false, false) and gets
	 * the delay disclaimer at 12; the world tab passes (false, true, false) and gets the world
	 * disclaimer, at 10 for English and 12 otherwise.
	 */
	private void updateFooter(boolean isStream, boolean isWorldIndex, boolean isIndex){
		if(!BrokerSession.getInstance().isSnapshotMode()){
			if(isStream){
				activity.findViewById(R.id.layout_streaming_footer).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.layout_snapshot_footer).setVisibility(View.GONE);
			}else{
				activity.findViewById(R.id.layout_snapshot_footer).setVisibility(View.VISIBLE);
				activity.findViewById(R.id.layout_streaming_footer).setVisibility(View.GONE);
			}
		}
		
		if(isStream || isIndex){
			delayDisclaimerText.setText(R.string.footer_delay_quote_disclaimer);
			disclaimerText.setTextSize(12f);
		}else {
			delayDisclaimerText.setText(R.string.footer_world_indices_disclaimer);
			if("en".equals(AppSettings.getInstance().getLanguage2())){
				disclaimerText.setTextSize(10f);
			}else{
				disclaimerText.setTextSize(12f);
			}
		}
	}
	
	/**
	 * Request the chart image of an index
	 * @param symbolName
	 */
	private void requestChart(String symbolName){
		try{
			String lang = "0";
			String language = AppSettings.getInstance().getLanguage2();
			if("en".equals(language)){
				lang = "0";
			}else if("tc".equals(language)){
				lang = "1";
			}else if("sc".equals(language)){
				lang = "2";
			}
			ChartDispatcher.getInstance().
				requestChart((byte) 4, (byte) 1, false, symbolName, (byte)2, (byte)4, "6", 
					screenWidth, chartWidth, lang, 
					"-1", 
					"3", "1", null, false, "115", null, null, "-1", 1.0f, chartTextSize, null);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Replaces the stored list, then sends two commands with each item's id and requests a chart
	 * for each item except HSIF1. The try wraps the whole loop, so an exception on the second of
	 * three items leaves the third unsubscribed.
	 */
	private void setLocalIndexItems(ArrayList<SymbolInfo> items){
		try{
			localIndexItems = items;
			for(SymbolInfo item : items){
				CommandSender sender = CommandSender.getInstance();
				
				// subscribe streaming quote and chart updates
				sender.sendIntCommand((byte) 2, (byte) 4, item.getId());				
				sender.sendHandleCommand((byte) 2, (byte) 4, item.getId());				
				
				if(!"HSIF1".equals(item.getName())){
					requestChart(item.getName());
				}				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void clearWebView(){
		// Loading a blank page stops an old constituent page from showing when the detail view
		// opens again.
		constituentWebView.loadUrl("about:blank");
	}
	
	/**
	 * Reload local index data
	 */
	private void refreshData(){
		// A disabled quote service only closes the progress dialog. Snapshot mode asks for a
		// snapshot, and streaming mode asks for the index list.
		if(BrokerSession.getInstance().isQuoteDisabled()){
			activity.dismissProgress();
		}else if(BrokerSession.getInstance().isSnapshotMode()){
			requestIndexSnapshot();
		}else{
			requestIndexList();
		}
	}
	
	private void requestIndexSnapshot(){
		try {
	        CommandQueue.getInstance().sendCommand( AppSettings.getInstance().getLanguage2());
      	} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	private void requestIndexList(){
		try{
			ArrayList<Integer> idList = new ArrayList<Integer>();
			idList.add(400200);
			// The language setting is converted by LanguageCodeParser before being sent with the
			// one-entry id list.
			CommandSender.getInstance().sendListCommand((byte) 2, (byte) 4, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), idList, 2);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Used by the range, page and index change callbacks; it only closes the progress dialog on
	 * the handler's thread.
	 */
	private void postRefresh(){
		handler.post(new Runnable(){
			@Override
			public void run() {
				activity.dismissProgress();
			}
		});
	}
	
	/**
	 * After this, the web view must not be used again, because clearWebView, loadConstituentPage
	 * and toggleWebShowAll all call into it.
	 */
	public void destroyWebView(){
		constituentWebView.destroy();
	}

	/**
	 * Event listeners
	 */			
	// Chart
	@Override
	public void onImageReady(byte arg0, byte arg1, final String key, final Bitmap image) {
			handler.post(new Runnable(){
				@Override
				public void run() {
					// The adapter is chosen when the bitmap arrives, not when it was requested,
					// using the key the chart was delivered with.
					if(BrokerSession.getInstance().isSnapshotMode()){
						snapshotAdapter.setChart(key, image);
					}else{
						streamingAdapter.setChartBitmap(key, image);
					}
				}
			});
	}
	
	// News
	@Override
	public void onNewsEvent(final NewsEvent newsBean) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Only SH market events update the last-update label; other markets are ignored.
				if("SH".equals(newsBean.getMarket())){
					lastUpdateText.setText(activity.getString(R.string.last_update_label) + newsBean.getLastUpdateTime());
				}
			}
		});
	}
	
	// Stock
	@Override
	public void onStockEvent(final ChartParser event) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Replaces the snapshot rows, opens the first row once, subscribes the new list
				// and closes the progress dialog, all on the handler thread.
				snapshotAdapter.setItems(event.getIndexList());
				if (!initialSelectDone){
					
					
					// Posting to the list defers the click until after the new rows can be laid
					// out, so getChildAt(0) refers to the first row; any failure is swallowed.
					localIndexList.post(new Runnable() {

						@Override
						public void run() {
							// as the streaming list below: the first row may not be laid out yet
							try {
								if (snapshotAdapter.getCount() > 0){
									((ExpandableRowAdapter) localIndexList.getAdapter()).getToggleView(localIndexList.getChildAt(0)).performClick();
								}
							}
							catch (Exception exc) {}
						}
					});
					
					// The flag is set whether or not the click worked, so a failed auto-open is
					// not retried until resetView.
					initialSelectDone = true;
				}
				subscribeQuotes(event.getIndexList());
				activity.dismissProgress();

			}
		});
	}
	
	//For interactive refresh
	@Override
	public void onOrder(final GenericParser event) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// SH events only update the time; every other market also passes its quotes to the
				// snapshot adapter.
				if("SH".equals(event.getMarket())){
					lastUpdateText.setText(activity.getString(R.string.last_update_label) + event.getLastUpdateTime());
				}else{
					lastUpdateText.setText(activity.getString(R.string.last_update_label) + event.getLastUpdateTime());
					snapshotAdapter.updateIndexes(event.getQuotes());
				}
			}
		});
	}
	
	
	// World index
	@Override
	public void onConnectionEvent(final ConnectionEvent event) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// World index rows replace the adapter's rows, and the event time goes to the
				// label.
				lastUpdateText.setText(activity.getString(R.string.last_update_label) + event.getLastUpdateTime());
				worldIndexAdapter.setRows(event.getRows());
				activity.dismissProgress();
			}});
	}
	
	/**
	 * Streaming local index list
	 */
	@Override
	public void onLoginResponse(final AckMessage batch) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// A null symbol list only closes the progress dialog. Otherwise the streaming
				// adapter gets the list, each item is subscribed, and the first row is opened
				// once; with an empty list getChildAt(0) has no row and the resulting exception is
				// swallowed.
				if(batch.getSymbols() != null){
					streamingAdapter.setIndices(batch.getSymbols());
					setLocalIndexItems(batch.getSymbols());
					if (!initialSelectDone){
						localIndexList.post(new Runnable() {

							@Override
							public void run() {
								try {
									((ExpandableRowAdapter) localIndexList.getAdapter()).getToggleView(localIndexList.getChildAt(0)).performClick();
								}
								catch (Exception exc) {}

								
							}
						});	
						initialSelectDone = true;
					}
				}
				activity.dismissProgress();
			}
		});
	}
	@Override
	public void onEvent(final QuotePacket quote) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				// Handler runs posts in order, so quote updates reach the adapter in the order
				// they were posted.
				streamingAdapter.updateIndexQuote(quote);
			}
		});
	}
	@Override
	public void onEvent(final TradePacket trade) {
		handler.post(new Runnable(){
			@Override
			public void run() {
				streamingAdapter.updateStockQuote(trade);
			}
		});
	}
	
	/**
	 * Selects the adapter for the current mode, then unchecks and performClicks the local tab. A
	 * ToggleButton's performClick flips it back to checked before onClick runs, so onClick takes
	 * the checked branch and reloads local data.
	 */
	public void resetView(){
		initialSelectDone = false;		
		if(BrokerSession.getInstance().isSnapshotMode()){
			localIndexList.setSlideAdapter(snapshotAdapter,  R.id.layout_local_index_row, R.id.expandable);
		}else{
			localIndexList.setSlideAdapter(streamingAdapter,  R.id.layout_local_index_row, R.id.expandable);
		}
		localIndexButton.setChecked(false);
		localIndexButton.performClick();
	}

	@Override
	public void onRangeChanged(int start, int end) {
		postRefresh();
	}
	
	
	public void unsubscribeLocalIndex(){
		
		// Streaming only; ids that SymbolRegistry reports as special are skipped. The list is not
		// cleared, so a second call sends the same commands again.
		if (! BrokerSession.getInstance().isSnapshotMode()){
			if (localIndexItems != null){
				try{
					CommandSender sender = CommandSender.getInstance();
					for(SymbolInfo item : localIndexItems){
						if (!SymbolRegistry.getInstance().isSpecialId(item.getId())){
							sender.sendResetCommand((byte) 2, (byte) 4, item.getId());
							sender.sendFortyFourCommand((byte) 2, (byte) 4, item.getId());
						}
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}


	@Override
	public void onPageChanged(int newPage) {
		postRefresh();
	}
	
	public void subscribeWorldIndex(){
		// A disabled quote service only closes the progress dialog; otherwise the payload carries
		// the user id when an update is pending and the app id when not.
		if(BrokerSession.getInstance().isQuoteDisabled()){
			activity.dismissProgress();
		}else{
			try {
				
				if(SessionManager.getInstance().isUpdatePending()){
					CommandQueue.getInstance().sendPayload(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), PlatformType.ANDROID);
				}else{
					CommandQueue.getInstance().sendPayload(BrokerSession.getInstance().getBrokerId(), AppConfig.getInstance().getAppId(), PlatformType.ANDROID);
				}
				
      		} catch (IllegalArgumentException e){
				e.printStackTrace();
			} catch (LibraryNotLoadedException e){
				e.printStackTrace();
			}
		}
	}


	@Override
	public void onIndexChanged(int index) {
		postRefresh();
	}

	/**
	 * Registers this controller under key 4 with the chart hub, listener registry and event
	 * dispatcher; snapshot mode adds the stock listener, and streaming mode adds the three
	 * streaming registrations.
	 */
	public final void registerListeners() {
				BitmapCallbackHub.getInstance().addListener((byte)4, this);
				EventDispatcher.getInstance().addConnectionListener(this);
				ListenerRegistry.getInstance().register((byte) 4, this);
				EventDispatcher.getInstance().addSettingsListener(this);
				EventDispatcher.getInstance().addNewsListener(this);
				
				if(BrokerSession.getInstance().isSnapshotMode()){
					EventDispatcher.getInstance().addStockListener(this);
				}else{
					// Subscribe streaming index and charts
					com.evvevik.dispatch.EventDispatcher.getInstance().registerChannelListener((byte) 4, this);
					com.evvevik.dispatch.EventDispatcher.getInstance().registerEventI((byte) 4, this);
					com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK((byte) 4, this);
				}
	}

	/**
	 * Mirrors registerListeners using the mode read now, so a mode change in between leaves the
	 * earlier mode's listeners registered.
	 */
	public final void unregisterListeners() {
				BitmapCallbackHub.getInstance().removeListener((byte) 4);
				EventDispatcher.getInstance().removeConnectionListener(this);
				ListenerRegistry.getInstance().unregister((byte) 4);
				EventDispatcher.getInstance().removeSettingsListener(this);
				EventDispatcher.getInstance().removeNewsListener(this);
				if(BrokerSession.getInstance().isSnapshotMode()){
					EventDispatcher.getInstance().removeStockListener(this);
				}else{
					com.evvevik.dispatch.EventDispatcher.getInstance().unregisterChannelListener((byte) 4);
					com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventI((byte) 4);
					com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK((byte) 4);
				}

	}


	@Override
	public void onClick(View view) {
		// Back slides from the constituent page to the list, hides the detail controls, blanks the
		// page and restores the title and time label.
		if(view.equals(backButton)){
			indexFlipper.setInAnimation(activity, R.anim.anim_slide_in_left);
			indexFlipper.setOutAnimation(activity, R.anim.anim_slide_out_right);
			indexFlipper.showPrevious();
			backButton.setVisibility(View.INVISIBLE);
			detailToggle.setVisibility(View.INVISIBLE);
			clearWebView();
			titleText.setText(activity.getString(R.string.indices));
			lastUpdateText.setVisibility(View.VISIBLE);
		} else if(view.equals(localIndexButton)){
			if(localIndexButton.isChecked()){
				titleText.setText(activity.getString(R.string.indices));
				worldIndexButton.setChecked(false);
				// Leaving an open constituent page through a tab returns the flipper to the list
				// without animation.
				if(backButton.getVisibility() == View.VISIBLE){
					indexFlipper.setInAnimation(null);
					indexFlipper.setOutAnimation(null);
					indexFlipper.showPrevious();
					backButton.setVisibility(View.INVISIBLE);
					detailToggle.setVisibility(View.INVISIBLE);
				}
				// With permission, the local tab shows loading, refreshes data and picks the local
				// footer; without it, only the no-permission tab is shown.
				if(QuotePermissions.hasQuoteAccess("MT_LOCAL_INDEX2")){
					activity.showLoadingDialog();
					refreshData();
					updateFooter(true, false, false);
					indexTabHost.setCurrentTabByTag("TAB_ID_LOCAL_INDEX");
				}else{
					indexTabHost.setCurrentTabByTag("TAB_ID_NO_PERMISSION");
				}
			}else{
				// Clicking a checked tab would uncheck it, so it is rechecked and one tab button
				// always stays checked.
				localIndexButton.setChecked(true);
			}
		} else if(view.equals(worldIndexButton)){
			if(worldIndexButton.isChecked()){
				titleText.setText(activity.getString(R.string.indices));
				localIndexButton.setChecked(false);
				// With permission, the world tab subscribes, switches the footer and blanks the
				// constituent page; the flipper is reset afterwards either way.
				if(QuotePermissions.hasQuoteAccess("MT_WORLD_INDEX2")){
					activity.showLoadingDialog();
					subscribeWorldIndex();
					updateFooter(false, true, false);
					indexTabHost.setCurrentTabByTag("TAB_ID_WORLD_INDEX");
					clearWebView();
				}else{
					indexTabHost.setCurrentTabByTag("TAB_ID_NO_PERMISSION");
				}
				if(backButton.getVisibility() == View.VISIBLE){
					indexFlipper.setInAnimation(null);
					indexFlipper.setOutAnimation(null);
					indexFlipper.showPrevious();
					backButton.setVisibility(View.INVISIBLE);
					detailToggle.setVisibility(View.INVISIBLE);
				}
			}else{
				// Rechecks the world button for the same reason as the local button.
				worldIndexButton.setChecked(true);
			}
		}  else if(view.equals(detailToggle)){
			// The toggle's checked state is not read, so every click runs the same page function.
			toggleWebShowAll();
		} 
		
	}

	/**	
	 * Click local index list
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String indexName, indexSymbol;
		
		// The row is read from the adapter for the current mode: snapshot rows give a name from
		// getSide and a symbol, while streaming rows give a label chosen by the parsed language
		// code and a name used as the symbol.
		if (BrokerSession.getInstance().isSnapshotMode()){
			OrderRecord quote = (OrderRecord) snapshotAdapter.getItem(position);	
			indexName = quote.getSide();
			indexSymbol = quote.getSymbol();
		}else{
			SymbolInfo item = (SymbolInfo) streamingAdapter.getItem(position);
			indexName = (String) item.getLabels().get(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()));
			indexSymbol = item.getName();
		}
		titleText.setText(indexName);
		// Slides forward to the constituent page and hides the time label; the loading dialog
		// shown here is closed by the web client's finished or error callback.
		indexFlipper.setInAnimation(activity, R.anim.anim_slide_in_right);
		indexFlipper.setOutAnimation(activity, R.anim.anim_slide_out_left);
		indexFlipper.showNext();
		lastUpdateText.setVisibility(View.INVISIBLE);
		detailToggle.setChecked(false);
		activity.showLoadingDialog();
		
		loadConstituentPage(indexSymbol);
		backButton.setVisibility(View.VISIBLE);
		detailToggle.setVisibility(View.VISIBLE);
		
	}

	/**
	 * QuoteWebActionListener
	 * for web view
	 */	
	
	@Override
	public void setStockCodeFromWeb(String code) {

		
	}

	
	
	@Override
	public void toggleWebShowAll() {
			// Runs the page's own showAll function through a javascript: URL, so it only works
			// after a constituent page defining that function has loaded.
			constituentWebView.loadUrl("javascript:showAll()");
	}

}
