/*
 * Android screen that lists the user's watchlists by name and, once one is picked, shows that
 * watchlist's streaming quotes, plus an index bar and a footer with the last update time or the
 * market-closed text. onCreate picks a layout and builds the views, and onResume resets the market
 * status, subscribes the index streams and either queries the name list or re-selects the
 * remembered watchlist. refreshData registers this activity with each dispatcher under byte 9, and
 * onPauseContent removes those registrations. Callbacks post their view work through uiHandler,
 * and watchlist responses are shown only when their header's getTimeout() value equals
 * currentWatchlistId.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.activity;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.evvevik.broker.session.BrokerSession;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.order.model.BasicRecord;
import com.evvevik.bcm.listener2.CalendarListener;
import com.evvevik.bcm.listener2.TariffListener;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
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
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketInfoActivity;
import com.evvevik.bcm.stocktrading.quote.common.listener.MessageListener;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleListener;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistInputTextDialog;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistSubMenuReorderDialog;
import com.evvevik.bcm.stocktrading.quote.common.index.FiveTabSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.quote.common.index.ListEditPage;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.quote.streaming.view.WatchlistStreamingView;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.client.listeners.DepthListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.listeners3.AlertListener;
import com.evvevik.listeners3.NewsListener;
import com.evvevik.listeners3.OrderListener;
import com.evvevik.listeners3.TickListener;
import com.evvevik.listeners3.TradeListener;
import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.dispatch2.TickDispatcher;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.xml.GroupHandler;
import com.evvevik.xml.GroupListHandler;
import com.evvevik.xml.ItemListHandler;
import com.evvevik.xml.SimpleResponseParser;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This Class is used for showing watchlist components. The user can
 * create, modify watchlists / stocks.
 */
