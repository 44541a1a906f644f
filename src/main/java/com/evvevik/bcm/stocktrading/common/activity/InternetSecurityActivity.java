/*
 * Shows an internet security web page inside the app, chosen by the user's language, with back and
 * logo controls. onCreate picks a layout by screen height, then initLayout binds the views and
 * passes the WebView to onSuccess for setup. Every onResume starts a fresh load behind a loading
 * dialog, which the WebView client dismisses when the page finishes or fails. JavaScript is off,
 * and any download the page starts is handed to an outside app.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class InternetSecurityActivity extends BaseActivity implements View.OnClickListener {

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

		this.webView = (NoMemLeakWebView) findViewById(R.id.wv_internet_security);
		// Runs only after the webView assignment, because onSuccess uses the field at once.
		onSuccess();
	}

	protected void onSuccess() {
		// Set webview settings and client
		webView.setWebChromeClient(new SuppressAlertChromeClient());
		// JavaScript stays off, so scripts in the page don't run.
		webView.getSettings().setJavaScriptEnabled(false);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		// Focus is requested on each press and release; returning false lets the WebView still
		// handle the touch, so scrolling and links keep working.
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
		webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webView.setInitialScale(100);
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
				@Override
				public void onPageFinished(WebView view, String url) {
					dismissProgress();
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					dismissProgress();
					// Blanks out the WebView's own error page before the busy message appears.
					view.loadUrl("about:blank");
					showServerBusy();
				}
			});
		webView.setDownloadListener(new DownloadListener() {
 
	        // A download, such as a linked file, is not saved by the WebView but passed as a view
	        // intent to whatever app can open the URL; if no app can, nothing happens.
	        public void onDownloadStart(String url, String userAgent,
	                String contentDisposition, String mimetype,
	                long contentLength) {
	        	Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				if (intent.resolveActivity(getPackageManager()) != null) {
					startActivity(intent);
				}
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

		// Back opens MoreActivity by name and finishes this screen, whatever screen came before.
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
		// one.
		if (displayMetrics.heightPixels <= 853) {
		    setContentView(R.layout.activity_internet_security_800);
		} else {
			setContentView(R.layout.activity_internet_security);
		}
		initLayout();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView after the base class's teardown.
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
		// Shown before the load starts; onPageFinished or onReceivedError in the client dismisses
		// it.
		showLoadingDialog();
		// "tc" picks the TC URL and "sc" the SC URL, while any other value, null included, gets
		// the EN URL.
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).standardInternetSecurityUrlTC);
			} catch (LibraryNotLoadedException e) {
				// No load starts when the config can't be read, so only the loading dialog is
				// dismissed and no busy message is shown.
				dismissProgress();
			}
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).standardInternetSecurityUrlSC);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
			}
		} else {
			try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).standardInternetSecurityUrlEN);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
			}
		}
		webView.onActivityResume(this);
	}

	private class SuppressAlertChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Returning false leaves JavaScript alerts to the WebView's default handling, though
			// scripts are turned off on this screen.
			return false;
		}

	}
}
