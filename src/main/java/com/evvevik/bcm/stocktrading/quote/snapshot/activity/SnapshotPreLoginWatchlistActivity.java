/*
 * Shows the watchlist snapshot page before login. onCreate picks a layout by screen height and
 * builds the menu bars, watchlist controller, index bar and disclaimer views. onResume requests
 * reference data while the symbol registry is not initialized, asks for quotes for three index
 * symbols, and refreshes the watchlist panel. Index quote responses reach onOrder and are posted
 * through the Handler to applyIndexQuotes. onPauseContent undoes the registrations made in
 * refreshData, and onPause saves the watchlist; picking a sub-menu tab opens MarketInfoActivity
 * and finishes this page.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketInfoActivity;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.quote.common.index.FiveTabSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.quote.snapshot.detail.WatchlistController;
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

import java.util.ArrayList;

/**
 * Watchlist snapshot page shown before login, with the main menu, the market info sub-menu,
 * the index bar and the disclaimer views.
 */
public class SnapshotPreLoginWatchlistActivity extends BaseActivity implements View.OnClickListener, TextCallback, StockListener, SettingsListener {

	/**
	 * Static list shared by every instance, filled once by the static block below and sent
	 * unchanged as the code list with each index quote request.
	 */
	private final static ArrayList<String> quoteCodes = new ArrayList<String>();
	
	/** Menu Items on 2nd sub menu bar */
	private FiveTabSubMenu subMenuBar = null;
	
	/** Main Menu Bar Items */
	private MainMenuHandler mainMenuBar = null;
	
	/** Logo image */
	private ImageView logoView = null;
	
	/** Button to show Disclaimer message */
	private Button disclaimerButton = null;
	
	/** Label to show disclaimer message */
	private TextView disclaimerView = null;
	
	/** Layout for showing detailed content of a Watchlist */
	private WatchlistController specificWatchlistPanel = null;
	
	/**
	 * Created in onCreate after initLayout, so it is null until then; onOrder relies on it to move
	 * work off the callback thread.
	 */
	private Handler handler = null;
	
	private IndexBarPanel indexBar = null;
	
	/**
	 * Rebuilt from scratch on every onResume and read by onSuccess, so a request always carries
	 * exactly the three index symbols added there.
	 */
	private ArrayList<String> symbols = null;
	
	/** static initialization block */
	static{
		/*
		 * initialize generic quote display list
		 */
		quoteCodes.add("Q3");
		quoteCodes.add("Q11");
		quoteCodes.add("Q12");
		quoteCodes.add("Q9");
		quoteCodes.add("Q10");
	}

	
	/**
	 * Each key is looked up on its own, so a response missing one index leaves that row untouched
	 * while the others still update.
	 */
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
			// Any exception is printed and swallowed, so a failed request leaves the index bar
			// without fresh quotes but the page keeps running.
			CommandQueue.getInstance().sendLists(
				BrokerSession.getInstance().getBrokerId(), 
				AppSettings.getInstance().getLanguage2(),
				symbols, 
				quoteCodes);
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStockEvent(ChartParser event) {
		
		// Feeds the reference data response into the registry whose isInitialized check decides
		// whether onResume asks for reference data again.
		SymbolRegistry.getInstance().loadFromResponse(event);
	}
	
	/**
	 * Index quotes are applied on the UI thread
	 */
	@Override
	public void onOrder(final GenericParser response) {
		// The response is captured by the Runnable and read only when the posted task runs, not at
		// callback time.
		handler.post(new Runnable() {
			@Override
			public void run() {
				applyIndexQuotes(response);
			}
		});
	}
	
	/**
	 * @see com.evvevik.bcm.stocktrading.common.listener.TextCallback#onTextResult(java.lang.String)
	 */
	@Override
	public void onTextResult(String resultCode) {
		
		Intent intent = new Intent();
		// The chosen tab id goes to MarketInfoActivity as its preset item.
		intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", resultCode);
		// With no-history set and finish called below, neither this page nor the opened page is
		// kept for the back button to return to.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.setClass(getApplicationContext(), MarketInfoActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#initLayout()
	 */
	@Override
	protected void initLayout() {
		
		// Every lookup here needs the content view, so initLayout must run after setContentView in
		// onCreate.
		mainMenuBar = new MainMenuHandler(this, (LinearLayout)findViewById(R.id.layout_main_menu_bar));
		
		/*
		 * Market Info Sub-Menu Bar operation
		 */
		subMenuBar = new FiveTabSubMenu(this, 	(RelativeLayout)findViewById(R.id.layout_market_data_sub_menu_bar), this);
		
		/*
		 * Specific watch list 
		 */
		specificWatchlistPanel = new WatchlistController(
				this, 
				(RelativeLayout)findViewById(R.id.layout_specific_watchlist_title),
				(LinearLayout) findViewById(R.id.layout_specific_watchlist),
				(RelativeLayout)findViewById(R.id.layout_snapshot_footer)
		);
		
		indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));
		