@SuppressLint("SimpleDateFormat")
public class StreamingWatchlistActivity extends BaseActivity implements View.OnClickListener, TariffListener,
		CalendarListener, BrokerDisclaimerListener, ButtonClickListener, TextCallback, TextListener, IndexCallback,
		ToggleListener, MessageListener, DragSortListView.DropListener, IndexListener, IndexUpdater, DepthListener,
		TradeListener, TickListener, OrderListener, AlertListener, NewsListener {


	/**
	 * Filled once by the static initializer below with five ids in fixed order.
	 */
	private static final ArrayList<String> presetQuoteIds = new ArrayList<String>();

	private FiveTabSubMenu subMenuBar = null;

	private TabHost watchlistTabHost = null;
	private TabHost titleTabHost = null;

	private MainMenuHandler mainMenuBar = null;

	private ListEditPage watchlistNames = null;
	private WatchlistStreamingView specificWatchlistView = null;

	private ImageButton addToWatchlistButton = null;

	/**
	 * Watchlist now shown in the specific tab. While it is null, onResume queries the name list
	 * instead of re-selecting a watchlist.
	 */
	private QuoteMap currentWatchlist = null;

	/**
	 * Id of the selected watchlist, compared with each response header's getTimeout() value. It is
	 * -1 when nothing is selected, and onPause sets it back to -1.
	 */
	private int currentWatchlistId = -1;

	private Handler uiHandler = null;

	private TextView lastUpdateText = null;

	/**
	 * True while the MAIN status is DC or NO. It stops onDate from overwriting the market-closed
	 * text with a clock time.
	 */
	private boolean marketClosed = false;

	private IndexBarPanel indexBar = null;

	static {
		presetQuoteIds.add("Q3");
		presetQuoteIds.add("Q11");
		presetQuoteIds.add("Q12");
		presetQuoteIds.add("Q9");
		presetQuoteIds.add("Q10");
	}

	/**
	 * Routes an index quote to its index-bar row by the beforeRead() code: 1000000 goes to
	 * setHsiIndex, 1000006 to setHsceiIndex, 2000011 to setHsifIndex, and any other code is
	 * dropped. Callers run this through uiHandler.
	 */
	private void dispatchQuoteUpdate(final QuotePacket quote) {
		switch (quote.beforeRead()) {
			case 1000000:
				indexBar.setHsiIndex(quote);
				break;
			case 1000006:
				indexBar.setHsceiIndex(quote);
				break;
			case 2000011:
				indexBar.setHsifIndex(quote);
				break;
			default:
				break;
		}
	}

	/**
	 * Same routing as the QuotePacket overload, but trade packets go to the matching set...Quote
	 * methods of the index bar.
	 */
	private void dispatchQuoteUpdate(final TradePacket quote) {
		switch (quote.beforeRead()) {
			case 1000000:
				indexBar.setHsiQuote(quote);
				break;
			case 1000006:
				indexBar.setHsceiQuote(quote);
				break;
			case 2000011:
				indexBar.setHsifQuote(quote);
				break;
			default:
				break;
		}
	}

	/**
	 * For each code, sends both an int command and a handle command on byte 9, the channel used
	 * for listener registration in refreshData. Code 2000011 is sent with first byte 3 and only
	 * when the session groups contain MT_INDEX_FUTURES. An exception is printed and swallowed, so
	 * commands sent before it stay sent.
	 */
	private void subscribeStreams() {
		try {
			CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 9, 1000000);
			CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 9, 1000000);

			CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 9, 1000006);
			CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 9, 1000006);

			if(BrokerSession.getInstance().getGroups().contains("MT_INDEX_FUTURES")) {
				CommandSender.getInstance().sendIntCommand((byte) 3, (byte) 9, 2000011);
				CommandSender.getInstance().sendHandleCommand((byte) 3, (byte) 9, 2000011);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onMessage(byte eventType, String text) {
	}

	@Override
	public void onIndexSelected(int index) {
		// The id is stored before delegating, so the response to this selection passes the check
		// in onDataEvent.
		currentWatchlistId = index;
		WatchlistManager.getInstance().onIndexSelected(index);
	}

	@Override
	public void onTariff(final BasicRecord record) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Closed only when the record is for MAIN and its fifth value is DC or NO. In the
				// open case the flag is cleared but the text stays until the next onDate.
				if ("MAIN".equals(record.getFourthValue()) && ("DC".equals(record.getFifthValue()) || "NO".equals(record.getFifthValue()))) {
					marketClosed = true;
					lastUpdateText.setText(R.string.hk_market_close);
				} else {
					marketClosed = false;
				}
			}
		});
	}

	@Override
	public void onEvent(final QuotePacket quote) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchQuoteUpdate(quote);
			}
		});
	}

	@Override
	public void onEvent(final TradePacket quote) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				dispatchQuoteUpdate(quote);
			}
		});
	}

	@Override
	public void onStatusEvent(SimpleResponseParser status) {
		// Each status event re-sends the watchlist query.
		WatchlistManager.getInstance().sendQuery();
	}

	@Override
	public void onPriceUpdate(final ItemListHandler itemList) {
		uiHandler.post(new Runnable() {
			public void run() {
				watchlistNames.updateItems(itemList.getItems());
				// At 20 or more names the add button is hidden: 19 names leaves it visible, while
				// 20 hides it.
				if (itemList.getItems().size() >= 20) {
					addToWatchlistButton.setVisibility(View.INVISIBLE);
				} else {
					addToWatchlistButton.setVisibility(View.VISIBLE);
				}
				// Closes the loading dialog that onResume opens.
				dismissProgress();
			}
		});
	}

	@Override
	public void onDataEvent(final GroupHandler group) {
		uiHandler.post(new Runnable() {

			@Override
			public void run() {
				// Posted for every group response, even one for a watchlist that is no longer
				// selected.
				dismissProgress();
			}
		});

		// Example: with watchlist 5 selected, a response whose header gives 7 only dismisses the
		// progress dialog and is not shown.
		if (currentWatchlistId == group.getSummary().getHeader().getTimeout()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					currentWatchlist = group.getSummary();
					specificWatchlistView.showWatchlist(group.getSummary());
					// Both tab hosts share the same tags, so switching each by tag keeps the title
					// row and the body in step.
					watchlistTabHost.setCurrentTabByTag("ITEM_ID_SPECIFIC_WATCHLIST");
					titleTabHost.setCurrentTabByTag("ITEM_ID_SPECIFIC_WATCHLIST");
				}
			});
		}
	}

	@Override
	public void onNewsEvent(final GroupListHandler groupList) {
		// Refreshes the selected watchlist in place. Unlike onDataEvent, it does not switch tabs
		// or dismiss progress.
		if (currentWatchlistId == groupList.getSummary().getHeader().getTimeout()) {
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					currentWatchlist = groupList.getSummary();
					specificWatchlistView.showWatchlist(groupList.getSummary());
				}
			});
		}
	}

	@Override
	public void onDate(final Calendar date) {
		this.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Leaves the market-closed text in place while marketClosed is set.
				if (!marketClosed) {
					lastUpdateText.setText(DateFormats.timeFormat.format(date.getTime()));
				}
			}
		});
	}

	@Override
	public void onToggle(boolean isValid) {
		// An invalid code only shows an error dialog. A valid one adds the pending selected item
		// to the shown watchlist.
		if (!isValid) {
			new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_invalid_stock).show();
		} else {
		    if (WatchlistManager.getInstance().getSelectedItem() != null) {
                String inputCode = WatchlistManager.getInstance().getSelectedItem();
                // The pending item is cleared before adding, so one confirmation adds it at most
                // once.
                WatchlistManager.getInstance().setSelectedItem(null);
                if(currentWatchlist != null) {
                    // Re-syncs the selected id from the shown watchlist, so a later response for
                    // it passes the id check in onDataEvent and onNewsEvent.
                    this.currentWatchlistId = currentWatchlist.getHeader().getTimeout();
                    MessageDialog2 addToWatchlistDialog = null;
                    // Result 1 shows the duplicate-stock dialog and 2 the full dialog. Any other
                    // result adds silently.
                    switch (WatchlistManager.getInstance().addItemToPage(currentWatchlist, inputCode)) {
                        case 1:
                            addToWatchlistDialog = new MessageDialog2(this, R.string.watchlist_error_title, R.string.watchlist_duplicated_stock);
                            break;
                        case 2:
                            addToWatchlistDialog = new MessageDialog2(this, R.string.watchlist_portfolio_full_title, R.string.watchlist_portfolio_full_title);
                            break;
                        default:
                            break;
                    }
                    if (addToWatchlistDialog != null) {
                        addToWatchlistDialog.show();
                    }
                }
            }
		}
	}

	@Override
	public void onTextResult(String tag) {
		// The reorder tag opens the sub-menu reorder dialog. Any other tag is passed to
		// MarketInfoActivity as the preset item id, and this activity finishes.
		if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(tag)) {
			WatchlistSubMenuReorderDialog reorderDialog = new WatchlistSubMenuReorderDialog(this, this, tag);

			reorderDialog.show();
		} else {
			// onResume reads and clears this flag, dropping any remembered watchlist.
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);

			final Intent intent1 = new Intent();
			intent1.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", tag);

            intent1.setClass(getApplicationContext(), MarketInfoActivity.class);
			intent1.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent1);

			this.finish();
		}
	}

	/**
	 * Method to initialize the UI layout of this Activity
	 */
	@Override
	protected void initLayout() {
		// Builds every view helper used by the callbacks, so it must run before any callback or
		// onResume touches them.
		mainMenuBar = new MainMenuHandler(this, (LinearLayout) this.findViewById(R.id.layout_main_menu_bar));

		subMenuBar = new FiveTabSubMenu(this, (RelativeLayout) this.findViewById(R.id.layout_market_data_sub_menu_bar), this);

		watchlistNames = new ListEditPage(this, (RelativeLayout) this.findViewById(R.id.layout_watchlist_name_title), (ListView) this.findViewById(R.id.lv_watchlist_name),
				this, this);
		specificWatchlistView = new WatchlistStreamingView(this, (RelativeLayout) this.findViewById(R.id.layout_specific_watchlist_title),
				(LinearLayout) this.findViewById(R.id.layout_specific_watchlist), this);

		addToWatchlistButton = (ImageButton) this.findViewById(R.id.ibtn_add_to_watchlist);
		addToWatchlistButton.setOnClickListener(this);

		// Both tab hosts get the same two tags and start on the name list. setCurrentTabByTag
		// calls elsewhere rely on these tag strings.
		titleTabHost = (TabHost) this.findViewById(R.id.th_title);
		titleTabHost.setup();
		android.widget.TabHost.TabSpec spec = titleTabHost.newTabSpec("ITEM_ID_WATCHLIST_NAME").setContent(R.id.layout_watchlist_name_title)
				.setIndicator("ITEM_ID_WATCHLIST_NAME");
		titleTabHost.addTab(spec);
		spec = titleTabHost.newTabSpec("ITEM_ID_SPECIFIC_WATCHLIST").setContent(R.id.layout_specific_watchlist_title)
				.setIndicator("ITEM_ID_SPECIFIC_WATCHLIST");
		titleTabHost.addTab(spec);
		titleTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");

		watchlistTabHost = (TabHost) this.findViewById(R.id.th_watchlist);
		watchlistTabHost.setup();
		spec = watchlistTabHost.newTabSpec("ITEM_ID_WATCHLIST_NAME").setContent(R.id.lv_watchlist_name).setIndicator("ITEM_ID_WATCHLIST_NAME");
		watchlistTabHost.addTab(spec);
		spec = watchlistTabHost.newTabSpec("ITEM_ID_SPECIFIC_WATCHLIST").setContent(R.id.layout_specific_watchlist).setIndicator("ITEM_ID_SPECIFIC_WATCHLIST");
		watchlistTabHost.addTab(spec);
		watchlistTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");

		// This screen shows the streaming footer instead of the snapshot footer.
		findViewById(R.id.layout_snapshot_footer).setVisibility(View.GONE);
		findViewById(R.id.layout_streaming_footer).setVisibility(View.VISIBLE);

		this.lastUpdateText = (TextView) this.findViewById(R.id.tv_streaming_last_update_time);

		indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));

		// Both the footer button and the footer text get the same tag, so either one opens the
		// generic disclaimer dialog in onClick.
		RelativeLayout layoutFooter = (RelativeLayout) this.findViewById(R.id.layout_streaming_footer);
		setEvvevikDisclaimerButton((Button) layoutFooter.findViewById(R.id.btn_disclaimer));
		setEvvevikDisclaimerButton((TextView) layoutFooter.findViewById(R.id.tv_disclaimer));
	}

	@Override
	public void onClose(byte eventType) {
	}

	@Override
	public void onNotice(byte eventType, String text) {
		switch (eventType) {
            // event 3 comes from the add-watchlist input dialog opened in onClick
            case 3:
                // Null or empty names are ignored. addItem result 1 shows the duplicate-name
                // dialog, and any other result shows nothing.
                if (text != null && text.length() > 0) {
                    switch (WatchlistManager.getInstance().addItem(text, false)) {
                        case 1:
                            new MessageDialog2(this, R.string.watchlist_portfolio_duplicated_title,
                                    R.string.watchlist_portfolio_duplicated).show();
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
	public void onText(String tag) {
		// Called back after the reorder dialog closes. It clears the sub-menu tab highlight.
		if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(tag)) {
			subMenuBar.highlightTab(null);
		}
	}

	@Override
	public void onOpened() {
	    // Loads the symbol registry once, and only after a login response exists.
	    if (LoginSession.getInstance().getLoginResponse() != null && !SymbolRegistry.getInstance().isInitialized()) {
			SymbolRegistry.getInstance().load();
		}
	}

	@Override
	public void onClosed() {
	}

	public void onDrop(int from, int to) {}

	@Override
	public void onOpen(byte eventType) {

	}

	@Override
	public void onRangeChanged(int start, int end) {
	}

	@Override
	protected void refreshData() {
		// Every registration here uses key byte 9 and is undone under the same key in
		// onPauseContent. A listener added here needs a matching removal there.
		specificWatchlistView.registerListeners();

		LoginSession.getInstance().addListener((byte) 9, this);

		ListenerRegistry.getInstance().addOrderListener((byte) 9, this);
		ListenerRegistry.getInstance().addTradeListener((byte) 9, this);
		ListenerRegistry.getInstance().addAlertListener((byte) 9, this);
		ListenerRegistry.getInstance().addNewsListener((byte) 9, this);
		ClockManager.getInstance().addListener((byte) 9, this);

		MessageDispatcher.getInstance().register((byte) 9, (TariffListener) this);

		TickDispatcher.getInstance().addListener((byte) 9, this);
		EventDispatcher.getInstance().registerEventI((byte) 9, this);
		EventDispatcher.getInstance().registerEventK((byte) 9, this);

		indexBar.onResume();
	}

	@Override
	public void onUpdate(byte eventType) {
	}

	@Override
	protected void onPauseContent() {
		specificWatchlistView.unregisterListeners();

		LoginSession.getInstance().removeListener((byte) 9);

		ListenerRegistry.getInstance().removeOrderListener((byte) 9);
		ListenerRegistry.getInstance().removeTradeListener((byte) 9);
		ListenerRegistry.getInstance().removeAlertListener((byte) 9);
		ListenerRegistry.getInstance().removeNewsListener((byte) 9);
		ClockManager.getInstance().removeListener((byte) 9);

		MessageDispatcher.getInstance().unregisterTariffListener((byte) 9);

		TickDispatcher.getInstance().removeListener((byte) 9);
		EventDispatcher.getInstance().unregisterEventI((byte) 9);
		EventDispatcher.getInstance().unregisterEventK((byte) 9);

		indexBar.onPause();
	}

	public void onButtonClick() {
	}

	@Override
	public void onClick(View view) {

        if (view.equals(addToWatchlistButton)) {
			// Disabling the button for 1000 ms ignores repeated taps during that window.
			addToWatchlistButton.setEnabled(false);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					addToWatchlistButton.setEnabled(true);
				}
			}, 1000);

			// Event type 3 makes the dialog's result arrive in onNotice's case 3.
			WatchlistInputTextDialog dialog = new WatchlistInputTextDialog(this, (byte) 3, this,
					R.string.watchlist_add_portfolio, R.string.watchlist_portfolio, R.string.cancel, R.string.confirm);
			dialog.show();
		} else {
			Object tag = view.getTag();
			// Views other than the add button are told apart by the tags set in the two disclaimer
			// setters below.
			if ("BROKER_DISCLAIMER".equals(tag)) {
				showTradingDialog();
			} else if ("EVVEVIK_DISCLAIMER".equals(tag)) {
				showGenericDialog();
			}
		}
	}

	/**
	 * The default function in the activity life cycle of android.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		// Screens 853 pixels high or less get the activity_watchlist_800 layout. Taller screens
		// get the default layout.
		if(metrics.heightPixels <= 853) {
			setContentView(R.layout.activity_watchlist_800);
		} else {
			setContentView(R.layout.activity_watchlist);
		}
		initLayout();
		// Created in onCreate, so runnables posted to it run on the thread that owns the views.
		uiHandler = new Handler();
	}

	@Override
	protected void onPause() {
        // Unsubscribes the shown watchlist's quotes and clears the selection, so responses that
        // arrive while paused are not shown.
        specificWatchlistView.unsubscribeAll();
		currentWatchlistId = -1;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The refresh flag is used once: it drops the remembered watchlist and is reset here.
		if (RefreshFlags.getInstance().isQuoteRefreshNeeded()) {
			currentWatchlist = null;
			RefreshFlags.getInstance().setQuoteRefreshNeeded(false);
		}

		if (LoginSession.getInstance().getLoginResponse() != null && !SymbolRegistry.getInstance().isInitialized()) {
			SymbolRegistry.getInstance().load();
		}

		// Seeds the market status from the cached MAIN record. A missing record counts as open
		// with empty text, and DC or NO counts as closed.
		BasicRecord marketData = ClockManager.getInstance().getQuote("MAIN");

		if (marketData == null) {
			marketClosed = false;
			lastUpdateText.setText("");
		} else {

			if ("DC".equals(marketData.getFifthValue()) || "NO".equals(marketData.getFifthValue())) {
				marketClosed = true;
				lastUpdateText.setText(R.string.hk_market_close);
			} else {
				marketClosed = false;
				lastUpdateText.setText("");
			}
		}

		// The futures index row is removed on each resume. subscribeStreams only requests its data
		// when the session has the MT_INDEX_FUTURES group.
		indexBar.removeHsifRow();

		subscribeStreams();

		subMenuBar.refreshTabLabels();
		subMenuBar.setReorderVisibility(SessionManager.getInstance().isUpdatePending());

		// onPriceUpdate or onDataEvent dismisses this dialog once data arrives.
		super.showLoadingDialog();
		// Without a remembered watchlist, this queries the names and shows the name tabs.
		// Otherwise it re-selects the same watchlist by its header id, so the response passes the
		// id check.
		if (currentWatchlist == null) {
			WatchlistManager.getInstance().sendQuery();

			titleTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");
			watchlistTabHost.setCurrentTabByTag("ITEM_ID_WATCHLIST_NAME");
		} else {
			currentWatchlistId = currentWatchlist.getHeader().getTimeout();

			WatchlistManager.getInstance().onIndexSelected(currentWatchlist.getHeader().getTimeout());
		}
		if (AppSettings.getInstance().isWatchlistShowDetail()) {
			// The toggle is first forced unchecked, so performClick checks it and runs its click
			// listener, turning detail mode back on.
			specificWatchlistView.getDetailToggle().setChecked(false);
			specificWatchlistView.getDetailToggle().performClick();
		}
	}

	@Override
	public void setBrokerDisclaimerButton(View broker) {
		// Tags the view so onClick routes it to showTradingDialog.
		broker.setOnClickListener(this);
		broker.setTag("BROKER_DISCLAIMER");
		broker.setOnClickListener(this);
	}

	/**
	 * Tags the view so onClick routes it to showGenericDialog.
	 */
	public void setEvvevikDisclaimerButton(View evveVik) {
		evveVik.setOnClickListener(this);
		evveVik.setTag("EVVEVIK_DISCLAIMER");
		evveVik.setOnClickListener(this);
	}

}
