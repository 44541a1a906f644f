/*
 * Shows a list of news pages in a web view, with a bar of index quotes above it. onCreate picks a
 * layout by screen height and wires the views. onResume resolves the news sources, which come from
 * the SettingsHolder cache, a request answered later in onGroupsLoaded, or the BrokerSession,
 * depending on isUpdatePending. applyNewsSources turns them into a comma-joined id string and
 * sub-menu tabs. Filter-dialog results, sub-menu labels and the Quote button set currentSources
 * and stockCode, then call loadNewsPage, which builds the URL. Quote callbacks are posted through
 * handler to update indexBar, and refreshData and onPauseContent register and unregister them
 * under the same byte key 5.
 */
package com.evvevik.bcm.stocktrading.quote.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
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

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.listener.RefreshCallback;
import com.evvevik.bcm.stocktrading.quote.common.manager.SettingsHolder;
import com.evvevik.bcm.stocktrading.quote.common.dialog.NewsSourcesFilterDialog;
import com.evvevik.bcm.stocktrading.quote.common.index.DynamicSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.listener.GroupsListener;
import com.evvevik.core.model.SourceItem;
import com.evvevik.e.registry.DataDispatcher;
import com.evvevik.e.registry.TaskRunner;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.web.url.UrlBuilder;

import java.util.ArrayList;

