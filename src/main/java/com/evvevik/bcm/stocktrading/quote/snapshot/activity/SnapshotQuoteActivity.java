/*
 * Shows a snapshot quote for one stock code and hands the quote on to watchlist, chart and trade
 * screens. onCreate builds the views through initLayout. onResume picks the code and fires
 * quoteButton, whose click handler sends the quote request and then the index-bar subscription.
 * Replies arrive through listener callbacks (onNewsEvent, onOrder, onDataEvent, onImageReady) and
 * are posted to uiHandler2 before any view is touched. Nearly every request, URL and listener
 * choice branches on SessionManager.isUpdatePending(). The last news event and the three chart
 * bitmaps are kept in ImageCache under "HK", so a later resume can redraw without a new request.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.imagechart.gui.ImageChartMain;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.quote.common.listener.RefreshCallback;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleNotifier;
import com.evvevik.bcm.stocktrading.quote.common.dialog.NewsSourcesFilterDialog;
import com.evvevik.bcm.stocktrading.quote.common.index.DeductQuoteDialog;
import com.evvevik.bcm.stocktrading.quote.common.index.FundamentalView;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.quote.common.manager.SettingsHolder;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.quote.snapshot.cache.ImageCache;
import com.evvevik.bcm.stocktrading.quote.snapshot.detail.QuoteLeftPanel;
import com.evvevik.bcm.stocktrading.quote.snapshot.detail.QuoteRightPanel;
import com.evvevik.bcm.stocktrading.quote.snapshot.detail.SubMenuController;
import com.evvevik.bcm.stocktrading.quote.snapshot.detail.TitleTabPanel;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;
import com.evvevik.bcm.stocktrading.ui.expand.TabPagerAdapter;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.listeners.ChartListener;
import com.evvevik.listeners.NewsListener;
import com.evvevik.listeners.RangeSelectionListener;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.client.request.event.ChartEvent;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.model.Quote;
import com.evvevik.imagechart.dispatch.BitmapCallbackHub;
import com.evvevik.imagechart.dispatch.ChartDispatcher;
import com.evvevik.imagechart.error.MissingParameterException;
import com.evvevik.imagechart.listener.BitmapCallback;
import com.evvevik.e.listener.PageListener;
import com.evvevik.core.model.SourceItem;
import com.evvevik.listener.GroupsListener;
import com.evvevik.e.registry.DataDispatcher;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.e.registry.TaskRunner;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.web.interfaces.QuoteWebActionListener;
import com.evvevik.web.url.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SnapshotQuoteActivity extends WatchlistActivity implements OnClickListener, OnTouchListener,
		TextCallback, TextListener, ToggleNotifier, RefreshCallback, KeyListener, ChartListener, NewsListener,
		RangeSelectionListener, SettingsListener, PageListener, GroupsListener, BitmapCallback, QuoteWebActionListener {
	/**
	 * Overlay map for the chart request with event byte 55. It holds the key "22" mapped to null.
	 * Like the other static maps, it is filled once by the static initializer and shared by every
	 * instance.
	 */
	private static final HashMap<String, ArrayList<String>> chartOverlayMap = new HashMap<String, ArrayList<String>>();
	/**
	 * A single-element list used as the map value in both sectorOverlayMap and macdOverlayMap, so
	 * a change to it reaches both chart requests.
	 */
	private static final ArrayList<String> rsiPeriodList;
	/**
	 * Overlay argument for the chart request with event byte 57, whose bitmap goes to
	 * setVwapChart.
	 */
	private static final HashMap<String, ArrayList<String>> sectorOverlayMap;
	/**
	 * Overlay argument for the chart request with event byte 58, whose bitmap goes to setMfiChart.
	 */
	private static final HashMap<String, ArrayList<String>> macdOverlayMap;
	
	static {
		chartOverlayMap.put("22", null);
		rsiPeriodList = new ArrayList<String>();
		rsiPeriodList.add("14");
		sectorOverlayMap = new HashMap<String, ArrayList<String>>();
		sectorOverlayMap.put("20", rsiPeriodList);
		macdOverlayMap = new HashMap<String, ArrayList<String>>();
		macdOverlayMap.put("19", rsiPeriodList);
	}

	// top menu bar
	private MainMenuHandler mainMenuBar = null;
	/**
	 * Supplies most of the top-bar buttons in initLayout. Its selectTab takes "REALTIME",
	 * "DELAYED" or "B4_LOGIN" to show the matching row.
	 */
	private TitleTabPanel quoteControls = null;

	/**
	 * Clicking either of the two trade buttons runs the same hand-off to SnapshotTradeActivity in
	 * onClick.
	 */
	private Button topLeftButton = null;
	private Button topRightButton = null;

	/**
	 * All three toggles call toggleWebShowAll. onTextResult shows them only on the sector tabs.
	 */
	private ToggleButton chartToggle1 = null;
	private ToggleButton chartToggle2 = null;
	private ToggleButton chartToggle3 = null;

	/**
	 * A and B open SnapshotWatchlistActivity, and the pre-login button opens
	 * SnapshotPreLoginWatchlistActivity. onTextResult shows all three on the detail-quote tab.
	 */
	private Button watchlistButtonA = null;
	private Button watchlistButtonB = null;
	private Button preLoginWatchlistButton = null;

	/**
	 * All three open NewsSourcesFilterDialog. onTextResult shows them only when the stock news tab
	 * is permitted.
	 */
	private ImageButton moneyFlowButton = null;
	private ImageButton vwapButton = null;
	private ImageButton mfiButton = null;

	// footer
	private Button disclaimerButton = null;
	/**
	 * A click on this text or on disclaimerButton opens the generic dialog.
	 */
	private TextView disclaimerText = null;

	// sub menu bar
	private TabHost quoteTabHost = null;
	/**
	 * Selects which sub-menu row is shown ("STOCK", "STOCK_DERIVATIVES", "NON_STOCK_DERIVATIVES"
	 * or "INVALID_STOCK") and which item in it is highlighted.
	 */
	private SubMenuController quoteSubMenu = null;
	/**
	 * Holds the last tab id as delivered to onTextResult, before any remapping, or the detail tag
	 * set by showStockQuote. onText uses it to highlight the item again after a reorder dialog.
	 */
	private String currentTabTag = null;

	/**
	 * Fields requested for the index codes by requestQuoteSubscription.
	 */
	private static final ArrayList<String> detailQuoteFields;
	/**
	 * Fields requested for the single stock when quoteButton is clicked.
	 */
	private static final ArrayList<String> allQuoteFields;

	static {
		detailQuoteFields = new ArrayList<String>();
		detailQuoteFields.add("Q3");
		detailQuoteFields.add("Q11");
		detailQuoteFields.add("Q12");
		detailQuoteFields.add("Q9");
		detailQuoteFields.add("Q10");

		allQuoteFields = new ArrayList<String>();
		allQuoteFields.add("Q1");
		allQuoteFields.add("A1");
		allQuoteFields.add("A2");
		allQuoteFields.add("Q3");
		allQuoteFields.add("Q11");
		allQuoteFields.add("Q12");
		allQuoteFields.add("Q6");
		allQuoteFields.add("Q5");
		allQuoteFields.add("Q13");
		allQuoteFields.add("Q7");
		allQuoteFields.add("Q8");
		allQuoteFields.add("Q9");
		allQuoteFields.add("Q10");
		allQuoteFields.add("A5");
		allQuoteFields.add("A7");

		allQuoteFields.add("S6");
		allQuoteFields.add("S5");
		allQuoteFields.add("A3");
		allQuoteFields.add("A4");
		allQuoteFields.add("A10");
		allQuoteFields.add("A8");
		allQuoteFields.add("Q4");

		allQuoteFields.add("Q1");
		allQuoteFields.add("T1");
		allQuoteFields.add("T2");
		allQuoteFields.add("S1");
		allQuoteFields.add("S2");
		allQuoteFields.add("S3");
		allQuoteFields.add("S4");
		allQuoteFields.add("S7");
		allQuoteFields.add("S8");

		allQuoteFields.add("Q14");
		allQuoteFields.add("A6");

		allQuoteFields.add("T8");
		allQuoteFields.add("T9");
		allQuoteFields.add("T10");
		allQuoteFields.add("T11");
		allQuoteFields.add("T12");
		allQuoteFields.add("T17");
		allQuoteFields.add("T18");
		allQuoteFields.add("T14");
		allQuoteFields.add("T15");
		allQuoteFields.add("T16");
		allQuoteFields.add("T5");
		allQuoteFields.add("T6");
		allQuoteFields.add("T7");

		allQuoteFields.add("W8");
		allQuoteFields.add("W9");
		allQuoteFields.add("U1");
		allQuoteFields.add("W5");
		allQuoteFields.add("W6");
		allQuoteFields.add("W3");
		allQuoteFields.add("W7");
		allQuoteFields.add("W12");
		allQuoteFields.add("W10");
		allQuoteFields.add("W11");
		allQuoteFields.add("W2");
		allQuoteFields.add("W13");
		allQuoteFields.add("W4");
		allQuoteFields.add("W14");
	}

	// quote tab panels
	private ViewPager chartPager = null;
	/**
	 * Built in initLayout from the detail panel view and the chart panel root view. The code
	 * selects page 1 each time a quote is shown.
	 */
	private TabPagerAdapter pagerAdapter = null;

	private QuoteLeftPanel detailQuoteView = null;
	private QuoteRightPanel chartView = null;
	private FundamentalView fundamentalView = null;

	private ImageButton addToWatchlistButton = null;


	// quote panel
	private EditText stockCodeInput = null;
	private Button quoteButton = null;
	private AutoResizeTextView stockNameText = null;
	private TextView nominalText = null;
	private TextView changeText = null;

	// sector and news
	private NoMemLeakWebView relatedSectorWebView = null;
	private NoMemLeakWebView relatedNewsWebView = null;

	/**
	 * Code of the stock on screen. It is used as the lookup key into each event's quote map, so it
	 * must match that key as text, and several paths pass it to Integer.parseInt.
	 */
	private String stockCode = null;
	/**
	 * Underlying code of the derivative on screen, or 0 for a stock, a missing code or one that
	 * fails to parse. The underlying tab and the derivative sector and news tabs read it.
	 */
	private int derivativesUnderlyingCode = 0;

	/**
	 * Created in onCreate, so every runnable posted from the listener callbacks runs on the main
	 * thread.
	 */
	private Handler uiHandler2 = null;

	/**
	 * The four sizes are set once in setChartSize and passed as pixel sizes to the chart requests.
	 */
	private int chartHeight = 0;
	private int chartWidth = 0;
	private int chartTextHeight = 0;
	private int screenWidth = 0;

	/**
	 * Codes sent with the quote request. The no-pending branch swaps the old code for the new one
	 * and keeps any other entries, while the pending branch clears the list first.
	 */
	private ArrayList<String> requestCodes = null;
	/**
	 * Rebuilt on each full onResume with "HSI", "HSCEI" and, when permitted, "HSIF1". The three
	 * update methods look up these same keys.
	 */
	private ArrayList<String> indexCodes = null;

	/**
	 * Last valid quote shown. The trade buttons do nothing while it is null.
	 */
	private Quote currentQuote = null;
	/**
	 * Comma-separated news source ids with id 0 left out, for example ids 0, 12 and 5 give "12,5".
	 * loadNewsPage passes it as the filter.
	 */
	private String quoteCodes;

	// index
	private IndexBarPanel indexBarView = null;

	// delay disclaimer
	private TextView delayDisclaimerText = null;
	private TextView lastUpdateText = null;

	/**
	 * Drawables stay referenced in fields while they are set as image view backgrounds.
	 */
	private BitmapDrawable mfiDrawable = null;
	private ImageView mfiImageView = null;
	private BitmapDrawable vwapDrawable = null;
	private ImageView vwapImageView = null;

	/**
	 * compareAndSet makes the chart reminder toast appear at most once per instance. onCreate
	 * resets it.
	 */
	private AtomicBoolean reminderShown = new AtomicBoolean(false);

	/**
	 * Each hide/show helper changes the three views of one group together, so a group is never
	 * left half shown.
	 */
	private void hideToggleButtons() {
		chartToggle3.setVisibility(View.GONE);
		chartToggle1.setVisibility(View.GONE);
		chartToggle2.setVisibility(View.GONE);
	}

	private void showToggleButtons() {
		chartToggle3.setVisibility(View.VISIBLE);
		chartToggle1.setVisibility(View.VISIBLE);
		chartToggle2.setVisibility(View.VISIBLE);
	}

	private void hideWatchlistButtons() {
		preLoginWatchlistButton.setVisibility(View.GONE);
		watchlistButtonA.setVisibility(View.GONE);
		watchlistButtonB.setVisibility(View.GONE);
	}

	private void showWatchlistButtons() {
		preLoginWatchlistButton.setVisibility(View.VISIBLE);
		watchlistButtonA.setVisibility(View.VISIBLE);
		watchlistButtonB.setVisibility(View.VISIBLE);
	}

	private void hideChartButtons() {
		mfiButton.setVisibility(View.GONE);
		moneyFlowButton.setVisibility(View.GONE);
		vwapButton.setVisibility(View.GONE);
	}

	private void showChartButtons() {
		mfiButton.setVisibility(View.VISIBLE);
		moneyFlowButton.setVisibility(View.VISIBLE);
		vwapButton.setVisibility(View.VISIBLE);
	}

	/**
	 * Subscribes the index bar to indexCodes with detailQuoteFields. With an update pending the
	 * session user id and key go through sendLegacy; otherwise sendLists uses only the broker id.
	 * indexCodes is filled in onResume before this runs there.
	 */
	private void requestQuoteSubscription() throws LibraryNotLoadedException {
		if (SessionManager.getInstance().isUpdatePending()) {
			CommandQueue.getInstance().sendLegacy(
					BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(),
					BrokerSession.getInstance().getSessionKey(),
					AppSettings.getInstance().getLanguage2(), indexCodes, detailQuoteFields, false);
		} else {
			CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(),
					AppSettings.getInstance().getLanguage2(), indexCodes, detailQuoteFields);
		}
	}

	/**
	 * Loading about:blank drops the previous stock's news and sector pages.
	 */
	private void clearWebViews() {
		relatedSectorWebView.loadUrl("about:blank");
		relatedNewsWebView.loadUrl("about:blank");
	}

	/**
	 * Runs before each new quote request. It blanks the texts, chart, detail panel and fundamental
	 * page and switches to the invalid-stock tab, so stale data stays hidden until a reply redraws
	 * the screen.
	 */
	private void resetQuoteViews() {
		stockNameText.setText("");
		changeText.setText("");
		nominalText.setText("");

		chartView.clearChart();

		detailQuoteView.resetToDefault();
		quoteSubMenu.selectTab("INVALID_STOCK");
		quoteTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_STOCK_INVALID");

		addToWatchlistButton.setVisibility(View.INVISIBLE);

		delayDisclaimerText.setVisibility(View.INVISIBLE);
		lastUpdateText.setVisibility(View.INVISIBLE);
		lastUpdateText.setText("");

		fundamentalView.clearPage();

		clearWebViews();
	}

	private void showInvalidStock() {
		// The 853-pixel height cutoff is the same one onCreate uses to pick the compact layout.
		if (getResources().getDisplayMetrics().heightPixels <= 853) {
			stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.stock_name_text_size_normal_800));
		} else {
			stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					getResources().getInteger(R.integer.stock_name_text_size_small));
		}
		stockNameText.setText(getResources().getString(R.string.invalid_stock_code));

		quoteSubMenu.selectTab("INVALID_STOCK");
		quoteTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_STOCK_INVALID");

		addToWatchlistButton.setVisibility(View.INVISIBLE);
	}

	private void setImageChartLanguage() {
		// Maps the language to the chart setting: "tc" gives "1", "sc" gives "2", and any other
		// value gives "0".
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			ChartSettings.getInstance().setTimeRange("1");
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			ChartSettings.getInstance().setTimeRange("2");
		} else {
			ChartSettings.getInstance().setTimeRange("0");
		}
	}

	private void setChartTimeRange(long idMax, long idMin) {
		chartView.setIds(idMax, idMin);
	}

	/**
	 * Enables JavaScript and registers this activity under the name "Android", so pages loaded in
	 * these views can call setStockCodeFromWeb.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		webView.setWebChromeClient(new JsAlertChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(this, "Android");
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		// On press and release the view takes focus and lays itself out again. Returning false
		// lets the WebView go on handling the touch for scrolling and links.
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						view.requestFocus();
						view.forceLayout();
						break;
				}
				return false;
			}
		});

		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(100);
		// On a load error the view shows about:blank instead of the error page.
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("about:blank");
			}
		});
	}

	/**
	 * Entry point for a quote reply from a news event. An invalid quote shows the invalid-stock
	 * state. A valid quote caches the event under "HK" and then takes one of two display paths.
	 */
	private void handleQuoteUpdate(Quote quote, NewsEvent newsEvent) {

		if (!quote.isValid()) {
			showInvalidStock();
		} else {
			ImageCache.getInstance().putQuote("HK", newsEvent);
			// All six conditions must hold for the deduct dialog, for example a delayed event for
			// a realtime session with status 0, eligible, not connected and a free count of 0.
			// Both paths draw the same quote, chart range and status.
			if (!newsEvent.isRealtime() && BrokerSession.getInstance().isRealtime() && ConnectionStatus.getInstance().getStatus() == 0 &&
					newsEvent.isFreeQuoteEligible() && !ConnectionStatus.getInstance().isConnected() && newsEvent.getFreeQuoteCount() <= 0) {
				showStockQuote(quote, newsEvent.isRealtime());
				updateChartRange(newsEvent);
				updateRealtimeStatus(newsEvent.isRealtime(), newsEvent.isFreeQuoteEligible(), quote);
				DeductQuoteDialog quoteDeductDialog = new DeductQuoteDialog(this, this);
				quoteDeductDialog.show();
			} else {
				// connected is set true in onResume just before the click, and the first reply
				// from that request clears it here, so it shapes only that one sendFlagged call.
				if (ConnectionStatus.getInstance().isConnected()) {
					ConnectionStatus.getInstance().setConnected(false);
				}

				showStockQuote(quote, newsEvent.isRealtime());
				updateChartRange(newsEvent);
				updateRealtimeStatus(newsEvent.isRealtime(), newsEvent.isFreeQuoteEligible(), quote);
			}
		}
	}

	/**
	 * Stores currentQuote and fills the name, nominal price and change. It then requests three
	 * chart bitmaps, updates the detail and chart panels and chooses the sub-menu row by security
	 * type. An invalid quote only shows the invalid-stock state.
	 */
	private void showStockQuote(Quote quote, boolean isRealtime) {
		if (!quote.isValid()) {
			showInvalidStock();
		} else {
			currentQuote = quote;

			stockCodeInput.setText(quote.getCode());
			// Names of up to 8 characters get the normal size and longer ones the small size, each
			// with a compact variant when the screen height is 853 pixels or less. For example, a
			// 12-character name on a 1920-pixel-high screen gets stock_name_text_size_small.
			if (quote.getName().length() <= 8) {
				if (getResources().getDisplayMetrics().heightPixels <= 853) {
					stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							getResources().getInteger(R.integer.stock_name_text_size_normal_800));
				} else {
					stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
							getResources().getInteger(R.integer.stock_name_text_size_normal));
				}
			} else if (getResources().getDisplayMetrics().heightPixels <= 853) {
				stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.stock_name_text_size_small_800));
			} else {
				stockNameText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
						getResources().getInteger(R.integer.stock_name_text_size_small));
			}
			stockNameText.setText(quote.getName());
			// A NaN or non-positive nominal leaves the field as resetQuoteViews left it, which is
			// empty.
			if (!Float.isNaN(quote.getNominal()) && quote.getNominal() > 0) {
				nominalText.setText(NumberFormatter.formatFloatDigits(quote.getNominal(),
						getResources().getInteger(R.integer.dp_price), true));
			}

			addToWatchlistButton.setVisibility(View.VISIBLE);

			// A NaN change keeps the empty text and default colour. A zero change is formatted
			// with the plain formatter but keeps the default colour.
			String change = "";
			int changeTextColor = getResources().getColor(R.color.chg_text_default);
			if (!Float.isNaN(quote.getChange())) {
				if (quote.getChange() > 0) {
					change = getResources().getString(R.string.price_chg_formatter_rise,
							NumberFormatter.formatFloatDigits(quote.getChange(),
									getResources().getInteger(R.integer.dp_chg), false),
							NumberFormatter.formatFloatDigits(quote.getChangePercent(),
									getResources().getInteger(R.integer.dp_pct_chg), false));
					// Style 2 picks the _hk rise colour and any other style the _cn one. The drop
					// branch below picks its colour the same way.
					if (AppSettings.getInstance().getStyle() == 2) {
						changeTextColor = getResources().getColor(R.color.chg_text_rise_hk);
					} else {
						changeTextColor = getResources().getColor(R.color.chg_text_rise_cn);
					}
				} else if (quote.getChange() < 0) {
					change = getResources().getString(R.string.price_chg_formatter,
							NumberFormatter.formatFloatDigits(quote.getChange(),
									getResources().getInteger(R.integer.dp_chg), false),
							NumberFormatter.formatFloatDigits(quote.getChangePercent(),
									getResources().getInteger(R.integer.dp_pct_chg), false));
					if (AppSettings.getInstance().getStyle() == 2) {
						changeTextColor = getResources().getColor(R.color.chg_text_drop_hk);
					} else {
						changeTextColor = getResources().getColor(R.color.chg_text_drop_cn);
					}
				} else {
					change = getResources().getString(R.string.price_chg_formatter,
							NumberFormatter.formatFloatDigits(quote.getChange(),
									getResources().getInteger(R.integer.dp_chg), false),
							NumberFormatter.formatFloatDigits(quote.getChangePercent(),
									getResources().getInteger(R.integer.dp_pct_chg), false));
				}
			}
			changeText.setTextColor(changeTextColor);
			changeText.setText(change);


			// Each reply comes back through onImageReady keyed by the first byte: 55 for the main
			// chart, and 58 and 57 for the two smaller bitmaps. Any exception is caught, so the
			// panel updates below still run.
			try {
				// The main chart uses the computed chart size and the reply's realtime flag. The
				// other two requests use the full screen width with chartTextHeight and pass false
				// for realtime.
				ChartDispatcher.getInstance().requestChart(
						(byte) 55, (byte) 2, isRealtime, stockCode, (byte) 2, (byte) 2, "9",
						chartWidth, chartHeight, "0", "-1", "0", "1", null, false, "115", null, chartOverlayMap, "-1", 1.0f, -1, null);
				ChartDispatcher.getInstance().requestChart(
						(byte) 58, (byte) 1, false, stockCode, (byte) 2, (byte) 2, "999",
						screenWidth, chartTextHeight, "0", "6", "1", "1", null, false, "115", null, macdOverlayMap, "-1", 1.0f, -1, null);
				ChartDispatcher.getInstance().requestChart(
						(byte) 57, (byte) 1, false, stockCode, (byte) 2, (byte) 2, "999",
						screenWidth, chartTextHeight, "0", "6", "1", "1", null, false, "115", null, sectorOverlayMap, "-1", 1.0f, -1, null);
			} catch (MissingParameterException e) {
			} catch (Exception e) {
			}

			detailQuoteView.updateQuote(quote);
			chartView.setQuote(quote);

			// Each valid quote returns the screen to the detail tab on page 1.
			quoteTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
			chartPager.setCurrentItem(1);

			// "S" selects the stock row and clears the underlying code. Any other type parses
			// getUnderlyingCode: "12345" selects the stock-derivatives row and stores 12345. A
			// value of 0 or less selects the non-stock row, and so does a code that throws, such
			// as null or "abc".
			if ("S".equals(quote.getSecurityType())) {
				chartView.showStockQuote(quote);
				derivativesUnderlyingCode = 0;
				quoteSubMenu.selectTab("STOCK");
				quoteSubMenu.refreshAndSelect("STOCK", "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
				currentTabTag = "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE";
			} else {
				chartView.showDerivativesQuote(quote);
				try {
					if (Integer.parseInt(quote.getUnderlyingCode()) > 0) {
						derivativesUnderlyingCode = Integer.parseInt(quote.getUnderlyingCode());
						quoteSubMenu.selectTab("STOCK_DERIVATIVES");
						quoteSubMenu.refreshAndSelect("STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
						currentTabTag = "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE";
					} else {
						quoteSubMenu.selectTab("NON_STOCK_DERIVATIVES");
						quoteSubMenu.refreshAndSelect("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
						currentTabTag = "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE";
						derivativesUnderlyingCode = 0;
					}
				} catch (Exception e) {
					quoteSubMenu.selectTab("NON_STOCK_DERIVATIVES");
					quoteSubMenu.refreshAndSelect("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
					currentTabTag = "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE";
					derivativesUnderlyingCode = 0;
				}
			}

			// Loads the fundamental page for the stock code, including when a derivative is shown.
			fundamentalView.loadStock(stockCode);
		}
	}

	private void startActivityAndFinish(Class<?> cls) {
		Intent it = new Intent();
		it.setClass(this, cls);
		startActivity(it);
		finish();
	}

	/**
	 * The second flag comes from isFreeQuoteEligible in handleQuoteUpdate and is false from
	 * onOrder, so the realtime row is chosen only for an eligible realtime news event. Otherwise
	 * the delayed disclaimer shows and the row is "B4_LOGIN" with no update pending, or "DELAYED"
	 * with one.
	 */
	private void updateRealtimeStatus(boolean isRealtime, boolean isConnected, Quote quote) {
		if (isRealtime && isConnected) {
			// Real Time
			delayDisclaimerText.setVisibility(View.INVISIBLE);
			quoteControls.selectTab("REALTIME");
		} else {
			// Delay
			delayDisclaimerText.setVisibility(View.VISIBLE);

			if (!SessionManager.getInstance().isUpdatePending()) {
				quoteControls.selectTab("B4_LOGIN");
			} else {
				quoteControls.selectTab("DELAYED");
			}
		}

		// The last-update label is written only for a valid quote and stays hidden otherwise.
		if (quote.isValid()) {
			lastUpdateText.setVisibility(View.VISIBLE);
			lastUpdateText.setText(getString(R.string.last_update_label) + quote.getLastUpdateTime());
		}
	}

	/**
	 * Loads the stock's news list into the news view, filtered by quoteCodes. With an update
	 * pending the URL also carries the session user id and key. If building the URL throws, the
	 * exception is printed and the view keeps its current page.
	 */
	private void loadNewsPage(int code) {
		try {
			String urlNews = "";
			if (!SessionManager.getInstance().isUpdatePending()) {
				urlNews = UrlBuilder.newsListUrl(
						AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(),
						quoteCodes, "0", code);
			} else {
				urlNews = UrlBuilder.newsListUrl(
						BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(),
						AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(),
						quoteCodes, "0", code);
			}

			relatedNewsWebView.loadUrl(urlNews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as loadNewsPage except that the caller supplies the source filter; refresh uses it
	 * after the filter changes.
	 */
	private void loadNewsPageForCode(int code, String filter) {
		try {
			String urlNews = "";
			if (!SessionManager.getInstance().isUpdatePending()) {
				urlNews = UrlBuilder.newsListUrl(
						AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(),
						filter, "0", code);
			} else {
				urlNews = UrlBuilder.newsListUrl(
						BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(),
						AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(),
						filter, "0", code);
			}

			relatedNewsWebView.loadUrl(urlNews);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up each of the three index keys. A missing key, such as "HSIF1" when it was not
	 * subscribed, leaves that row of the index bar unchanged.
	 */
	private void updateIndexQuotes(NewsEvent newsEvent) {
		Quote indexQuote = (Quote) newsEvent.getQuotes().get("HSI");
		if (indexQuote != null) {
			indexBarView.updateHsi(indexQuote);
		}

		indexQuote = (Quote) newsEvent.getQuotes().get("HSCEI");
		if (indexQuote != null) {
			indexBarView.updateHscei(indexQuote);
		}

		indexQuote = (Quote) newsEvent.getQuotes().get("HSIF1");
		if (indexQuote != null) {
			indexBarView.updateHsif(indexQuote);
		}
	}

	/**
	 * Mirror of updateIndexQuotes for a snapshot reply, which carries its quotes in a
	 * GenericParser.
	 */
	private void updateIndexQuotesFromSnapshot(GenericParser message) {
		Quote indexQuote = (Quote) message.getQuotes().get("HSI");
		if (indexQuote != null) {
			indexBarView.updateHsi(indexQuote);
		}
		indexQuote = (Quote) message.getQuotes().get("HSCEI");
		if (indexQuote != null) {
			indexBarView.updateHscei(indexQuote);
		}
		indexQuote = (Quote) message.getQuotes().get("HSIF1");
		if (indexQuote != null) {
			indexBarView.updateHsif(indexQuote);
		}
	}

	/**
	 * Passes the event's free and chargeable quote counts to the chart panel as its two ids.
	 */
	private void updateChartRange(NewsEvent newsEvent) {
		chartView.setIds(newsEvent.getFreeQuoteCount(), newsEvent.getChargeableQuoteCount());
	}

	/**
	 * Loads the related-sector page for a numeric code. With an update pending the URL also
	 * carries the session credentials and realtime flag. Exceptions are printed and leave the view
	 * unchanged.
	 */
	private void loadSectorPage(int code) {
		try {
			String url = "";
			if (!SessionManager.getInstance().isUpdatePending()) {
				url = UrlBuilder.sectorSearchByStockUrl(
						AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(),
						code);
			} else {
				url = UrlBuilder.sectorSearchByStockUrl(BrokerSession.getInstance().getUserId(),
						BrokerSession.getInstance().getSessionKey(), BrokerSession.getInstance().isRealtime(),
						AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(),
						code);
			}

			relatedSectorWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When a derivative has an underlying code, puts it in the input and clicks quote, which loads
	 * the underlying stock. Integer.toString drops leading zeros, so 700 becomes "700". A code of
	 * 0 does nothing.
	 */
	public void getPendingStockCode() {
		if (derivativesUnderlyingCode > 0) {
			stockCodeInput.setText(Integer.valueOf(derivativesUnderlyingCode).toString());
			quoteButton.performClick();
		}
	}

	/**
	 * Reached from the chart dispatcher, possibly off the main thread, so all view and cache work
	 * is posted to uiHandler2. The market and code arguments are not used; the event byte alone
	 * picks the target view and the cache slot.
	 */
	@Override
	public void onImageReady(final byte event, byte market, String code, final Bitmap bitmap) {
		final SnapshotQuoteActivity activity = this;
		uiHandler2.post(new Runnable() {
			@Override
			public void run() {
				if (event == 55) {
					chartView.setChartImage(bitmap);
					// The reminder toast shows only while the session has not expired and only for
					// the first main chart of this instance.
					if (!BrokerSession.getInstance().isSessionExpired() && reminderShown.compareAndSet(false, true)) {
						Toast.makeText(activity, R.string.horizontal_chart_reminder, Toast.LENGTH_LONG).show();
					}
					ImageCache.getInstance().putSmallBitmap("HK", bitmap);
				} else if (event == 58) {
					setMfiChart(bitmap);
					ImageCache.getInstance().putMediumBitmap("HK", bitmap);
				} else if (event == 57) {
					setVwapChart(bitmap);
					ImageCache.getInstance().putLargeBitmap("HK", bitmap);
				}
			}
		});
	}

	/**
	 * Clears the old background before setting a drawable that wraps the new bitmap. API 16 and
	 * later use setBackground; older versions use setBackgroundDrawable.
	 */
	public void setMfiChart(Bitmap image) {
		if (Build.VERSION.SDK_INT >= 16) {
			mfiImageView.setBackground(null);
			mfiDrawable = new BitmapDrawable(getResources(), image);
			mfiImageView.setBackground(mfiDrawable);
		} else {
			mfiImageView.setBackgroundDrawable(null);
			mfiDrawable = new BitmapDrawable(getResources(), image);
			mfiImageView.setBackgroundDrawable(mfiDrawable);
		}
	}

	/**
	 * Same steps as setMfiChart for the other image view and its drawable field.
	 */
	public void setVwapChart(Bitmap image) {
		if (Build.VERSION.SDK_INT >= 16) {
			vwapImageView.setBackground(null);
			vwapDrawable = new BitmapDrawable(getResources(), image);
			vwapImageView.setBackground(vwapDrawable);
		} else {
			vwapImageView.setBackgroundDrawable(null);
			vwapDrawable = new BitmapDrawable(getResources(), image);
			vwapImageView.setBackgroundDrawable(vwapDrawable);
		}
	}

	/**
	 * On ENTER with a non-empty input, the text is parsed as an integer and reformatted with
	 * stock_code_formatter before the quote click. The input must therefore hold an integer.
	 */
	@Override
	public void dispatchKey(View view, BaseKeyboardDialog.Key key) {
		if (key == BaseKeyboardDialog.Key.ENTER && !TextChecks.isEmpty(stockCodeInput)) {
			stockCodeInput.setText(getResources().getString(R.string.stock_code_formatter,
					Integer.valueOf(Integer.valueOf(stockCodeInput.getText().toString()).intValue())));

			quoteButton.performClick();
		}
	}

	/**
	 * Posts the chart's free and chargeable counts to the chart panel on the main thread.
	 */
	@Override
	public void onDataEvent(ChartEvent event) {
		uiHandler2.post(new Runnable() {

			@Override
			public void run() {
				setChartTimeRange(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
			}
		});
	}

	/**
	 * Redraws only when the event carries a quote for the current stock code, and only then
	 * dismisses the progress dialog. The index bar updates from every event.
	 */
	@Override
	public void onNewsEvent(NewsEvent event) {
		uiHandler2.post(new Runnable() {

			@Override
			public void run() {
				Quote quote = (Quote) event.getQuotes().get(stockCode);
				if (quote != null) {
					handleQuoteUpdate(quote, event);
					setIdFromString(stockCode, false);
					dismissProgress();
				}
				updateIndexQuotes(event);
			}
		});
	}

	/**
	 * Dismisses the progress dialog first, whatever the reply holds. It then shows the quote as
	 * non-realtime and marks the status as delayed, because false is passed for the connection
	 * flag.
	 */
	@Override
	public void onOrder(final GenericParser parser) {
		uiHandler2.post(new Runnable() {
			@Override
			public void run() {
				dismissProgress();
				Quote quote = (Quote) parser.getQuotes().get(stockCode);
				if (quote != null) {
					showStockQuote(quote, false);
					updateRealtimeStatus(parser.isRealtime(), false, quote);
					if (quote.isValid()) {
						setIdFromString(stockCode, false);
					}
				}
				updateIndexQuotesFromSnapshot(parser);
			}
		});
	}

	/**
	 * Builds quoteCodes from the loaded news source groups, skipping id 0. The groups go to
	 * SettingsHolder, which is where onClick reads them for the filter dialog when no update is
	 * pending.
	 */
	@Override
	public void onGroupsLoaded(ArrayList<SourceItem> groups) {
		StringBuffer groupIds = new StringBuffer();
		for (int i = 0, N = groups.size(); i < N; i++) {
			if (groups.get(i).getId() == 0) {
				continue;
			}
			if (groupIds.length() > 0) {
				groupIds.append(",");
			}
			groupIds.append(groups.get(i).getId());
		}
		quoteCodes = groupIds.toString();
		SettingsHolder.getInstance().setItems(groups);
	}

	/**
	 * Checking stores status 1 and requests the quote again; unchecking only stores status 2.
	 * Status 1 is what makes the last sendFlagged flag true in onClick.
	 */
	@Override
	public void onToggle(boolean checked) {
		if (checked) {
			ConnectionStatus.getInstance().setStatus((byte) 1);
			quoteButton.performClick();
		} else {
			ConnectionStatus.getInstance().setStatus((byte) 2);
		}
	}

	/**
	 * Hides all three button groups first so that only the chosen tab shows its own. The three
	 * reorder ids open a message and leave the tab unchanged. Other ids are stored in
	 * currentTabTag and then mapped onto the seven tags created in initLayout, with derivative
	 * variants collapsing onto the stock tags and an item without permission going to the
	 * no-permission tab.
	 */
	@Override
	public void onTextResult(String id) {
		hideToggleButtons();
		hideWatchlistButtons();
		hideChartButtons();

		if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(id)) {
			showMessage(this, id);
		} else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(id)) {
			showMessage(this, id);
		} else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(id)) {
			showMessage(this, id);
		} else {
			if (!BrokerSession.getInstance().isSessionExpired()) {
			}
			currentTabTag = id;

			if ("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL".equals(id) ||
					"ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL".equals(id) ||
					"ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL".equals(id)) {
				hideToggleButtons();
				// Content loads only when hasQuoteAccess returns true for the item. Otherwise the
				// no-permission tab is shown.
				if (QuotePermissions.hasQuoteAccess("MT_COMPANY_PROFILE")) {
					fundamentalView.loadStock(stockCode);
					fundamentalView.showDefaultPage();
					id = "ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL";
				} else {
					id = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
				}
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR".equals(id)) {
				if (QuotePermissions.hasQuoteAccess("MT_SECTOR")) {
					showToggleButtons();
					loadSectorPage(Integer.parseInt(stockCode));
				} else {
					id = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
				}
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS".equals(id)) {
				hideToggleButtons();
				if (QuotePermissions.hasQuoteAccess("MT_NEWS_BUTTON")) {
					showChartButtons();
					loadNewsPage(Integer.parseInt(stockCode));
				} else {
					id = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
				}
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR".equals(id)) {
				if (QuotePermissions.hasQuoteAccess("MT_SECTOR")) {
					showToggleButtons();
					id = "ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR";
					loadSectorPage(derivativesUnderlyingCode);
				} else {
					id = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
				}
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS".equals(id)) {
				hideToggleButtons();
				if (QuotePermissions.hasQuoteAccess("MT_NEWS_BUTTON")) {
					id = "ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS";
					loadNewsPage(derivativesUnderlyingCode);
				} else {
					id = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
				}
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING".equals(id)) {
				// The underlying item starts a new quote for the underlying code through
				// getPendingStockCode.
				getPendingStockCode();
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW".equals(id) ||
					"ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW".equals(id)) {
				hideToggleButtons();
				id = "ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW";
			} else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE".equals(id) ||
					"ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE".equals(id) ||
					"ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE".equals(id)) {
				// All three detail-quote ids show the one detail tab, with the watchlist buttons
				// visible.
				hideToggleButtons();
				showWatchlistButtons();
				id = "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE";
			}

			quoteTabHost.setCurrentTabByTag(id);
		}
	}

	/**
	 * Finds and wires all views. Most top buttons come from the TitleTabPanel, not from the
	 * layout. The seven tab tags added here are the only ones that onTextResult, resetQuoteViews
	 * and showStockQuote switch to.
	 */
	@Override
	protected void initLayout() {

		//quote controls
		quoteControls = new TitleTabPanel(this);

		topLeftButton = quoteControls.getDelayedTradeButton();
		topLeftButton.setOnClickListener(this);

		topRightButton = quoteControls.getRealtimeTradeButton();
		topRightButton.setOnClickListener(this);

		moneyFlowButton = quoteControls.getDelayedFilterButton();
		moneyFlowButton.setOnClickListener(this);

		vwapButton = quoteControls.getRealtimeFilterButton();
		vwapButton.setOnClickListener(this);

		mfiButton = quoteControls.getLoginFilterButton();
		mfiButton.setOnClickListener(this);

		chartToggle1 = quoteControls.getDelayedDetailToggle();
		chartToggle1.setOnClickListener(this);

		chartToggle2 = quoteControls.getRealtimeDetailToggle();
		chartToggle2.setOnClickListener(this);

		chartToggle3 = quoteControls.getLoginDetailToggle();
		chartToggle3.setOnClickListener(this);

		preLoginWatchlistButton = quoteControls.getLoginWatchlistButton();
		preLoginWatchlistButton.setOnClickListener(this);

		watchlistButtonA = quoteControls.getDelayedWatchlistButton();
		watchlistButtonA.setOnClickListener(this);

		watchlistButtonB = quoteControls.getRealtimeWatchlistButton();
		watchlistButtonB.setOnClickListener(this);

		//top menu add to watchlist button
		addToWatchlistButton = (ImageButton) findViewById(R.id.ibtn_add_to_watchlist);
		addToWatchlistButton.setOnClickListener(this);

		stockCodeInput = (EditText) findViewById(R.id.et_code);
		stockCodeInput.setOnTouchListener(this);

		quoteButton = (Button) findViewById(R.id.btn_quote);
		quoteButton.setOnClickListener(this);

		stockNameText = (AutoResizeTextView) findViewById(R.id.tv_name);
		nominalText = (TextView) findViewById(R.id.tv_nominal);
		changeText = (TextView) findViewById(R.id.tv_chg);

		mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));

		// sub menu bar
		quoteSubMenu = new SubMenuController(this,
				(TabHost) findViewById(R.id.th_quote_sub_menu_bar), this);
		quoteTabHost = (TabHost) findViewById(R.id.th_snapshot_quote);
		// setup() has to run before tabs are added to a TabHost that is not hosted by a
		// TabActivity.
		quoteTabHost.setup();

		android.widget.TabHost.TabSpec spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE")
				.setContent(R.id.vp_hk_quote)
				.setIndicator("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
		quoteTabHost.addTab(spec);

		spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS")
				.setContent(R.id.wv_rel_news)
				.setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS");
		quoteTabHost.addTab(spec);

		spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR")
				.setContent(R.id.wv_rel_sector)
				.setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR");
		quoteTabHost.addTab(spec);

		spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL")
				.setContent(R.id.layout_fundamental)
				.setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL");
		quoteTabHost.addTab(spec);

		spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW")
				.setContent(R.id.layout_money_flow)
				.setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW");
		quoteTabHost.addTab(spec);

		spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_INVALID")
				.setContent(R.id.layout_invalid_stock)
				.setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_INVALID");
		quoteTabHost.addTab(spec);

		spec = quoteTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_NO_PERMISSION")
				.setContent(R.id.layout_no_permission)
				.setIndicator("ITEM_ID_QUOTE_PAGE_NO_PERMISSION");
		quoteTabHost.addTab(spec);

		// view pagers
		detailQuoteView = new QuoteLeftPanel(this);
		chartView = new QuoteRightPanel(this);
		// A click on the chart image opens the full chart activity through onClick.
		chartView.getChartImage().setOnClickListener(this);

		pagerAdapter = new TabPagerAdapter(detailQuoteView.getView(), chartView.getRootView());

		chartPager = (ViewPager) findViewById(R.id.vp_hk_quote);
		chartPager.setAdapter(pagerAdapter);
		fundamentalView = new FundamentalView(this, (LinearLayout) findViewById(R.id.layout_fundamental));

		quoteTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
		chartPager.setCurrentItem(1);

		// related sector and news
		relatedSectorWebView = (NoMemLeakWebView) findViewById(R.id.wv_rel_sector);
		// Both web views get the same JavaScript, touch and error settings from configureWebView.
		configureWebView(relatedSectorWebView);

		relatedNewsWebView = (NoMemLeakWebView) findViewById(R.id.wv_rel_news);
		configureWebView(relatedNewsWebView);

		indexBarView = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));

		// delay disclaimer
		delayDisclaimerText = (TextView) findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		lastUpdateText = (TextView) findViewById(R.id.tv_snapshot_last_update_time);

		mfiImageView = (ImageView) findViewById(R.id.iv_mfi_mf);
		vwapImageView = (ImageView) findViewById(R.id.iv_vwap);

		// footer
		RelativeLayout footerLayout = (RelativeLayout) findViewById(R.id.layout_footer);
		disclaimerButton = (Button) footerLayout.findViewById(R.id.btn_disclaimer);
		disclaimerButton.setOnClickListener(this);
		disclaimerText = (TextView) footerLayout.findViewById(R.id.tv_disclaimer);
		disclaimerText.setOnClickListener(this);
	}

	/**
	 * Range results 100002 and 100011 show the server-busy message; other values are ignored.
	 */
	@Override
	public void onRangeChanged(int type, int index) {
		switch (type) {
			case 100002:
			case 100011:
				showServerBusy();
				break;

			default:

		}

	}

	/**
	 * Puts the text in the code field without starting a request.
	 */
	@Override
	public void dispatchText(View view, String text) {
		stockCodeInput.setText(text);

	}

	/**
	 * After a reorder dialog, highlights currentTabTag again in the row that was reordered.
	 */
	@Override
	public void onText(String params) {
		if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(params)) {
			quoteSubMenu.highlightItem("STOCK", currentTabTag);
		} else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(params)) {
			quoteSubMenu.highlightItem("STOCK_DERIVATIVES", currentTabTag);
		} else if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(params)) {
			quoteSubMenu.highlightItem("NON_STOCK_DERIVATIVES", currentTabTag);
		}
	}

	/**
	 * Handles the same two busy codes as onRangeChanged.
	 */
	@Override
	public void onPageChanged(int type) {
		switch (type) {
			case 100002:
			case 100011:
				this.showServerBusy();
				break;
		}
	}

	/**
	 * Reloads news for the current stock using the SettingsHolder name as the source filter, with
	 * an empty name replaced by "0". stockCode must parse as an integer.
	 */
	@Override
	public void refresh() {
		String groupId = SettingsHolder.getInstance().getName();
		if ("".equals(groupId)) {
			groupId = "0";
		}
		loadNewsPageForCode(Integer.parseInt(stockCode), groupId);
	}

	/**
	 * Registers this activity under key 2 with the bitmap hub and both registries. The dispatcher
	 * listeners differ by branch and must match what onPauseContent removes.
	 */
	@Override
	protected void refreshData() {
		BitmapCallbackHub.getInstance().addListener((byte) 2, this);

		if (!SessionManager.getInstance().isUpdatePending()) {
			DataDispatcher.getInstance().registerSession((byte) 2, this);

			EventDispatcher.getInstance().addSettingsListener(this);
		} else {
			EventDispatcher.getInstance().addChartListener(this);
			EventDispatcher.getInstance().addNewsListener(this);
		}
		com.evvevik.events.ListenerRegistry.getInstance().register((byte) 2, this);
		ListenerRegistry.getInstance().register((byte) 2, this);
		indexBarView.onResume();
	}

	@Override
	public void onIndexChanged(int type) {
		switch (type) {
			case 100002:
			case 100011:
				this.showServerBusy();
				break;
		}
	}

	/**
	 * Removes what refreshData added. The branch is evaluated again here, so it mirrors
	 * refreshData only while isUpdatePending() returns the same value.
	 */
	@Override
	protected void onPauseContent() {
		BitmapCallbackHub.getInstance().removeListener((byte) 2);

		if (!SessionManager.getInstance().isUpdatePending()) {
			DataDispatcher.getInstance().unregisterSession((byte) 2);
			EventDispatcher.getInstance().removeSettingsListener(this);
		} else {
			EventDispatcher.getInstance().removeNewsListener(this);
			EventDispatcher.getInstance().removeChartListener(this);
		}
		com.evvevik.events.ListenerRegistry.getInstance().unregister((byte) 2);
		ListenerRegistry.getInstance().unregister((byte) 2);
		indexBarView.onPause();
	}

	/**
	 * Dispatches on the identity of the clicked view. Each branch handles one button or one group
	 * of buttons.
	 */
	@Override
	public void onClick(View v) {

		// Stores the typed code in ChartSettings before opening the chart. onResume later reads
		// that code to tell whether the user is returning from the same stock's chart. NO_HISTORY
		// keeps the chart screen off the back stack.
		if (v.equals(chartView.getChartImage())) {
			if (!TextChecks.isEmpty(stockCodeInput)) {
				setImageChartLanguage();
				ChartSettings.getInstance().setIndexCode(stockCodeInput.getText().toString());
				ChartSettings.getInstance().setShowGrid(false);
				ChartSettings.getInstance().setLogScale(false);
				ChartSettings.getInstance().setShowLegend(QuotePermissions.hasFuturesQuoteAccess());

				Intent intent = new Intent();
				intent.setClass(this, ImageChartMain.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		} else if (v.equals(quoteButton)) {
			// Nothing happens on empty input. Otherwise the views are reset first, and the
			// request, loading dialog and index subscription follow only while the session has not
			// expired. Any exception is printed and the loading dialog is dismissed.
			if (!TextChecks.isEmpty(stockCodeInput)) {
				try {
					resetQuoteViews();

					if (!BrokerSession.getInstance().isSessionExpired()) {
						showLoadingDialog();

						if (!SessionManager.getInstance().isUpdatePending()) {
							requestCodes.remove(stockCode);
							stockCode = stockCodeInput.getText().toString();
							requestCodes.add(stockCode);

							CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(),
									AppSettings.getInstance().getLanguage2(), requestCodes, allQuoteFields);
						} else {

							requestCodes.clear();
							stockCode = stockCodeInput.getText().toString();
							requestCodes.add(stockCode);
							// The flags are built from two fields. While connected is true, as
							// after onResume, realtime is sent as false and so is the last flag.
							// Otherwise realtime follows the session and the last flag is true
							// only when status is 1.
							CommandQueue.getInstance().sendFlagged(
									BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(),
									BrokerSession.getInstance().getSessionKey(),
									AppSettings.getInstance().getLanguage2(), requestCodes, allQuoteFields,
									(ConnectionStatus.getInstance().isConnected() ? false : BrokerSession.getInstance().isRealtime()),
									(!ConnectionStatus.getInstance().isConnected() && ConnectionStatus.getInstance().getStatus() == 1));
						}
						requestQuoteSubscription();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dismissProgress();
				}
			}
		} else if (v.equals(addToWatchlistButton)) {
			if (!SessionManager.getInstance().isUpdatePending()) {
				MessageDialog2 dialog = null;
				// Result 0 shows success, 1 a duplicate and 2 a full list. Any other value shows
				// no dialog.
				switch (Watchlist.getInstance().addCode(stockCode)) {
					case 0:
						dialog = new MessageDialog2(this, R.string.watchlist_add_watchlist_success_title,
								R.string.watchlist_add_watchlist_success);
						break;
					case 1:
						dialog = new MessageDialog2(this, R.string.watchlist_error_title,
								R.string.watchlist_duplicated_stock);
						break;
					case 2:
						dialog = new MessageDialog2(this, R.string.watchlist_error_title,
								R.string.watchlist_portfolio_full_title);
						break;
					default:
						break;
				}
				if (dialog != null) {
					dialog.show();
				}
			} else {
				// With an update pending, the inherited add method runs only for a non-empty code.
				if (stockCode != null && stockCode.length() > 0) {
					addStockToWatchlist(stockCode);
				}
			}
		} else if (v.equals(topRightButton) || v.equals(topLeftButton)) {
			// Copies the current quote into an OrderRecord for the trade screen, then resets
			// status to 0 and finishes this activity. For example, a lot size of 1000 is stored as
			// the text "1000" through setPriceType.
			if (currentQuote == null) {
				return;
			}

			OrderRecord record = new OrderRecord();
			boolean priceCopied = true;
			record.setStopLoss(priceCopied);
			record.setOrderNo(currentQuote.getCode());
			record.setStatus(currentQuote.getCurrency());

			record.setPriceType(Long.toString(currentQuote.getLotSize()));

			record.setPrice(currentQuote.getBid());
			record.setStopPrice(currentQuote.getAsk());
			record.setOrderDate(currentQuote.getSpreadTableCode());
			record.setOrderTime(currentQuote.getName());
			record.setLowestSellPrice(currentQuote.getNominal());
			record.setAvgPrice(currentQuote.getChange());
			record.setExecutedPrice(currentQuote.getChangePercent());
			record.setValidity(currentQuote.getLastUpdateTime());
			record.setCreateTime(chartView.getBidId());
			record.setUpdateTime(chartView.getAskId());

			final Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", record);
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", "ITEM_ID_TRADE_PAGE_STOCK_TRADING");
			intent.setClass(getApplicationContext(), SnapshotTradeActivity.class);

			ConnectionStatus.getInstance().setStatus((byte) 0);
			startActivity(intent);
			finish();
		} else if (v.equals(chartToggle3) || v.equals(chartToggle1) || v.equals(chartToggle2)) {
			toggleWebShowAll();
		} else if (v.equals(disclaimerButton) || v.equals(disclaimerText)) {
			showGenericDialog();
		} else if (v.equals(preLoginWatchlistButton)) {
			startActivityAndFinish(SnapshotPreLoginWatchlistActivity.class);
		} else if (v.equals(watchlistButtonA) || v.equals(watchlistButtonB)) {
			startActivityAndFinish(SnapshotWatchlistActivity.class);
		} else if (v.equals(moneyFlowButton) || v.equals(vwapButton) || v.equals(mfiButton)) {
			// The filter dialog lists SettingsHolder items when no update is pending and the
			// session's news sources otherwise.
			ArrayList<SourceItem> groupList;
			if (!SessionManager.getInstance().isUpdatePending()) {
				groupList = SettingsHolder.getInstance().getItems();
			} else {
				groupList = BrokerSession.getInstance().getNewsSources();
			}

			NewsSourcesFilterDialog dialog = new NewsSourcesFilterDialog(this, this, groupList);
			dialog.show();
		}

	}

	/**
	 * Picks the compact layout for screens 853 pixels high or less, builds the views, and creates
	 * the handler and the two request lists before onResume fills them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getDisplayMetrics().heightPixels <= 853) {
			setContentView(R.layout.activity_snapshot_quote_800);
		} else {
			setContentView(R.layout.activity_snapshot_quote);
		}

		initLayout();

		uiHandler2 = new Handler();

		setChartSize();

		requestCodes = new ArrayList<String>();

		indexCodes = new ArrayList<String>();

		ChartSettings.getInstance().setShowGrid(false);
		reminderShown.set(false);
	}

	/**
	 * Derives chart pixel sizes with integer arithmetic. For a 1080 by 1920 display at density 3:
	 * height 1920*68/118 = 1106, width 1080*44/69 = 688, text height 120dp = 360, and screen width
	 * 1080.
	 */
	private void setChartSize() {
		chartHeight = getResources().getDisplayMetrics().heightPixels * 68 / 118;
		chartWidth = getResources().getDisplayMetrics().widthPixels * 44 / 69;
		chartTextHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
				getResources().getDisplayMetrics());
		screenWidth = getResources().getDisplayMetrics().widthPixels;

	}

	/**
	 * Releases the web views and panels after the superclass has finished destroying the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fundamentalView.destroy();
		relatedNewsWebView.destroy();
		relatedSectorWebView.destroy();
		detailQuoteView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			int captchaStockCode = 0;
			int currentStockCode = 0;
			// If the chart-settings code and the current code parse to the same non-zero number
			// and no refresh is flagged, the return below leaves onResume at once and also skips
			// the index subscription at its end. For example, "00005" and "5" both parse to 5.
			String captchaCode = ChartSettings.getInstance().getIndexCode();
			try {
				captchaStockCode = Integer.parseInt(captchaCode);
				currentStockCode = Integer.parseInt(stockCode);
			} catch (Exception e) {
			}
			// nothing to reload when coming back from the chart of the same stock
			if (!RefreshFlags.getInstance().isQuoteRefreshNeeded() && captchaStockCode != 0 && currentStockCode != 0 && currentStockCode == captchaStockCode) {
				return;
			}
			// The flag is cleared before the rebuild, so one flagged resume forces exactly one
			// full reload.
			RefreshFlags.getInstance().setQuoteRefreshNeeded(false);

			indexCodes.clear();
			indexCodes.add("HSI");
			indexCodes.add("HSCEI");
			// HSIF1 is subscribed only when hasFuturesQuoteAccess returns true. The list is rebuilt on
			// every full resume, so a change in permission takes effect here.
			if (QuotePermissions.hasFuturesQuoteAccess()) {
				indexCodes.add("HSIF1");
			}
			// The HSIF1 row is removed on every full resume, whichever codes are subscribed.
			indexBarView.removeHsifRow();

			quoteSubMenu.updateMenuLabels();
			quoteSubMenu.setReorderVisible(SessionManager.getInstance().isUpdatePending());
			fundamentalView.clearPage();

			// Each row is reset to its detail-quote item before the new quote arrives.
			quoteSubMenu.selectItem("STOCK", "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
			quoteSubMenu.selectItem("STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
			quoteSubMenu.selectItem("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
			stockCode = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE");
			// The chart settings code wins over the intent extra whenever it parses as an integer.
			// It is then cleared in chart settings by setIndexCode(null).
			if (captchaCode != null) {
				try {
					Integer.parseInt(captchaCode);
					stockCode = captchaCode;
					ChartSettings.getInstance().setIndexCode(null);
				} catch (Exception e) {
				}
			}

			// With no code from the intent or from chart settings, the default code is formatted
			// and written back into the intent, so later resumes reuse it.
			if (stockCode == null) {
				stockCode = getString(R.string.stock_code_formatter,
						AppSettings.getInstance().getDefaultStockCode());
				getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", stockCode);
			}
			stockCodeInput.setText(stockCode);

			// With no update pending, the code sets 4 decimal places and the pre-login row and
			// empties quoteCodes. It then sends the code request, marks connected and fires the
			// quote click.
			if (!SessionManager.getInstance().isUpdatePending()) {
				chartView.setDecimalPlaces(4);
				quoteControls.selectTab("B4_LOGIN");
				quoteCodes = "";

				try {
					TaskRunner.getInstance().sendCodeRequest(BrokerSession.getInstance().getBrokerId(), "sample-account01");
				} catch (Exception e) {
					e.printStackTrace();
				}

				ConnectionStatus.getInstance().setConnected(true);
				quoteButton.performClick();
			} else {
				// A realtime session shows 0 decimal places in the chart panel; a delayed one
				// shows 4.
				if (BrokerSession.getInstance().isRealtime()) {
					quoteControls.selectTab("REALTIME");
					chartView.setDecimalPlaces(0);
				} else {
					quoteControls.selectTab("DELAYED");
					chartView.setDecimalPlaces(4);
				}

				ArrayList<SourceItem> groups = BrokerSession.getInstance().getNewsSources();
				StringBuffer groupIds = new StringBuffer();
				// Builds quoteCodes in the same way as onGroupsLoaded. When the session has no
				// sources the previous value stays.
				if (groups != null) {
					for (int i = 0, N = groups.size(); i < N; i++) {
						if (groups.get(i).getId() == 0) {
							continue;
						}
						if (groupIds.length() > 0) {
							groupIds.append(",");
						}
						groupIds.append(groups.get(i).getId());
					}
					quoteCodes = groupIds.toString();
				}
				// When the cached "HK" event holds this stock, the quote and all three bitmaps are
				// redrawn from ImageCache without a new quote request. Otherwise connected is set
				// and a fresh request is clicked.
				if (ImageCache.getInstance().getQuote("HK") != null && ImageCache.getInstance().getQuote("HK").getQuotes().get(stockCode) != null) {
					NewsEvent news = ImageCache.getInstance().getQuote("HK");
					handleQuoteUpdate((Quote) news.getQuotes().get(stockCode), news);
					chartView.setChartImage(ImageCache.getInstance().getSmallBitmap("HK"));
					setMfiChart(ImageCache.getInstance().getMediumBitmap("HK"));
					setVwapChart(ImageCache.getInstance().getLargeBitmap("HK"));
					chartView.reset();
				} else {
					ConnectionStatus.getInstance().setConnected(true);
					quoteButton.performClick();
				}
				// Sent on every full resume while an update is pending, whichever path was taken
				// above.
				CommandQueue.getInstance().sendText(BrokerSession.getInstance().getBrokerId(),
						BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed outside the main try, so the subscription is still attempted after an exception
		// above. Only the two listed exception types are caught here.
		try {
			requestQuoteSubscription();
		} catch (IllegalArgumentException e) {
		} catch (LibraryNotLoadedException e) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// On touch-down in the code field, the field and this activity are passed to the
		// two-argument dispatchKey. Returning false lets the EditText still handle the touch.
		if (v.equals(stockCodeInput) && event.getAction() == MotionEvent.ACTION_DOWN) {
			dispatchKey(stockCodeInput, this);
		}
		return false;
	}

	/**
	 * Returning false from onJsAlert lets the WebView apply its default alert handling.
	 */
	private class JsAlertChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}
	}

	/**
	 * Called from page JavaScript, which runs outside the main thread, so the view updates are
	 * posted to uiHandler2. Only codes ending in ".HK" whose remainder parses as an integer are
	 * accepted. For example, "0005.HK" puts "0005" in the input and starts a quote. Every ".HK"
	 * occurrence in the text is removed.
	 */
	@Override
	@JavascriptInterface
	public void setStockCodeFromWeb(final String stockCode) {
		if (!TextChecks.isEmpty(stockCode) && stockCode.endsWith(".HK")) {
			final String code = stockCode.replace(".HK", "");
			try {
				Integer.valueOf(code);
			} catch (NumberFormatException e) {
				return;
			}

			this.uiHandler2.post(new Runnable() {

				@Override
				public void run() {
					SnapshotQuoteActivity.this.stockCodeInput.setText(code);
					SnapshotQuoteActivity.this.quoteButton.performClick();
				}
			});
		}
	}

	/**
	 * Runs the sector page's showAll() function, which has an effect only if the loaded page
	 * defines it.
	 */
	@Override
	public void toggleWebShowAll() {
		this.relatedSectorWebView.loadUrl("javascript:showAll()");
	}
}
