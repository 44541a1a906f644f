/*
 * Shows foreign-exchange rates for HKD or USD in two tabbed lists, with an index bar above them.
 * onResume subscribes to index data and clicks the USD toggle to send the first FX request; the
 * subscription is either snapshot lists or per-index streaming commands, depending on the broker
 * session mode. Replies and ticks arrive through listener callbacks that post onto the main-thread
 * handler. onForexEvent fills the adapter for selectedCurrency and, on the first reply, starts
 * refreshTask, which asks for that currency again every fx_refresh_rate milliseconds until onPause
 * removes it. refreshData and onPauseContent add and remove the listeners as a pair.
 */
package com.evvevik.bcm.stocktrading.quote.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.MoreActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.adapter.FxRateAdapter;
import com.evvevik.bcm.stocktrading.quote.common.index.FiveTabSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.events.ListenerRegistry;
import com.evvevik.listeners.ForexListener;
import com.evvevik.listeners.RangeSelectionListener;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.ItemGroup;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.ForexEvent;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

import java.util.ArrayList;

public class MarketFxRateActivity extends BaseActivity implements View.OnClickListener, TextCallback, TextListener, ForexListener, RangeSelectionListener, SettingsListener, IndexListener, IndexUpdater {

	/**
	 * Passed as the last list argument of every index and stock subscription in onSuccess; it is
	 * static, so all instances share it, and the static block fills it once.
	 */
	private static final ArrayList<String> fxIds = new ArrayList<String>();

	static {
		fxIds.add("Q3");
		fxIds.add("Q11");
		fxIds.add("Q12");
		fxIds.add("Q9");
		fxIds.add("Q10");
	}

	private Button btnBack = null;
	private ImageView ivLogo = null;
	private Button btnDisclaimer = null;
	private TextView tvDisclaimer = null;

	private FiveTabSubMenu marketDataSubMenu = null;

	private TabHost tabHostFxRate = null;
	private TabHost tabHostMain = null;

	private ListView lvFxHkd = null;
	private ListView lvFxUsd = null;

	private FxRateAdapter fxHkdAdapter = null;
	private FxRateAdapter fxUsdAdapter = null;

	private MainMenuHandler mainMenuBar = null;

	private ToggleButton tbtnHkd = null;
	private ToggleButton tbtnUsd = null;

	private Handler handler = null;

	private TextView tvLastUpdate = null;

	/**
	 * HKD or USD once a toggle is clicked; it decides which adapter onForexEvent fills and which
	 * currency refreshTask polls.
	 */
	private String selectedCurrency = null;
	private IndexBarPanel indexBar = null;

	private Runnable refreshTask = null;
	/**
	 * False from each onResume until the first FX reply or failure. Whichever comes first starts
	 * polling, and the flag stops a later one from scheduling refreshTask a second time.
	 */
	private volatile boolean firstUpdateDone = false;

	/**
	 * Both lists are created in onCreate and refilled on every onResume before onSuccess sends
	 * them.
	 */
	private ArrayList<String> indexCodes = null;
	private ArrayList<String> stockCodes = null;

	private void handleIndexSnapshot(GenericParser parser) {
		// Each quote is looked up in the snapshot map by its code. A missing entry, such as HSIF1
		// when onResume left it out, leaves that part of the bar unchanged.
		Quote hsi = parser.getQuotes().get("HSI");
		if (hsi != null) {
			indexBar.updateHsi(hsi);
		}

		Quote hscei = parser.getQuotes().get("HSCEI");
		if (hscei != null) {
			indexBar.updateHscei(hscei);
		}

		Quote hsif = parser.getQuotes().get("HSIF1");
		if (hsif != null) {
			indexBar.updateHsif(hsif);
		}
	}

	private void handleIndexUpdate(QuotePacket quotePacket) {
		// The value from beforeRead() is matched against the codes subscribed in onSuccess:
		// 1000000 goes to the HSI setter, 1000006 to HSCEI and 2000011 to HSIF. Any other value is
		// ignored.
		switch (quotePacket.beforeRead()) {
		case 1000000:
			indexBar.setHsiIndex(quotePacket);
			break;
		case 1000006:
			indexBar.setHsceiIndex(quotePacket);
			break;
		case 2000011:
			indexBar.setHsifIndex(quotePacket);
			break;
		}
	}

