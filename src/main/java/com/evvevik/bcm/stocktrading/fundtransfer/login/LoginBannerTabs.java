/*
 * Runs the login screen's two banners and its two login tabs. The constructor finds the top image
 * banner and the bottom web banner, sets up the web view, builds a password tab and a
 * security-device tab, and wraps each tab's layout in a form handler. loadBanner loads a page for
 * the current language into the bottom banner and requests server status, but only when a network
 * is connected or connecting. onDataEvent then picks a top-banner image by language and screen
 * height, and it enables or disables both panels and the banner click together. onStart and onStop
 * must be called in pairs: they add and remove the status listener and register only the handler
 * of the tab being shown, and onTabChanged keeps that in step.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.listener.DataListener;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.PromotionActivity;
import com.evvevik.bcm.stocktrading.common.handler.LoginFormHandler;
import com.evvevik.bcm.stocktrading.common.handler.SecureLoginFormHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.graphics.image.loader.UiCallback;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class LoginBannerTabs implements View.OnClickListener, TabHost.OnTabChangeListener, DataListener, UiCallback {

	private BaseActivity activity = null;
	/**
	 * Created on the thread that builds this object; onDataEvent posts its view work here so the
	 * work runs on that thread.
	 */
	private Handler handler = null;
	private ImageView bannerTop = null;
	private NoMemLeakWebView bannerBottom = null;
	private com.evvevik.bcm.stocktrading.ui.view.TabHost loginTabHost = null;
	private LoginFormHandler passwordLoginPanel = null;
	private SecureLoginFormHandler securityDeviceLoginPanel = null;
	/**
	 * Only passed on to the password form handler; this class does not read it otherwise.
	 */
	private int loginMode = 0x00;

	public LoginBannerTabs(BaseActivity activity, int loginMode) {
		this.activity = activity;
		this.handler = new Handler();
		this.loginMode = loginMode;

		// The activity's layout must already hold these ids; a null banner would fail in
		// configureBannerWebView right below.
		bannerTop = (ImageView) activity.findViewById(R.id.iv_banner_top);
		bannerBottom = (NoMemLeakWebView) activity.findViewById(R.id.wv_banner_bottom);

		configureBannerWebView(bannerBottom);

		loginTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) activity.findViewById(R.id.th_login);
		// setup() must run before addTab on a TabHost found by id, so the two addLoginTab calls
		// depend on this order.
		loginTabHost.setup();
		addLoginTab(activity, loginTabHost, "PWD_LOGIN", R.string.password_login, R.id.layout_password_login);
		addLoginTab(activity, loginTabHost, "SECIRITY_DEVICE_LOGIN", R.string.security_device_login, R.id.layout_security_device_login);
		// The tags passed to addLoginTab are compared as literals in onStart, onStop and
		// onTabChanged, so renaming a tag means changing every one of them.
		loginTabHost.setOnTabChangedListener(this);

		passwordLoginPanel = new LoginFormHandler(activity, (LinearLayout) loginTabHost
				.findViewById(R.id.layout_password_login)
				, this.loginMode);
		// The initial layout mode comes from whether the settings are ready;
		// setPasswordLoginEnabled can apply it again later.
		passwordLoginPanel.applyLayoutMode(AppSettings.getInstance().isReady());
		securityDeviceLoginPanel = new SecureLoginFormHandler(activity, (LinearLayout) loginTabHost.findViewById(R.id.layout_security_device_login));
	}

	private View createTabIndicator(Context context, int resId) {
		int layoutResId = 0x00;

		// Screens up to 853 px tall, such as 800 or 853, get the compact tab layout; a 1280 px
		// screen gets the regular one.
		if (context.getResources().getDisplayMetrics().heightPixels <= 853) {
			layoutResId = R.layout.layout_login_tab_800;
		} else {
			layoutResId = R.layout.layout_login_tab;
		}

		View tabLayout = LayoutInflater.from(context).inflate(layoutResId, null);
		AutoResizeTextView titleText = (AutoResizeTextView) tabLayout.findViewById(R.id.tv_title);
		titleText.setText(resId);

		// English titles are fixed at 16; other languages keep the size from the layout.
		if ("en".equals(AppSettings.getInstance().getLanguage2())) {
			titleText.setTextSize(16.0F);
		}

		return tabLayout;
	}

	private void addLoginTab(Context context, com.evvevik.bcm.stocktrading.ui.view.TabHost tabhost, String tag, int resId, int contentResId) {
		TabHost.TabSpec tabSpec = tabhost.newTabSpec(tag);
		// The indicator is inflated with the tab host's context, not with the context parameter.
		tabSpec.setIndicator(createTabIndicator(tabhost.getContext(), resId));
		tabSpec.setContent(contentResId);

		tabhost.addTab(tabSpec);
	}

	/**
	 * Both panels are always switched together, so neither tab can be enabled while the other is
	 * disabled.
	 */
	private void setPanelsEnabled(boolean enabled) {
		passwordLoginPanel.setInputsEnabled(enabled);
		securityDeviceLoginPanel.setInputsEnabled(enabled);
	}

	public void loadBanner() {

		// The broker id is set before any request is sent.
		BrokerSession.getInstance().setBrokerId(activity.getResources().getInteger(R.integer.broker_id));
		// Panels start enabled; a later server-down status event disables them again.
		setPanelsEnabled(true);

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		// A null network info means no network at all, and it falls to the else branch. That
		// branch only removes the banner click and sends no status request. A network that is
		// still CONNECTING counts as usable.
		if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED
				|| activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {

			// bottom banner
			if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
				// "tc" and "sc" pick their own pages, and any other value, including null, gets
				// the English page. If the config is not loaded, the exception is swallowed and no
				// URL is loaded.
				try {
					bannerBottom.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).loadingBannerTc);
				} catch (LibraryNotLoadedException e) {
				}
			} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
				try {
					bannerBottom.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).loadingBannerSc);
				} catch (LibraryNotLoadedException e) {
				}
			} else {
				try {
					bannerBottom.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).loadingBannerEn);
				} catch (LibraryNotLoadedException e) {
				}
			}

			try {
				// The result is not read here; server status reaches this class only through
				// onDataEvent, and only while the listener added in onStart is registered.
				TaskExecutor.getInstance().sendDataRequest();
			} catch (LibraryNotLoadedException e) {
			}

		} else {

			// No connection
			bannerTop.setOnClickListener(null);

		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void configureBannerWebView(WebView webView) {
		// The software layer is applied only from API 11 up; @TargetApi covers the constant used
		// inside this runtime check.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		// JavaScript is switched off on the next line, so this alert handler has little to act on.
		webView.setWebChromeClient(new NoAlertChromeClient());
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// do not use the webview cache
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// Returning false lets the WebView still handle every touch; on down and up it first takes
		// focus and forces a relayout.
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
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
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setBackgroundColor(Color.TRANSPARENT);

		webView.getSettings().setBuiltInZoomControls(false);
		// Together with the wide viewport, this starts the page at 100 percent scale with zoom
		// controls hidden.
		webView.setInitialScale(100);

		// On a load error the banner is replaced with a blank page, so a browser error page is
		// never shown; SSL handling comes from the parent client.
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("about:blank"); // Clean
			}
		});
	}

	@Override
	public void onImageLoaded(ImageView view, Bitmap image, String imageUrl, boolean loadedFromCache) {

		// Only an image that lands in bannerTop makes the banner clickable; loads into other views
		// are ignored.
		if (view.equals(bannerTop)) {
			setBannerClickable(true);
		}

	}

	// server status
	@Override
	public void onDataEvent(ServerStatusParser parser) {
		// The status callback may arrive on another thread, so all of the view changes are posted
		// to the handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				boolean isDown = false;
				// The server counts as down only when the status says down and the watchlist lacks
				// all markets. For example, getServerUp() false with hasAllMarkets() true is
				// treated as up.
				if (!parser.getServerUp() && !Watchlist.getInstance().hasAllMarkets()) {
					isDown = true;
				}

				// Heights of 1024 and up and heights below 800 use the plain file, and 800 to 1023
				// uses the 800 file. For example, 900 px picks reloginMessage800En in English.
				int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;

				if (!isDown) {
					String fileName = null;
					try {
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessageTc;
							} else if (screenHeight >= 800) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessage800Tc;
							} else {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessageTc;
							}
						} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessageSc;
							} else if (screenHeight >= 800) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessage800Sc;
							} else {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessageSc;
							}
						} else {
							if (screenHeight >= 1024) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessageEn;
							} else if (screenHeight >= 800) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessage800En;
							} else {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).reloginMessageEn;
							}
						}
					} catch (LibraryNotLoadedException e) {
						// When the config fails, no image is loaded, but the panels and the banner
						// click below are still enabled.
						e.printStackTrace();
						fileName = null;
					}

					if (fileName != null) {
						ImageLoader.loadImage(bannerTop, fileName);
					}

					// Server up: the user may log in and tap the banner.
					setPanelsEnabled(true);
					setBannerClickable(true);
				} else {
					try {
						String fileName;
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessageTc;
							} else if (screenHeight >= 800) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessage800Tc;
							} else {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessageTc;
							}
						} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
							if (screenHeight >= 1024) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessageSc;
							} else if (screenHeight >= 800) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessage800Sc;
							} else {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessageSc;
							}
						} else {
							if (screenHeight >= 1024) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessageEn;
							} else if (screenHeight >= 800) {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessage800En;
							} else {
								fileName = ((AppConfig) ConfigHolder.getInstance().getConfig()).serverDownMessageEn;
							}
						}

						if (fileName != null) {
							ImageLoader.loadImage(bannerTop, fileName);
						}
					} catch (LibraryNotLoadedException e) {
						e.printStackTrace();
					}

					// Server down: both panels and the banner click are disabled, whether or not
					// an image was found.
					setPanelsEnabled(false);
					setBannerClickable(false);
				}
			}
		});
	}

	/**
	 * Affects only the password panel; the security-device panel has no layout mode here.
	 */
	public void setPasswordLoginEnabled(boolean enabled) {
		passwordLoginPanel.applyLayoutMode(enabled);
	}

	public void onStart() {
		// server status listener
		MessageDispatcher.getInstance().addDataListener(Byte.valueOf((byte) 64), this);
		// Only the handler of the visible tab is registered, matching what onTabChanged keeps up
		// when the tab changes.
		if ("SECIRITY_DEVICE_LOGIN".equals(loginTabHost.getCurrentTabTag())) {
			securityDeviceLoginPanel.registerListener();
		} else {
			passwordLoginPanel.registerListener();
		}
	}

	public void setBannerClickable(boolean enabled) {
		if (enabled) {
			// With this object as the listener, taps arrive in onClick.
			bannerTop.setOnClickListener(this);
		} else {
			bannerTop.setOnClickListener(null);
		}
	}

	/**
	 * Mirrors onStart. Any tab switch in between has already moved the registration through
	 * onTabChanged, so the visible tab's handler is the one to unregister.
	 */
	public void onStop() {
		MessageDispatcher.getInstance().removeDataListener((byte) 64);
		if ("SECIRITY_DEVICE_LOGIN".equals(loginTabHost.getCurrentTabTag())) {
			securityDeviceLoginPanel.unregisterListener();
		} else {
			passwordLoginPanel.unregisterListener();
		}
	}

	public void onDestroy() {
		try {
			// Detaching the drawable's callback stops it from pointing back at the view. With no
			// drawable, the call throws and the catch ends the block, so nothing was set to clear.
			bannerTop.getDrawable().setCallback(null);
			bannerTop.setImageDrawable(null);
		} catch (Exception e) {
		}

		// The application context is used so the cache clear does not depend on the activity.
		ImageLoader.clearCache(activity.getApplicationContext(), 0L);

		// A blank page stops the bottom banner's current content.
		bannerBottom.loadUrl("about:blank");
	}

	/**
	 * Called on every tab change, so both panels always start blank after a switch.
	 */
	public void resetPanels() {
		passwordLoginPanel.resetInputs();
		securityDeviceLoginPanel.resetInputs();
	}

	@Override
	public void onClick(View v) {
		// A tap on the top banner opens the promotion screen with the flag set to true and
		// finishes the login activity, so Back does not return to it.
		if (v.equals(bannerTop)) {
			final Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.FROM_FUND_TRANSFER", true);
			intent.setClass(activity, PromotionActivity.class);
			activity.startActivity(intent);
			activity.finish();
		}
	}

	@Override
	public void onTabChanged(String tag) {
		// Inputs are cleared before the listeners swap. Any tag other than "PWD_LOGIN" is treated
		// as the security-device tab.
		resetPanels();
		if (tag.equals("PWD_LOGIN")) {
			securityDeviceLoginPanel.unregisterListener();
			passwordLoginPanel.registerListener();
		} else {
			passwordLoginPanel.unregisterListener();
			securityDeviceLoginPanel.registerListener();
		}
	}

	/**
	 * Returning false from onJsAlert leaves the alert to the WebView's default handling.
	 */
	private class NoAlertChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}
	}
}
