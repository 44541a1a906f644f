/*
 * Resets the trading session and connection state each time the splash screen resumes, then opens
 * the pre-login landing activity after a delay. onCreate picks a layout by screen height, creates
 * the Handler and makes sure the WatchlistManager instance exists. onResume applies the language,
 * turns off quote detail, calls prepareLaunch and initializeSdk, and posts the delayed launch.
 * onPause removes that launch, so the landing activity starts only if the screen stays resumed for
 * the full 3000 ms. The PageListener callbacks pass the code 110203 to onServerError.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.e.listener.PageListener;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.ChannelRegistry;
import com.evvevik.framework.exception.ApplicationException;

public class SplashScreenActivity extends Activity implements PageListener {

    private Handler handler = null;

    private void onServerError() {
    }

    /**
     * The trade date acquirer and clock are stopped outside the try; the rest runs in order inside
     * it, and an exception at any step skips every later step and is only printed, so a failed
     * disconnect, for example, leaves the broker id and refresh flags unset.
     */
    private void initializeSdk() {

        TradeDateAcquirer.getInstance().stop();
        ClockManager.getInstance().stopTicking();
        try {
            SessionManager.getInstance().clearUpdatePending();
            SocketConnection.getInstance().disconnect();

            // Channels are closed only when the broker session does not retain them.
            if (!BrokerSession.getInstance().isChannelRetained()) {
                ChannelRegistry.getInstance().closeAllChannels();
            }

            BrokerSession.getInstance().resetSession();
            SessionManager.getInstance().logout();
            SessionConfig.getInstance().reset();

            // The broker id is read from the broker_id integer resource and set after the reset
            // and logout above.
            BrokerSession.getInstance().setBrokerId(getResources().getInteger(R.integer.broker_id));

            RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
            RefreshFlags.getInstance().setTradeRefreshNeeded(true);
            RefreshFlags.getInstance().setFundRefreshNeeded(true);
            RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
            RefreshFlags.getInstance().setIpoRefreshNeeded(true);
            RefreshFlags.getInstance().setMoreRefreshNeeded(true);

            ConnectionStatus.getInstance().setStatus((byte) 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected void prepareLaunch() {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the localized one from AppSettings, so resources this
        // activity loads, including its layouts and the broker_id integer, are resolved through
        // it.
        super.attachBaseContext(AppSettings.getInstance().createLocalizedContext(newBase));
    }

    protected void releaseResources() {
        // Drops the launch posted by onResume, so only the launch of the last resume runs.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRangeChanged(int startIndex, int endIndex) {
        // Only startIndex is compared; endIndex has no effect.
        if (110203 == startIndex) {
            onServerError();
        }
    }

    @Override
    public void onPageChanged(int pageId) {
        if (110203 == pageId) {
            onServerError();

        }
    }

    @Override
    public void onIndexChanged(int index) {
        if (110203 == index) {
            onServerError();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if (screenHeight <= 853) {
            setContentView(R.layout.activity_splash_screen_800);
        } else {
            setContentView(R.layout.activity_splash_screen);
        }

        // Created in onCreate on the main thread, so the launch posted in onResume runs there and
        // releaseResources in onPause always finds a handler.
        handler = new Handler();

        // The returned instance is discarded; the call only makes sure it is created here.
        WatchlistManager.getInstance();
    }

    @Override
    protected void onPause() {
        super.onPause();

        releaseResources();

    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            AppSettings.getInstance().applyLanguage(getApplicationContext(), false);
        } catch (ApplicationException e1) {
            // ignore
        }

        AppSettings.getInstance().setQuoteDetailEnabled(false);

        try {
            AppSettings.getInstance().applyLanguage(getApplicationContext(), false);
        } catch (ApplicationException e1) {
            e1.printStackTrace();
        }

        prepareLaunch();
        initializeSdk();

        // A new delayed launch is posted on every resume (onPause drops the pending one). After
        // 3000 ms it starts the configured landing activity and finishes, so Back does not return
        // to the splash screen.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent();
                // The target class comes from MenuRegistry for the pre-login landing page stored
                // in AppSettings.
                intent.setClass(getApplicationContext(), MenuRegistry.getPreLoginActivity(AppSettings.getInstance().getPreLoginLandingPage()));
                startActivity(intent);
                finish();
            }
        }, 3000);
    }

}