	/**
	 * Same routing as handleIndexUpdate, but trade packets feed the quote setters of the bar.
	 */
	private void handleIndexTick(TradePacket tradePacket) {
		switch (tradePacket.beforeRead()) {
		case 1000000:
			indexBar.setHsiQuote(tradePacket);
			break;
		case 1000006:
			indexBar.setHsceiQuote(tradePacket);
			break;
		case 2000011:
			indexBar.setHsifQuote(tradePacket);
			break;
		}
	}

	private void onSuccess() {

		// Nothing is subscribed while quotes are disabled.
		if (!BrokerSession.getInstance().isQuoteDisabled()) {
			try {
				if (BrokerSession.getInstance().isSnapshotMode()) {

					// With no update pending, only broker id and language are sent. With one
					// pending, the detailed variants also carry user id and session key.
					if (!SessionManager.getInstance().isUpdatePending()) {
						CommandQueue.getInstance().sendLists(BrokerSession
								.getInstance().getBrokerId(), AppSettings.getInstance()
								.getLanguage2(), indexCodes, fxIds);

						CommandQueue.getInstance().sendListsWithTag(
								BrokerSession.getInstance().getBrokerId(),
								AppSettings.getInstance().getLanguage2(),
								stockCodes, fxIds, "SH");

					} else {
						CommandQueue.getInstance().sendDetailed(
								BrokerSession.getInstance().getBrokerId(),
								BrokerSession.getInstance().getUserId(),
								BrokerSession.getInstance().getSessionKey(),
								AppSettings.getInstance().getLanguage2(),
								indexCodes, fxIds, false);
						
						CommandQueue.getInstance().sendDetailedWithTag(
								BrokerSession.getInstance().getBrokerId(),
								BrokerSession.getInstance().getUserId(),
								BrokerSession.getInstance().getSessionKey(),
								AppSettings.getInstance().getLanguage2(),
								stockCodes, fxIds, false, "SH");

						
					}

				} else {
					// Each index gets an int command and a handle command with the same arguments.
					// HSI (1000000) and HSCEI (1000006) use first byte 2, and the futures code
					// 2000011 uses first byte 3.
					CommandSender.getInstance().sendIntCommand(
							(byte) 2,
							(byte) 1,
							1000000);
					CommandSender.getInstance().sendHandleCommand(
							(byte) 2,
							(byte) 1,
							1000000);

					CommandSender.getInstance().sendIntCommand(
							(byte) 2,
							(byte) 1,
							1000006);
					CommandSender.getInstance().sendHandleCommand(
							(byte) 2,
							(byte) 1,
							1000006);

					// Futures are subscribed only with the MT_INDEX_FUTURES entitlement. This is a
					// separate check from the hasFuturesQuoteAccess test that adds HSIF1 in
					// onResume.
					if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES")) {
						CommandSender.getInstance().sendIntCommand(
								(byte) 3,
								(byte) 1,
								2000011);
						CommandSender.getInstance().sendHandleCommand(
								(byte) 3,
								(byte) 1,
								2000011);
					}

					// In streaming mode the stock list still goes through CommandQueue with the SH
					// tag.
					CommandQueue.getInstance().sendDetailedWithTag(
							BrokerSession.getInstance().getBrokerId(),
							BrokerSession.getInstance().getUserId(),
							BrokerSession.getInstance().getSessionKey(),
							AppSettings.getInstance().getLanguage2(),
							stockCodes, fxIds, false, "SH");

				}

			} catch (Exception e) {
				// Any exception is printed and swallowed, so a failure in one call skips the
				// requests after it in the same try block.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Sends a one-element request for the given currency. Polling is started by onForexEvent or
	 * onFxRequestFailed; when quotes are disabled neither runs, so no refresh is ever scheduled.
	 */
	private void requestFxRate(String currency) {
		if (!BrokerSession.getInstance().isQuoteDisabled()) {
			// The progress indicator is hidden when onForexEvent arrives. An offline session
			// shows none.
			showLoadingDialog();

			ArrayList<String> request = new ArrayList<String>();
			request.add(currency);

			try {
				CommandQueue.getInstance().sendList("evvevik", request);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				// A send that throws still starts polling, so refreshTask retries the request
				// later.
				onFxRequestFailed();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
				onFxRequestFailed();
			}
		}
	}

	/**
	 * A first reply runs refreshTask at once, but a failure waits a full fx_refresh_rate before
	 * its first run, so a failing send is not retried immediately.
	 */
	private void onFxRequestFailed() {
		dismissProgress();
		if (!firstUpdateDone) {
			firstUpdateDone = true;
			handler.postDelayed(refreshTask, getResources().getInteger(R.integer.fx_refresh_rate));
		}
	}

	private void refreshDisplay() {
		// Only hides the progress dialog, posted to the handler; it redraws nothing.
		handler.post(new Runnable() {

			@Override
			public void run() {
				dismissProgress();
			}
		});
	}


	/**
	 * FX rate update
	 */
	@Override
	public void onForexEvent(final ForexEvent event) {

		// Posted to the handler so the views are changed on the thread that created it, the one
		// running onCreate.
		handler.post(new Runnable() {

			@Override
			public void run() {

				dismissProgress();

				tvLastUpdate.setText(getString(R.string.last_update_label)
						+ event.getLastUpdateTime());

				// Only the group for selectedCurrency is used; other groups in the event are
				// ignored, and a missing group leaves the list as it was.
				ItemGroup itemGroup = event.getCurrencyGroups().get(selectedCurrency);

				if (itemGroup != null) {
					if (selectedCurrency.equals("HKD")) {
						fxHkdAdapter.setRates(itemGroup.getItems());
					} else if (selectedCurrency.equals("USD")) {
						fxUsdAdapter.setRates(itemGroup.getItems());
					}
				}

				// Start the periodic refresh on the first update
				if (firstUpdateDone == false) {
					// refreshTask.run() sends another request at once and then schedules itself
					// every fx_refresh_rate ms.
					firstUpdateDone = true;
					refreshTask.run();
				}
			}
		});
	}

	/**
	 * Index Snapshot Update
	 */
	@Override
	public void onOrder(final GenericParser parser) {
		// The snapshot, packet and tick callbacks all post to the handler before touching
		// indexBar.
		handler.post(new Runnable() {

			@Override
			public void run() {
				handleIndexSnapshot(parser);
			}
		});
	}

	/**
	 * Index Update
	 */
	@Override
	public void onEvent(final QuotePacket quotePacket) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				handleIndexUpdate(quotePacket);
			}
		});
	}

	/**
	 * Index Tick Update
	 */
	@Override
	public void onEvent(final TradePacket tradePacket) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				handleIndexTick(tradePacket);
			}
		});
	}

	@Override
	public void onTextResult(String calledFrom) {
		// The reorder item only shows a message. Any other item id opens MarketInfoActivity preset
		// to that item and closes this screen.
		if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(calledFrom)) {
			showMessage(this, calledFrom);
		} else {
			Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", calledFrom);
			intent.setClass(getApplicationContext(), MarketInfoActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void initLayout() {
		// The outer tab host switches between the FX content and a no-permission panel; onResume
		// picks one from hasQuoteAccess("MT_FX").
		tabHostMain = (TabHost) findViewById(R.id.th_fx_main);
		tabHostMain.setup();

		tabHostMain
				.addTab(tabHostMain.newTabSpec("TAB_ID_FX")
						.setContent(R.id.layout_fx)
						.setIndicator("TAB_ID_FX"));
		tabHostMain
				.addTab(tabHostMain.newTabSpec("TAB_ID_NO_PERMISSION")
						.setContent(R.id.layout_fx_no_permission)
						.setIndicator("TAB_ID_NO_PERMISSION"));
		tabHostMain.setCurrentTabByTag("TAB_ID_FX");

		mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		marketDataSubMenu = new FiveTabSubMenu(this,
				(RelativeLayout) findViewById(R.id.layout_market_data_sub_menu_bar), this);

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);

		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		ivLogo.setOnClickListener(this);

		btnDisclaimer = (Button) findViewById(R.id.btn_disclaimer);
		btnDisclaimer.setOnClickListener(this);

		tvDisclaimer = (TextView) findViewById(R.id.tv_disclaimer);
		tvDisclaimer.setOnClickListener(this);

		tabHostFxRate = (TabHost) findViewById(R.id.th_market_fx_rate);
		tabHostFxRate.setup();

		// The tab tags match the currency strings that onClick assigns and switches to.
		tabHostFxRate.addTab(tabHostFxRate.newTabSpec("HKD")
				.setContent(R.id.lv_fx_hkd).setIndicator("HKD"));

		tabHostFxRate.addTab(tabHostFxRate.newTabSpec("USD")
				.setContent(R.id.lv_fx_usd).setIndicator("USD"));


		this.lvFxHkd = (ListView) findViewById(R.id.lv_fx_hkd);
		this.lvFxUsd = (ListView) findViewById(R.id.lv_fx_usd);

		this.fxHkdAdapter = new FxRateAdapter(this);
		this.fxUsdAdapter = new FxRateAdapter(this);

		this.lvFxHkd.setAdapter(fxHkdAdapter);
		this.lvFxUsd.setAdapter(fxUsdAdapter);

		// USD is shown first, matching the toggle that onResume clicks.
		this.tabHostFxRate.setCurrentTabByTag("USD");

		// These toggles, not the tabs, choose the currency; onClick keeps exactly one of them
		// checked.
		tbtnHkd = (ToggleButton) findViewById(R.id.tbtn_hkd);
		tbtnHkd.setOnClickListener(this);
		tbtnUsd = (ToggleButton) findViewById(R.id.tbtn_usd);
		tbtnUsd.setOnClickListener(this);

		this.indexBar = new IndexBarPanel(this,
				(RelativeLayout) findViewById(R.id.layout_index_bar));

		tvLastUpdate = (TextView) findViewById(R.id.tv_snapshot_last_update_time);
	}

	@Override
	public void onRangeChanged(int startPage, int pageCount) {
		refreshDisplay();
	}

	@Override
	public void onText(String  selectedItemID) {
		if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(selectedItemID)) {
			marketDataSubMenu.highlightTab(null);
		}
	}

	@Override
	public void onPageChanged(int page) {
		refreshDisplay();
	}

	@Override
	protected void refreshData() {
		// Every registration here has a matching removal in onPauseContent. Both methods branch on
		// isSnapshotMode, and the settings listener is added in either mode.
		EventDispatcher.getInstance().addForexListener(MarketFxRateActivity.this);

		ListenerRegistry.getInstance().register(
				Byte.valueOf((byte) 1), this);

		if (BrokerSession.getInstance().isSnapshotMode()) {
			EventDispatcher.getInstance().addSettingsListener(this);
		} else {
			EventDispatcher.getInstance().addSettingsListener(this);

			// Streaming mode also registers through registerEventI and registerEventK on the
			// separate dispatch EventDispatcher, keyed by byte 1.
			com.evvevik.dispatch.EventDispatcher.getInstance().registerEventI(
					Byte.valueOf((byte) 1), MarketFxRateActivity.this);
			com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK(
					Byte.valueOf((byte) 1), MarketFxRateActivity.this);
		}

		this.indexBar.onResume();
	}

	@Override
	public void onIndexChanged(int index) {
		refreshDisplay();
	}

	@Override
	protected void onPauseContent() {
		EventDispatcher.getInstance().removeForexListener(MarketFxRateActivity.this);

		ListenerRegistry.getInstance().unregister(
				Byte.valueOf((byte) 1));

		if (BrokerSession.getInstance().isSnapshotMode()) {
			EventDispatcher.getInstance().removeSettingsListener(this);
		} else {
			EventDispatcher.getInstance().removeSettingsListener(this);

			// Removed with the same key 1 that refreshData used.
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventI(
					(byte) 1);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK(
					Byte.valueOf((byte) 1));
		}


		this.indexBar.onPause();
	}

	@Override
	public void onClick(View v) {

		if (v.equals(btnBack)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MoreActivity.class);
			startActivity(intent);
			finish();
		} else if (v.equals(tbtnHkd)) {
			// The pair acts as radio buttons. Clicking the checked one unchecks it, so it is
			// re-checked in the else branch and no new request is sent.
			if (tbtnHkd.isChecked()) {
				tbtnUsd.setChecked(false);

				// selectedCurrency is set before the request so the reply lands in the HKD adapter
				// and refreshTask keeps polling HKD.
				selectedCurrency = "HKD";
				requestFxRate("HKD");
				this.tabHostFxRate.setCurrentTabByTag("HKD");
			} else {
				tbtnHkd.setChecked(true);
			}
		} else if (v.equals(tbtnUsd)) {
			if (tbtnUsd.isChecked()) {
				tbtnHkd.setChecked(false);

				selectedCurrency = "USD";
				requestFxRate("USD");
				this.tabHostFxRate.setCurrentTabByTag("USD");
			} else {
				tbtnUsd.setChecked(true);
			}
		} else if (v.equals(ivLogo)) {
			showTradingDialog();
		} else if (v.equals(btnDisclaimer) || v.equals(tvDisclaimer)) {
			showGenericDialog();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		// Screens 853 pixels tall or less get the compact layout. For example, 800 px uses
		// activity_market_fx_rate_800 and 1280 px the default.
		if (heightPixels <= 853) {
			setContentView(R.layout.activity_market_fx_rate_800);
		} else {
			setContentView(R.layout.activity_market_fx_rate);
		}

		initLayout();
		// Created on the main thread after initLayout; the callbacks and refreshTask post to it.
		handler = new Handler();

		// Prepare for Index Subscription
		indexCodes = new ArrayList<String>();
		stockCodes = new ArrayList<String>();

		// Self-rescheduling poll: each run requests selectedCurrency and queues itself again after
		// fx_refresh_rate ms, until onPause removes it.
		refreshTask = new Runnable() {

			@Override
			public void run() {
				requestFxRate(selectedCurrency);
				handler.postDelayed(
						refreshTask,
						getResources().getInteger(R.integer.fx_refresh_rate));

			}
		};
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops polling; onResume clears firstUpdateDone so the next reply or failure starts it
		// again.
		handler.removeCallbacks(refreshTask);
	}

	@Override
	protected void onResume() {
		super.onResume();

		firstUpdateDone = false;

		// The codes are rebuilt on each resume, so a change in futures access takes effect when
		// the screen returns.
		indexCodes.clear();
		indexCodes.add("HSI");
		indexCodes.add("HSCEI");

		if (QuotePermissions.hasFuturesQuoteAccess()) {
			indexCodes.add("HSIF1");
		}

		stockCodes.clear();
		stockCodes.add("000002");

		indexBar.removeHsifRow();
		onSuccess();

		this.marketDataSubMenu.refreshTabLabels();
		// The reorder entry is visible only while an update is pending, the same flag that picks
		// the detailed requests in onSuccess.
		this.marketDataSubMenu.setReorderVisibility(SessionManager.getInstance().isUpdatePending());

		// When hasQuoteAccess("MT_FX") is true, performClick selects USD and sends its request;
		// otherwise the no-permission tab is shown. USD is unchecked first, so that coming back
		// with USD still checked sends the request too and polling restarts with its reply.
		if (QuotePermissions.hasQuoteAccess("MT_FX")) {
			tbtnUsd.setChecked(false);
			tbtnUsd.performClick();
			this.tabHostMain.setCurrentTabByTag("TAB_ID_FX");
		} else {
			this.tabHostMain.setCurrentTabByTag("TAB_ID_NO_PERMISSION");
		}
	}
}
