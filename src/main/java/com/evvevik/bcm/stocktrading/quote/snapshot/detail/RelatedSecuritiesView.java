/*
 * Shows a related-securities web page inside the quote snapshot's scroll view. The constructor
 * configures the web view once: JavaScript, zoom, scale, focus on touch, and clients that silence
 * alerts and blank the page on load errors. loadRelatedPage then builds and loads a URL for each
 * new security code, and destroyWebView releases the view at the end.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ScrollView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.web.url.UrlBuilder;

public class RelatedSecuritiesView {

	private NoMemLeakWebView webView = null;
	
    @SuppressLint("SetJavaScriptEnabled")
	public RelatedSecuritiesView(final BaseActivity activity, ScrollView scrollView){
    	webView = (NoMemLeakWebView)scrollView.findViewById(R.id.wv_related_sec);
        webView.setWebChromeClient(new NoAlertChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(activity, "Android");
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        webView.setOnTouchListener(new View.OnTouchListener(){

    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    	        // Focus is requested on press and on release so the page can take input. Returning
    	        // false lets the web view still process the touch itself.
    	        switch (event.getAction())
    	        {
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
        // 100 makes the page start at 100 percent scale.
        webView.setInitialScale(100);
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {

            @Override
            public void onReceivedError(WebView view, int errorCode, java.lang.String description, java.lang.String failingUrl){
                // Replaces the failed page with a blank one rather than leaving the error content
                // shown.
                view.loadUrl("about:blank");
            }
		});
	}
    
    public void destroyWebView(){
    	webView.destroy();
    }
    
    public void loadRelatedPage(int code, boolean isStockQuote){
    	try {
			String ciqWidgetURL;
			// There are four possible URLs. The pending-update flag chooses between the builder
			// overloads with and without the broker user id, session key and realtime flag, and
			// isStockQuote chooses the related or the warrant-related page. The style flag passed
			// in is true only when the app style equals 2.
			if (!SessionManager.getInstance().isUpdatePending()){
				if (isStockQuote)
					ciqWidgetURL = UrlBuilder.relatedQuoteUrl(AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), code);
				else
					ciqWidgetURL = UrlBuilder.warrantRelatedQuoteUrl(AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), code);
			}else{
				if (isStockQuote)
					ciqWidgetURL = UrlBuilder.relatedQuoteUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), BrokerSession.getInstance().isRealtime(), AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), code);
				else
					ciqWidgetURL = UrlBuilder.warrantRelatedQuoteUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), BrokerSession.getInstance().isRealtime(), AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), code);
			}
			webView.loadUrl(ciqWidgetURL);
    	}catch(Exception e){
    		e.printStackTrace();
    	}

    }
    
    private class NoAlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming the result and returning true marks the alert as handled, so no dialog
            // appears and the page's script carries on.
            result.confirm();
            return true;
        }
    }
	

}