public class MarketNewsActivity extends BaseActivity implements
        View.OnClickListener, View.OnTouchListener, TextCallback, RefreshCallback, KeyListener, SettingsListener,
        GroupsListener, IndexListener, IndexUpdater {
    /**
     * Shared by every instance and filled once by the static block below. It is sent with the
     * index codes in both snapshot-mode subscription requests in subscribeQuotes.
     */
    private static final ArrayList<String> newsSourceIds = new ArrayList<String>();

    private TabHost tabHost = null;
    private ImageView logoView = null;
    private Button disclaimerButton = null;
    private TextView disclaimerText = null;
    private ImageButton filterButton = null;
    private Button quoteButton = null;
    private EditText codeEdit = null;
    private NoMemLeakWebView newsWebView = null;

    private MainMenuHandler mainMenuBar = null;

    /**
     * The order of the adds here is the order in which the ids reach sendLists or sendDetailed.
     */
    static
    {
        newsSourceIds.add("Q3");
        newsSourceIds.add("Q11");
        newsSourceIds.add("Q12");
        newsSourceIds.add("Q9");
        newsSourceIds.add("Q10");
    }

    /**
     * Comma-joined non-zero ids of all loaded sources, used when the all-news label arrives. It
     * stays empty until applyNewsSources gets a non-null list.
     */
    private String sourceIds = "";
    /**
     * Source string put into the news URL. It is null until applyNewsSources or onTextResult sets
     * it.
     */
    private String currentSources = null;
    /**
     * True only after the selected-news label is chosen. refresh() reloads the page only in that
     * state.
     */
    private boolean showingSelectedNews = false;
    private DynamicSubMenu subMenuBar = null;
    /**
     * Created in onCreate on the main thread. Every listener callback posts its view updates to
     * it.
     */
    private Handler handler = null;

    /**
     * Stock code for the news URL. It is 0 when no code was given or the typed text did not parse.
     */
    private int stockCode;

    /**
     * The loading dialog shown first is closed only by the web client's onPageFinished or
     * onReceivedError. With no update pending, the URL omits the user id and session key;
     * otherwise both are included. Style 2 is passed as a boolean flag to either builder.
     */
    private void loadNewsPage()
    {
        showLoadingDialog();
        try {
            String url = "";
            if(!SessionManager.getInstance().isUpdatePending()) {
                url = UrlBuilder.newsListUrl(AppSettings
                        .getInstance().getStyle() == 2,
                        AppSettings.getInstance().getLanguage2(), currentSources, "0", stockCode);
            }
            else {
                url = UrlBuilder.newsListUrl(BrokerSession.getInstance().getUserId(),
                        BrokerSession.getInstance().getSessionKey(), AppSettings
                        .getInstance().getStyle() == 2,
                        AppSettings.getInstance().getLanguage2(), currentSources, "0", stockCode);
            }

            newsWebView.loadUrl(url);
        }catch(Exception e){e.printStackTrace();}
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(WebView webView)
    {
        // createInstance must precede CookieManager use on older Android releases. All cookies are
        // cleared each time a web view is set up, so pages load without stored cookies.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();

        webView.setWebChromeClient(new JsAlertChromeClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        // On down or up the view takes focus, so fields inside the page can get keyboard input.
        // Returning false lets the web view still handle the touch itself for scrolling and
        // clicks.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                switch (event.getAction()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                    case android.view.MotionEvent.ACTION_UP:
                        v.requestFocus();
                        v.forceLayout();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        webView.getSettings().setUseWideViewPort(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // With the wide viewport on, a scale of 100 starts the page at its natural size.
        webView.setInitialScale(100);

        // Both callbacks close the loading dialog. On an error the page is replaced with
        // about:blank and the server-busy message is shown; onPageFinished also fires for that
        // blank page.
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
            @Override
            public void onPageFinished(WebView view, String url) {
                dismissProgress();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                dismissProgress();
                view.loadUrl("about:blank");
                showServerBusy();
            }
        });
    }

    /**
     * Returning false from onJsAlert leaves alert handling to the WebView's default behaviour.
     */
    private class JsAlertChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return false;
        }

    }

    // Index Quote Panel
    private IndexBarPanel indexBar = null;
    /**
     * Index codes sent in snapshot-mode subscriptions. The list is created in onCreate and rebuilt
     * on every resume.
     */
    private ArrayList<String> indexCodes = null;
    /**
     * When no update is pending and the holder has no items, only a request is sent here. The
     * items later arrive in onGroupsLoaded, which applies them and caches them in SettingsHolder,
     * so the next resume reads the cache. Exceptions are printed and the index setup below still
     * runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (!SessionManager.getInstance().isUpdatePending()) {
                if (SettingsHolder.getInstance().getItems() != null) {
                    applyNewsSources(SettingsHolder.getInstance().getItems());
                } else {
                    TaskRunner.getInstance().sendCodeRequest(BrokerSession.getInstance().getBrokerId(), "demo-account01");
                }
            } else {
                applyNewsSources(BrokerSession.getInstance().getNewsSources());
            }
        }catch(Exception e){e.printStackTrace();}

        // Clearing first keeps repeated resumes from duplicating codes. The list holds two codes,
        // or three when futures access is granted; the row for the third is removed before
        // subscribing again.
        indexCodes.clear();
        indexCodes.add("HSI");
        indexCodes.add("HSCEI");
        if (QuotePermissions.hasFuturesQuoteAccess()) {
            indexCodes.add("HSIF1");
        }
        indexBar.removeHsifRow();
        subscribeQuotes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens 853 px tall or less use the _800 layout. For example, 800 px picks the smaller
        // layout and 1280 px picks the default one.
        if (this.getResources().getDisplayMetrics().heightPixels <= 853) {
            setContentView(R.layout.activity_market_news_800);
        } else {
            this.setContentView(R.layout.activity_market_news);
        }
        // The handler exists before initLayout wires the views, and indexCodes is created before
        // onResume first uses it.
        handler = new Handler();
        this.initLayout();

        // Index Quote Panel
        indexCodes = new ArrayList<String>();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the web view releases its resources once the activity is gone.
        newsWebView.destroy();
    }

    /**
     * Two tabs are set up, news and no-permission. News is shown first; applyNewsSources switches
     * to the no-permission tab when news access is missing.
     */
    @Override
    protected void initLayout() {
        tabHost = (TabHost) this.findViewById(R.id.th_news);
        tabHost.setup();

        android.widget.TabHost.TabSpec tab = this.tabHost.newTabSpec("TAB_ID_NEWS")
                .setContent(R.id.layout_news).setIndicator("TAB_ID_NEWS");
        this.tabHost.addTab(tab);

        tab = this.tabHost.newTabSpec("TAB_ID_NO_PERMISSION")
                .setContent(R.id.layout_corp_info_no_permission)
                .setIndicator("TAB_ID_NO_PERMISSION");
        this.tabHost.addTab(tab);
        tabHost.setCurrentTabByTag("TAB_ID_NEWS");

        logoView = (ImageView) this.findViewById(R.id.iv_logo);
        logoView.setOnClickListener(this);

        disclaimerButton = (Button) this.findViewById(R.id.btn_disclaimer);
        disclaimerButton.setOnClickListener(this);

        disclaimerText = (TextView) this.findViewById(R.id.tv_disclaimer);
        disclaimerText.setOnClickListener(this);

        // The main menu bar handler is built on the menu bar layout from the inflated view.
        mainMenuBar = new MainMenuHandler(this,
                (LinearLayout) this.findViewById(R.id.layout_main_menu_bar));

        // The sub-menu is given this activity as a listener. applyNewsSources later fills its tabs
        // and clicks one by tag.
        subMenuBar = new DynamicSubMenu(this, (RelativeLayout) this
                .findViewById(R.id.layout_market_news_sub_menu_bar), this);

        filterButton = (ImageButton) this.findViewById(R.id.ibtn_filer);
        filterButton.setOnClickListener(this);

        codeEdit = (EditText) findViewById(R.id.et_code);
        codeEdit.setOnTouchListener(this);

        quoteButton = (Button) findViewById(R.id.btn_quote);
        quoteButton.setOnClickListener(this);

        newsWebView = (NoMemLeakWebView) findViewById(R.id.wv_market_news);
        setupWebView(newsWebView);

        // Index Quote Panel
        indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));
    }

    @Override
    protected void refreshData() {
        DataDispatcher.getInstance().registerSession(Byte.valueOf((byte) 5), this);
        if (BrokerSession.getInstance().isSnapshotMode()) {
            EventDispatcher.getInstance().addSettingsListener(this);
        }
        else {
            EventDispatcher.getInstance().addSettingsListener(this);
            com.evvevik.dispatch.EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 5), this);
            com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 5), this);
        }

        // Index Quote Panel
        indexBar.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Mirrors refreshData step for step with the same key 5, so no callback reaches a paused
     * activity.
     */
    @Override
    protected void onPauseContent() {
        DataDispatcher.getInstance().unregisterSession(Byte.valueOf((byte) 5));
        if (BrokerSession.getInstance().isSnapshotMode()) {
            EventDispatcher.getInstance().removeSettingsListener(this);
        }
        else {
            EventDispatcher.getInstance().removeSettingsListener(this);
            com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventI((byte) 5);
            com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 5));
        }

        // Index Quote Panel
        indexBar.onPause();
    }

    @Override
    public void onClick(View v) {
        // The dialog's source list comes from the same place onResume reads it, chosen by
        // isUpdatePending.
        if (v.equals(filterButton)) {

            ArrayList<SourceItem> sourceItems = null;
            if(!SessionManager.getInstance().isUpdatePending()) {
                sourceItems = SettingsHolder.getInstance().getItems();
            }
            else {
                sourceItems = BrokerSession.getInstance().getNewsSources();
            }

            NewsSourcesFilterDialog dialog = new NewsSourcesFilterDialog(
                    this, this, sourceItems);
            dialog.show();
        } else if (v.equals(quoteButton)) {
            // Text such as "12" sets the code to 12. Text that does not parse, such as "abc",
            // throws, so the code falls back to 0 and the page still loads.
            if (codeEdit.getText().toString() != null) {
                try
                {
                    stockCode = Integer.parseInt(codeEdit.getText().toString());
                    loadNewsPage();
                }
                catch(Exception e)
                {
                    stockCode = 0;
                    loadNewsPage();
                }

            }
        } else if (v.equals(logoView)) {
            showTradingDialog();
        } else if (v.equals(disclaimerButton) || v.equals(disclaimerText)) {
            showGenericDialog();
        }
    }

    /**
     * Three cases. The all-news label uses sourceIds. The selected-news label uses the holder's
     * name, with an empty name sent as "0". Any other label is used directly as the source string.
     */
    @Override
    public void onTextResult(String label) {
        if ("ITEM_ID_MARKET_NEWS_ALL_NEWS".equals(label)) {
            showingSelectedNews = false;
            currentSources = sourceIds;
            loadNewsPage();
        } else if ("ITEM_ID_MARKET_NEWS_SELECTED_NEWS".equals(label)) {
            currentSources = SettingsHolder.getInstance().getName();
            if ("".equals(currentSources)) {
                currentSources = "0";
            }
            showingSelectedNews = true;
            loadNewsPage();
        } else {
            currentSources = label;
            showingSelectedNews = false;
            loadNewsPage();
        }
    }

    @Override
    public void dispatchText(View v, String text) {
        // Non-empty text is parsed as an integer and formatted with stock_code_formatter before
        // filling the code field.
        if (!TextChecks.isEmpty(text)) {
            String str = getResources().getString(
                    R.string.stock_code_formatter,
                    Integer.valueOf(Integer.valueOf(text)));

            codeEdit.setText(str);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a press on the code field starts keypad handling. Returning false leaves the
        // field's own touch handling in place.
        if (v.equals(codeEdit))
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dispatchKey(codeEdit, this);
            }

        return false;
    }

    /**
     * ENTER goes through the Quote button's click, so it takes the same parse-and-load path in
     * onClick.
     */
    @Override
    public void dispatchKey(View v, BaseKeyboardDialog.Key key) {
        if (key == BaseKeyboardDialog.Key.ENTER) {
            quoteButton.performClick();
        }
    }

    /**
     * Only the selected-news view depends on the holder's name, so other views are left as they
     * are.
     */
    @Override
    public void refresh() {
        if (showingSelectedNews) {
            currentSources = SettingsHolder.getInstance().getName();
            if ("".equals(currentSources)) {
                currentSources = "0";
            }
            loadNewsPage();
        }
    }

    /**
     * Posting to handler keeps indexBar updates on the thread that created the views.
     */
    @Override
    public void onOrder(final GenericParser parser) {
        // Index Quote Panel
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateIndexQuotes(parser);
            }
        });
    }
    /**
     * Each index code is looked up in the parser's quote map, and any code missing from this
     * update is skipped.
     */
    private void updateIndexQuotes(GenericParser parser) {
        Quote quoteUpdate = (Quote) parser.getQuotes().get("HSI");
        if (quoteUpdate != null) {
            indexBar.updateHsi(quoteUpdate);
        }
        quoteUpdate = (Quote) parser.getQuotes().get("HSCEI");
        if (quoteUpdate != null) {
            indexBar.updateHscei(quoteUpdate);
        }
        quoteUpdate = (Quote) parser.getQuotes().get("HSIF1");
        if (quoteUpdate != null) {
            indexBar.updateHsif(quoteUpdate);
        }
    }
    @Override
    public void onEvent(final QuotePacket futuresQuote) {
        // Index Quote Panel
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateFuturesQuote(futuresQuote);
            }
        });
    }
    /**
     * The switch values match the three codes subscribed in subscribeQuotes' streaming branch; any
     * other value is ignored.
     */
    private void updateFuturesQuote(QuotePacket futuresQuote) {
        switch (futuresQuote.beforeRead()) {
        case 1000000:
            indexBar.setHsiIndex(futuresQuote);
            break;
        case 1000006:
            indexBar.setHsceiIndex(futuresQuote);
            break;
        case 2000011:
            indexBar.setHsifIndex(futuresQuote);
            break;
        default:
            break;
        }
    }
    @Override
    public void onEvent(final TradePacket stockQuote) {
        // Index Quote Panel
        handler.post(new Runnable() {
            @Override
            public void run() {
                updateStockQuote(stockQuote);
            }
        });
    }
    /**
     * Same mapping as updateFuturesQuote, but for trade packets, calling the bar's quote setters.
     */
    private void updateStockQuote(TradePacket stockQuote) {
        switch (stockQuote.beforeRead()) {
        case 1000000:
            indexBar.setHsiQuote(stockQuote);
            break;
        case 1000006:
            indexBar.setHsceiQuote(stockQuote);
            break;
        case 2000011:
            indexBar.setHsifQuote(stockQuote);
            break;
        default:
            break;
        }
    }

    /**
     * Answers the request sent from onResume. Applying and then caching on the main thread means
     * later resumes skip the request.
     */
    @Override
    public void onGroupsLoaded(final ArrayList<SourceItem> items) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                applyNewsSources(items);
                SettingsHolder.getInstance().setItems(items);
            }
        });
    }
    /**
     * Snapshot mode sends one list request with indexCodes and newsSourceIds; the update-pending
     * variant adds the user id and session key. Streaming mode sends an int command and a handle
     * command for each code, with 5 as the second byte to match refreshData. The third code is
     * sent only with the futures entitlement, using 3 as the first byte instead of 2. Exceptions
     * are printed and swallowed.
     */
    private void subscribeQuotes() {
        try {
            if (BrokerSession.getInstance().isSnapshotMode()) {
                if(!SessionManager.getInstance().isUpdatePending()) {
                    CommandQueue.getInstance().sendLists(
                            BrokerSession.getInstance().getBrokerId(),
                            AppSettings.getInstance().getLanguage2(),
                            indexCodes,
                            newsSourceIds);
                }
                else {
                    CommandQueue.getInstance().sendDetailed(
                            BrokerSession.getInstance().getBrokerId(),
                            BrokerSession.getInstance().getUserId(),
                            BrokerSession.getInstance().getSessionKey(),
                            AppSettings.getInstance().getLanguage2(),
                            indexCodes,
                            newsSourceIds,
                            false);
                }
            } else {
                CommandSender.getInstance().sendIntCommand(
                        (byte) 2,
                        (byte) 5,
                        1000000);
                CommandSender.getInstance().sendHandleCommand(
                        (byte) 2,
                        (byte) 5,
                        1000000);
                CommandSender.getInstance().sendIntCommand(
                        (byte) 2,
                        (byte) 5,
                        1000006);
                CommandSender.getInstance().sendHandleCommand(
                        (byte) 2,
                        (byte) 5,
                        1000006);
                if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES")) {
                    CommandSender.getInstance().sendIntCommand(
                            (byte) 3,
                            (byte) 5,
                            2000011);
                    CommandSender.getInstance().sendHandleCommand(
                            (byte) 3,
                            (byte) 5,
                            2000011);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list changes nothing. Zero ids are skipped and commas go only between kept ids, so
     * ids 0, 3, 7 give "3,7".
     */
    private void applyNewsSources(ArrayList<SourceItem> items) {
        StringBuffer sourceIdBuffer = new StringBuffer();

        if (items != null) {
            int size = items.size();

            for (int i = 0; i < size; i++) {
                if(items.get(i).getId() != 0) {
                    if (sourceIdBuffer.length() > 0) {
                        sourceIdBuffer.append(",");
                    }
                    sourceIdBuffer.append(items.get(i).getId());
                }
            }
            sourceIds = sourceIdBuffer.toString();
            subMenuBar.populateTabs(items);

            String newsSourcesPreference = getIntent().getStringExtra(
                    "com.evvevik.bcm.stocktrading.activity.NEW_SOURCES");
            // This local string shadows the field, hence the this.stockCode writes below.
            String stockCode = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE");

            // Intent extras override the defaults. A NEW_SOURCES extra replaces the all-sources
            // string, and a missing STOCK_CODE extra gives code 0.
            if (newsSourcesPreference != null) {
                currentSources = newsSourcesPreference;
            } else {
                currentSources = sourceIds;
            }
            if (stockCode == null) {
                this.stockCode = 0;
            } else {
                this.stockCode = Integer.valueOf(stockCode);
            }

            // The tab tag clicked here equals the all-news label that onTextResult checks. Without
            // the news permission, the no-permission tab is shown instead.
            if (QuotePermissions.hasQuoteAccess("MT_NEWS_BUTTON")) {
                subMenuBar.clickTabByTag("ITEM_ID_MARKET_NEWS_ALL_NEWS");
            } else {
                tabHost.setCurrentTabByTag("TAB_ID_NO_PERMISSION");
            }
        }
    }
}
