/*
 * Maps each menu entry to a byte ID, a string resource and, for each of three app modes, the
 * activity class to open. findMenuId turns the text shown on a menu item back into an ID by
 * comparing it with the localized strings. The caller then passes that ID to getPreLoginActivity,
 * getStreamingActivity or getSnapshotActivity to get the screen to launch. menuIds and the
 * MENU_ID_ constants hold the same ID-to-resource pairing and have to be kept in step by hand; ID
 * 14 is unused in both.
 */
package com.evvevik.bcm.stocktrading.common.constants;

import android.content.Context;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.AboutDahSingActivity;
import com.evvevik.bcm.stocktrading.common.activity.ChangeAccountActivity;
import com.evvevik.bcm.stocktrading.common.activity.ContactUsActivity;
import com.evvevik.bcm.stocktrading.common.activity.DemoActivity;
import com.evvevik.bcm.stocktrading.common.activity.FaqActivity;
import com.evvevik.bcm.stocktrading.common.activity.LoginActivity;
import com.evvevik.bcm.stocktrading.common.activity.SecuritiesServicesActivity;
import com.evvevik.bcm.stocktrading.common.activity.SettingActivity;
import com.evvevik.bcm.stocktrading.common.activity.VersionCheckingActivity;
import com.evvevik.bcm.stocktrading.fundtransfer.activity.FundTransferActivity;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketFxRateActivity;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketInfoActivity;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketNewsActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotPreLoginWatchlistActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotWatchlistActivity;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingWatchlistActivity;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;

import java.util.HashMap;

/**
 * The registry of all menu identification number using by the application
 */
public class MenuRegistry
{
    /**
     * A menu ID map list (Key: Menu ID, Value: String Resource ID)
     */
    public static final HashMap<Byte, Integer> menuIds = new HashMap<Byte, Integer>();

    /**
     * Runs once when the class is first loaded, so the map is filled before any code reads it.
     * Keys are cast to byte so they box to Byte; a lookup such as menuIds.get(5) boxes to Integer
     * and returns null, so callers must pass a byte or Byte, e.g. menuIds.get(MENU_ID_IPO).
     */
    static
    {
        menuIds.put((byte)0, R.string.menu_quote);
        menuIds.put((byte)1, R.string.menu_watchlist);
        menuIds.put((byte)2, R.string.menu_trade);
        menuIds.put((byte)3, R.string.menu_mkt_info);
        menuIds.put((byte)4, R.string.menu_ipo);
        menuIds.put((byte)5, R.string.about_bcm);
        menuIds.put((byte)6, R.string.securities_services);
        menuIds.put((byte)7, R.string.setting);
        menuIds.put((byte)8, R.string.login);
        menuIds.put((byte)9, R.string.faq);
        menuIds.put((byte)10, R.string.demo);
        menuIds.put((byte)11, R.string.version_and_update);
        menuIds.put((byte)12, R.string.market_news);
        menuIds.put((byte)13, R.string.market_fx_rate);
        // Key 14 is skipped, so menuIds.get((byte)14) returns null and the map holds 17 entries.
        menuIds.put((byte)15, R.string.contact_us);
        menuIds.put((byte)16, R.string.change_account);
        menuIds.put((byte)17, R.string.transfer);
    }

    /**
     * These values must match the keys put into menuIds above. The switch cases below use the
     * constants directly and follow any change, but the map does not.
     */
    public static final byte MENU_ID_QUOTE = 0;
    public static final byte MENU_ID_WATCHLIST = 1;
    public static final byte MENU_ID_TRADE = 2;
    public static final byte MENU_ID_MKT_INFO = 3;
    public static final byte MENU_ID_IPO = 4;
    public static final byte MENU_ID_ABOUT_BCM = 5;
    public static final byte MENU_ID_SECURITIES_SERVICES = 6;
    public static final byte MENU_ID_SETTING = 7;
    public static final byte MENU_ID_LOGIN = 8;
    public static final byte MENU_ID_FAQ = 9;
    public static final byte MENU_ID_DEMO = 10;
    public static final byte MENU_ID_VERSION_AND_UPDATE = 11;
    public static final byte MENU_ID_MARKET_NEWS = 12;
    public static final byte MENU_ID_MARKET_FX_RATE = 13;
    public static final byte MENU_ID_CONTACT_US = 15;
    public static final byte MENU_ID_CHANGE_ACCOUNT = 16;
    public static final byte MENU_ID_TRANSFER = 17;

