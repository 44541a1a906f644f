/*
 * Holds the app's user settings and page layouts as one process-wide instance that is created
 * eagerly and shared by every caller. The constructor builds fixed maps from item ids to string
 * resource ids, plus empty ordered lists of item ids for each paged screen. loadSettings must run
 * before these values mean anything: it either fills defaults from resources and the device
 * locale, or restores values and page orders from private SharedPreferences, whose keys and file
 * name are passed through Sha256Hex.toHex. saveSettings and savePageOrder(s) write them back.
 * applyLanguage and createLocalizedContext turn the stored language code into a Locale and
 * resource configuration.
 */
package com.evvevik.bcm.stocktrading.common.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.ObjectCodec;
import com.evvevik.bcm.stocktrading.util.Sha256Hex;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.quote.common.manager.ContractNames;
import com.evvevik.bcm.stocktrading.quote.common.manager.IndexNames;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.util.LanguageCodeParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

public class AppSettings {

    // Singleton Instance
    private static final AppSettings instance = new AppSettings();
    /**
     * Title maps go from an item id to a string resource id. Except for the IPO and fund-transfer
     * maps, each map also holds that screen's reorder item id, mapped to R.string.reorder, so the
     * reorder entry can be titled like any other page.
     */
    private HashMap<String, Integer> stockQuotePageTitles = null;
    private HashMap<String, Integer> derivativesQuotePageTitles = null;
    private HashMap<String, Integer> nonStockDerivativesPageTitles = null;
    private HashMap<String, Integer> streamingStockPageTitles = null;
    private HashMap<String, Integer> streamingStockDerivativesPageTitles = null;
    private HashMap<String, Integer> streamingNonStockDerivativesPageTitles = null;
    private HashMap<String, Integer> fundamentalPageTitles = null;
    private HashMap<String, Integer> tradePageTitles = null;
    private HashMap<String, Integer> ipoPageTitles = null;
    private HashMap<String, Integer> fundTransferPageTitles = null;
    private HashMap<String, Integer> marketInfoPageTitles = null;
    private HashMap<String, Integer> rankingSectorTitles = null;
    private HashMap<String, Integer> rankingCategoryTitles = null;
    /**
     * Ordered item ids for each screen. Getters hand out these same Vector objects, and the
     * pageOrders map points at them too, so a caller that reorders a returned vector changes what
     * savePageOrder later writes.
     */
    private Vector<String> fundamentalPageOrder = null;
    private Vector<String> snapshotStockPageOrder = null;
    private Vector<String> snapshotStockDerivativesPageOrder = null;
    private Vector<String> snapshotNonStockDerivativesPageOrder = null;
    private Vector<String> streamingStockPageOrder = null;
    private Vector<String> streamingStockDerivativesPageOrder = null;
    private Vector<String> streamingNonStockDerivativesPageOrder = null;
    private Vector<String> tradePageOrder = null;
    private Vector<String> ipoPageOrder = null;
    private Vector<String> marketInfoPageOrder = null;
    private Vector<String> morePageOrder = null;
    private Vector<String> rankingSectorOrder = null;
    private Vector<String> rankingCategoryOrder = null;
    /**
     * Maps a reorder item id to its order vector; only the orders registered here are saved by
     * savePageOrders and restored by loadSettings.
     */
    private HashMap<String, Vector<String>> pageOrders = null;
    /**
     * The -1 values stand only until loadDefaults or loadSettings sets them from resources or
     * preferences.
     */
    private int style = -1;
    private String language = null;
    private byte landingPage = -1;
    private byte preLoginLandingPage = -1;
    /**
     * Set by setPendingLanguage and copied into language only when applyLanguage is called with
     * newLanguage true.
     */
    private String pendingLanguage = null;
    private int defaultStockCode = 0;
    private boolean watchlistShowDetail = false;
    private boolean quoteDetailEnabled = false;
    /**
     * Most recent search last; addRecentSearch caps it at 20 entries and saveSettings serializes
     * the whole list.
     */
    private ArrayList<String> recentSearches = null;
    /**
     * The updated, page-id and ready fields are only stored and returned here; no method in this
     * class reads them for its own logic.
     */
    private boolean updated = false;
    private String pendingPageId = null;
    private String currentPageId = null;
    private String previousPageId = null;
    private boolean ready = false;

