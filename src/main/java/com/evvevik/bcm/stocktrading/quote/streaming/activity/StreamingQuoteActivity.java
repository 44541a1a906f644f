/*
 * Drives a single-security streaming quote screen. The typed code is parsed into currentStockId
 * and a list request is sent. onLoginResponse confirms the name and requests charts and security
 * data, and onStatusChange classifies the product, sets quoteState to 2 and subscribes the
 * per-stock streams. Stream callbacks hand their view work to uiHandler3, and the stock-specific
 * part of each one acts only when quoteState is 2 and the packet id matches currentStockId or
 * derivativeStockId. Sub-menu choices come back through onTextResult, which maps them onto the
 * eight tab tags registered in initLayout. Listener registration under key 13 is paired between
 * refreshData and onPauseContent.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.imagechart.gui.ImageChartMain;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.listener2.CalendarListener;
import com.evvevik.bcm.listener2.TariffListener;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.order.model.BasicRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.listener.RefreshCallback;
import com.evvevik.bcm.stocktrading.quote.common.manager.IndexNames;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.quote.common.manager.SettingsHolder;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.quote.common.dialog.NewsSourcesFilterDialog;
import com.evvevik.bcm.stocktrading.quote.common.index.FundamentalView;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.quote.streaming.view.QuoteLeftView;
import com.evvevik.bcm.stocktrading.quote.streaming.view.QuoteRightView;
import com.evvevik.bcm.stocktrading.quote.streaming.view.QuoteSubMenuView;
import com.evvevik.bcm.stocktrading.quote.streaming.view.QuoteTitleView;
import com.evvevik.bcm.stocktrading.quote.streaming.view.StreamingQuoteCenterView;
import com.evvevik.bcm.stocktrading.quote.streaming.view.TransactionLogPager;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;
import com.evvevik.bcm.stocktrading.ui.expand.TabPagerAdapter;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.core.model.SourceItem;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.imagechart.dispatch.BitmapCallbackHub;
import com.evvevik.imagechart.dispatch.ChartDispatcher;
import com.evvevik.imagechart.listener.BitmapCallback;
import com.evvevik.listeners.WatchlistListener;
import com.evvevik.events.CommandQueue;
import com.evvevik.client.request.event.LoginResult;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.InstrumentRecord;
import com.evvevik.marketdata.model.DerivedRecord;
import com.evvevik.client.listeners.EventHandlerM;
import com.evvevik.client.listeners.EventHandlerC;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.DepthListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.EventHandlerO;
import com.evvevik.client.listeners.EventHandlerD;
import com.evvevik.client.listeners.EventHandlerB;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.BrokerQueueUpdate;
import com.evvevik.net.packets.OrderBookPacket;
import com.evvevik.net.packets.OrderMessage;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.web.interfaces.QuoteWebActionListener;
import com.evvevik.web.url.UrlBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity registers itself for every listener interface it implements, so each callback below
 * is called by a dispatcher keyed by 13. The fields hold the state those callbacks share, chiefly
 * quoteState, currentStockId, derivativeStockId, underlyingId and the last two price packets.
 */
