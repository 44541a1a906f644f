/*
 * Shows the market information screen: a sector, ranking or indices page chosen through a five-tab
 * sub menu, plus an index bar for HSI, HSCEI and, with futures access, HSIF1. Index data comes in
 * one of two ways, picked by BrokerSession's snapshot mode. Snapshot lists are requested through
 * CommandQueue and arrive in onOrder. In streaming mode, commands go through CommandSender and
 * packets arrive in the onEvent overloads. Every listener callback posts its work through
 * uiHandler before touching views. onTextResult drives page switching: it checks permissions, then
 * moves both tab hosts to the same tag together.
 */
package com.evvevik.bcm.stocktrading.quote.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.listener2.CalendarListener;
import com.evvevik.bcm.listener2.TariffListener;
import com.evvevik.bcm.order.model.BasicRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.listener.ReorderListener;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexBarPanel;
import com.evvevik.bcm.stocktrading.quote.common.index.IndexQuoteController;
import com.evvevik.bcm.stocktrading.quote.common.index.FiveTabSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.RankingPage;
import com.evvevik.bcm.stocktrading.quote.common.index.SectorPage;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivity;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.web.interfaces.QuoteWebActionListener;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The one instance implements every listener interface, so refreshData can register it with
 * several dispatchers under the same byte key 28, and onPauseContent removes it by that key.
 */
