/*
 * Drives the IPO login screen: a top banner image, a bottom banner web page and two tabbed login
 * forms (password and security device) taken from the activity's layout. refreshBanner loads the
 * bottom banner for the current language when a network is up and sends a data request through
 * TaskExecutor. Once register has added this object to MessageDispatcher under key 42, server
 * status arrives in onDataEvent. On the handler's thread it picks a top banner URL by language and
 * screen height, then enables or disables both forms and banner clicks. A clickable top banner
 * opens PromotionActivity; unregister removes the same key, and release clears the images and
 * blanks the web view.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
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

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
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

public class IpoLoginView implements View.OnClickListener, TabHost.OnTabChangeListener, DataListener,
		UiCallback {

	/**
	 * The hosting activity: views are looked up in its layout, and a banner click starts a new
	 * activity from it and finishes it.
	 */
	private BaseActivity activity = null;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built this object;
	 * onDataEvent runs all its view work through it.
	 */
	private Handler handler = null;

	private ImageView topBanner = null;
	private NoMemLeakWebView bottomBanner = null;

	// Login related views
	private com.evvevik.bcm.stocktrading.ui.view.TabHost loginTabHost = null;
	private LoginFormHandler passwordLoginView = null;
	private SecureLoginFormHandler securityDeviceLoginView = null;

	/**
	 * Login layout mode, passed unchanged to the password form's handler.
	 */
	private int mode;

	public IpoLoginView(BaseActivity activity, int mode) {
		this.activity = activity;

		handler = new Handler();
		this.mode = mode;

		topBanner = (ImageView) activity.findViewById(R.id.iv_banner_top);

		bottomBanner = (NoMemLeakWebView) activity
				.findViewById(R.id.wv_banner_bottom);
		configureBannerWebView(bottomBanner);

		loginTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) activity
				.findViewById(R.id.th_login);
		// setup() must run before any addTab call on a TabHost that is not hosted by a
		// TabActivity, or adding tabs fails.
		loginTabHost.setup();

		// onTabChanged matches these tags: only "PWD_LOGIN" selects the password form, so any
		// other tag, this second one included, selects the security-device form.
		addLoginTab(activity, loginTabHost, "PWD_LOGIN",
				R.string.password_login, R.id.layout_password_login);
		addLoginTab(activity, loginTabHost, "SECIRITY_DEVICE_LOGIN",
				R.string.security_device_login,
				R.id.layout_security_device_login);
		loginTabHost.setOnTabChangedListener(this);

		passwordLoginView = new LoginFormHandler(activity,
				(LinearLayout) loginTabHost
						.findViewById(R.id.layout_password_login), this.mode);
		// The password form starts in the layout mode given by whether AppSettings reports ready;
		// setPasswordTabEnabled can switch it later.
		passwordLoginView.applyLayoutMode(AppSettings.getInstance().isReady());
		securityDeviceLoginView = new SecureLoginFormHandler(activity,
				(LinearLayout) loginTabHost
						.findViewById(R.id.layout_security_device_login));

	}

	/**
	 * Screens at most 853 pixels tall get the compact tab layout and taller ones the regular
	 * layout; e.g. 800 px uses layout_login_tab_800 and 1280 px uses layout_login_tab. In English
	 * the title is set to 16 (sp, the unit setTextSize(float) uses); other languages keep the
	 * layout's size.
	 */
	private View createTabIndicator(Context context, int titleResId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		View view = null;
		if (height <= 853) {
			view = inflater.inflate(R.layout.layout_login_tab_800, null);
		} else {
			view = inflater.inflate(R.layout.layout_login_tab, null);
		}

		AutoResizeTextView title = (AutoResizeTextView) view
				.findViewById(R.id.tv_title);
		title.setText(titleResId);
		
		if ("en".equals(AppSettings.getInstance().getLanguage2())) {
			title.setTextSize(16f);
		}

		return view;
	}

	private void addLoginTab(Context context, com.evvevik.bcm.stocktrading.ui.view.TabHost tabHost, String tag,
			int titleResId, int contentId) {
		// The tab's content is an existing view in the host's layout, found by contentId, not a
		// newly inflated one.
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
		tabSpec.setIndicator(createTabIndicator(tabHost.getContext(),
				titleResId));
		tabSpec.setContent(contentId);

		tabHost.addTab(tabSpec);
	}

	private void setFormEnabled(boolean enabled) {
		this.passwordLoginView.setInputsEnabled(enabled);
		this.securityDeviceLoginView.setInputsEnabled(enabled);
	}

	/**
	 * Sets the broker id from resources and re-enables both forms, then checks the active network.
	 * Only a connected or connecting network loads the bottom banner and sends the data request;
	 * with no active network, or any other state, the top banner only loses its click listener.
	 */
	public void refreshBanner() {
		BrokerSession.getInstance().setBrokerId(
				activity.getResources().getInteger(R.integer.broker_id));

		setFormEnabled(true);

		// check connection
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();

		if (networkInfo != null
				&& (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo
						.getState() == NetworkInfo.State.CONNECTING)) {
			// "tc" and "sc" each have their own bottom banner URL, and every other language code
			// uses the English one. A LibraryNotLoadedException skips the load silently.
			if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
				try {
					bottomBanner.loadUrl(((AppConfig) ConfigHolder
							.getInstance().getConfig()).bottomBannerUrlTc);
				} catch (LibraryNotLoadedException e) {
				}
			} else if ("sc".equals(AppSettings.getInstance()
					.getLanguage2())) {
				try {
					bottomBanner.loadUrl(((AppConfig) ConfigHolder
							.getInstance().getConfig()).bottomBannerUrlSc);
				} catch (LibraryNotLoadedException e) {
				}
			} else {
				try {
					bottomBanner.loadUrl(((AppConfig) ConfigHolder
							.getInstance().getConfig()).bottomBannerUrlEn);
				} catch (LibraryNotLoadedException e) {
				}
			}
			try {
				// A LibraryNotLoadedException is ignored here, so the request is simply not sent.
				TaskExecutor.getInstance().sendDataRequest();
			} catch (LibraryNotLoadedException e1) {
			}
		} else {
			topBanner.setOnClickListener(null);
		}

	}

	@TargetApi(11)
	protected void configureBannerWebView(WebView webView) {

		// setLayerType exists only from API 11, hence the runtime guard; @TargetApi(11) marks the
		// guarded call for lint.
		if (Build.VERSION.SDK_INT >= 11) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		webView.setWebChromeClient(new AlertSuppressingChromeClient());
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		webView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// LOAD_NO_CACHE makes each load of the banner fetch from the network, not from the WebView
		// cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		// On press and release the view takes focus and is marked for relayout. Returning false
		// leaves the event unconsumed, so the WebView still handles the touch itself.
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
		// Fully transparent, so the layout behind shows through the banner.
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(100);

		// Any load error replaces the page with about:blank, so no error page appears in the
		// banner; SSL errors are left to the base client built with the activity.
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
				view.loadUrl("about:blank");
			}
		});
	}

	/**
	 * onJsAlert returns false, which hands the alert to the WebView's default handling; JavaScript
	 * is disabled on the banner anyway.
	 */
	private class AlertSuppressingChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			return false;
		}
	}

	/**
	 * Only an image loaded into the top banner makes it clickable; loads into other image views
	 * are ignored.
	 */
	@Override
	public void onImageLoaded(ImageView imageView, Bitmap bitmap, String url,
			boolean loadedFromCache) {
		if (imageView.equals(topBanner)) {
			setBannerClickable(true);
		}
	}

	@Override
	public void onDataEvent(final ServerStatusParser parser) {
		// View work is posted through handler so it runs on the thread that built this view, not
		// the caller's.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// neither server up nor all markets available: show the
				// server-down banner and disable the forms
				final boolean systemDisrupted = !parser.getServerUp()
						&& !Watchlist.getInstance().hasAllMarkets();
				final DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				int height = dm.heightPixels;
				if (!systemDisrupted) {
					try {
						String url = null;
						if ("tc".equals(AppSettings.getInstance()
								.getLanguage2())) {
							// Height picks the variant: at least 1024 px or below 800 px uses the
							// base URL, and 800 to 1023 px uses the 800 URL. E.g. "tc" at 900 px
							// gives topBannerUrlTc800, while 1280 px or 720 px gives
							// topBannerUrlTc. Codes other than tc and sc use the En URLs.
							if (height >= 1024) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlTc;
							} else if (height >= 800) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlTc800;
							} else {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlTc;
							}
						} else if ("sc".equals(AppSettings.getInstance()
								.getLanguage2())) {
							if (height >= 1024) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlSc;
							} else if (height >= 800) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlSc800;
							} else {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlSc;
							}
						} else {
							if (height >= 1024) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlEn;
							} else if (height >= 800) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlEn800;
							} else {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).topBannerUrlEn;
							}
						}
						// A null URL from the config leaves the banner image unchanged.
						if (url != null) {
							ImageLoader.load(topBanner, url);
						}

					} catch (LibraryNotLoadedException e) {
						e.printStackTrace();
					}

					// Forms and banner clicks are enabled even when the config could not be read
					// or no URL was found.
					setFormEnabled(true);
					setBannerClickable(true);
				} else {
					// Same language and height rules as above, but with the server-down banner
					// URLs.
					try {
						String url = null;
						if ("tc".equals(AppSettings.getInstance()
								.getLanguage2())) {
							if (height >= 1024) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlTc;
							} else if (height >= 800) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlTc800;
							} else {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlTc;
							}
						} else if ("sc".equals(AppSettings.getInstance()
								.getLanguage2())) {
							if (height >= 1024) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlSc;
							} else if (height >= 800) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlSc800;
							} else {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlSc;
							}
						} else {
							if (height >= 1024) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlEn;
							} else if (height >= 800) {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlEn800;
							} else {
								url = ((AppConfig) ConfigHolder.getInstance()
										.getConfig()).serverDownBannerUrlEn;
							}
						}
						if (url != null) {
							ImageLoader.load(topBanner, url);
						}
					} catch (LibraryNotLoadedException e) {
						e.printStackTrace();
					}

					// Disrupted state: both forms reject input and the top banner loses its click
					// listener.
					setFormEnabled(false);
					setBannerClickable(false);
				}

			}
		});
	}

	/**
	 * Only passes the flag to the password form's applyLayoutMode; the tab itself is not changed
	 * here.
	 */
	public void setPasswordTabEnabled(boolean enabled) {
		this.passwordLoginView.applyLayoutMode(enabled);
	}

	/**
	 * Call before status data is expected; unregister undoes both steps and removes the same key
	 * (0x2A equals 42).
	 */
	public void register() {
		MessageDispatcher.getInstance().addDataListener(
				Byte.valueOf((byte) 42), this);
		passwordLoginView.registerListener();
	}

	public void setBannerClickable(boolean clickable) {
		if (clickable) {
			topBanner.setOnClickListener(this);
		} else {
			topBanner.setOnClickListener(null);
		}
	}

	public void unregister() {
		MessageDispatcher.getInstance().removeDataListener((byte) 0x2A);
		passwordLoginView.unregisterListener();
	}

	/**
	 * Detaches the top banner's drawable callback and clears its image. Any exception is ignored,
	 * e.g. the one getDrawable's null causes when no image is set. It then clears the image loader
	 * cache with argument 0L and blanks the bottom banner.
	 */
	public void release() {
		try {

			topBanner.getDrawable().setCallback(null);
			topBanner.setImageDrawable(null);
		} catch (Exception e) {
		}

		ImageLoader.clearCache(activity.getApplicationContext(), 0L);

        bottomBanner.loadUrl("about:blank");
	}

	public void resetLoginViews() {
		this.passwordLoginView.resetInputs();
		this.securityDeviceLoginView.resetInputs();
	}

	/**
	 * Only top banner clicks act: they open PromotionActivity with the FROM_IPO extra set to true,
	 * then finish this activity so Back does not return to it.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(topBanner)) {
			Intent i = new Intent();
			i.putExtra("com.evvevik.bcm.stocktrading.activity.FROM_IPO", true);
			i.setClass(activity, PromotionActivity.class);
			activity.startActivity(i);
			activity.finish();
		}
	}

	/**
	 * Switching tabs clears the inputs of both forms, then registers the listener of the selected
	 * form only and unregisters the other's.
	 */
	@Override
	public void onTabChanged(String tabId) {
		this.resetLoginViews();
		if (tabId.equals("PWD_LOGIN")) {
			this.securityDeviceLoginView.unregisterListener();
			this.passwordLoginView.registerListener();
		} else {
			this.passwordLoginView.unregisterListener();
			this.securityDeviceLoginView.registerListener();
		}
	}

}