		/*
		 * Page Title
		 */
		((TextView)findViewById(R.id.tv_title)).setText(R.string.menu_watchlist);
		
		/*
		 * Logo and Disclaimer button
		 */
		logoView = (ImageView)findViewById(R.id.iv_logo);
		// Logo, disclaimer button and disclaimer label all share onClick, which tells them apart
		// by identity.
		logoView.setOnClickListener(this);
		disclaimerButton = (Button)findViewById(R.id.btn_disclaimer);
		disclaimerButton.setOnClickListener(this);
		disclaimerView = (TextView)findViewById(R.id.tv_disclaimer);
		disclaimerView.setOnClickListener(this);
	}
	
	
	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#refreshData()
	 */
	@Override
	protected void refreshData() {
		
		// Registration happens here and is reversed in onPauseContent; adding without removing
		// would keep this activity listening after it pauses.
		specificWatchlistPanel.registerQuoteListener();
		EventDispatcher.getInstance().addStockListener(this);
		EventDispatcher.getInstance().addSettingsListener(this);
		
		indexBar.onResume();
	}

	/**
	 * clean up code of removing listeners, etc.
	 * 
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#onPauseContent()
	 */
	@Override
	protected void onPauseContent() {
		
		specificWatchlistPanel.unregisterQuoteListener();
		EventDispatcher.getInstance().removeStockListener(this);
		// Removes the login session listener under key 39, which refreshData does not register.
		LoginSession.getInstance().removeListener((byte) 39);
		EventDispatcher.getInstance().removeSettingsListener(this);
		
		indexBar.onPause();
	}
	
	
	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View sourceView) {
		
		// Views other than these three fall through and do nothing.
		if ( sourceView.equals(logoView) ) {
			showTradingDialog();
		} else if ( sourceView.equals(disclaimerButton) || sourceView.equals(disclaimerView) ) {
			showGenericDialog();
		}

	}
	

	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		DisplayMetrics dispMetrics = getResources().getDisplayMetrics();
		// A screen 853 pixels tall or less, for example 800, gets the compact layout; a taller one
		// such as 1280 gets the default.
		if (dispMetrics.heightPixels <= 853) {
			setContentView(R.layout.activity_b4_login_watchlist_800);
		} else {
			setContentView(R.layout.activity_b4_login_watchlist);
		}
		
		/*
		 * Initialize all layout components
		 */
		initLayout();
		
		// Created after initLayout, so nothing that initLayout sets up may use the handler or
		// symbols.
		handler = new Handler();
		symbols = new ArrayList<String>();
	}
	
	/**
	 * @see com.evvevik.bcm.stocktrading.common.activity.BaseActivity#onPause()
	 */
	@Override
	protected void onPause() {
		
		super.onPause();
		
		/*
		 * Save the watchlist
		 */
		Watchlist.getInstance().save(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		/*
		 * Refresh Market Info Sub-Menu item labels
		 */
		subMenuBar.refreshTabLabels();
		// The reorder control is shown only while the session manager reports a pending update.
		subMenuBar.setReorderVisibility(SessionManager.getInstance().isUpdatePending());
		

		// Reference data is requested only until the registry is initialized; a failed send is
		// printed and the rest of onResume continues.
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
		// Cleared above and refilled on each resume, so repeated resumes never duplicate symbols.
		symbols.add("HSI");
		symbols.add("HSCEI");
		symbols.add("HSIF1");	

		indexBar.removeHsifRow();
		onSuccess();
		
		/*
		 * Refresh the specific watchlist
		 */
		specificWatchlistPanel.refreshWatchlistState();
		/*
		 * If 'Show Detail' option is on, automatically expand all items in watchlist
		 */
		if (AppSettings.getInstance().isWatchlistShowDetail()) {
			// Forcing the toggle unchecked first means the click below always starts from the same
			// state before expanding the items.
			specificWatchlistPanel.getDetailToggle().setChecked(false);
			specificWatchlistPanel.getDetailToggle().performClick();
		}
		
	}

}