    /**
     * private constructor
     */
    private AppSettings() {
        // Only fixed data is built here; nothing is read from resources or preferences, because
        // there is no Context yet.
        recentSearches = new ArrayList<String>();

        // Page orders that can be stored, keyed by their reorder item id
        pageOrders = new HashMap<String, Vector<String>>();

        // Every order vector starts empty and is filled later, by loadDefaults or by
        // restorePageOrder.
        snapshotStockPageOrder = new Vector<String>();
        snapshotStockDerivativesPageOrder = new Vector<String>();
        snapshotNonStockDerivativesPageOrder = new Vector<String>();
        streamingStockPageOrder = new Vector<String>();
        streamingStockDerivativesPageOrder = new Vector<String>();
        streamingNonStockDerivativesPageOrder = new Vector<String>();
        tradePageOrder = new Vector<String>();
        ipoPageOrder = new Vector<String>();
        marketInfoPageOrder = new Vector<String>();
        morePageOrder = new Vector<String>();
        fundamentalPageOrder = new Vector<String>();
        rankingSectorOrder = new Vector<String>();
        rankingCategoryOrder = new Vector<String>();

        // Registering the vector objects themselves, not copies, lets restorePageOrder refill the
        // lists that the getters return.
        pageOrders.put("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER", snapshotStockPageOrder);
        pageOrders.put("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER", snapshotStockDerivativesPageOrder);
        pageOrders.put("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER", snapshotNonStockDerivativesPageOrder);
        pageOrders.put("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER", streamingStockPageOrder);
        pageOrders.put("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER", streamingStockDerivativesPageOrder);
        pageOrders.put("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER", streamingNonStockDerivativesPageOrder);
        pageOrders.put("ITEM_ID_TRADE_PAGE_REORDER", tradePageOrder);
        pageOrders.put("ITEM_ID_FUNDAMENTAL_PAGE_REORDER", fundamentalPageOrder);
        pageOrders.put("ITEM_ID_MKT_INFO_PAGE_REORDER", marketInfoPageOrder);
        pageOrders.put("ITEM_ID_MORE_PAGE_REORDER", morePageOrder);
        pageOrders.put("ITEM_ID_RANKING_SECTOR_REORDER", rankingSectorOrder);
        pageOrders.put("ITEM_ID_RANKING_CATEGORY_REORDER", rankingCategoryOrder);

        // Ranking keys are short codes, not ITEM_ID strings; the same codes are the default
        // entries of rankingSectorOrder and rankingCategoryOrder.
        rankingSectorTitles = new HashMap<String, Integer>();
        rankingSectorTitles.put("S", R.string.stock);
        rankingSectorTitles.put("H", R.string.hscei);
        rankingSectorTitles.put("C", R.string.cbbc);
        rankingSectorTitles.put("G", R.string.gem);
        rankingSectorTitles.put("R", R.string.red_chips);
        rankingSectorTitles.put("W", R.string.warrants);
        rankingSectorTitles.put("ITEM_ID_RANKING_SECTOR_REORDER", R.string.reorder);

        // Category keys double as the entries of rankingCategoryOrder, so each stored order entry
        // can be looked up here for its title.
        rankingCategoryTitles = new HashMap<String, Integer>();
        rankingCategoryTitles.put("52HIGH", R.string.wk_52_high);
        rankingCategoryTitles.put("52LOW", R.string.wk_52_low);
        rankingCategoryTitles.put("GAIN", R.string.net_gain);
        rankingCategoryTitles.put("LOSS", R.string.net_loss);
        rankingCategoryTitles.put("PGAIN", R.string.pct_gain);
        rankingCategoryTitles.put("PLOSS", R.string.pct_loss);
        rankingCategoryTitles.put("VOLUME", R.string.volume);
        rankingCategoryTitles.put("TURNOVER", R.string.turnover);
        rankingCategoryTitles.put("ITEM_ID_RANKING_CATEGORY_REORDER", R.string.reorder);

        // Setup all the page titles!
        stockQuotePageTitles = new HashMap<String, Integer>();
        // The snapshot and streaming stock maps share item ids; the streaming map adds a
        // transaction-log item and uses its own reorder id.
        stockQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE", R.string.quote_hk_share);
        stockQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS", R.string.rel_news);
        stockQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR", R.string.rel_sector);
        stockQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL", R.string.fundamental);
        stockQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW", R.string.money_flow);
        stockQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER", R.string.reorder);

        derivativesQuotePageTitles = new HashMap<String, Integer>();
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE", R.string.quote_hk_share);
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING", R.string.underlying);
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS", R.string.rel_news);
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR", R.string.rel_sector);
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL", R.string.fundamental);
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW", R.string.money_flow);
        derivativesQuotePageTitles.put("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER", R.string.reorder);

        nonStockDerivativesPageTitles = new HashMap<String, Integer>();
        nonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE", R.string.quote_hk_share);
        nonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL", R.string.fundamental);
        nonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW", R.string.money_flow);
        nonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER", R.string.reorder);

        streamingStockPageTitles = new HashMap<String, Integer>();
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE", R.string.quote_hk_share);
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS", R.string.rel_news);
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR", R.string.rel_sector);
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL", R.string.fundamental);
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW", R.string.money_flow);
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG", R.string.trans_log);
        streamingStockPageTitles.put("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER", R.string.reorder);

        streamingStockDerivativesPageTitles = new HashMap<String, Integer>();
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE", R.string.quote_hk_share);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING", R.string.underlying);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS", R.string.rel_news);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR", R.string.rel_sector);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL", R.string.fundamental);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW", R.string.money_flow);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_TRANS_LOG", R.string.trans_log);
        streamingStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER", R.string.reorder);

        streamingNonStockDerivativesPageTitles = new HashMap<String, Integer>();
        streamingNonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE", R.string.quote_hk_share);
        streamingNonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL", R.string.fundamental);
        streamingNonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW", R.string.money_flow);
        streamingNonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_TRANS_LOG", R.string.trans_log);
        streamingNonStockDerivativesPageTitles.put("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER", R.string.reorder);

        fundamentalPageTitles = new HashMap<String, Integer>();
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_BAL_SHEET", R.string.bal_sheet);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_CROP_INFO", R.string.corp_info);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_CROP_PROFILE", R.string.corp_profile);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_DIVIDEND", R.string.dividend);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_FIN_RATIO", R.string.fin_ratio);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_MKT_DATA", R.string.mkt_data);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_P_L", R.string.p_and_l);
        fundamentalPageTitles.put("ITEM_ID_FUNDAMENTAL_PAGE_REORDER", R.string.reorder);

        marketInfoPageTitles = new HashMap<String, Integer>();
        marketInfoPageTitles.put("ITEM_ID_MKT_INFO_PAGE_INDICES", R.string.indices);
        marketInfoPageTitles.put("ITEM_ID_MKT_INFO_PAGE_RANKING", R.string.hk_ranking);
        marketInfoPageTitles.put("ITEM_ID_MKT_INFO_PAGE_SECTOR", R.string.hk_sector);
        marketInfoPageTitles.put("ITEM_ID_MKT_INFO_PAGE_MARKET_NEWS", R.string.market_news);
        marketInfoPageTitles.put("ITEM_ID_MKT_INFO_PAGE_REORDER", R.string.reorder);

        tradePageTitles = new HashMap<String, Integer>();
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_STOCK_TRADING", R.string.trade_hk_share);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING", R.string.stop_loss);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_ORDER_STATUS", R.string.order_status);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO", R.string.stock_portfolio);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION", R.string.account_information);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY", R.string.transaction_history);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_ORDER_HISTORY", R.string.order_history);
        tradePageTitles.put("ITEM_ID_TRADE_PAGE_REORDER", R.string.reorder);

        ipoPageTitles = new HashMap<String,Integer>();
        // No reorder id is mapped for IPO, and ipoPageOrder is not registered in pageOrders, so
        // its order is never saved or restored.
        ipoPageTitles.put("ITEM_ID_IPO_APPLICATION", R.string.ipo_application);
        ipoPageTitles.put("ITEM_ID_IPO_TIMETABLE", R.string.ipo_timetable);
        ipoPageTitles.put("ITEM_ID_IPO_APPLICATION_HISTORY", R.string.ipo_application_history);

        fundTransferPageTitles = new HashMap<String,Integer>();
        // Fund transfer has titles but no order vector at all in this class.
        fundTransferPageTitles.put("ITEM_ID_FUND_TRANSFER_OVERVIEW", R.string.account_overview);
        fundTransferPageTitles.put("ITEM_ID_FUND_TRANSFER_HISTORY", R.string.account_history);
        fundTransferPageTitles.put("ITEM_ID_FUND_TRANSFER", R.string.account_transfer);
    }

    /**
     * Get Singleton Instance
     *
     * @return
     */
    public static final AppSettings getInstance() {
        // The instance is built during class initialization, so every call returns the same
        // object.
        return instance;
    }

    /** Keep the font size independent of the system font scale */
    private void resetFontScale(Configuration configuration) {
        // A scale of 1.0 makes text sizes ignore the system font-size setting for any
        // configuration passed through here.
        configuration.fontScale = 1.0f;
    }

    /**
     * Replace the order of a page with the given comma-separated item ids
     */
    private void restorePageOrder(String pageId, String pageOrder)
    {
        // The stored form is the comma-joined string from joinPageOrder; for example "A,B,C"
        // becomes the list A, B, C, replacing the previous contents of the vector.
        String[] orderArray = pageOrder.split(",");
        // An id not registered in pageOrders is ignored, so a stray key leaves every order
        // untouched.
        Vector<String> list = pageOrders.get(pageId);
        if ( list != null ) {
            list.clear();
            for (String key : orderArray) {
                list.add(key);
            }
        }
    }

    /**
     * Replace the default typefaces with the bundled fonts for the current language
     *
     * @param context
     */
    private void applyCustomTypefaces(Context context) {

        // apply custom app-wide typeface
        if ("en".equals(AppSettings.getInstance().getLanguage2())) {

            try {
                // For the "en" language all four styles come from separate bundled asset fonts.
                Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
                Typeface italicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Italic.ttf");
                Typeface boldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-BoldItalic.ttf");
                Typeface normalTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
                // Reflection overwrites the static DEFAULT and DEFAULT_BOLD fields of Typeface, so
                // views that fall back to the platform default typeface pick up the bundled font
                // app-wide.
                Field fontHolder = Typeface.class.getDeclaredField("DEFAULT");
                fontHolder.setAccessible(true);
                fontHolder.set(null, normalTypeface);
                Field fontHolderBold = Typeface.class.getDeclaredField("DEFAULT_BOLD");
                fontHolderBold.setAccessible(true);
                fontHolderBold.set(null, boldTypeface);

                // sDefaults is indexed by style, so the array order normal, bold, italic,
                // bold-italic must be kept to match Typeface.NORMAL through BOLD_ITALIC.
                Field defaultField = Typeface.class.getDeclaredField("sDefaults");
                defaultField.setAccessible(true);
                defaultField.set(null, new Typeface[]{
                        normalTypeface,
                        boldTypeface,
                        italicTypeface,
                        boldItalicTypeface
                });
            } catch (Exception e) {
                // Any failure, such as a missing asset or field, is only printed; the typefaces
                // already in place stay in use and the language change continues.
                e.printStackTrace();
            }
        } else {
            try {
                // For every language other than "en", including null, one fallback font file fills
                // all four style slots, so bold and italic come from the same file.
                Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Typeface italicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Typeface boldItalicTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Typeface normalTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSansFallback.ttf");
                Field fontHolder = Typeface.class.getDeclaredField("DEFAULT");
                fontHolder.setAccessible(true);
                fontHolder.set(null, normalTypeface);
                Field fontHolderBold = Typeface.class.getDeclaredField("DEFAULT_BOLD");
                fontHolderBold.setAccessible(true);
                fontHolderBold.set(null, boldTypeface);

                Field defaultField = Typeface.class.getDeclaredField("sDefaults");
                defaultField.setAccessible(true);
                defaultField.set(null, new Typeface[]{
                        normalTypeface,
                        boldTypeface,
                        italicTypeface,
                        boldItalicTypeface
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Load the default values from resources and the default page orders
     *
     * @param context
     */
    private void loadDefaults(Context context) {
        // Setting up default
        defaultStockCode = context.getResources().getInteger(R.integer.default_stock_code);
        // Style, landing pages and the watchlist flag come from integer and bool resources; the
        // landing values are narrowed to byte, which keeps only the low eight bits of each
        // resource value.
        style = context.getResources().getInteger(R.integer.default_style);
        landingPage = (byte) context.getResources().getInteger(R.integer.default_landing_page);
        preLoginLandingPage = (byte) context.getResources().getInteger(R.integer.default_pre_lgoin_landing_page);
        watchlistShowDetail = context.getResources().getBoolean(R.bool.default_watchlist_show_detail);

        // The language code comes from the device locale: Chinese with the China country gives
        // "sc", other Chinese gives "tc", and anything else gives "en". For example zh_TW gives
        // "tc" and fr_FR gives "en".
        if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
            // CN or TW
            if (Locale.getDefault().getCountry().equals(Locale.CHINA.getCountry())) {
                language = "sc";
            } else {
                language = "tc";
            }
        } else {
            // English
            language = "en";
        }

        //---------------------------------------------------------
        // Page Orders:
        //---------------------------------------------------------

        snapshotStockPageOrder.add("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
        // Default orders put the reorder item last; the lists are appended to, not cleared, so
        // they are expected to be empty when this runs.
        snapshotStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS");
        snapshotStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR");
        snapshotStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL");
        snapshotStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW");
        snapshotStockPageOrder.add("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER");

        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING");
        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS");
        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR");
        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL");
        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW");
        snapshotStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER");

        snapshotNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
        snapshotNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL");
        snapshotNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW");
        snapshotNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER");

        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_HK_STOCK_DETAIL_QUOTE");
        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_NEWS");
        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_REL_SECTOR");
        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_FUNDAMENTAL");
        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_MONEY_FLOW");
        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_TRANS_LOG");
        streamingStockPageOrder.add("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER");

        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_DETAIL_QUOTE");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_UNDERLYING");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_NEWS");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_REL_SECTOR");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_FUNDAMENTAL");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_MONEY_FLOW");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STOCK_DERIVATIVES_TRANS_LOG");
        streamingStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER");

        streamingNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_DETAIL_QUOTE");
        streamingNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_FUNDAMENTAL");
        streamingNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_MONEY_FLOW");
        streamingNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_NON_STOCK_DERIVATIVES_TRANS_LOG");
        streamingNonStockDerivativesPageOrder.add("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER");

        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_MKT_DATA");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_CROP_PROFILE");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_CROP_INFO");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_BAL_SHEET");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_P_L");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_FIN_RATIO");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_DIVIDEND");
        fundamentalPageOrder.add("ITEM_ID_FUNDAMENTAL_PAGE_REORDER");

        marketInfoPageOrder.add("ITEM_ID_MKT_INFO_PAGE_INDICES");
        marketInfoPageOrder.add("ITEM_ID_MKT_INFO_PAGE_SECTOR");
        marketInfoPageOrder.add("ITEM_ID_MKT_INFO_PAGE_RANKING");
        marketInfoPageOrder.add("ITEM_ID_MKT_INFO_PAGE_MARKET_NEWS");
        marketInfoPageOrder.add("ITEM_ID_MKT_INFO_PAGE_REORDER");

        // Ranking defaults use the same short codes that key rankingSectorTitles and
        // rankingCategoryTitles.
        rankingSectorOrder.add("S");
        rankingSectorOrder.add("H");
        rankingSectorOrder.add("R");
        rankingSectorOrder.add("G");
        rankingSectorOrder.add("W");
        rankingSectorOrder.add("C");
        rankingSectorOrder.add("ITEM_ID_RANKING_SECTOR_REORDER");

        rankingCategoryOrder.add("GAIN");
        rankingCategoryOrder.add("LOSS");
        rankingCategoryOrder.add("PGAIN");
        rankingCategoryOrder.add("PLOSS");
        rankingCategoryOrder.add("VOLUME");
        rankingCategoryOrder.add("TURNOVER");
        rankingCategoryOrder.add("52HIGH");
        rankingCategoryOrder.add("52LOW");
        rankingCategoryOrder.add("ITEM_ID_RANKING_CATEGORY_REORDER");

        // This default trade order also serves as the saved trade order after a first load,
        // because savePageOrders runs right after loadDefaults.
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_ORDER_HISTORY");
        tradePageOrder.add("ITEM_ID_TRADE_PAGE_REORDER");

        ipoPageOrder.add("ITEM_ID_IPO_APPLICATION");
        ipoPageOrder.add("ITEM_ID_IPO_TIMETABLE");
        ipoPageOrder.add("ITEM_ID_IPO_APPLICATION_HISTORY");

        // The more-page order has no title map in this class, so only the ids are kept and
        // persisted.
        morePageOrder.add("ITEM_ID_MORE_PAGE_ABOUT_DAH_SING");
        morePageOrder.add("ITEM_ID_MORE_PAGE_SECURITIES_SERVICES");
        morePageOrder.add("ITEM_ID_MORE_PAGE_INTERNET_SECURITY");
        morePageOrder.add("ITEM_ID_MORE_PAGE_SETTING");
        morePageOrder.add("ITEM_ID_MORE_PAGE_FAQ");
        morePageOrder.add("ITEM_ID_MORE_PAGE_DEMO");
        morePageOrder.add("ITEM_ID_MORE_PAGE_VERSION_AMD_UPDATE");
        morePageOrder.add("ITEM_ID_MORE_PAGE_CONTACT_US");
        morePageOrder.add("ITEM_ID_MORE_PAGE_CHANGE_ACCOUNT");

    }

    private String joinPageOrder( String pageId ) {
        // The result is the inverse of restorePageOrder: for example a vector holding A, B, C
        // becomes "A,B,C", and an empty vector becomes the empty string.
        StringBuffer sb = new StringBuffer();
        if (pageOrders.get(pageId) != null) {

            Iterator<String> pageIdIdx = pageOrders.get(pageId).iterator();

            // convert to string as : "ITEM_ID,ITEM_ID,ITEM_ID,ITEM_ID...."
            while(pageIdIdx.hasNext()) {
                sb.append(pageIdIdx.next());
                // The comma goes in only when another item follows, so the string never ends with
                // a separator.
                if (pageIdIdx.hasNext()) {
                    // append "," after each item id
                    sb.append(",");
                }
            }

            return sb.toString();
        }
        // Null is returned for an unregistered id, and the SharedPreferences putString call in the
        // save methods then stores null under that key.
        return null;
    }

    /**
     * Apply the current or the pending language to the app configuration
     *
     * @param context
     */
    public void applyLanguage(Context context, boolean newLanguage) throws ApplicationException {

        // When newLanguage is true the pending code is first made the current language, so later
        // calls to getLanguage2 and saveSettings see it.
        String targetLanguage = null;

        Configuration config = new Configuration();
        if (newLanguage) {
            targetLanguage = pendingLanguage;
            language = pendingLanguage;
        } else {
            targetLanguage = language;
        }

        // Any code other than "tc" or "sc", including null, selects English; the JVM default
        // Locale is changed as well as the resource configuration.
        if ("tc".equals(targetLanguage)) {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if ("sc".equals(targetLanguage)) {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            Locale.setDefault(Locale.ENGLISH);
            config.locale = Locale.ENGLISH;
        }

        // Font scale is pinned before the update so the new configuration also ignores the system
        // font size.
        resetFontScale(config);
        // Applying the configuration to the given context's resources is what makes later resource
        // lookups return strings in the new language.
        context.getResources().updateConfiguration(config, null);

        // apply custom typefaces!
        applyCustomTypefaces(context);

        // Typefaces are swapped first, then these four shared name managers are cleared or marked
        // not ready so they reload under the new language.
        ContractNames.getInstance().markNotReady();
        SymbolRegistry.getInstance().reset();
        IndexNames.getInstance().unload();
        NameTranslator.getInstance().unload();

        // Send the language code to the server
        if (!BrokerSession.getInstance().isOffline()) {
        	// Only when the broker session is online is the language code, parsed by
        	// LanguageCodeParser, sent through a new login call; an IllegalArgumentException from
        	// either step is printed and ignored.
        	try {
        		LoginSession.getInstance().startLogin(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()));
        	} catch (IllegalArgumentException e) {
        		e.printStackTrace();
        	}
        }

    }

    /**
     * @param pendingPageId the pendingPageId to set
     */
    public void setPendingPageId(String pendingPageId) {
        this.pendingPageId = pendingPageId;
    }

    /**
     * @param updated the updated to set
     */
    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Check the global instance settings and generate the correct context
     *
     * @param context
     * @return
     */
    public Context createLocalizedContext(Context context) {
        // The locale choice matches applyLanguage but always uses the current language, never the
        // pending one.
        Configuration config = new Configuration();

        if ("tc".equals(language)) {
            Locale.setDefault(Locale.TRADITIONAL_CHINESE);
            config.locale = Locale.TRADITIONAL_CHINESE;
        } else if ("sc".equals(language)) {
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            config.locale = Locale.SIMPLIFIED_CHINESE;
        } else {
            Locale.setDefault(Locale.ENGLISH);
            config.locale = Locale.ENGLISH;
        }

        resetFontScale(config);
        // From API 17 a new context carrying the configuration is returned and the given context
        // is left alone; on older versions the given context's resources are updated in place and
        // that same context is returned.
        if (Build.VERSION.SDK_INT >= 17) {
            context = context.createConfigurationContext(config);
        } else {
            context.getResources().updateConfiguration(config, null);
        }
        // Callers should use the returned context; on API 17 and above it differs from the
        // argument.
        return context;
    }

    /**
     * @return the pendingPageId
     */
    public String getPendingPageId() {
        return pendingPageId;
    }

    /**
     * @param preLoginLandingPage the preLoginLandingPage to set
     */
    public void setPreLoginLandingPage(byte preLoginLandingPage) {
        this.preLoginLandingPage = preLoginLandingPage;
    }

    /**
     * @param style the style to set
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * @param currentPageId the currentPageId to set
     */
    public void setCurrentPageId(String currentPageId) {
        this.currentPageId = currentPageId;
    }

    /**
     * @param enableQuoteDetail enableQuoteDetail
     */
    public void setQuoteDetailEnabled(boolean enableQuoteDetail) {
        this.quoteDetailEnabled = enableQuoteDetail;

    }

    /**
     * @return the currentPageId
     */
    public String getCurrentPageId() {
        return currentPageId;
    }

    /**
     * Get Derivatives Quote Page Titles.
     *
     * @return
     */
    public HashMap<String, Integer> getDerivativesQuotePageTitles() {
        return derivativesQuotePageTitles;
    }

    /**
     * Get Streaming Stock Derivatives Page Title
     *
     * @return
     */
    public HashMap<String, Integer> getStreamingStockDerivativesPageTitles() {
        return streamingStockDerivativesPageTitles;
    }

    /**
     * Get Snapshot Stock Derivatives PageOrder.
     *
     * @return
     */
    public Vector<String> getSnapshotStockDerivativesPageOrder() {
        return snapshotStockDerivativesPageOrder;
    }

    /**
     * Get Streaming Stock Derivatives Page Order
     *
     * @return
     */
    public Vector<String> getStreamingStockDerivativesPageOrder() {
        return streamingStockDerivativesPageOrder;
    }

    public HashMap<String, Integer> getTradePageTitles() {
        return tradePageTitles;
    }

    public HashMap<String, Integer> getIpoPageTitles() {
        return ipoPageTitles;
    }

    public HashMap<String, Integer> getFundTransferPageTitles() {
        return fundTransferPageTitles;
    }

    public void saveSettings(Context context) {

        // The preference file name is derived from the package name through Sha256Hex.toHex, and
        // every key below goes through the same function, so loadSettings must build its names the
        // same way to find them.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Sha256Hex.toHex(context.getPackageName().getBytes()), Context.MODE_PRIVATE);

        // language
        sharedPreferences.edit().putString(Sha256Hex.toHex("LANGUAGE".getBytes()), language).commit();
        // landing
        sharedPreferences.edit().putString(Sha256Hex.toHex("LANDING".getBytes()), String.valueOf(landingPage)).commit();
        // pre-login landing
        sharedPreferences.edit().putString(Sha256Hex.toHex("PRE_LOGIN_LANDING".getBytes()), String.valueOf(preLoginLandingPage)).commit();
        // style
        sharedPreferences.edit().putInt(Sha256Hex.toHex("STYLE".getBytes()), style).commit();
        // stock code
        sharedPreferences.edit().putInt(Sha256Hex.toHex("STOCK_CODE".getBytes()), defaultStockCode).commit();
        // recent searches
        try {
            // The recent-search list is stored as a hex string from ObjectCodec; if serializing
            // fails the exception is printed and the previous stored value stays.
            sharedPreferences.edit()
                    .putString(Sha256Hex.toHex("RECENT_SEARCH".getBytes()),
                            ObjectCodec.serializeToHex(recentSearches)).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Watch list preferences
        sharedPreferences.edit().putBoolean(Sha256Hex.toHex("WATCHLIST_SHOW_DETAIL".getBytes()), watchlistShowDetail).commit();

        // Storing the app's versionCode lets loadSettings detect settings written by a different
        // build; if the package lookup fails no version is written.
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The version is stored as a string, and loadSettings parses it back with
            // Integer.valueOf before comparing.
            sharedPreferences.edit().putString(Sha256Hex.toHex("SETTING_VERSION".getBytes()), String.valueOf(pi.versionCode)).commit();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void loadSettings(Context context) {

        // A missing LANGUAGE key means nothing has been saved yet, since saveSettings always
        // writes it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Sha256Hex.toHex(context.getPackageName().getBytes()), Context.MODE_PRIVATE);

        // First run: defaults are loaded and savePageOrders then writes every order and, through
        // saveSettings, all values including LANGUAGE, so the next load takes the other branch.
        if (sharedPreferences.getString(Sha256Hex.toHex("LANGUAGE".getBytes()), null) == null) {
            // First load: Use all default presets!
            loadDefaults(context);
            // Unlike the restore branch, this path does not call applyLanguage, so the resource
            // configuration is left as it was.
            savePageOrders(context);
        } else {
            // The version stays 0 if the package lookup fails, which then counts as a mismatch
            // unless "0" was stored.
            int version = 0;
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pi.versionCode;
            } catch (PackageManager.NameNotFoundException exc) {
            }

            // Check if the app's version number is the same as the one the settings were saved with
            String settingVersion = sharedPreferences.getString(Sha256Hex.toHex("SETTING_VERSION".getBytes()), null);
            // A missing or different stored version discards saved values: for example settings
            // saved at versionCode 5 and read by versionCode 6 fall back to defaults and are
            // rewritten.
            if (settingVersion == null || Integer.valueOf(settingVersion) != version) {
                // Settings of another version: reset to the defaults
                loadDefaults(context);
                savePageOrders(context);
            } else {

                // language
                language = sharedPreferences.getString(Sha256Hex.toHex("LANGUAGE".getBytes()), null);
                // style
                style = sharedPreferences.getInt(Sha256Hex.toHex("STYLE".getBytes()), 2);
                // landing page: restore last landing page
                landingPage = Byte.valueOf(sharedPreferences.getString(Sha256Hex.toHex("LANDING".getBytes()), null));
                // pre-login landing: restore previous pre-login page
                preLoginLandingPage = Byte.valueOf(sharedPreferences.getString(Sha256Hex.toHex("PRE_LOGIN_LANDING".getBytes()), "2"));
                // Fallbacks for missing keys differ per value: style 2, pre-login landing "2",
                // stock code from the resource, watchlist detail false; LANDING has no fallback.
                defaultStockCode = sharedPreferences.getInt(Sha256Hex.toHex("STOCK_CODE".getBytes()),
                        context.getResources().getInteger(R.integer.default_stock_code));

                // recent searches
                recentSearches.clear();

                // The stored list is deserialized from hex; on a failure rsList stays null and the
                // recent searches stay empty after the clear above.
                ArrayList<String> rsList = null;
                try {
                    // The unchecked cast assumes the stored object is the ArrayList of strings
                    // that saveSettings serialized.
                    rsList = (ArrayList<String>) com.evvevik.bcm.stocktrading.util.ObjectCodec.deserializeFromHex(
                            sharedPreferences.getString(Sha256Hex.toHex("RECENT_SEARCH".getBytes()), null));
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Entries are copied into the existing list, so references held through
                // getRecentSearches see the restored data.
                if (rsList != null) {
                    recentSearches.addAll(rsList);
                }

                // quoteDetailEnabled is not saved or restored, so it keeps its in-memory value
                // across this load.
                watchlistShowDetail = sharedPreferences.getBoolean(Sha256Hex.toHex("WATCHLIST_SHOW_DETAIL".getBytes()), false);

                // Initialize the page orders
                Iterator<String> iter = pageOrders.keySet().iterator();
                // Only orders registered in pageOrders are restored; in this branch loadDefaults
                // does not run, so the other order vectors keep whatever they held before.
                while (iter.hasNext()) {
                    String pageId = iter.next();

                    // Stored Page Order
                    String pageOrder = sharedPreferences.getString(Sha256Hex.toHex(pageId.getBytes()), null);

                    // If there is any item order
                    if (pageOrder != null) {
                        // override local copy
                        restorePageOrder(pageId, pageOrder);
                    } else if ("ITEM_ID_TRADE_PAGE_REORDER".equals(pageId)) {
                        // With no stored trade order, the trade list is rebuilt from
                        // PageItemIds.tradePageIds instead of being left as it was.
                        tradePageOrder.clear();
                        int numberOfItems = PageItemIds.tradePageIds.size();
                        for (int i = 0; i < numberOfItems; i++) {
                            tradePageOrder.add(PageItemIds.tradePageIds.get(i));
                        }
                    }
                }

                // The restored language is applied at once without switching to the pending one;
                // any failure, including one from the login call, is printed and loading
                // continues.
                try {
                    applyLanguage(context, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Persists a single page order, keyed by the reorder item id; call it after changing the
     * vector returned by a getter.
     */
    public void savePageOrder(Context context, String pageId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Sha256Hex.toHex(context.getPackageName().getBytes()), Context.MODE_PRIVATE);
        // The key is the page id passed through Sha256Hex.toHex, the same form loadSettings looks
        // up.
        sharedPreferences.edit().putString(Sha256Hex.toHex(pageId.getBytes()), joinPageOrder(pageId)).commit();
    }

    /**
     * Saves ALL the page orders from the current settings singleton
     *
     * @param context
     */
    public void savePageOrders(Context context) {

        // Each order is committed in its own edit, one key per registered page id.
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                Sha256Hex.toHex(context.getPackageName().getBytes()), Context.MODE_PRIVATE);

        Iterator<String> iter = pageOrders.keySet().iterator();
        while (iter.hasNext()) {
            String pageId = iter.next();

            // The value is the comma-joined form that restorePageOrder splits again on load.
            sharedPreferences.edit().putString(Sha256Hex.toHex(pageId.getBytes()), joinPageOrder(pageId)).commit();
        }
        // Ending with saveSettings means every call also rewrites the language, landing pages,
        // style, searches and version.
        saveSettings(context);
    }

    /**
     * @param defaultStockCode the defaultStockCode to set
     */
    public void setDefaultStockCode(int defaultStockCode) {
        this.defaultStockCode = defaultStockCode;
    }

    /**
     * @param landingPage the landingPage to set
     */
    public void setLandingPage(byte landingPage) {
        this.landingPage = landingPage;
    }

    /**
     * @param language the language to set
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * @param pendingItemName the pending language to set
     */
    public void setPendingLanguage(String pendingItemName) {
        this.pendingLanguage = pendingItemName;
    }

    /**
     * @return the recentSearches
     */
    public ArrayList<String> getRecentSearches() {
        return recentSearches;
    }

    /**
     * Moves the item to the end of the recent searches, keeping at most 20 entries
     *
     * @param item the recentSearch to add
     */
    public void addRecentSearch(String item) {

        // An existing entry is moved to the end without growing the list; for a new entry when the
        // list already holds 20, the oldest at index 0 is dropped first, so the size stays 20.
        if (recentSearches.contains(item)) {
            recentSearches.remove(item);
        } else if (recentSearches.size() == 20) {
            // Removal by index 0 is needed because the oldest search sits at the front and the
            // newest is appended.
            recentSearches.remove(0);
        }
        recentSearches.add(item);
    }

    /**
     * @param ready the ready to set
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getStyle() {
        return style;
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isUpdated() {
        return updated;
    }

    public boolean isQuoteDetailEnabled() {
        return quoteDetailEnabled;
    }

    public int getDefaultStockCode() {
        return defaultStockCode;
    }

    public byte getLandingPage() {
        return landingPage;
    }

    public byte getPreLoginLandingPage() {
        return preLoginLandingPage;
    }

    /**
     * Returns the internal language code "en", "sc" or "tc" set by loadDefaults, or whatever was
     * stored, set or applied later.
     */
    public String getLanguage2() {
        return language;
    }

    /**
     * @param previousPageId the previousPageId to set
     */
    public void setPreviousPageId(String previousPageId) {
        this.previousPageId = previousPageId;
    }

    /**
     * @return the previousPageId
     */
    public String getPreviousPageId() {
        return previousPageId;
    }

    public void setWatchlistShowDetail(boolean watchlistShowDetail) {
        this.watchlistShowDetail = watchlistShowDetail;
    }

    public boolean isWatchlistShowDetail() {
        return watchlistShowDetail;
    }

    /**
     * Order getters return the live vectors, not copies, so edits by callers are what
     * savePageOrder writes.
     */
    public Vector<String> getSnapshotStockPageOrder() {
        return snapshotStockPageOrder;
    }

    public Vector<String> getStreamingStockPageOrder() {
        return streamingStockPageOrder;
    }

    public Vector<String> getTradePageOrder() {
        return tradePageOrder;
    }

    public Vector<String> getMarketInfoPageOrder() {
        return marketInfoPageOrder;
    }

    public Vector<String> getMorePageOrder() {
        return morePageOrder;
    }

    /**
     * Title getters return the maps built in the constructor; they are never rebuilt, so changes
     * made by callers last for the rest of the process.
     */
    public HashMap<String,Integer> getStockQuotePageTitles()
    {
        return stockQuotePageTitles;
    }

    public HashMap<String,Integer> getStreamingStockPageTitles()
    {
        return streamingStockPageTitles;
    }
    
    public HashMap<String,Integer> getFundamentalPageTitles()
    {
        return fundamentalPageTitles;
    }
    
    public Vector<String> getFundamentalPageOrder()
    {
        return fundamentalPageOrder;
    }
    
    public HashMap<String,Integer> getMarketInfoPageTitles()
    {
        return marketInfoPageTitles;
    }

    public HashMap<String,Integer> getRankingSectorTitles()
    {
        return rankingSectorTitles;
    }
    
    public HashMap<String,Integer> getRankingCategoryTitles()
    {
        return rankingCategoryTitles;
    }
    
    public Vector<String> getRankingSectorOrder()
    {
        return rankingSectorOrder;
    }
    
    public Vector<String> getRankingCategoryOrder()
    {
        return rankingCategoryOrder;
    }

    public HashMap<String, Integer> getNonStockDerivativesPageTitles()
    {
        return nonStockDerivativesPageTitles;
    }
    
    public HashMap<String, Integer> getStreamingNonStockDerivativesPageTitles()
    {
        return streamingNonStockDerivativesPageTitles;
    }
    
    public Vector<String> getSnapshotNonStockDerivativesPageOrder()
    {
        return snapshotNonStockDerivativesPageOrder;
    }
    
    public Vector<String> getStreamingNonStockDerivativesPageOrder()
    {
        return streamingNonStockDerivativesPageOrder;
    }

}
