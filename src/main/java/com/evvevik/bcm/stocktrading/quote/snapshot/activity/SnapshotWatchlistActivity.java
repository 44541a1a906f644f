package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.listener.ButtonClickListener;
import com.evvevik.bcm.stocktrading.common.listener.IndexCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketInfoActivity;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistInputTextDialog;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistSubMenuReorderDialog;
import com.evvevik.bcm.stocktrading.quote.common.index.FiveTabSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.quote.common.index.ListEditPage;
import com.evvevik.bcm.stocktrading.quote.common.listener.MessageListener;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleListener;
import com.evvevik.bcm.stocktrading.quote.snapshot.detail.WatchlistPanel;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.listeners.StockListener;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.ChartParser;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.listeners3.AlertListener;
import com.evvevik.listeners3.NewsListener;
import com.evvevik.listeners3.OrderListener;
import com.evvevik.listeners3.TickListener;
import com.evvevik.listeners3.TradeListener;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.xml.GroupHandler;
import com.evvevik.xml.GroupListHandler;
import com.evvevik.xml.ItemListHandler;
import com.evvevik.xml.SimpleResponseParser;
import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.dispatch2.TickDispatcher;

import java.util.ArrayList;

public class SnapshotWatchlistActivity extends BaseActivity
	implements View.OnClickListener, TabHost.OnTabChangeListener, BrokerDisclaimerListener, ButtonClickListener, TextCallback,    // UI 
						TextListener, IndexCallback, ToggleListener, MessageListener, DragSortListView.DropListener, 				// UI
						StockListener, SettingsListener, TradeListener, TickListener, OrderListener,	AlertListener,	NewsListener {			// Listeners
	
	/**
	 * Shared by all instances and filled once by the static block. It is sent with both kinds of
	 * index request.
	 */
	private static final ArrayList<String> defaultCodes = new ArrayList<String>();
	
	/** Menu Items on 2nd sub menu bar */
	private FiveTabSubMenu subMenuBar = null;
	
	/** Watchlist content tab host */
	private com.evvevik.bcm.stocktrading.ui.view.TabHost watchlistTabHost = null;
	
	/** Title Information tab host */
	private com.evvevik.bcm.stocktrading.ui.view.TabHost titleTabHost = null;
	
	/** Main Menu Bar Items */
	private MainMenuHandler mainMenuBar = null;
	
	/** Main content of this page -- list of Watchlists */
	private ListEditPage watchlistNamePanel = null;
	
	/** Layout for showing detailed content of a Watchlist */
	private WatchlistPanel specificWatchlistPanel = null;
	
	/** Button for adding a portfolio */
	private ImageButton addToWatchlistButton = null;
	
	/** Static text string for delayed quote disclaimer */
	private TextView delayDisclaimerView = null;
	
	/** Last update time label */
	private TextView lastUpdateView = null;
	
	/** Current selected watchlist */
	private QuoteMap selectedWatchlist = null;
	
	/** unique portfolio Id selected by user */
	private int selectedWatchlistId = -1;	// -1 means no portfolio selected
	
	private Handler handler = null;
	
	private IndexBarPanel indexBar = null;
	
	private ArrayList<String> symbols = null;
	
	/** static initialization block */
	static{
		/*
		 * initialize generic quote display list
		 */
		defaultCodes.add("Q3");
		defaultCodes.add("Q11");
		defaultCodes.add("Q12");
		defaultCodes.add("Q9");
		defaultCodes.add("Q10");
	}
	
	
	private void applyIndexQuotes(final GenericParser response) {
	    Quote quote = (Quote) response.getQuotes().get("HSI");
	    if (quote != null) {
	            indexBar.updateHsi(quote);
	    }
	    quote = (Quote) response.getQuotes().get("HSCEI");
	    if (quote != null) {
	            indexBar.updateHscei(quote);
	    }
	    quote = (Quote) response.getQuotes().get("HSIF1");
	    if (quote != null) {
	            indexBar.updateHsif(quote);
	    }
	}
	
	/**
	 * Requests quotes for the index bar symbols
	 */
	private void onSuccess() {
		try {
			// While an update is pending, the detailed request is used instead, and it also
			// carries the user id and access token. The symbols and codes are the same in both
			// branches.
			if (!SessionManager.getInstance().isUpdatePending()){
				CommandQueue.getInstance().sendLists(
					BrokerSession.getInstance().getBrokerId(), 
					AppSettings.getInstance().getLanguage2(),
					symbols, 
					defaultCodes);
			} else {
				CommandQueue.getInstance().sendDetailed(
					BrokerSession.getInstance().getBrokerId(),
					BrokerSession.getInstance().getUserId(),
					BrokerSession.getInstance().getSessionKey(),
					AppSettings.getInstance().getLanguage2(),
					symbols,
					defaultCodes, false);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMessage(byte which, String input) {
	}
	
	/**
	 * Callback event when a watchlist is selected
	 * 
	 * @see IndexCallback#onIndexSelected(int)
	 */
	@Override
	public void onIndexSelected(int watchlistId) {
		// Stored before the manager request so that onDataEvent can match the response to this id.
		selectedWatchlistId = watchlistId;			// storing callback return value that selected by user
		WatchlistManager.getInstance().onIndexSelected(watchlistId);
	}
	
	@Override
	public void onStockEvent(ChartParser event) {
		SymbolRegistry.getInstance().loadFromResponse(event);
	}
	
	/**
	 * Index quotes are applied on the UI thread
	 */
	@Override
	public void onOrder(final GenericParser response) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				applyIndexQuotes(response);
			}
		});
	}
	
	/**
	 * Requests the user's watchlists again
	 */
	@Override
	public void onStatusEvent(SimpleResponseParser parser) {
		// Any status event triggers a fresh query. The result arrives in onPriceUpdate.
		WatchlistManager.getInstance().sendQuery();
	}
	
	/**
	 * Callback with the list of the user's watchlists
	 */
	@Override
	public void onPriceUpdate(final ItemListHandler parser) {
		
		handler.post(new Runnable() {
			@Override
			public void run() {
				/* 
				 * update the watchlist name list
				 */
				watchlistNamePanel.updateItems(parser.getItems());
				
				/*
				 * If no. of watchlists reached limit, hide the add button
				 */
				if (parser.getItems().size() >= 20){
					// At 20 or more watchlists the add button is hidden; for example, 19 shows it
					// and 20 hides it. INVISIBLE keeps the button's layout space.
					addToWatchlistButton.setVisibility(View.INVISIBLE);
				} else {
					addToWatchlistButton.setVisibility(View.VISIBLE);
				}
				
				/*
				 * Take off full screen progress bar
				 */
				dismissProgress();
			}
		});
	}
	
	/**
	 * Call back for retrieving user's watchlist/portfolio summary information
	 */
	@Override
	public void onDataEvent(final GroupHandler parser) {	
		
		/*
		 * Take off full screen progress bar when received portfolio item data
		 */
		handler.post(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
			}
		});
		
		// Only a response for the currently selected id is bound. After onPause the id is -1, so
		// responses that arrive later are ignored. The progress dialog is dismissed for every
		// response, whether or not it matches.
		if (parser.getSummary().getHeader().getTimeout() == selectedWatchlistId){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Kept so that onResume can reopen this watchlist. onTextResult clears it
					// through the refresh flag.
					selectedWatchlist = parser.getSummary();
					specificWatchlistPanel.bindWatchlist(parser.getSummary());
	
					/*
					 * Automatically switch to specific watchlist tabs (under title and main body)
					 */
					titleTabHost.setCurrentTabByTag("ITEM_ID_SPECIFIC_WATCHLIST");
					watchlistTabHost.setCurrentTabByTag("ITEM_ID_SPECIFIC_WATCHLIST");
				}
			});
		}
	}
	
	/**
	 * Call back for updated information of the selected watchlist
	 */
	@Override
	public void onNewsEvent(final GroupListHandler parser) {

		// This only rebinds the data. Unlike onDataEvent, it neither switches tabs nor dismisses
		// the progress dialog.
		if (parser.getSummary().getHeader().getTimeout() == selectedWatchlistId){
			handler.post(new Runnable() {
				@Override
				public void run() {
					selectedWatchlist = parser.getSummary();
					specificWatchlistPanel.bindWatchlist(parser.getSummary());
				}
			});
		}
	}
	
	/**
	 * To handle the result of validating a stock to add to the selected watchlist
	 */
	@Override
	public void onToggle( boolean isSuccess) {
		
		MessageDialog2 errorDialog = null;
		String selectedItem = null;
		
		if ( isSuccess ) {
			
			if ( WatchlistManager.getInstance().getSelectedItem() != null ){
				
				selectedItem = WatchlistManager.getInstance().getSelectedItem();
				// The pending item is cleared before the add, so the same result cannot be added
				// twice. If no watchlist is bound, the item is dropped without a message.
				WatchlistManager.getInstance().setSelectedItem(null);		// reset selected item
				
				QuoteMap selectedPage = selectedWatchlist;
				if ( selectedPage != null ) {
					selectedWatchlistId = selectedPage.getHeader().getTimeout();
					
					// Code 1 means a duplicate stock and code 2 means a full watchlist. Any other
					// code shows no dialog.
					switch( WatchlistManager.getInstance().addItemToPage(selectedPage, selectedItem)){
					case 1:
						errorDialog = new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_duplicated_stock);
						break;
					case 2:
						errorDialog = new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_portfolio_full_title);
						break;
					default:
						break;
					}
	
					if ( errorDialog != null ) {
						errorDialog.show();
					}
				}
			}
		} else {
			/*
			 * add item failed - invalid symbol input
			 */
			errorDialog = new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_invalid_stock);
			errorDialog.show();
		}
	}
	
	/**
	 * @see com.evvevik.bcm.stocktrading.common.listener.TextCallback#onTextResult(java.lang.String)
	 */
	@Override
	public void onTextResult(String resultCode) {
		
		// The reorder code opens a dialog and stays on this page. Every other code leaves for
		// market info.
		if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(resultCode)){
			/*
			 * Show Watchlist Submenu items re-order dialog
			 */
			new WatchlistSubMenuReorderDialog(this, this, resultCode).show();
		} else {
			
			/*
			 * Clear the selected watchlist when this page is shown again
			 */
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
			
			Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", resultCode);
			intent.setClass(getApplicationContext(), MarketInfoActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#initLayout()
	 */
	@Override
	protected void initLayout() {
		
		mainMenuBar = new MainMenuHandler(this, (LinearLayout)findViewById(R.id.layout_main_menu_bar));
		
		/*
		 * Market Info Sub-Menu Bar operation
		 */
		subMenuBar = new FiveTabSubMenu(
				this, 
				(RelativeLayout)findViewById(R.id.layout_market_data_sub_menu_bar), this);
		
		/*
		 * Watch list names
		 */
		watchlistNamePanel = new ListEditPage(
				this, 
				(RelativeLayout)findViewById(R.id.layout_watchlist_name_title),
				(ListView) findViewById(R.id.lv_watchlist_name),
				this,
				this	// drop listener - re-ordering
		);
		
		/*
		 * Specific watch list 
		 */
		specificWatchlistPanel = new WatchlistPanel(
				this, 
				(RelativeLayout)findViewById(R.id.layout_specific_watchlist_title),
				(LinearLayout) findViewById(R.id.layout_specific_watchlist),
				(RelativeLayout)findViewById(R.id.layout_snapshot_footer),
				this
		);
		
		addToWatchlistButton = (ImageButton)findViewById(R.id.ibtn_add_to_watchlist);
		addToWatchlistButton.setOnClickListener(this);
		
		/*
		 * Title Panel Tab Host - 2 tabs switching
		 */
		titleTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_title);
		// setup() must run before addTab. The tags "ITEM_ID_WATCHLIST_NAME" and
		// "ITEM_ID_SPECIFIC_WATCHLIST" are shared by both hosts, onDataEvent, onResume and
		// onTabChanged, so a rename must change all of them.
		titleTabHost.setup();
		
		TabHost.TabSpec spec12 = titleTabHost.newTabSpec("ITEM_ID_WATCHLIST_NAME").setContent(R.id.layout_watchlist_name_title)
									.setIndicator("ITEM_ID_WATCHLIST_NAME");
		titleTabHost.addTab(spec12);
		TabHost.TabSpec spec11 = titleTabHost.newTabSpec("ITEM_ID_SPECIFIC_WATCHLIST").setContent(R.id.layout_specific_watchlist_title)
									.setIndicator("ITEM_ID_SPECIFIC_WATCHLIST");
		titleTabHost.addTab(spec11);
		
		/*
		 * [Initial content] show watchlist title list first
		 */
		titleTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");
		
		/*
		 * Delayed quote disclaimer and last update time labels (looked up before the tab listener
		 * below, which uses them, is set)
		 */
		delayDisclaimerView = (TextView) findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		lastUpdateView = (TextView) findViewById(R.id.tv_snapshot_last_update_time);
		
		/*
		 * Watch list items
		 */
		watchlistTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_watchlist);
		watchlistTabHost.setup();
		
		TabHost.TabSpec spec21 = watchlistTabHost.newTabSpec("ITEM_ID_WATCHLIST_NAME").setContent(R.id.lv_watchlist_name)
									.setIndicator("ITEM_ID_WATCHLIST_NAME");
		watchlistTabHost.addTab(spec21);
		TabHost.TabSpec spec22 = watchlistTabHost.newTabSpec("ITEM_ID_SPECIFIC_WATCHLIST").setContent(R.id.layout_specific_watchlist)
									.setIndicator("ITEM_ID_SPECIFIC_WATCHLIST");
		watchlistTabHost.addTab(spec22);
		// Only this host drives the disclaimer and last update labels. The title host has no
		// listener.
		watchlistTabHost.setOnTabChangedListener(this);				// tab switch listener: used for checking visibility of delay quote disclaimer
		watchlistTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");
		
		
		indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));
		
		// Hidden at start to match the names tab shown first.
		delayDisclaimerView.setVisibility(View.INVISIBLE);
		lastUpdateView.setVisibility(View.INVISIBLE);
		
		RelativeLayout snapshotFooterLayout = (RelativeLayout) findViewById(R.id.layout_snapshot_footer);
		setEvvevikDisclaimerButton((Button)snapshotFooterLayout.findViewById(R.id.btn_disclaimer));
		setEvvevikDisclaimerButton((TextView)snapshotFooterLayout.findViewById(R.id.tv_disclaimer));
	}
	
	@Override
	public void onClose(byte which) {
	}


	/**
	 * Callback with the text entered in the input dialog
	 */
	@Override
	public void onNotice(byte which, String input) {
		
		switch( which ) {
		// Case 3 matches the byte 3 given to WatchlistInputTextDialog in onClick. Null or empty
		// input is ignored. Error code 1 shows the duplicate name dialog; other codes are silent.
		case 3:
			/*
			 * Add portfolio with the entered name
			 */
			if (input != null && input.length() > 0) {
				int errorCode = WatchlistManager.getInstance().addItem(input, false);
				
				switch ( errorCode ) {
				case 1:
					new MessageDialog2(this, R.string.watchlist_portfolio_duplicated_title, R.string.watchlist_portfolio_duplicated).show();
					break;
				default:
					break;
				}
			}
			break;
			
		default:
			break;
		}
		
		
	}


	@Override
	public void onText(String which) {
		
		if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(which) ) {
			subMenuBar.highlightTab(null);
		}
	}

	@Override
	public void onUpdate(byte which) {
	}
	
	@Override
	public void onDrop(int from, int to) {}


	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#refreshData()
	 */
	@Override
	protected void refreshData() {
		
		specificWatchlistPanel.registerListener();
		EventDispatcher.getInstance().addStockListener(this);
		// Every registration uses key 9. onPauseContent removes the same keys, so the two lists
		// must stay paired.
		ListenerRegistry.getInstance().addTradeListener((byte) 9, this);
		ListenerRegistry.getInstance().addOrderListener((byte) 9, this);
		ListenerRegistry.getInstance().addAlertListener((byte) 9, this);
		ListenerRegistry.getInstance().addNewsListener((byte) 9, this);
		TickDispatcher.getInstance().addListener(Byte.valueOf((byte) 9), this);
		EventDispatcher.getInstance().addSettingsListener(this);
		
		indexBar.onResume();
	}
	
	@Override
	public void onOpen(byte which) {
	}

	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#onPauseContent()
	 */
	@Override
	protected void onPauseContent() {
		
		specificWatchlistPanel.unregisterListener();
		EventDispatcher.getInstance().removeStockListener(this);
		LoginSession.getInstance().removeListener((byte) 9);
		ListenerRegistry.getInstance().removeOrderListener((byte) 9);
		ListenerRegistry.getInstance().removeTradeListener((byte) 9);
		ListenerRegistry.getInstance().removeAlertListener((byte) 9);
		ListenerRegistry.getInstance().removeNewsListener((byte) 9);
		TickDispatcher.getInstance().removeListener(Byte.valueOf((byte) 9));
		EventDispatcher.getInstance().removeSettingsListener(this);
		
		indexBar.onPause();
		
		
	}


	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View sv) {
		
		if ( sv.equals(addToWatchlistButton) ) {
			
			/*
			 * disable button inside 1 sec is good enough
			 */
			addToWatchlistButton.setEnabled(false);
			// The button is disabled for 1000 ms so that rapid taps cannot open several input
			// dialogs.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addToWatchlistButton.setEnabled(true);
				}
			}, 1000);
			
			new WatchlistInputTextDialog(this, (byte) 3, this, R.string.watchlist_add_portfolio, 
					R.string.watchlist_portfolio, R.string.cancel, R.string.confirm).show();
			
		} else {
			
			/*
			 * disclaimer views are identified by their tag
			 */
			Object tag = sv.getTag();
			// Tags are set by setBrokerDisclaimerButton and setEvvevikDisclaimerButton. Views
			// without either tag do nothing.
			if ( tag != null && "BROKER_DISCLAIMER".equals(tag)) {
				showTradingDialog();
			} else if ( tag != null && "EVVEVIK_DISCLAIMER".equals(tag)) {
				showGenericDialog();
			}
		}
	}

	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
		if (dispMetrics.heightPixels <= 853) {
			setContentView(R.layout.activity_watchlist_800);
		} else {
			setContentView(R.layout.activity_watchlist);
		}
		
		/*
		 * Initialize all layout components
		 */
		initLayout();
		
		handler = new Handler();
		symbols = new ArrayList<String>();
	}
	
	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
			
		/*
		 * clear selected watchlist id
		 */
		selectedWatchlistId = -1;
	}
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		// Set by onTextResult before leaving for market info. On return, the names list is shown
		// instead of the last watchlist.
		if( RefreshFlags.getInstance().isQuoteRefreshNeeded() ) {
			selectedWatchlist = null;	
			RefreshFlags.getInstance().setQuoteRefreshNeeded(false);
		}
		
		/*
		 * Refresh Market Info Sub-Menu item labels
		 */
		subMenuBar.refreshTabLabels();
		subMenuBar.setReorderVisibility(SessionManager.getInstance().isUpdatePending());
		
		
		if (!SymbolRegistry.getInstance().isInitialized()) {
			/*
			 * request reference data first to initialize symbol data
			 */
			try {
				CommandQueue.getInstance().sendCommand(	AppSettings.getInstance().getLanguage2());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
			}
		}
		
		/*
		 * Index Bar Panel
		 */
		symbols.clear();
		symbols.add("HSI");
		symbols.add("HSCEI");
		// HSIF1 is requested only when hasFuturesQuoteAccess returns true. Otherwise the index bar
		// receives no HSIF quote.
		if (QuotePermissions.hasFuturesQuoteAccess()) {
			symbols.add("HSIF1");
		}
		
		
		indexBar.removeHsifRow();
		onSuccess();
		
		/*
		 * Show full screen progress bar while waiting for data
		 */
		super.showLoadingDialog();
		
		if (selectedWatchlist == null) {
			/*
			 * No watchlist selected: request the watchlists and show the names tab
			 */
			WatchlistManager.getInstance().sendQuery();
			
			titleTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");
			watchlistTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");
			
		} else {
			
			/*
			 * show last selected watchlist
			 */
			selectedWatchlistId = selectedWatchlist.getHeader().getTimeout();
			WatchlistManager.getInstance().onIndexSelected(selectedWatchlist.getHeader().getTimeout());
		}
		
		/*
		 * If 'Show Detail' option is on, automatically expand all items in watchlist
		 */
		if (AppSettings.getInstance().isWatchlistShowDetail()) {
			// Unchecked first so that performClick always ends checked and runs the expand
			// handler.
			specificWatchlistPanel.getDetailToggle().setChecked(false);
			specificWatchlistPanel.getDetailToggle().performClick();
		}
		
		RelativeLayout snapshotFooterLayout = (RelativeLayout) findViewById(R.id.layout_snapshot_footer);
		setEvvevikDisclaimerButton((Button)snapshotFooterLayout.findViewById(R.id.btn_disclaimer));
		setEvvevikDisclaimerButton((TextView)snapshotFooterLayout.findViewById(R.id.tv_disclaimer));
	}

	/**
	 * @see android.widget.TabHost.OnTabChangeListener#onTabChanged(java.lang.String)
	 */
	@Override
	public void onTabChanged(String tabId) {
		
		if ( "ITEM_ID_WATCHLIST_NAME".equals(tabId) ) {
			/*
			 * Watchlist names list
			 */
			delayDisclaimerView.setVisibility(View.INVISIBLE);
			lastUpdateView.setVisibility(View.INVISIBLE);
		} else if ( "ITEM_ID_SPECIFIC_WATCHLIST".equals(tabId) ) {
			/*
			 * Watchlist symbol snapshot view
			 */
			delayDisclaimerView.setVisibility(View.VISIBLE);
			lastUpdateView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Set up event handler for disclaimer button
	 * 
	 * @see com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener#setBrokerDisclaimerButton(android.view.View)
	 */
	@Override
	public void setBrokerDisclaimerButton(View btn) {
		btn.setOnClickListener(this);
		// onClick dispatches on this tag, so it must match the string checked there.
		btn.setTag("BROKER_DISCLAIMER");
		((View)btn).setOnClickListener(this);
	}
	
	public void setEvvevikDisclaimerButton(View btn) {
		btn.setOnClickListener(this);
		// Called from initLayout and again from onResume for the footer disclaimer views.
		btn.setTag("EVVEVIK_DISCLAIMER");
		((View)btn).setOnClickListener(this);
	}
}
