/*
 * Sets up process-wide state when the application starts and tracks whether an activity is in the
 * foreground. onCreate registers itself for activity lifecycle callbacks, sets AppSettings
 * defaults, starts the Blowfish provider, picks a pending language, and loads saved settings and
 * account names. Then, inside one try block, it sets the broker id, the idle-timeout thresholds,
 * the watchlist, the service configurations and the font scale. Only the resume and pause
 * callbacks do anything, and they keep isAtForeground current.
 */
package com.evvevik.bcm.stocktrading;

import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.IdleTimeoutManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.trade.cache.ConfigCache;
import com.evvevik.library.core.descriptor.error.LibraryImportException;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.crypto.blowfish.BlowfishCrypto;

import java.util.Locale;

public class Main extends Application implements ActivityLifecycleCallbacks {
	
	/**
	 * Only the resume and pause callbacks write this. Android pauses the old activity before it
	 * resumes the next one, so a switch between screens ends with true.
	 */
	public static boolean isAtForeground = false;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Registering before any activity exists lets the pause and resume callbacks below see the
		// first activity.
		this.registerActivityLifecycleCallbacks(this);
		
		AppSettings.getInstance().setQuoteDetailEnabled(false);
		
		BlowfishCrypto.initProvider();
		
		// Runs before initCommonConfig, so the pending language is already set when the saved
		// settings load.
		initLanguage();

		initCommonConfig();
		
		initAccountNames();
		
		// If a call here throws LibraryImportException, the steps after it are skipped and only a
		// stack trace is printed. onCreate still returns normally.
		try {
			BrokerSession.getInstance().setBrokerId(getResources().getInteger(R.integer.broker_id));
			
			IdleTimeoutManager.init(getResources().getInteger(R.integer.timeout_threshold), getResources().getInteger(R.integer.timeout_warning_threshold));
			Watchlist.getInstance().load(getApplicationContext());
			
			initServices();

			//reset font scale to normal
			getResources().getConfiguration().fontScale = (float) 1.00;
			// Writing fontScale 1.0 back into the application Resources stops sp-sized text
			// resolved through them from following the user's system font size.
			getResources().updateConfiguration(getResources().getConfiguration(), null);
			
		} catch (LibraryImportException e) {
			e.printStackTrace();
		}
	}
	
	private void initAccountNames() {
		ConfigCache.getInstance().loadFromAssets(getApplicationContext(), "bcm_acc_name.json");
	}
	
	/**
	 * Sets the quote user id, then initializes each configuration holder with a config object, an
	 * environment code, the package name and the broker id. The first holder uses
	 * trade_environment, the bcm holder uses dsb_content_environment and the rest use
	 * quote_environment.
	 */
	private void initServices() throws LibraryImportException {
		
		BrokerSession.getInstance().setUserId(getString(R.string.free_app_quote_user_id));
		
		// The (byte) cast keeps only the low 8 bits of the resource integer, so 300 would arrive
		// as 44. Environment values must lie in -128..127 to pass through unchanged.
		com.evvevik.app.config.holder.AppConfigHolder.getInstance().init(new com.evvevik.app.config.AppConfig(), (byte)getResources().getInteger(R.integer.trade_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
		
		com.evvevik.auth.config.app.AppContext.getInstance().init(new com.evvevik.e.config.ServiceConfig(), (byte)getResources().getInteger(R.integer.quote_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
		
		//WebAppConfig
		com.evvevik.web.config.holder.AppConfigHolder.getInstance().init(new com.evvevik.web.config.AppConfig(), (byte)getResources().getInteger(R.integer.quote_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
		
		com.evvevik.bcm.config.ConfigHolder.getInstance().init(new com.evvevik.bcm.core.config.AppConfig(), (byte)getResources().getInteger(R.integer.dsb_content_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));

		com.evvevik.config.session.ConfigHolder.getInstance().init(new com.evvevik.config.ServiceUrls(), (byte)getResources().getInteger(R.integer.quote_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
		
		//ImageChart
		com.evvevik.imagechart.config.holder.ConfigSingleton.getInstance().init(new com.evvevik.imagechart.config.ImageChartConfig(), (byte)getResources().getInteger(R.integer.quote_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
	
		com.evvevik.watchlist.session.WatchlistSession.getInstance().init(new com.evvevik.watchlist.WatchlistConfig(), (byte)getResources().getInteger(R.integer.quote_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
		
		com.evvevik.client.config.store.ConfigHolder.getInstance().init(new com.evvevik.client.config.AppConfig(), (byte) getResources().getInteger(R.integer.quote_environment), getPackageName(), getResources().getInteger(R.integer.broker_id));
	}
	
	private void initCommonConfig() {
		AppSettings.getInstance().loadSettings(getApplicationContext());
	}
	
	private void initLanguage() {
		
		// Every Chinese locale, simplified included, has language code "zh". So zh_CN and zh_TW
		// both get "tc", and any other language gets "en".
		if (Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage())) {
			
			AppSettings.getInstance().setPendingLanguage("tc");
			
		} else {
			
			AppSettings.getInstance().setPendingLanguage("en");
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		isAtForeground = false;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		isAtForeground = true;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {		
	}

	@Override
	public void onActivityStarted(Activity activity) {		
	}

	@Override
	public void onActivityStopped(Activity activity) {		
	}
}
