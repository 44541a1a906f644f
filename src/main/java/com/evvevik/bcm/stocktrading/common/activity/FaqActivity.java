/*
 * Shows a FAQ web page inside the app, chosen by the user's language, with back and logo controls.
 * onCreate picks a layout by screen height, then initLayout binds the views and passes the WebView
 * to onSuccess for setup. Every onResume starts a fresh load behind a loading dialog, which the
 * WebView client dismisses when the page finishes or fails. Tapped links never load in the
 * WebView: tel: links open a dial confirmation and other links go to an outside app.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.DialConfirmDialog;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class FaqActivity extends BaseActivity implements View.OnClickListener {

	private Button backButton = null;
	private ImageView logoView = null;

	private NoMemLeakWebView webView  = null;

	private MainMenuHandler menuBarHelper = null;

	@Override
	protected void initLayout() {
		this.menuBarHelper = new MainMenuHandler(this, (LinearLayout)findViewById(R.id.layout_main_menu_bar));
		this.backButton = (Button) findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this);
		this.logoView = (ImageView) findViewById(R.id.iv_logo);
		this.logoView.setOnClickListener(this);

		this.webView = (NoMemLeakWebView) findViewById(R.id.wv_faq);
		// Runs only after webView is assigned, because onSuccess uses the field straight away.
		onSuccess();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void onSuccess() {
		// Set webview settings and client
		webView.setWebChromeClient(new SuppressAlertChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		// Gives the WebView focus on each press and release; returning false lets the WebView
		// still handle the touch itself, so scrolling and link taps keep working.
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
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(100);
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
				@Override
				public void onPageFinished(WebView view, String url) {
					dismissProgress();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					dismissProgress();
					// Replaces the WebView's own error page with a blank one before the busy
					// message is shown.
					view.loadUrl("about:blank");
					showServerBusy();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean result = false;
					// Returning true from this method stops the WebView from loading the URL
					// itself, so a tel: link only opens the dial confirmation.
					if (url.startsWith("tel:")) {
						(new DialConfirmDialog(activityRef.get(), url)).show();
						result = true;
					}
					else {
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						// When no app can handle the URL, nothing is started and the tap has no
						// visible effect.
						if (intent.resolveActivity(getPackageManager()) != null) {
							startActivity(intent);
						}
						// Other links open outside the app only; the WebView does not load them.
						result = true;
					}
					return result;
				}
			});
	}

	@Override
	protected void refreshData() {

	}

	@Override
	protected void onPauseContent() {

	}

	@Override
	public void onClick(View v) {

		// Back opens MoreActivity by name and finishes this screen, so it leads there whatever
		// screen came before.
		if (v.equals(backButton)) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MoreActivity.class);
			startActivity(intent);
			finish();

		} else if (v.equals(logoView)) {
			showTradingDialog();

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// A display 800 pixels tall gets the _800 layout; one 1280 pixels tall gets the standard
		// layout.
		if (displayMetrics.heightPixels <= 853) {
		    setContentView(R.layout.activity_faq_800);
		} else {
			setContentView(R.layout.activity_faq);
		}
		initLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onActivityPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown before the load starts; the client's onPageFinished or onReceivedError dismisses
		// it.
		showLoadingDialog();
		// Language code "tc" picks the TC URL and "sc" the SC URL, while any other value,
		// including null, falls through to the EN URL.
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).faqUrlTC);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).faqUrlSC);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		} else {
			try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).faqUrlEN);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		webView.onActivityResume(this);
	}

	private class SuppressAlertChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false leaves JavaScript alerts to the WebView's default handling.
			return false;
		}

	}
}