@SuppressLint("SimpleDateFormat")
public class MarketInfoActivity extends BaseActivity implements View.OnClickListener,
        TariffListener, CalendarListener, TextCallback, TextListener, ReorderListener, BrokerDisclaimerListener,
        SettingsListener, IndexListener, IndexUpdater, QuoteWebActionListener {

    /**
     * Static and shared by all instances, filled once by the static block. Both snapshot request
     * paths in requestMarketData pass it unchanged, in insertion order.
     */
    private static final ArrayList<String> REQUEST_FIELDS = new ArrayList<String>();

    static {
        REQUEST_FIELDS.add("Q3");
        REQUEST_FIELDS.add("Q11");
        REQUEST_FIELDS.add("Q12");
        REQUEST_FIELDS.add("Q9");
        REQUEST_FIELDS.add("Q10");
    }

    /**
     * The last page shown with the sub menu visible, which onSuccess reselects. It is assigned
     * after the permission check, so it can hold the no-permission tag.
     */
    private String lastPageItemId = "ITEM_ID_MKT_INFO_PAGE_INDICES";

    private FiveTabSubMenu marketDataSubMenu = null;

    /**
     * The item id as requested, kept before any permission remapping. onText uses it to
     * re-highlight the real page after a reorder tap.
     */
    private String currentItemId = null;

    /**
     * Both hosts carry tabs with identical tags and are always switched to the same tag together.
     */
    private TabHost marketDataTabHost = null;
    private TabHost titleTabHost = null;

    // Market Info Page Main Items
    private SectorPage sectorController = null;
    /**
     * Built in initLayout. refreshData, onPauseContent, onTextResult and onDestroy dereference
     * them without null checks.
     */
    private IndexQuoteController indicesController = null;
    private RankingPage rankingController = null;


    private TextView marketStatusText = null;
    /**
     * Set by onTariff and onResume. While true, onDate leaves the "market closed" text in place
     * instead of writing the clock time over it.
     */
    private boolean marketClosed = false;

    private MainMenuHandler mainMenuBar = null;

    /**
     * Created in onCreate before any listener is registered. Every callback posts through it so
     * views are only touched on the thread that created it.
     */
    private Handler uiHandler = null;

    private RelativeLayout streamingFooter = null;
    private RelativeLayout snapshotFooter = null;

    private TextView delayDisclaimerText = null;
    private TextView snapshotUpdateTimeText = null;

    private IndexBarPanel indexBar = null;
    /**
     * Rebuilt on each onResume and sent with snapshot requests. HSIF1 is included only with
     * futures quote access.
     */
    private ArrayList<String> indexCodes = null;

    /**
     * Does nothing when quotes are disabled. Any exception is printed and swallowed, so a failed
     * request never stops a page switch.
     */
    private void requestMarketData() {
        if (!BrokerSession.getInstance().isQuoteDisabled()) {
            try {
                if (BrokerSession.getInstance().isSnapshotMode()) {
                    // With no update pending, the request needs only the broker id and language.
                    // Otherwise sendDetailed also passes user id, session key and a false flag.
                    if (!SessionManager.getInstance().isUpdatePending()) {
                        CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(),
                                AppSettings.getInstance().getLanguage2(), indexCodes,
                                REQUEST_FIELDS);
                    } else {
                        CommandQueue.getInstance().sendDetailed(BrokerSession.getInstance().getBrokerId(),
                                BrokerSession.getInstance().getUserId(),
                                BrokerSession.getInstance().getSessionKey(),
                                AppSettings.getInstance().getLanguage2(),
                                indexCodes,
                                REQUEST_FIELDS,
                                false);
                    }
                } else {
                    // HSI
                    CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 28,
                            1000000);
                    // Each index gets sendIntCommand and then sendHandleCommand with identical
                    // arguments. The ids 1000000, 1000006 and 2000011 are the ones
                    // applyStreamingQuote and applyQuoteSnapshot switch on.
                    CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 28,
                            1000000);
                    // HSCEI
                    CommandSender.getInstance().sendIntCommand((byte) 2, (byte) 28,
                            1000006);
                    CommandSender.getInstance().sendHandleCommand((byte) 2, (byte) 28,
                            1000006);
                    // Streaming futures depend on this entitlement string, while the snapshot path
                    // decides HSIF1 through QuotePermissions.hasFuturesQuoteAccess in onResume.
                    if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES")) {
                        // HSI futures
                        CommandSender.getInstance().sendIntCommand((byte) 3, (byte) 28,
                                2000011);
                        CommandSender.getInstance().sendHandleCommand((byte) 3, (byte) 28,
                                2000011);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only the stock code goes into the intent. finish() closes this screen once the quote screen
     * starts.
     */
    private void openQuoteActivity(String stockCode, String market) {
        Intent intent = new Intent();
        if (BrokerSession.getInstance().isSnapshotMode()) {
            intent.setClass(this, SnapshotQuoteActivity.class);
        } else {
            intent.setClass(this, StreamingQuoteActivity.class);
        }
        intent.putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", stockCode);
        startActivity(intent);
        finish();
    }

    /**
     * Each of the three keys is looked up separately and a missing key is skipped. For example,
     * without futures access HSIF1 is never requested, so only the HSI and HSCEI rows change.
     */
    private void updateIndexQuotes(GenericParser response) {
        Quote quote;
        quote = (Quote) response.getQuotes().get("HSI");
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
     * Routes a streaming packet by the value from beforeRead. For example, 1000006 updates the
     * HSCEI row, and any id other than the three listed is ignored.
     */
    private void applyStreamingQuote(QuotePacket streamingQuote) {
        switch (streamingQuote.beforeRead()){
            case 1000000:
                indexBar.setHsiIndex(streamingQuote);
                break;
            case 1000006:
                indexBar.setHsceiIndex(streamingQuote);
                break;
            case 2000011:
                indexBar.setHsifIndex(streamingQuote);
                break;
        }
    }

    /**
     * The same routing as applyStreamingQuote, but snapshot packets go to the set*Quote methods
     * instead of set*Index.
     */
    private void applyQuoteSnapshot(TradePacket quoteSnapshot) {
        switch (quoteSnapshot.beforeRead()){
            case 1000000:
                indexBar.setHsiQuote(quoteSnapshot);
                break;
            case 1000006:
                indexBar.setHsceiQuote(quoteSnapshot);
                break;
            case 2000011:
                indexBar.setHsifQuote(quoteSnapshot);
                break;


        }
    }

    /**
     * Shows only the footer for the current mode, resets the disclaimer text and hides the
     * snapshot update time. onTextResult makes that time visible again only for a permitted
     * indices page.
     */
    private void updateFooterVisibility() {
        if (BrokerSession.getInstance().isSnapshotMode()) {
            streamingFooter.setVisibility(View.GONE);
            snapshotFooter.setVisibility(View.VISIBLE);
        } else {
            snapshotFooter.setVisibility(View.GONE);
            streamingFooter.setVisibility(View.VISIBLE);
        }
        delayDisclaimerText.setText(R.string.footer_delay_quote_disclaimer);
        snapshotUpdateTimeText.setVisibility(View.INVISIBLE);
    }

    /**
     * The market counts as closed only when the fourth value is MAIN and the fifth is DC or NO.
     * Any other record just clears the flag; the next onDate then replaces the closed text with
     * the time.
     */
    @Override
    public void onTariff(final BasicRecord record) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if ("MAIN".equals(record.getFourthValue())
                        && ("DC".equals(record.getFifthValue())
                        || "NO".equals(record.getFifthValue()))) {
                    marketClosed = true;
                    marketStatusText
                            .setText(R.string.hk_market_close);
                } else {
                    marketClosed = false;
                }
            }
        });
    }

    /**
     * Snapshot list responses are applied to the index bar on the uiHandler thread.
     */
    @Override
    public void onOrder(final GenericParser parser) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                updateIndexQuotes(parser);
            }
        });
    }

    /**
     * Streaming packets are handed to applyStreamingQuote on the uiHandler thread.
     */
    @Override
    public void onEvent(final QuotePacket streamingQuote) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                applyStreamingQuote(streamingQuote);
            }
        });
    }

    /**
     * Overload for TradePacket, routed through applyQuoteSnapshot instead.
     */
    @Override
    public void onEvent(final TradePacket quoteSnapshot) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                applyQuoteSnapshot(quoteSnapshot);
            }
        });
    }

    /**
     * The time is formatted with DateFormats.timeFormat. While marketClosed is true, ticks are
     * dropped so the closed message stays.
     */
    @Override
    public void onDate(final Calendar date) {
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (!marketClosed) {
                    marketStatusText.setText(DateFormats.timeFormat
                            .format(date.getTime()));
                }
            }
        });
    }

    // Interface Listener
    @Override
    public void onTextResult(String itemId) {
        // Reorder is not a page. It only shows a message and returns before any state, footer or
        // request changes.
        if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(itemId)) {
            showMessage(this, itemId);
            return;
        }

        // Recorded before the permission checks below may replace itemId.
        currentItemId = itemId;

        // Every page switch resets the footer, re-requests index bar data and drops the local
        // index subscription before the new page loads.
        updateFooterVisibility();

        requestMarketData();

        indicesController.unsubscribeLocalIndex();

        // Each page has its own permission. On failure itemId becomes the no-permission tag, so
        // both tab hosts show that tab instead. Indices needs either of its two permissions.
        if ("ITEM_ID_MKT_INFO_PAGE_SECTOR".equals(itemId)) {
            if (QuotePermissions.hasQuoteAccess("MT_SECTOR")) {
                sectorController.reset();
            } else {
                itemId = "ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION";
            }
        } else if ("ITEM_ID_MKT_INFO_PAGE_INDICES".equals(itemId)) {
            if (QuotePermissions.hasQuoteAccess("MT_LOCAL_INDEX2")
                    || QuotePermissions
                    .hasQuoteAccess("MT_WORLD_INDEX2")) {
                snapshotUpdateTimeText.setVisibility(View.VISIBLE);
                indicesController.resetView();
            } else {
                itemId = "ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION";
            }
        } else if ("ITEM_ID_MKT_INFO_PAGE_RANKING".equals(itemId)) {
            if (QuotePermissions.hasQuoteAccess("MT_TOP_RANK")) {
                rankingController.reload();
                // The ranking page always reopens on the "S" and "GAIN" sub menus.
                rankingController.updateSubMenus("S", "GAIN");
            } else {
                itemId = "ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION";
            }
        }

        // Ranking hides the sub menu and gives the data host weight 955. Every other id shows the
        // sub menu, uses weight 890 and is remembered in lastPageItemId, including the
        // no-permission and market news ids.
        if ("ITEM_ID_MKT_INFO_PAGE_RANKING".equals(itemId)) {
            ((LinearLayout.LayoutParams) marketDataTabHost.getLayoutParams()).weight = 955;
            marketDataSubMenu.setLayoutVisibility(RelativeLayout.GONE);
        } else {
            ((LinearLayout.LayoutParams) marketDataTabHost.getLayoutParams()).weight = 890;
            marketDataSubMenu.setLayoutVisibility(RelativeLayout.VISIBLE);
            lastPageItemId = itemId;
        }
        titleTabHost.setCurrentTabByTag(itemId);
        marketDataTabHost.setCurrentTabByTag(itemId);

        // Market news lives in its own activity. This screen finishes after starting it.
        if ("ITEM_ID_MKT_INFO_PAGE_MARKET_NEWS".equals(itemId)) {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MarketNewsActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restores the sub menu with weight 900 and reselects lastPageItemId.
     */
    public void onSuccess() {
        ((LinearLayout.LayoutParams) marketDataTabHost.getLayoutParams()).weight = 900;

        marketDataSubMenu.setLayoutVisibility(RelativeLayout.VISIBLE);
        marketDataSubMenu.selectTab(lastPageItemId);
    }

    // Interface Listener
    @Override
    public void onText(String itemId) {
        // After a reorder tap the sub menu highlight moves back to currentItemId, the page
        // actually shown.
        if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(itemId)) {
            marketDataSubMenu.highlightTab(currentItemId);
        }
    }

    @Override
    protected void initLayout() {
        // Init main menu bar
        mainMenuBar = new MainMenuHandler(MarketInfoActivity.this,
                (LinearLayout) findViewById(R.id.layout_main_menu_bar));

        // Init market data sub menu bar
        marketDataSubMenu = new FiveTabSubMenu(MarketInfoActivity.this,
                (RelativeLayout) findViewById(R.id.layout_market_data_sub_menu_bar),
                this);

        // Four tags are added to this host, in the same order and with the same names as
        // marketDataTabHost below, so one tag can switch both.
        titleTabHost = (TabHost) findViewById(R.id.th_title);
        titleTabHost.setup();
        TabSpec titleTabS = titleTabHost.newTabSpec(
                "ITEM_ID_MKT_INFO_PAGE_SECTOR")
                .setContent(R.id.layout_sector_title)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_SECTOR");
        titleTabHost.addTab(titleTabS);
        titleTabS = titleTabHost.newTabSpec("ITEM_ID_MKT_INFO_PAGE_RANKING")
                .setContent(R.id.layout_ranking_title)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_RANKING");
        titleTabHost.addTab(titleTabS);
        titleTabS = titleTabHost.newTabSpec("ITEM_ID_MKT_INFO_PAGE_INDICES")
                .setContent(R.id.layout_indices_title)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_INDICES");
        titleTabHost.addTab(titleTabS);
        titleTabS = titleTabHost.newTabSpec("ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION")
                .setContent(R.id.layout_no_permission_title)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION");
        titleTabHost.addTab(titleTabS);

        // Init market data tab host
        marketDataTabHost = (TabHost) findViewById(R.id.th_market_data);
        marketDataTabHost.setup();

        TabSpec marketDataTabS = marketDataTabHost.newTabSpec(
                "ITEM_ID_MKT_INFO_PAGE_SECTOR")
                .setContent(R.id.vf_sector)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_SECTOR");
        marketDataTabHost.addTab(marketDataTabS);

        marketDataTabS = marketDataTabHost
                .newTabSpec("ITEM_ID_MKT_INFO_PAGE_RANKING")
                .setContent(R.id.layout_ranking)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_RANKING");

        marketDataTabHost.addTab(marketDataTabS);

        marketDataTabS = marketDataTabHost.newTabSpec("ITEM_ID_MKT_INFO_PAGE_INDICES")
                .setContent(R.id.layout_indices)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_INDICES");

        marketDataTabHost.addTab(marketDataTabS);

        marketDataTabS = marketDataTabHost.newTabSpec("ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION")
                .setContent(R.id.layout_market_info_no_permission)
                .setIndicator("ITEM_ID_MKT_INFO_PAGE_NO_PERMISSION");
        marketDataTabHost.addTab(marketDataTabS);

        // Each page controller receives this activity as its callback. The indices controller also
        // gets the snapshot footer layout.
        indicesController = new IndexQuoteController(this,
                (RelativeLayout) findViewById(R.id.layout_indices_title),
                (LinearLayout) findViewById(R.id.layout_indices),
                (RelativeLayout) findViewById(R.id.layout_snapshot_footer),
                this);
        sectorController = new SectorPage(this,
                (RelativeLayout) findViewById(R.id.layout_sector_title),
                (ViewFlipper) findViewById(R.id.vf_sector), this);
        rankingController = new RankingPage(this,
                (RelativeLayout) findViewById(R.id.layout_ranking_title),
                (LinearLayout) findViewById(R.id.layout_ranking), this);

        // Both hosts start on indices until onResume applies the preset or default item.
        titleTabHost.setCurrentTabByTag("ITEM_ID_MKT_INFO_PAGE_INDICES");
        marketDataTabHost.setCurrentTabByTag("ITEM_ID_MKT_INFO_PAGE_INDICES");


        // The streaming footer's time view shows either the clock time or the closed message.
        marketStatusText = (TextView) findViewById(R.id.tv_streaming_last_update_time);

        delayDisclaimerText = (TextView) findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
        snapshotUpdateTimeText = (TextView) findViewById(R.id.tv_snapshot_last_update_time);

        indexBar = new IndexBarPanel(this, (RelativeLayout) findViewById(R.id.layout_index_bar));

        // Snapshot Footer
        snapshotFooter = (RelativeLayout) findViewById(R.id.layout_snapshot_footer);

        // The disclaimer button and the disclaimer text in each footer share the same tag, so
        // onClick opens the same dialog for all four.
        setEvvevikDisclaimerButton((Button) snapshotFooter
                .findViewById(R.id.btn_disclaimer));
        setEvvevikDisclaimerButton((TextView) snapshotFooter
                .findViewById(R.id.tv_disclaimer));
        // Streaming Footer
        streamingFooter = (RelativeLayout) findViewById(R.id.layout_streaming_footer);

        setEvvevikDisclaimerButton((Button) streamingFooter
                .findViewById(R.id.btn_disclaimer));
        setEvvevikDisclaimerButton((TextView) streamingFooter
                .findViewById(R.id.tv_disclaimer));
    }

    /**
     * Snapshot mode registers only the settings listener. Streaming mode also registers clock,
     * tariff and two index listeners under key 28. The last two use the dispatch package's
     * EventDispatcher, a different class from the imported one.
     */
    @Override
    protected void refreshData() {
        sectorController.subscribe();
        indicesController.registerListeners();


        if (BrokerSession.getInstance().isSnapshotMode()) {
            EventDispatcher.getInstance().addSettingsListener(this);
        } else {
            ClockManager.getInstance().addListener((byte) 28, this);
            MessageDispatcher.getInstance().register(
                    (byte) 28, (TariffListener) this);
            EventDispatcher.getInstance().addSettingsListener(this);
            com.evvevik.dispatch.EventDispatcher.getInstance().registerEventI(
                    Byte.valueOf((byte) 28), (IndexListener) this);
            com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK(
                    Byte.valueOf((byte) 28), (IndexUpdater) this);
        }
        indexBar.onResume();
    }

    /**
     * Mirrors refreshData. The branch is picked from the snapshot mode at the time of the pause.
     */
    @Override
    protected void onPauseContent() {
        sectorController.unsubscribe();
        indicesController.unregisterListeners();


        if (BrokerSession.getInstance().isSnapshotMode()) {
            EventDispatcher.getInstance().removeSettingsListener(this);
        } else {
            ClockManager.getInstance().removeListener((byte) 28);
            MessageDispatcher.getInstance().unregisterTariffListener(
                    (byte) 28);
            EventDispatcher.getInstance().removeSettingsListener(this);
            com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventI(
                    (byte) 28);
            com.evvevik.dispatch.EventDispatcher.getInstance()
                    .unregisterEventK(Byte.valueOf((byte) 28));
        }

        indexBar.onPause();
    }

    // Button Onclick
    @Override
    public void onClick(View v) {
        // Views are told apart only by the string tag set through the two setter methods. Untagged
        // views do nothing.
        Object obj = v.getTag();
        if (obj != null && "BROKER_DISCLAIMER".equals(obj)) {
            showTradingDialog();
        } else if (obj != null && "EVVEVIK_DISCLAIMER".equals(obj)) {
            showGenericDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Screens 853 pixels tall or shorter get the smaller layout variant.
        if (this.getResources().getDisplayMetrics().heightPixels <= 853) {
            setContentView(R.layout.activity_market_data_800);
        } else {
            setContentView(R.layout.activity_market_data);
        }
        // The handler must exist before initLayout and before any listener is registered.
        // indexCodes must be created before onResume fills it.
        uiHandler = new Handler();
        initLayout();

        indexCodes = new ArrayList<String>();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view and the page controllers that initLayout created.
        super.onDestroy();

        indicesController.destroyWebView();
        rankingController.destroy();
        sectorController.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on every resume, so a change in futures access takes effect without recreating
        // the activity.
        indexCodes.clear();
        indexCodes.add("HSI");
        indexCodes.add("HSCEI");
        if (QuotePermissions.hasFuturesQuoteAccess()) {
            indexCodes.add("HSIF1");
        }

        indexBar.removeHsifRow();

        // Init footer
        if (BrokerSession.getInstance().isSnapshotMode()) {
            streamingFooter.setVisibility(View.GONE);
            snapshotFooter.setVisibility(View.VISIBLE);
        } else {
            snapshotFooter.setVisibility(View.GONE);
            streamingFooter.setVisibility(View.VISIBLE);
            // The initial closed state comes from the record ClockManager holds under "MAIN". A
            // null record counts as open and clears the status text.
            BasicRecord rec = ClockManager.getInstance().getQuote("MAIN");
            if (rec != null && ("DC".equals(rec.getFifthValue())
                    || "NO".equals(rec.getFifthValue()))) {
                marketClosed = true;
                marketStatusText.setText(R.string.hk_market_close);
            } else {
                marketClosed = false;
                marketStatusText.setText("");
            }
        }

        // A preset page id in the intent extra wins. Otherwise the indices page is selected.
        String presetItemId = this.getIntent().getStringExtra(
                "com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
        if (presetItemId != null) {
            currentItemId = presetItemId;
            marketDataSubMenu.selectTab(currentItemId);
        } else {
            currentItemId = "ITEM_ID_MKT_INFO_PAGE_INDICES";
            marketDataSubMenu.selectTab(currentItemId);
        }
        // The reorder entry is shown only while SessionManager reports an update pending.
        marketDataSubMenu.setReorderVisibility(SessionManager.getInstance().isUpdatePending());
    }

    @Override
    public void setBrokerDisclaimerButton(View v) {
        v.setOnClickListener(this);
        v.setTag("BROKER_DISCLAIMER");
        v.setOnClickListener(this);
    }

    /**
     * Tags the view so onClick opens the generic dialog. initLayout applies it to both footers.
     */
    public void setEvvevikDisclaimerButton(View v) {
        v.setOnClickListener(this);
        v.setTag("EVVEVIK_DISCLAIMER");
        v.setOnClickListener(this);
    }

    /**
     * Called from page JavaScript. Only codes ending in ".HK" whose part before the first dot
     * parses as an integer open a quote; the code is passed on as text. For example, "0005.HK"
     * opens quote "0005", while "ABC.HK" and "0005.SS" return silently.
     */
    @Override
    @JavascriptInterface
    public void setStockCodeFromWeb(String stockCode) {
        try {
            if (TextChecks.isEmpty(stockCode) || !stockCode.endsWith(".HK")) {
                return;
            }
            // The split is on a literal dot, so "0005.HK" yields "0005" and "HK".
            String[] codeStr = stockCode.split("\\.");
            stockCode = codeStr[0];
            String market = codeStr[1];
            try {
                Integer.valueOf(stockCode);
            } catch (NumberFormatException e) {
                return;
            }
            openQuoteActivity(stockCode, market);
        } catch (Exception e) {
            // Any other failure is printed and ignored, so the JavaScript caller never receives an
            // exception.
            e.printStackTrace();
        }
    }

    @Override
    public void toggleWebShowAll() {
        return;
    }
}
