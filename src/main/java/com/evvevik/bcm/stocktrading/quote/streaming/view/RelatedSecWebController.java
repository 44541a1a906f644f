/*
 * Configures the related-securities WebView found inside a given ScrollView and loads a quote page
 * into it. The constructor enables JavaScript, exposes the activity to page script under the name
 * "Android", and installs touch, chrome and error handlers. loadRelatedSecurities builds the URL
 * from app settings and, when a session update is pending, from the broker session's identity.
 * release destroys the WebView held by the controller.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.evvevik.broker.session.BrokerSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.web.url.UrlBuilder;

public class RelatedSecWebController {

	/**
	 * Set in the constructor and destroyed by release; every method works on this single view.
	 */
	private NoMemLeakWebView webView = null;
	

	@SuppressLint("SetJavaScriptEnabled")
	public RelatedSecWebController(BaseActivity activty, ScrollView scrollView) {
		webView = (NoMemLeakWebView) scrollView.findViewById(R.id.wv_related_sec);
		webView.setWebChromeClient(new SilentChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(activty, "Android");
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setLightTouchEnabled(true);
		webSettings.setNeedInitialFocus(true);
		// On press and on release, the WebView takes focus and is marked for relayout; returning
		// false still lets the WebView handle the touch itself.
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
		webView.getSettings().setBuiltInZoomControls(false);
		// A wide viewport at an initial scale of 100 shows the page at 100 percent, with the
		// built-in zoom controls turned off.
		webView.setInitialScale(100);

		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activty) {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				view.loadUrl("about:blank");
			}
		});
	}
	
	public void release() {
		webView.destroy();
	}
	
	/**
	 * Picks the URL builder according to isWarrant and its arguments according to session state.
	 * Both paths pass getStyle() == 2 as a flag, together with the language and market code; when
	 * an update is pending, the broker user id, client id and realtime flag are passed as well. A
	 * caught LibraryNotLoadedException is only printed, and the WebView keeps its current page.
	 */
	public void loadRelatedSecurities(int marketCode, boolean isWarrant) {
		try {
			if (false) {
				throw (LibraryNotLoadedException) null;
			}
			String html = null;

			if (!SessionManager.getInstance().isUpdatePending()) {
				if (isWarrant) {
					html = UrlBuilder.relatedQuoteUrl(
							AppSettings.getInstance().getStyle() == 2,
							AppSettings.getInstance().getLanguage2(),
							marketCode);
				} else {
					html = UrlBuilder.warrantRelatedQuoteUrl(
							AppSettings.getInstance().getStyle() == 2,
							AppSettings.getInstance().getLanguage2(),
							marketCode);
				}
			} else {
				if (isWarrant) {
					html = UrlBuilder.relatedQuoteUrl(BrokerSession.getInstance().getUserId(),
							BrokerSession.getInstance().getClientId(), BrokerSession.getInstance().isRealtime(),
							AppSettings.getInstance().getStyle() == 2,
							AppSettings.getInstance().getLanguage2(),
							marketCode);
				} else {
					html = UrlBuilder.warrantRelatedQuoteUrl(
							BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getClientId(),
							BrokerSession.getInstance().isRealtime(),
							AppSettings.getInstance().getStyle() == 2,
							AppSettings.getInstance().getLanguage2(),
							marketCode);
				}
			}

			webView.loadUrl(html);
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false, so the WebView applies its default handling to JavaScript alerts.
	 */
	private class SilentChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
		}
		
	}

}