    /**
     * Finds the menu ID
     * @param menuText - Menu Text
     * @param context - Context Object
     * @return byte value
     */
    public static byte findMenuId(String menuText, Context context)
    {
        // Each localized label is checked in turn with exact, case-sensitive equals, so menuText
        // must be the string as shown in the context's current locale. If two resources share a
        // label, the earlier check wins. A null menuText throws NullPointerException on this first
        // check.
        if (menuText.equals(context.getText(R.string.menu_quote).toString()))
            return MENU_ID_QUOTE;

        if (menuText.equals(context.getText(R.string.menu_watchlist).toString()))
            return MENU_ID_WATCHLIST;

        if (menuText.equals(context.getText(R.string.menu_trade).toString()))
            return MENU_ID_TRADE;

        if (menuText.equals(context.getText(R.string.menu_mkt_info).toString()))
            return MENU_ID_MKT_INFO;

        if (menuText.equals(context.getText(R.string.menu_ipo).toString()))
            return MENU_ID_IPO;

        if (menuText.equals(context.getText(R.string.about_bcm).toString()))
            return MENU_ID_ABOUT_BCM;

        if (menuText.equals(context.getText(R.string.securities_services).toString()))
            return MENU_ID_SECURITIES_SERVICES;

        if (menuText.equals(context.getText(R.string.setting).toString()))
            return MENU_ID_SETTING;

        if (menuText.equals(context.getText(R.string.login).toString()))
            return MENU_ID_LOGIN;

        if (menuText.equals(context.getText(R.string.faq).toString()))
            return MENU_ID_FAQ;

        if (menuText.equals(context.getText(R.string.demo).toString()))
            return MENU_ID_DEMO;

        if (menuText.equals(context.getText(R.string.version_and_update).toString()))
            return MENU_ID_VERSION_AND_UPDATE;

        if(menuText.equals(context.getText(R.string.market_news).toString()))
            return MENU_ID_MARKET_NEWS;

        if(menuText.equals(context.getText(R.string.market_fx_rate).toString()))
            return MENU_ID_MARKET_FX_RATE;

        if(menuText.equals(context.getText(R.string.contact_us).toString()))
            return MENU_ID_CONTACT_US;

        if(menuText.equals(context.getText(R.string.change_account).toString()))
            return MENU_ID_CHANGE_ACCOUNT;
        
        if(menuText.equals(context.getText(R.string.transfer).toString()))
            return MENU_ID_TRANSFER;

        // No label matched. -1 matches no case in the three lookups below, so passing it on yields
        // each one's default activity.
        return -1;
    }

    /**
     * Chooses the screen for a menu ID in pre-login mode. Trade and Login both lead to
     * LoginActivity, and Watchlist goes to the pre-login watchlist. Any ID without a case,
     * including MENU_ID_CHANGE_ACCOUNT (16) and the -1 from findMenuId, falls to the default,
     * which is also LoginActivity.
     */
    public static Class<?> getPreLoginActivity(byte menuId)
    {
        switch(menuId)
        {
            case MENU_ID_QUOTE:
                return SnapshotQuoteActivity.class;
            case MENU_ID_WATCHLIST:
                return SnapshotPreLoginWatchlistActivity.class;
            case MENU_ID_TRADE:
            case MENU_ID_LOGIN:
                return LoginActivity.class;
            case MENU_ID_MKT_INFO:
                return MarketInfoActivity.class;
            case MENU_ID_IPO:
                return IPOActivity.class;
            case MENU_ID_ABOUT_BCM:
                return AboutDahSingActivity.class;
            case MENU_ID_SECURITIES_SERVICES:
                return SecuritiesServicesActivity.class;
            case MENU_ID_SETTING:
                return SettingActivity.class;
            case MENU_ID_FAQ:
                return FaqActivity.class;
            case MENU_ID_DEMO:
                return DemoActivity.class;
            case MENU_ID_VERSION_AND_UPDATE:
                return VersionCheckingActivity.class;
            case MENU_ID_MARKET_NEWS:
                return MarketNewsActivity.class;
            case MENU_ID_MARKET_FX_RATE:
                return MarketFxRateActivity.class;
            case MENU_ID_CONTACT_US :
                return ContactUsActivity.class;
            case MENU_ID_TRANSFER:
                return FundTransferActivity.class;
            default:
                return LoginActivity.class;
        }
    }

