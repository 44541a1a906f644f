/*
 * Shows the IPO timetable page in a JavaScript-enabled web view and lets the page open an IPO's
 * detail in the app. The constructor sets a chrome client and a JavaScript bridge named "Android"
 * bound to this controller. It also sets focus on touch, a wide viewport at 100 percent scale, and
 * a client that dismisses the loading dialog when a page finishes. On a load error that client
 * also blanks the view and shows the server-busy message. loadTimetable builds the URL with
 * UrlBuilder, shows the loading dialog and loads the URL. The page calls back through
 * applyIPOFromWeb, which forwards only numeric ".HK" codes to IPOActivity.openIpoDetail.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.web.interfaces.IPOWebActionListener;
import com.evvevik.web.url.UrlBuilder;

import java.util.ArrayList;

public class IpoTimetableController implements View.OnClickListener, IPOWebActionListener {

	private BaseActivity activity = null;
	private NoMemLeakWebView webView = null;
	private ImageView logoView = null;
	
	@SuppressLint("SetJavaScriptEnabled")
	public IpoTimetableController(BaseActivity activity, RelativeLayout root, TabHost tabHost) {
		this.activity = activity;
		
		logoView = (ImageView) root.findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);
		
        webView = (NoMemLeakWebView) activity.findViewById(R.id.wv_ipo_timetable);
        webView.setWebChromeClient(new JsAlertChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Exposes this object to page scripts as window.Android; on API level 17 and later only
        // its @JavascriptInterface methods can be called.
        webView.addJavascriptInterface(this, "Android");
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
		webView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each press and release makes the view take focus and marks it for layout;
				// returning false still lets the web view handle the touch itself.
				switch(event.getAction()) {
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
        webView.setScrollBarStyle(NoMemLeakWebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(100);
        
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
        	
        	@Override
        	public void onPageFinished(WebView view, String url) {
        		dismissLoading();
        	}
        	
        	@Override
        	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        		dismissLoading();
        		// Blanking the view keeps the failed page from showing behind the server-busy
        		// message.
        		view.loadUrl("about:blank");
        		activityRef.get().showServerBusy();
        	}
        });
	}
	
	private void dismissLoading() {
		activity.dismissProgress();
	}
	
	public void release() {
		webView.destroy();
	}
	
	@Override
	@JavascriptInterface
	public void showIPOInfoFromWeb(String companyCode, String jsonData) { }

	@Override
	@JavascriptInterface
	public void applyIPOFromWeb(String stockCode) {
		// Example: "700.HK" becomes "700", which parses, so the detail opens for "700.HK";
		// "ABC.HK" becomes "ABC", which throws and is ignored; "700" lacks the suffix and is
		// skipped.
		if (!TextChecks.isEmpty(stockCode) && stockCode.endsWith(".HK")) { //$NON-NLS-1$
			try {
				// The parsed value is discarded; the call only checks that the rest is an int, so
				// digits beyond the int range are rejected too.
				Integer.valueOf(stockCode.replace(".HK", ""));
				((IPOActivity) activity).openIpoDetail(stockCode);
			} catch (NumberFormatException e) {
				// Not a numeric stock code; ignored.
			}
		}
	}
	
	private class JsAlertChromeClient extends WebChromeClient {
		 @Override  
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {  
	            // Returning false leaves the alert to the WebView's default handling.
	            return false;  
	        }  
	}

	@Override
	public void onClick(View v) {
	}
	
	public void loadTimetable() {
		try {
			String historyUrl = ""; //$NON-NLS-1$
			// Without a pending update, the URL uses only style and language with an empty list.
			// Otherwise it adds the session's user id, key and realtime flag and the upcoming
			// order titles. An expired session returns before any dialog or load, leaving the view
			// as it was.
			if (!SessionManager.getInstance().isUpdatePending()) {
				historyUrl = UrlBuilder.ipoListUrl(AppSettings.getInstance().getStyle() == 2, 
						AppSettings.getInstance().getLanguage2(), "");
			} else {
				if (BrokerSession.getInstance().isSessionExpired()) {
					return;
				}
				StringBuffer buffer = new StringBuffer();
				ArrayList<RequestSettings> list = IpoCache.getInstance().getUpcomingOrders();
				if (list != null && !list.isEmpty()) {
					for (RequestSettings order : list) {
						// Every title is followed by a comma, so titles "A" and "B" give "A,B,"; a
						// null or empty list gives "".
						buffer.append(order.getTitle()).append(",");
					}
				}
				
				historyUrl = UrlBuilder.ipoListUrl(
						BrokerSession.getInstance().getUserId(), 
						BrokerSession.getInstance().getSessionKey(), 
						BrokerSession.getInstance().isRealtime(), 
						AppSettings.getInstance().getStyle() == 2, 
						AppSettings.getInstance().getLanguage2(), 
						buffer.toString()
						);
			}
			activity.showLoadingDialog();
			webView.loadUrl(historyUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