@SuppressLint("SimpleDateFormat")
public class StreamingQuoteActivity extends WatchlistActivity implements View.OnClickListener, View.OnTouchListener, TariffListener,
        CalendarListener, TextCallback, TextListener, RefreshCallback, KeyListener, WatchlistListener, ConnectionListener, EventHandlerM,
        EventHandlerB, EventHandlerC, StatusListener, IndexListener, IndexUpdater, DepthListener, EventHandlerO,
        EventHandlerD, BitmapCallback, QuoteWebActionListener {

    private static final ArrayList<String> defaultQuoteFields = new ArrayList<>();
    static {
        defaultQuoteFields.add("Q3");
        defaultQuoteFields.add("Q11");
        defaultQuoteFields.add("Q12");
        defaultQuoteFields.add("Q9");
        defaultQuoteFields.add("Q10");
    }

    private static final ArrayList<String> extraFieldCodes = new ArrayList<>();
    static {
        // Both field maps below hold this same list instance, so a change to it reaches the chart
        // requests for type 57 and type 58 alike.
        extraFieldCodes.add("14");
    }

    private static final HashMap<String, ArrayList<String>> fieldMapForDerivatives = new HashMap<>();
    static {
        // Passed with chart request type 57 in onLoginResponse, whose bitmap onImageReady gives to
        // setVwapBitmap.
        fieldMapForDerivatives.put("20", extraFieldCodes);
    }

    private static final HashMap<String, ArrayList<String>> fieldMapForWarrants = new HashMap<>();
    static {
        // Passed with chart request type 58 in onLoginResponse, whose bitmap onImageReady gives to
        // setMfiBitmap.
        fieldMapForWarrants.put("19", extraFieldCodes);
    }

    // 0: idle, 1: stock name received, 2: security data received and streams subscribed
    private byte quoteState = 0;
    private MainMenuHandler mainMenuBar = null;
    private FundamentalView fundamentalView;
    private QuoteTitleView headerView;
    private Button copyPriceButton;
    private ToggleButton showAllToggle;
    private Button sideNavButton;
    private Button disclaimerButton;
    private TextView disclaimerText;
    private TabHost streamingTabHost;
    private QuoteSubMenuView subMenuBar;
    /**
     * Menu id last chosen in onTextResult or set by onStatusChange, kept in its unmapped form so
     * onText can re-highlight the exact item in its own group.
     */
    private String currentItemId;

    private ViewPager quotePager;
    private TabPagerAdapter pagerAdapter;
    private QuoteLeftView tradeInfoView;
    private StreamingQuoteCenterView detailPanel;
    private QuoteRightView marketDepthView;
    private TransactionLogPager transLogView;
    private ImageButton watchlistPickerButton;
    private ImageButton addToWatchlistButton;
    private EditText stockCodeInput;
    private Button quoteButton;
    private AutoResizeTextView stockNameView;
    private TextView nominalPriceView;
    private TextView changeView;
    private NoMemLeakWebView relSectorWebView;
    private NoMemLeakWebView relNewsWebView;

    /**
     * Text of the code last quoted; it is also parsed for the sector and news pages and sent as
     * the code in each chart request.
     */
    private String stockCode = null;
    /**
     * Id every stock-specific stream handler compares against; resetState and showInvalidStock set
     * it to 0, so packets for the previous stock stop matching.
     */
    private Integer currentStockId = null;
    private Integer underlyingId = null; // underlying if quoting derivative
    /**
     * Set by onStatusChange to the product's code when that code lies between 1 and 99999, else 0;
     * trade packets with this id feed the derivative views, and quoteUnderlyingIfValid quotes it.
     */
    private int derivativeStockId = 0;
    /**
     * Last QuotePacket for the current stock; its afterRead value is the base that
     * updateChangeText subtracts from.
     */
    private QuotePacket lastTrade;
    /**
     * Last TradePacket for the current stock; its getLow value is the price that later packets are
     * compared with and that updateChangeText starts from.
     */
    private TradePacket lastQuote;
    /**
     * Created in onCreate on the UI thread, so every Runnable posted by the callbacks runs on that
     * thread's looper.
     */
    private Handler uiHandler3 = null;
    private int chartHeight = 0;
    private int chartWidth = 0;
    private int footerHeight = 0;
    private int screenWidth = 0;
    private TextView lastUpdateView;
    private ArrayList<Integer> pendingItemIds; // temporarily used for
                                               // requesting quote subscription
    private boolean marketClosed = false;
    private IndexBarPanel indexBarController = null;

    /**
     * Each drawable holds the bitmap now shown, so the next bitmap of the same type can recycle
     * the previous one.
     */
    private BitmapDrawable mfiDrawable = null;
    private ImageView mfiImageView = null;
    private BitmapDrawable vwapDrawable = null;
    private ImageView vwapImageView = null;

    /**
     * Comma-joined non-zero news-source ids built in onResume and passed to loadRelNews as the
     * filter.
     */
    private String watchlistCodes;

    /**
     * Reset in onCreate; compareAndSet in onImageReady flips it on the first main chart, so the
     * hint toast appears once per activity instance.
     */
    private AtomicBoolean horizontalChartHinted = new AtomicBoolean(false);

    /**
     * Posted to the UI thread: fills the market-list cache from the login status if that has not
     * yet been done, closes the loading dialog and starts a quote for whatever code is in the
     * input.
     */
    @Override
    public void onClosed() {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                SecurityDataPacket securityData = LoginSession.getInstance().getLoginStatus();
                // Guarded so a cache already filled in onResume is not overwritten.
                if (securityData != null && !StockDataCache.getInstance().isCacheReady()) {
                    StockDataCache.getInstance().setMarketLists(securityData.getBonds());
                    StockDataCache.getInstance().setCacheReady(true);
                }
                dismissProgress();
                // performClick goes through the quote branch of onClick, which resets state and
                // sends the list request.
                quoteButton.performClick();
            }
        });
    }

    /**
     * One handler for every view given this listener in initLayout; branches compare by equals
     * against the stored views, and the copy-price and side-nav branches finish this activity
     * after starting the next one.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(watchlistPickerButton)) {
            ArrayList<SourceItem> items = null;
            // While an update is pending, the source list comes from the broker session instead of
            // the stored settings.
            if (!SessionManager.getInstance().isUpdatePending()) {
                items = SettingsHolder.getInstance().getItems();
            } else {
                items = BrokerSession.getInstance().getNewsSources();
            }
            NewsSourcesFilterDialog sd = new NewsSourcesFilterDialog(this, this, items);
            sd.show();
        } else if (v.equals(detailPanel.getChartView())) {
            updateChartTheme();
            // The code written here is read back by onResume on return; if it is numeric, it
            // replaces the intent's code and is cleared, so the same stock is quoted again.
            ChartSettings.getInstance().setIndexCode(stockCodeInput.getText().toString());
            ChartSettings.getInstance().setShowGrid(true);
            ChartSettings.getInstance().setLogScale(false);
            ChartSettings.getInstance().setShowLegend(QuotePermissions.hasFuturesQuoteAccess());
            Intent intent = new Intent();
            intent.setClass(this, ImageChartMain.class);
            // NO_HISTORY keeps the chart screen out of the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
        } else if (v.equals(quoteButton)) {
            // An empty input does nothing. Otherwise resetState runs before the new id is parsed,
            // so it still unsubscribes with the previous currentStockId.
            if (!TextChecks.isEmpty(stockCodeInput)) {
                resetState();
                showLoadingDialog();
                pendingItemIds.clear();
                stockCode = stockCodeInput.getText().toString();
                // The parsed value becomes the id every later handler matches; for the input
                // "00005" it is 5, while stockCode keeps the text as typed.
                currentStockId = Integer.parseInt(stockCode);
                pendingItemIds.add(currentStockId);
                try {
                    // onLoginResponse expects the reply's name map to contain this id. On a send
                    // failure the loading dialog is closed, so the screen is not left blocked.
                    CommandSender.getInstance().sendListCommand((byte) 2, (byte) 13,
                            LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), pendingItemIds, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissProgress();
                }
            }
        } else if (v.equals(copyPriceButton)) {
            // open trade activity
            OrderRecord order = new OrderRecord();
            // The order record carries only the stock code, set as its order number.
            order.setOrderNo(stockCode);
            Intent intent = new Intent();
            intent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", order);
            intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", "ITEM_ID_TRADE_PAGE_STOCK_TRADING");
            intent.setClass(getApplicationContext(), StreamingTradeActivity.class);
            startActivity(intent);
            finish();
        } else if (v.equals(addToWatchlistButton)) {
            // Skipped until a code has been quoted.
            if (stockCode != null && stockCode.length() > 0) {
                addStockToWatchlist(stockCode);
            }
        } else if (v.equals(showAllToggle)) {
            // Runs the sector page's showAll script; the toggle is made visible only by the sector
            // branches of onTextResult.
            toggleWebShowAll();
        } else if (v.equals(disclaimerButton) || v.equals(disclaimerText)) {
            showGenericDialog();
        } else if (v.equals(sideNavButton)) {
            Intent intent = new Intent();
            intent.setClass(this, StreamingWatchlistActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Uses the compact layout for displays at most 853 pixels high, then binds the views and sizes
     * the charts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getResources().getDisplayMetrics().heightPixels <= 853) {
            setContentView(R.layout.activity_streaming_quote_800);
        } else {
            setContentView(R.layout.activity_streaming_quote);
        }
        // initLayout must follow setContentView because it looks views up by id.
        initLayout();
        uiHandler3 = new Handler();
        // Main chart size as a fraction of the screen: a 1280 by 720 display gives 1280*23/88 =
        // 334 high and 720*20/56 = 257 wide, after integer division.
        chartHeight = this.getResources().getDisplayMetrics().heightPixels * 23 / 88;
        chartWidth = this.getResources().getDisplayMetrics().widthPixels * 20 / 56;
        // Footer charts are 120 dp high, which is 240 pixels at a density of 2, and as wide as the
        // screen.
        footerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, this.getResources().getDisplayMetrics());
        screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        // Created once here and cleared for each quote, so every request reuses the same list
        // instance.
        pendingItemIds = new ArrayList<>();
        horizontalChartHinted.set(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        fundamentalView.destroy();
        relNewsWebView.destroy();
        relSectorWebView.destroy();
        tradeInfoView.refreshRelatedSecurities();
    }

    /**
     * Unsubscribes before the superclass pause, so the current stock's streams stop when the
     * screen leaves the foreground; onResume starts the quote again from scratch.
     */
    @Override
    protected void onPause() {
        unsubscribeQuotes();
        super.onPause();
    }

    /**
     * Runs each time the screen comes forward. It resets quoteState, makes sure the login data,
     * market-list cache and SH list exist, reads the close state, subscribes the index streams,
     * picks the code to quote and, when security data is present, starts the quote.
     */
    @Override
    protected void onResume() {
        super.onResume();
        quoteState = 0;
        boolean securityDataReady = false;
        // securityDataReady ends true only when a login response exists and the cache is either
        // ready or can be filled now; otherwise a login is started below behind the loading
        // dialog.
        AckMessage ackMessage = LoginSession.getInstance().getLoginResponse();
        SecurityDataPacket securityData = LoginSession.getInstance().getLoginStatus();
        if (ackMessage != null) {
            if (!IndexNames.getInstance().isLoaded()) {
                IndexNames.getInstance().load();
            }
            if (!NameTranslator.getInstance().isLoaded()) {
                NameTranslator.getInstance().load();
            }
            securityDataReady = true;
        }
        if (!StockDataCache.getInstance().isCacheReady()) {
            if (securityData != null) {
                StockDataCache.getInstance().setMarketLists(securityData.getBonds());
                StockDataCache.getInstance().setCacheReady(true);
            } else {
                securityDataReady = false;
            }
        }
        if (!securityDataReady) {
            showLoadingDialog();
            try {
                // A failed login start is only logged, and the loading dialog stays shown.
                LoginSession.getInstance().startLogin(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ApplicationException e) {
                e.printStackTrace();
            }
        }
        // The SH list is requested only when neither the ready flag nor a stored list exists; a
        // stored list just sets the flag.
        if (!StockDataCache.getInstance().isShReady()) {
            if (StockDataCache.getInstance().getShStocks() != null) {
                StockDataCache.getInstance().setShReady(true);
            } else {
                showLoadingDialog();
                // The listener is added only while the SH request is outstanding; onWatchlistEvent
                // removes it on the first result.
                com.evvevik.events.EventDispatcher.getInstance().addWatchlistListener(this);
                try {
                    if (false) {
                        throw (LibraryNotLoadedException) null;
                    }
                    // The answer comes back through onWatchlistEvent, which is registered just
                    // above.
                    CommandQueue.getInstance().sendSimple("SH");
                } catch (LibraryNotLoadedException e) {
                    e.printStackTrace();
                }
            }
        }

        // A MAIN record whose fifth value is DC or NO marks the market closed and shows the close
        // text; any other value clears both the flag and the text.
        BasicRecord record = ClockManager.getInstance().getQuote("MAIN");
        // The close state is read once here. Later changes arrive through onTariff.
        if (record != null && ("DC".equals(record.getFifthValue()) || "NO".equals(record.getFifthValue()))) {
            marketClosed = true;
            lastUpdateView.setText(R.string.hk_market_close);
        } else {
            marketClosed = false;
            lastUpdateView.setText("");
        }

        String curIndexCode = ChartSettings.getInstance().getIndexCode();
        try {
            Integer.parseInt(curIndexCode);
            Integer.parseInt(stockCode);
        } catch (Exception e) {
        }

        indexBarController.removeHsifRow();

        // Subscribes the index ids whose packets dispatchTradeUpdate and dispatchQuoteUpdate route
        // to the index bar.
        subscribeQuoteStreams();
        subMenuBar.refreshMenuLabels();
        subMenuBar.setReorderVisible(SessionManager.getInstance().isUpdatePending());
        fundamentalView.showDefaultPage();
        subMenuBar.selectMenuItemByTag("STOCK", "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
        subMenuBar.selectMenuItemByTag("STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
        subMenuBar.selectMenuItemByTag("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");

        // Because the extra is removed after reading, a later resume without a new intent falls
        // back to the chart page's code or to the default.
        stockCode = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE");
        getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE");

        // A numeric code left by the chart page takes priority over the intent's code, and it is
        // cleared so it is used only once.
        if (null != curIndexCode) {
            try {
                // proceed only if the code from the chart page is numeric
                Integer.parseInt(curIndexCode);
                stockCode = curIndexCode;
                ChartSettings.getInstance().setIndexCode(null);
            } catch (Exception e) {
            }
        }

        if (null == stockCode) {
            // The default code is formatted through the stock_code_formatter resource.
            stockCode = this.getString(R.string.stock_code_formatter, AppSettings.getInstance().getDefaultStockCode());
        }

        // The chosen code goes into the input because the quote branch of onClick reads it from
        // there.
        stockCodeInput.setText(stockCode);

        // Joins every non-zero source id with commas, so ids 0, 3 and 7 give "3,7"; with no list,
        // the previous value of watchlistCodes is kept.
        ArrayList<SourceItem> sourceList = BrokerSession.getInstance().getNewsSources();
        if (null != sourceList) {
            StringBuffer b = new StringBuffer();
            int n = sourceList.size();
            for (int i = 0; i < n; i++) {
                if (sourceList.get(i).getId() != 0) {
                    if (b.length() > 0)
                        b.append(",");
                    b.append(sourceList.get(i).getId());
                }
            }
            watchlistCodes = b.toString();
        }

        // The quote is started only when security data already exists. Without it,
        // onClosed clicks the quote button after login completes.
        if (securityData != null) {
            quoteButton.performClick();
        }
    }

    /**
     * Sends two commands for each index id the index bar shows; the third id is added only when
     * the broker session's groups contain MT_INDEX_FUTURES. A failure skips the remaining sends
     * and is only logged.
     */
    private void subscribeQuoteStreams() {
        try {
            CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 13, 1000000);
            CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 13, 1000000);
            CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 13, 1000006);
            CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 13, 1000006);
            if (BrokerSession.getInstance().getGroups().contains("MT_INDEX_FUTURES")) {
                CommandSender.getInstance().sendIntCommand((byte) 3, (byte) 13, 2000011);
                CommandSender.getInstance().sendHandleCommand((byte) 3, (byte) 13, 2000011);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideShowAllToggle() {
        showAllToggle.setVisibility(ToggleButton.GONE);
    }

    private void showShowAllToggle() {
        showAllToggle.setVisibility(ToggleButton.VISIBLE);
    }

    private void hideWatchlistPicker() {
        watchlistPickerButton.setVisibility(ImageButton.GONE);
    }

    private void hideSideNavButton() {
        sideNavButton.setVisibility(Button.GONE);
    }

    private void showSideNavButton() {
        sideNavButton.setVisibility(Button.VISIBLE);
    }

    private void showWatchlistPicker() {
        watchlistPickerButton.setVisibility(ImageButton.VISIBLE);
    }

    /**
     * Blanks both web pages so a new stock does not show the previous stock's sector or news
     * content.
     */
    private void clearWebViews() {
        relSectorWebView.loadUrl("about:blank");
        relNewsWebView.loadUrl("about:blank");
    }

    /**
     * Sends the per-stock commands for currentStockId and a reset for underlyingId, each only when
     * that id is positive, so a call made after both are set to 0 sends nothing. A failing send
     * stops the rest and is logged.
     */
    private void unsubscribeQuotes() {
        try {
            if (currentStockId != null && currentStockId.intValue() > 0) {
                CommandSender sender = CommandSender.getInstance();
                sender.sendResetCommand((byte) 2, (byte) 13, currentStockId.intValue());
                sender.sendFortyFourCommand((byte) 2, (byte) 13, currentStockId);
                sender.sendFortySixCommand((byte) 2, (byte) 13, currentStockId);
                sender.sendFortyCommand((byte) 2, (byte) 13, currentStockId);
                sender.sendBoolIntCommand((byte) 2, (byte) 13, true, currentStockId.intValue());
                sender.sendBoolIntCommand((byte) 2, (byte) 13, false, currentStockId.intValue());
                sender.sendToggleCommand((byte) 2, (byte) 13, true, currentStockId.intValue());
                sender.sendToggleCommand((byte) 2, (byte) 13, false, currentStockId.intValue());

                sender.sendThirtyOneCommand((byte) 2, (byte) 13, currentStockId);
            }
            if (underlyingId != null && underlyingId.intValue() > 0) {
                CommandSender.getInstance().sendResetCommand((byte) 2, (byte) 13, underlyingId.intValue());
            }
        } catch (ApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping quoteState to 0 first makes the state-checking handlers ignore packets from here
     * on. unsubscribeQuotes must run before currentStockId is zeroed, because it reads that id.
     */
    private void resetState() {
        quoteState = 0;
        unsubscribeQuotes();
        // Kept non-null, so handlers that call intValue on it still work until the new id is
        // parsed.
        currentStockId = 0;
        lastQuote = null;
        lastTrade = null;
        stockNameView.setText("");
        changeView.setText("");
        nominalPriceView.setText("");
        detailPanel.clearViews();
        tradeInfoView.reset();
        marketDepthView.refreshBrokerQueue();
        fundamentalView.clearPage();
        transLogView.resetPaging();

        fundamentalView.showDefaultPage();

        clearWebViews();
    }

    /**
     * Puts the screen in the invalid-code state. It shows the message, clears the input, selects
     * the INVALID_STOCK menu and tab, hides the add button and zeroes both ids, so
     * unsubscribeQuotes and the stream handlers stop acting on the rejected code.
     */
    private void showInvalidStock() {
        if (this.getResources().getDisplayMetrics().heightPixels <= 853)
            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.stock_name_text_size_normal_800));
        else
            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.stock_name_text_size_small));

        stockNameView.setText(getResources().getString(R.string.invalid_stock_code));
        stockCodeInput.setText("");
        subMenuBar.selectTab("INVALID_STOCK");
        streamingTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_STOCK_INVALID");
        currentStockId = 0;
        underlyingId = 0;
        addToWatchlistButton.setVisibility(ImageButton.INVISIBLE);
    }

    /**
     * Sets the chart time-range setting by app language: "tc" gives "1", "sc" gives "2" and any
     * other language gives "0".
     */
    private void updateChartTheme() {
        if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
            ChartSettings.getInstance().setTimeRange("1");
        } else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
            ChartSettings.getInstance().setTimeRange("2");
        } else {
            ChartSettings.getInstance().setTimeRange("0");
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView) {
        webView.setWebChromeClient(new JsAlertChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "Android");
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        // Focus is requested on each down and up touch; returning false still lets the web view
        // handle the event itself.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent m) {
                switch (m.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:

                    v.requestFocus();
                    v.forceLayout();
                    break;

                }
                return false;
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(100);
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.loadUrl("about:blank");
            }
        });
    }

    /**
     * The change is the TradePacket's getLow minus the QuotePacket's afterRead, and the percent
     * change is that change over afterRead times 100; the arrival of either packet recomputes it
     * with the other's last value.
     */
    private void updateChangeText(TradePacket trade, QuotePacket quote) {
        // Nothing is shown until both packets exist and both values are positive, which also keeps
        // the division away from zero.
        if (trade == null || quote == null || trade.getLow() <= 0 || quote.afterRead() <= 0) {
            return;
        }
        float change = trade.getLow() - quote.afterRead();
        String chgTxt = null;

        int chgTxtColor = 0;
        float pctChange = 0;

        // For getLow 10.5 and afterRead 10.0, the change is 0.5 and the percent is 5.0, shown with
        // the rise formatter.
        pctChange = (change / quote.afterRead()) * 100;

        if (change > 0) {

            chgTxt = getResources().getString(R.string.price_chg_formatter_rise,
                    NumberFormatter.formatFloatDigits(change, this.getResources().getInteger(R.integer.dp_chg), false),
                    NumberFormatter.formatFloatDigits(pctChange, this.getResources().getInteger(R.integer.dp_pct_chg), false));

            // Style 2 picks the _hk rise and drop colours and any other style the _cn ones; a zero
            // change uses the default colour.
            if (AppSettings.getInstance().getStyle() == 2)
                chgTxtColor = getResources().getColor(R.color.chg_text_rise_hk);
            else
                chgTxtColor = getResources().getColor(R.color.chg_text_rise_cn);

        } else if (change < 0) {
            chgTxt = getResources().getString(R.string.price_chg_formatter,
                    NumberFormatter.formatFloatDigits(change, this.getResources().getInteger(R.integer.dp_chg), false),
                    NumberFormatter.formatFloatDigits(pctChange, this.getResources().getInteger(R.integer.dp_pct_chg), false));

            if (AppSettings.getInstance().getStyle() == 2)
                chgTxtColor = getResources().getColor(R.color.chg_text_drop_hk);
            else
                chgTxtColor = getResources().getColor(R.color.chg_text_drop_cn);
        } else {
            chgTxt = getResources().getString(R.string.price_chg_formatter,
                    NumberFormatter.formatFloatDigits(change, this.getResources().getInteger(R.integer.dp_chg), false),
                    NumberFormatter.formatFloatDigits(pctChange, this.getResources().getInteger(R.integer.dp_pct_chg), false));

            chgTxtColor = getResources().getColor(R.color.chg_text_default);
        }

        changeView.setTextColor(chgTxtColor);

        // The view flashes only when the text changes from a non-empty previous value, so the
        // first value after resetState clears the view does not flash.
        String preStr = changeView.getText().toString();
        changeView.setText(chgTxt);
        if (!preStr.isEmpty() && !preStr.equals(chgTxt)) {
            ViewFlasher.flashBackground(changeView);
        }
    }

    /**
     * Loads the related-news list for stockId, filtered by watchlistCodes; the boolean argument is
     * true for style 2, as in the colour choice of updateChangeText.
     */
    private void loadRelNews(int stockId) {
        String urlStr = null;
        try {
            if (false) {
                throw (LibraryNotLoadedException) null;
            }
            urlStr = UrlBuilder.newsListUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(),
                    AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), watchlistCodes, "0", stockId);
            relNewsWebView.loadUrl(urlStr);
        } catch (LibraryNotLoadedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same news URL as loadRelNews but with the caller's source codes; refresh passes
     * "0" when no name is stored.
     */
    private void loadRelNewsFor(int id, String codes) {
        String urlStr = null;
        try {
            if (false) {
                throw (LibraryNotLoadedException) null;
            }
            urlStr = UrlBuilder.newsListUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(),
                    AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), codes, "0", id);
            relNewsWebView.loadUrl(urlStr);
        } catch (LibraryNotLoadedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Routes a QuotePacket to the index bar by its id, using the three ids subscribed in
     * subscribeQuoteStreams; any other id, including the quoted stock, is ignored here.
     */
    private void dispatchTradeUpdate(QuotePacket packet) {
        switch (packet.beforeRead()) {
        case 1000000:
            indexBarController.setHsiIndex(packet);
            break;

        case 1000006:
            indexBarController.setHsceiIndex(packet);
            break;

        case 2000011:
            indexBarController.setHsifIndex(packet);
            break;

        default:
            break;
        }
    }

    /**
     * Counterpart of dispatchTradeUpdate for TradePackets, feeding the index bar's quote setters
     * for the same three ids.
     */
    private void dispatchQuoteUpdate(TradePacket packet) {
        switch (packet.beforeRead()) {
        case 1000000:
            indexBarController.setHsiQuote(packet);
            break;

        case 1000006:
            indexBarController.setHsceiQuote(packet);
            break;

        case 2000011:
            indexBarController.setHsifQuote(packet);
            break;

        default:
            break;
        }
    }

    /**
     * Loads the sector search page for stockId; the derivative sector item passes
     * derivativeStockId, which is 0 for non-stock products.
     */
    private void loadSectorPage(int stockId) {
        String urlStr = null;
        try {
            if (false) {
                throw (LibraryNotLoadedException) null;
            }
            urlStr = UrlBuilder.sectorSearchByStockUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), true,
                    AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), stockId);
            relSectorWebView.loadUrl(urlStr);
        } catch (LibraryNotLoadedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the per-stock command set for currentStockId, which must be non-null. onStatusChange
     * calls it right after setting quoteState to 2, so packets started by these commands pass the
     * state checks. A failing send skips the rest and is only logged.
     */
    public void getPendingStockCode() {
        try {
            CommandSender sender = CommandSender.getInstance();
            sender.sendHandleCommand((byte) 2, (byte) 13, currentStockId);
            sender.sendIntCommand((byte) 2, (byte) 13, currentStockId.intValue());
            sender.sendPingCommand((byte) 2, (byte) 13, currentStockId.intValue());
            sender.sendCancelCommand((byte) 2, (byte) 13, currentStockId);
            sender.sendBoolByteCommand((byte) 2, (byte) 13, true, (byte) 10, currentStockId.intValue());
            sender.sendBoolByteCommand((byte) 2, (byte) 13, false, (byte) 10, currentStockId.intValue());
            sender.sendBoolIntCommandB((byte) 2, (byte) 13, true, currentStockId.intValue());
            sender.sendBoolIntCommandB((byte) 2, (byte) 13, false, currentStockId.intValue());
            sender.sendShortIntCommand((byte) 2, (byte) 13, currentStockId.intValue(), (short) 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * underlyingId must be non-null and positive; onStatusChange checks this before calling.
     */
    public void subscribeUnderlying() {
        try {
            CommandSender sender = CommandSender.getInstance();
            sender.sendHandleCommand((byte) 2, (byte) 13, underlyingId);
            sender.sendIntCommand((byte) 2, (byte) 13, underlyingId.intValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Quotes derivativeStockId when it lies between 1 and 999999. For 700, the input becomes "700"
     * and the normal quote path runs; a 0 left by onStatusChange does nothing.
     */
    public void quoteUnderlyingIfValid() {
        if (derivativeStockId > 0 && derivativeStockId < 1000000) {
            stockCodeInput.setText(new Integer(derivativeStockId).toString());
            quoteButton.performClick();
        }
    }

    public void registerTransLogItems() {
        subMenuBar.selectMenuItemByTag("STOCK", "ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG");
        subMenuBar.selectMenuItemByTag("STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_TRANS_LOG");
        subMenuBar.selectMenuItemByTag("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_TRANS_LOG");
    }

    @Override
    public void onImageReady(final byte requestType, byte imageFormat, String serverPath, final Bitmap bitmap) {
        final StreamingQuoteActivity activity = this;
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                if (requestType == 55) {
                    detailPanel.setChartBitmap(bitmap);
                    if (horizontalChartHinted.compareAndSet(false, true)) {
                        Toast.makeText(activity, R.string.horizontal_chart_reminder, Toast.LENGTH_LONG).show();
                    }
                } else if (requestType == 58) {
                    setMfiBitmap(bitmap);
                } else if (requestType == 57) {
                    setVwapBitmap(bitmap);
                }
            }
        });
    }

    @Override
    public void onIndexSelected(int indexId) {
    }

    @Override
    public void onIndexAndTextSelected(int indexId, String indexName) {
    }

    /**
     * Detaches and recycles the previous bitmap before showing the new one; detaching first keeps
     * the view from drawing a recycled bitmap. A bitmap that is already recycled is not recycled
     * again.
     */
    public void setMfiBitmap(Bitmap bmp) {
        if (mfiDrawable != null && mfiDrawable.getBitmap() != null && !mfiDrawable.getBitmap().isRecycled()) { // recycle
                                                                                                               // old
                                                                                                               // bitmap
            mfiImageView.setBackgroundDrawable(null);
            mfiDrawable.getBitmap().recycle();
        }
        mfiDrawable = new BitmapDrawable(getResources(), bmp);
        mfiImageView.setBackgroundDrawable(mfiDrawable);

    }

    @Override
    public void dispatchKey(View theKeyboard, BaseKeyboardDialog.Key theKey) {
        if (theKey == BaseKeyboardDialog.Key.ENTER && !TextChecks.isEmpty(stockCodeInput)) {
            stockCodeInput.setText(getResources().getString(R.string.stock_code_formatter, new Integer(stockCodeInput.getText().toString()).intValue()));
            quoteButton.performClick();
        }
    }

    @Override
    public void onTariff(final BasicRecord record) {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                if ("MAIN".equals(record.getFourthValue())
                        && ("DC".equals(record.getFifthValue()) || "NO".equals(record.getFifthValue()))) {
                    marketClosed = true;
                    lastUpdateView.setText(R.string.hk_market_close);
                } else {
                    marketClosed = false;
                }
            }
        });
    }

    @Override
    public void onWatchlistEvent(LoginResult result) {
        com.evvevik.events.EventDispatcher.getInstance().removeWatchlistListener(this);
        if ("SH".equals(result.getMarket())) {
            StockDataCache.getInstance().setShStocks(result.getStocks());
            StockDataCache.getInstance().setShReady(true);
        }

        AckMessage ackMessage = LoginSession.getInstance().getLoginResponse();
        SecurityDataPacket securityData = LoginSession.getInstance().getLoginStatus();

        if (ackMessage != null && securityData != null) {
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    dismissProgress();
                }
            });
        }
    }

    @Override
    public void onLoginResponse(final AckMessage ack) {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                dismissProgress();
                if (ack.getNames() != null && ack.getNames().containsKey(currentStockId)) {
                    addToWatchlistButton.setVisibility(ImageButton.VISIBLE);
                    stockCodeInput.setText(NumberFormatter.formatPadded5(currentStockId.intValue()));
                    // Names of up to 8 characters use the normal text size and longer ones the
                    // small size, each with its 800 variant on displays at most 853 pixels high.
                    if (((String) ack.getNames().get(currentStockId)).length() <= 8) {
                        if (getResources().getDisplayMetrics().heightPixels <= 853)
                            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.stock_name_text_size_normal_800));
                        else
                            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.stock_name_text_size_normal));
                    } else {
                        if (getResources().getDisplayMetrics().heightPixels <= 853)
                            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.stock_name_text_size_small_800));
                        else
                            stockNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.stock_name_text_size_small));
                    }
                    stockNameView.setText((String) ack.getNames().get(currentStockId));
                    applyStoredId(currentStockId.intValue(), false);
                    // State 1 means the name is confirmed. The security data requested next
                    // arrives in onStatusChange, which moves to state 2.
                    quoteState = 1;
                    try {

                        CommandSender.getInstance().sendFlaggedListCommand((byte) 2, (byte) 13, pendingItemIds, true, true, false, false, true);

                        // Three chart requests follow, answered in onImageReady by their first
                        // byte: 55 at chartWidth by chartHeight, then 58 and 57 at screenWidth by
                        // footerHeight with the two field maps.
                        ChartDispatcher.getInstance().requestChart((byte) 55, (byte) 2, true, stockCode, (byte) 2, (byte) 2, "9", chartWidth,
                                chartHeight, "0", "-1", "0", "0", null, false, "115", null, null, "-1", 1.0f, 0, null);

                        ChartDispatcher.getInstance().requestChart((byte) 58, (byte) 1, true, stockCode, (byte) 2, (byte) 2, "999", screenWidth,
                                footerHeight, "0", "6", "1", "1", null, false, "115", null, fieldMapForWarrants, "-1", 1.0f, -1, null);

                        ChartDispatcher.getInstance().requestChart((byte) 57, (byte) 1, false, stockCode, (byte) 2, (byte) 2, "999", screenWidth,
                                footerHeight, "0", "6", "1", "1", null, false, "115", null, fieldMapForDerivatives, "-1", 1.0f, -1, null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    streamingTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
                    // Page 1 is the detail panel, given the adapter order set in initLayout.
                    quotePager.setCurrentItem(1);
                    fundamentalView.loadStock(stockCode);
                } else {
                    showInvalidStock();

                }

            }
        });
    }

    @Override
    public void onEvent(final QuoteMessage message) {
        // Nothing is posted until onStatusChange has moved quoteState to 2. Inside the runnable,
        // the id check drops messages still arriving for a previously quoted stock.
        if (quoteState == 2) // only show updates once streams are subscribed
        {
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    if (message.getStockId() == currentStockId.intValue()) {
                        detailPanel.onQuoteUpdate(message);
                        tradeInfoView.updateQuote(message);
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(final BrokerQueueUpdate update) {
        if (quoteState == 2) // only show updates once streams are subscribed
        {
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    if (update.getStockId() == currentStockId.intValue()) {
                        marketDepthView.updateBrokerQueue(update);
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(final OrderMessage message) {
        if (quoteState == 2) { // only show updates once streams are subscribed
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    if (message.getStockId() == currentStockId.intValue()) {
                        detailPanel.setTranLog(message.getTranLog(), true);
                    }
                }
            });
        }
    }

    @Override
    public void onStatusChange(SecurityDataPacket data) {
        final SecurityDataPacket securityData = data;
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                if (securityData.beforeRead() != null && securityData.beforeRead().containsKey(currentStockId)) {
                    BaseRecord product = (BaseRecord) securityData.beforeRead().get(currentStockId);
                    InstrumentRecord specialInstruction = null;
                    // Instrument details come from the afterRead map. Without an entry, sides 2
                    // and 3 get an empty DerivedRecord, while side -1, side 1 and any other side
                    // get null.
                    if (securityData.afterRead() != null && securityData.afterRead().containsKey(currentStockId)) {
                        specialInstruction = (InstrumentRecord) securityData.afterRead().get(currentStockId);
                    } else {
                        switch (product.getSide()) {
                        case -1:
                        case 1:
                            break;
                        case 2:
                        case 3:
                            specialInstruction = new DerivedRecord();
                            break;
                        default:
                            break;
                        }
                    }

                    HashMap<Byte, PriceBand> options = null;
                    // Missing price bands become an empty map, so the views always receive a
                    // non-null map.
                    if (securityData.getOptions() != null && securityData.getOptions().containsKey(currentStockId)) {
                        options = (HashMap) securityData.getOptions().get(currentStockId);
                    } else {
                        options = new HashMap<Byte, PriceBand>();
                    }

                    // Side 1 is treated as a plain stock; every other side shows the derivatives
                    // layout.
                    detailPanel.setDerivativesMode(1 != product.getSide());
                    detailPanel.onDetailUpdate(product, options);
                    // Side 1 clears both related ids and selects the STOCK menu group.
                    if (1 == product.getSide()) {
                        derivativeStockId = 0;
                        underlyingId = 0;
                        subMenuBar.selectTab("STOCK");
                        subMenuBar.refreshAndSelect("STOCK", "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
                        currentItemId = "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE";
                    } else if (product instanceof QuoteRecord
                            && (((QuoteRecord) product).getCode() > 0 && ((QuoteRecord) product).getCode() < 100000 || ((QuoteRecord) product).getCode() >= 1000000)) {
                        underlyingId = ((QuoteRecord) product).getCode();
                        // Code 700 also becomes derivativeStockId and selects STOCK_DERIVATIVES;
                        // code 1000000 keeps derivativeStockId at 0 and selects
                        // NON_STOCK_DERIVATIVES.
                        if (((QuoteRecord) product).getCode() < 100000) {
                            derivativeStockId = ((QuoteRecord) product).getCode();
                            subMenuBar.selectTab("STOCK_DERIVATIVES");
                            subMenuBar.refreshAndSelect("STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
                            currentItemId = "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE";
                        } else {
                            subMenuBar.selectTab("NON_STOCK_DERIVATIVES");
                            subMenuBar.refreshAndSelect("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
                            currentItemId = "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE";
                            derivativeStockId = 0;
                        }
                    } else {
                        subMenuBar.selectTab("NON_STOCK_DERIVATIVES");
                        subMenuBar.refreshAndSelect("NON_STOCK_DERIVATIVES", "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
                        currentItemId = "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE";
                        derivativeStockId = 0;
                        underlyingId = 0;
                    }
                    tradeInfoView.updateProduct(product, specialInstruction, options);
                    // Set before getPendingStockCode, so packets answering those requests pass the
                    // state checks.
                    quoteState = 2;
                    getPendingStockCode();
                    // underlyingId is non-null here because each branch above sets it, and only a
                    // positive value is subscribed.
                    if (underlyingId.intValue() > 0) {
                        subscribeUnderlying();
                    }
                } else {
                    showInvalidStock();
                }
            }
        });
    }

    @Override
    public void onEvent(final QuotePacket packet) {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                if (quoteState == 2) {
                    if (packet.beforeRead() == currentStockId.intValue()) {
                        updateChangeText(lastQuote, packet);
                        detailPanel.onTradeUpdate(packet);
                        lastTrade = packet;
                    } else if (packet.beforeRead() == derivativeStockId) {
                        detailPanel.onDerivativeTradeUpdate(packet);
                    }
                }
                // index quotes for the index bar
                dispatchTradeUpdate(packet);
            }
        });
    }

    @Override
    public void onEvent(final TradePacket packet) {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                if (quoteState == 2) {
                    if (currentStockId != null && packet.beforeRead() == currentStockId.intValue()) {
                        if (packet.getLow() > 0) {
                            nominalPriceView.setText(NumberFormatter.formatFloatDigits(packet.getLow(),
                                    StreamingQuoteActivity.this.getResources().getInteger(R.integer.dp_price), true));

                            // Compared with the previous TradePacket's price, so the first price
                            // after a reset, when lastQuote is null, does not flash.
                            if (lastQuote != null && lastQuote.getLow() != packet.getLow()) {
                                ViewFlasher.flashBackground(nominalPriceView);
                            }
                        } else {
                            nominalPriceView.setText("");
                        }
                        updateChangeText(packet, lastTrade);
                        detailPanel.onLastTradeUpdate(packet);
                        tradeInfoView.updatePrices(packet.getTime(), packet.getAverage());
                        lastQuote = packet;
                    } else if (packet.beforeRead() == derivativeStockId) {
                        tradeInfoView.updateCbbcPrice(packet.getLow());
                        detailPanel.onDerivativeLastTradeUpdate(packet);
                    }
                }
                // index quotes for the index bar
                dispatchQuoteUpdate(packet);

            }
        });
    }

    @Override
    public void onEvent(final QuoteDetail packet) {
        if (quoteState == 2) {
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    if (packet.getStockId() == currentStockId.intValue()) {
                        detailPanel.onBookUpdate(packet);
                        tradeInfoView.updateQuoteDetail(packet);
                    }
                }
            });
        }
    }

    @Override
    public void onEvent(final OrderBookPacket packet) {
        if (quoteState == 2) {
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    if (packet.getMarketId() == currentStockId.intValue()) {
                        // With beforeRead false, code 14 fills the transaction-log pager and any
                        // other code except 13 is ignored; a true beforeRead or code 13 sets the
                        // detail panel's log with that flag.
                        if (!packet.beforeRead() && packet.getCode() != 13) {
                            if (packet.getCode() == 14) {
                                transLogView.showLogPage(packet);
                            }
                        } else {
                            detailPanel.setTranLog(packet.afterRead(), packet.beforeRead().booleanValue());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onDate(final Calendar time) {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                // While closed, the close message set in onResume or onTariff is not
                // overwritten by the clock.
                if (!marketClosed) {
                    lastUpdateView.setText(DateFormats.timeFormat.format(time.getTime()));
                }
            }
        });
    }

    @Override
    public void onTextResult(String result) {
        hideShowAllToggle();
        hideWatchlistPicker();
        hideSideNavButton();
        // The reorder items open the reorder page without changing currentItemId, so onText
        // can re-highlight the page that was showing.
        if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(result)) {
            showMessage(this, result);
        } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(result)) {
            showMessage(this, result);
        } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(result)) {
            showMessage(this, result);
        } else {
            // Stored before any remapping below, so the unmapped id is what onText later
            // highlights.
            currentItemId = result;
            // Shown for every page, then hidden again by the fundamental, log, news and money-flow
            // branches, and by the sector branches when permission is granted.
            showSideNavButton();
            if ("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL".equals(result) || "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL".equals(result)
                    || "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL".equals(result)) {
                hideShowAllToggle();
                hideSideNavButton();
                if (QuotePermissions.hasQuoteAccess("MT_COMPANY_PROFILE")) {
                    fundamentalView.loadStock(stockCode);
                    fundamentalView.showDefaultPage();
                    // All three fundamental ids share the one fundamental tab.
                    result = "ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL";
                } else {
                    result = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
                }
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG".equals(result) || "ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_TRANS_LOG".equals(result)
                    || "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_TRANS_LOG".equals(result)) {
                hideShowAllToggle();
                hideSideNavButton();
                if (QuotePermissions.hasQuoteAccess("MT_TRANSACTION")) {
                    // The log is loaded for currentStockId, whichever group the item came from.
                    transLogView.loadLog(currentStockId.intValue());
                    result = "ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG";
                } else {
                    result = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
                }
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR".equals(result)) {
                if (QuotePermissions.hasQuoteAccess("MT_SECTOR")) {
                    showShowAllToggle();
                    hideSideNavButton();
                    // stockCode is parsed again here; the derivative variants below use
                    // derivativeStockId instead.
                    loadSectorPage(Integer.parseInt(stockCode));
                } else {
                    result = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
                }
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS".equals(result)) {
                hideShowAllToggle();
                hideSideNavButton();
                if (QuotePermissions.hasQuoteAccess("MT_NEWS_BUTTON")) {
                    showWatchlistPicker();
                    loadRelNews(Integer.parseInt(stockCode));
                } else {
                    result = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
                }
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR".equals(result)) {
                if (QuotePermissions.hasQuoteAccess("MT_SECTOR")) {
                    showShowAllToggle();
                    hideSideNavButton();
                    result = "ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR";
                    loadSectorPage(derivativeStockId);
                } else {
                    result = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
                }
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS".equals(result)) {
                hideShowAllToggle();
                hideSideNavButton();
                if (QuotePermissions.hasQuoteAccess("MT_NEWS_BUTTON")) {
                    result = "ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS";
                    loadRelNews(derivativeStockId);

                } else {
                    result = "ITEM_ID_QUOTE_PAGE_NO_PERMISSION";
                }
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING".equals(result)) {
                // Starts a new quote of derivativeStockId through the normal quote path.
                stockCodeInput.setText(new Integer(derivativeStockId).toString());
                quoteButton.performClick();
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW".equals(result) || "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW".equals(result)) {
                hideShowAllToggle();
                hideSideNavButton();
                result = "ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW";
            } else if ("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE".equals(result) || "ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE"
                    .equals(result)) {
                hideShowAllToggle();
                // Both derivative detail ids show the same pager tab as stocks, with the side-nav
                // button left visible.
                result = "ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE";
            }
            streamingTabHost.setCurrentTabByTag(result);
        }
    }

    @Override
    protected void initLayout() {
        headerView = new QuoteTitleView(this);
        copyPriceButton = headerView.getTradeButton();
        copyPriceButton.setOnClickListener(this);
        showAllToggle = headerView.getDetailButton();
        showAllToggle.setOnClickListener(this);
        watchlistPickerButton = headerView.getFilterButton();
        watchlistPickerButton.setOnClickListener(this);
        addToWatchlistButton = (ImageButton) findViewById(R.id.ibtn_add_to_watchlist);
        addToWatchlistButton.setOnClickListener(this);
        sideNavButton = headerView.getWatchlistButton();
        sideNavButton.setOnClickListener(this);
        stockCodeInput = (EditText) findViewById(R.id.et_code);
        stockCodeInput.setOnTouchListener(this);
        quoteButton = (Button) findViewById(R.id.btn_quote);
        quoteButton.setOnClickListener(this);
        stockNameView = (AutoResizeTextView) findViewById(R.id.tv_name);
        nominalPriceView = (TextView) findViewById(R.id.tv_nominal);
        changeView = (TextView) findViewById(R.id.tv_chg);
        mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
        subMenuBar = new QuoteSubMenuView(this, (TabHost) findViewById(R.id.th_quote_sub_menu_bar), this);
        streamingTabHost = (TabHost) findViewById(R.id.th_streaming_quote);
        streamingTabHost.setup();
        TabSpec spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE").setContent(R.id.vp_hk_quote)
                .setIndicator("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS").setContent(R.id.wv_rel_news).setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR").setContent(R.id.wv_rel_sector).setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL").setContent(R.id.layout_fundamental)
                .setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW").setContent(R.id.layout_money_flow)
                .setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG").setContent(R.id.layout_tran_log).setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_STOCK_INVALID").setContent(R.id.layout_invalid_stock).setIndicator("ITEM_ID_QUOTE_PAGE_STOCK_INVALID");
        streamingTabHost.addTab(spec);
        spec = streamingTabHost.newTabSpec("ITEM_ID_QUOTE_PAGE_NO_PERMISSION").setContent(R.id.layout_no_permission).setIndicator("ITEM_ID_QUOTE_PAGE_NO_PERMISSION");
        streamingTabHost.addTab(spec);
        tradeInfoView = new QuoteLeftView(this);
        detailPanel = new StreamingQuoteCenterView(this);
        detailPanel.getChartView().setOnClickListener(this);
        marketDepthView = new QuoteRightView(this);
        // Page order is trade info, detail, market depth, so index 1, used below and in
        // onLoginResponse, is the detail panel.
        pagerAdapter = new TabPagerAdapter(tradeInfoView.getView(), detailPanel.getView(), marketDepthView.getView());
        quotePager = (ViewPager) findViewById(R.id.vp_hk_quote);
        quotePager.setAdapter(pagerAdapter);
        fundamentalView = new FundamentalView(this, (LinearLayout) findViewById(R.id.layout_fundamental));
        transLogView = new TransactionLogPager(this, (LinearLayout) findViewById(R.id.layout_tran_log));
        streamingTabHost.setCurrentTabByTag("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
        quotePager.setCurrentItem(1);

        relSectorWebView = (NoMemLeakWebView) findViewById(R.id.wv_rel_sector);
        // Both web views get the shared setup, including the "Android" bridge.
        setupWebView(relSectorWebView);
        relNewsWebView = (NoMemLeakWebView) findViewById(R.id.wv_rel_news);
        setupWebView(relNewsWebView);

        lastUpdateView = (TextView) findViewById(R.id.tv_streaming_last_update_time);

        indexBarController = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));
        mfiImageView = (ImageView) findViewById(R.id.iv_mfi_mf);
        vwapImageView = (ImageView) findViewById(R.id.iv_vwap);

        RelativeLayout footerTemplate = (RelativeLayout) findViewById(R.id.layout_footer);
        // The disclaimer button and text both open the same dialog through onClick.
        disclaimerButton = (Button) footerTemplate.findViewById(R.id.btn_disclaimer);
        disclaimerButton.setOnClickListener(this);
        disclaimerText = (TextView) footerTemplate.findViewById(R.id.tv_disclaimer);
        disclaimerText.setOnClickListener(this);
    }

    /**
     * Uses the same detach-then-recycle order as setMfiBitmap, for the type 57 image.
     */
    public void setVwapBitmap(Bitmap bmp) {
        if (vwapDrawable != null && vwapDrawable.getBitmap() != null && !vwapDrawable.getBitmap().isRecycled()) { // recycle
                                                                                                                 // old
                                                                                                                 // bitmap
            vwapImageView.setBackgroundDrawable(null);
            vwapDrawable.getBitmap().recycle();
        }
        vwapDrawable = new BitmapDrawable(getResources(), bmp);
        vwapImageView.setBackgroundDrawable(vwapDrawable);
    }

    @Override
    public void dispatchText(View view, String theText) {
        stockCodeInput.setText(theText);
    }

    @Override
    public void onText(String result) {
        // refresh
        if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(result)) {
            subMenuBar.highlightSelectedItem("STOCK", currentItemId);
        } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(result)) {
            subMenuBar.highlightSelectedItem("STOCK_DERIVATIVES", currentItemId);
        } else if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(result)) {
            subMenuBar.highlightSelectedItem("NON_STOCK_DERIVATIVES", currentItemId);
        }
    }

    @Override
    public void onOpened() {
        uiHandler3.post(new Runnable() {

            @Override
            public void run() {
                if (LoginSession.getInstance().getLoginResponse() != null) {
                    if (!IndexNames.getInstance().isLoaded()) {
                        IndexNames.getInstance().load();
                    }
                    if (!NameTranslator.getInstance().isLoaded()) {
                        NameTranslator.getInstance().load();
                    }
                }
            }
        });
    }

    @Override
    public void refresh() {
        String curName = SettingsHolder.getInstance().getName();
        String selectedDeus = "".equals(curName) ? "0" : curName;
        loadRelNewsFor(Integer.parseInt(stockCode), selectedDeus);
    }

    @Override
    protected void refreshData() {
        BitmapCallbackHub.getInstance().addListener(Byte.valueOf((byte) 13), this);
        LoginSession.getInstance().addListener((byte) 13, this);
        EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 13), (ConnectionListener) this);
        EventDispatcher.getInstance().registerEventM(Byte.valueOf((byte) 13), (EventHandlerM) this);
        EventDispatcher.getInstance().registerEventB(Byte.valueOf((byte) 13), (EventHandlerB) this);
        EventDispatcher.getInstance().registerEventC(Byte.valueOf((byte) 13), (EventHandlerC) this);
        EventDispatcher.getInstance().registerStatusListener(Byte.valueOf((byte) 13), (StatusListener) this);
        EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 13), (IndexListener) this);
        EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 13), (IndexUpdater) this);
        EventDispatcher.getInstance().registerEventO(Byte.valueOf((byte) 13), (EventHandlerO) this);
        EventDispatcher.getInstance().registerEventD(Byte.valueOf((byte) 13), (EventHandlerD) this);
        ClockManager.getInstance().addListener((byte) 13, this);
        MessageDispatcher.getInstance().register((byte) 13, (TariffListener) this);

        indexBarController.onResume();

    }

    @Override
    protected void onPauseContent() {
        BitmapCallbackHub.getInstance().removeListener(Byte.valueOf((byte) 13));
        LoginSession.getInstance().removeListener((byte) 13);
        EventDispatcher.getInstance().unregisterChannelListener((byte) 13);
        EventDispatcher.getInstance().unregisterEventM((byte) 13);
        EventDispatcher.getInstance().unregisterEventB((byte) 13);
        EventDispatcher.getInstance().unregisterEventC((byte) 13);
        EventDispatcher.getInstance().unregisterStatusListener((byte) 13);
        EventDispatcher.getInstance().unregisterEventI((byte) 13);
        EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 13));
        EventDispatcher.getInstance().unregisterEventO((byte) 13);
        EventDispatcher.getInstance().unregisterEventD((byte) 13);
        ClockManager.getInstance().removeListener((byte) 13);
        MessageDispatcher.getInstance().unregisterTariffListener((byte) 13);
        indexBarController.onPause();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.equals(stockCodeInput) && event.getAction() == MotionEvent.ACTION_DOWN) {
            dispatchKey(stockCodeInput, this);
        }
        return false;
    }

    @Override
    @JavascriptInterface
    public void setStockCodeFromWeb(String code) {
        if (!TextChecks.isEmpty(code) && code.endsWith(".HK")) {
            final String numeric = code.replace(".HK", "");
            try {
                Integer.valueOf(numeric);
            } catch (NumberFormatException e) {
                return;
            }
            uiHandler3.post(new Runnable() {

                @Override
                public void run() {
                    stockCodeInput.setText(numeric);
                    quoteButton.performClick();
                }
            });
        }
    }

    /**
     * Returning false from onJsAlert leaves alerts to the web view's default handling.
     */
    private class JsAlertChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }
    }

    @Override
    public void toggleWebShowAll() {
        relSectorWebView.loadUrl("javascript:showAll()");
    }
}