    /**
     * Chooses the screen for a menu ID in streaming mode, where Quote, Watchlist and Trade use the
     * streaming activities. Login shares the Trade case, and unknown IDs default to
     * StreamingTradeActivity, so an unmatched ID opens the trade screen rather than failing.
     */
    public static Class<?> getStreamingActivity(byte menuId)
    {
        switch(menuId)
        {
            case MENU_ID_QUOTE:
                return StreamingQuoteActivity.class;
            case MENU_ID_WATCHLIST:
                return StreamingWatchlistActivity.class;
            case MENU_ID_TRADE:
            case MENU_ID_LOGIN:
                return StreamingTradeActivity.class;
            case MENU_ID_MKT_INFO:
                return MarketInfoActivity.class;
            case MENU_ID_IPO:
                return IPOActivity.class;
            case MENU_ID_ABOUT_BCM:
                return AboutDahSingActivity.class;
            case MENU_ID_SECURITIES_SERVICES:
                return SecuritiesServicesActivity.class;
            case MENU_ID_SETTING:
                return SettingActivity.class;
            case MENU_ID_FAQ:
                return FaqActivity.class;
            case MENU_ID_DEMO:
                return DemoActivity.class;
            case MENU_ID_VERSION_AND_UPDATE:
                return VersionCheckingActivity.class;
            case MENU_ID_MARKET_NEWS:
                return MarketNewsActivity.class;
            case MENU_ID_MARKET_FX_RATE:
                return MarketFxRateActivity.class;
            case MENU_ID_CONTACT_US :
                return ContactUsActivity.class;
            case MENU_ID_CHANGE_ACCOUNT:
                return ChangeAccountActivity.class;
            case MENU_ID_TRANSFER:
                return FundTransferActivity.class;
            default:
                return StreamingTradeActivity.class;
        }
    }

    /**
     * Snapshot counterpart of getStreamingActivity with the same case layout. Quote, Watchlist and
     * Trade map to snapshot activities, and Login and unknown IDs go to SnapshotTradeActivity.
     * Every other ID opens the same activity as in streaming mode.
     */
    public static Class<?> getSnapshotActivity(byte menuId)
    {
        switch(menuId)
        {
            case MENU_ID_QUOTE:
                return SnapshotQuoteActivity.class;
            case MENU_ID_WATCHLIST:
                return SnapshotWatchlistActivity.class;
            case MENU_ID_TRADE:
            case MENU_ID_LOGIN:
                return SnapshotTradeActivity.class;
            case MENU_ID_MKT_INFO:
                return MarketInfoActivity.class;
            case MENU_ID_IPO:
                return IPOActivity.class;
            case MENU_ID_ABOUT_BCM:
                return AboutDahSingActivity.class;
            case MENU_ID_SECURITIES_SERVICES:
                return SecuritiesServicesActivity.class;
            case MENU_ID_SETTING:
                return SettingActivity.class;
            case MENU_ID_FAQ:
                return FaqActivity.class;
            case MENU_ID_DEMO:
                return DemoActivity.class;
            case MENU_ID_VERSION_AND_UPDATE:
                return VersionCheckingActivity.class;
            case MENU_ID_MARKET_NEWS:
                return MarketNewsActivity.class;
            case MENU_ID_MARKET_FX_RATE:
                return MarketFxRateActivity.class;
            case MENU_ID_CONTACT_US :
                return ContactUsActivity.class;
            case MENU_ID_CHANGE_ACCOUNT:
                return ChangeAccountActivity.class;
            case MENU_ID_TRANSFER:
                return FundTransferActivity.class;
            default:
                return SnapshotTradeActivity.class;
        }
    }
}
