/*
 * Shows per-stock fundamental web pages in a WebView, with a SubMenuBar choosing which page. A
 * page loads only once both a menu item id and a stock code are known. The id is stored when the
 * bar reports a click through onTextResult, and the code is set by loadStock; either one alone
 * loads nothing. showDefaultPage clicks the market-data item in the bar, which calls back into
 * onTextResult. The reorder item goes to the activity's message dialog instead, and onText
 * re-highlights the page that was showing when that dialog replies.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.web.url.UrlBuilder;

@SuppressLint("SetJavaScriptEnabled")
public class FundamentalView implements TextCallback, TextListener {
	private NoMemLeakWebView webView = null;
	private SubMenuBar subMenu = null;
	private BaseActivity activity = null;
	private String stockCode = null;
	private String currentItemId = null;
	
	public FundamentalView(BaseActivity activity, LinearLayout parentLayout) {
		
		RelativeLayout layoutSubMenu = (RelativeLayout) parentLayout.findViewById(R.id.layout_fundamental_sub_menu_bar);
		this.subMenu = new SubMenuBar(activity, layoutSubMenu, this);
		this.webView = (NoMemLeakWebView) parentLayout.findViewById(R.id.wv_fundamental);
		this.activity = activity;
		
		webView.setWebChromeClient(new AlertlessChromeClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLightTouchEnabled(true); 
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH); 
		webView.getSettings().setNeedInitialFocus(true); 

		// Focus is requested on each press and release so the page can take input; returning false
		// lets the WebView still handle the touch itself.
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override 
			public boolean onTouch (View v, MotionEvent event) { 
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
		webView.setInitialScale(100);
		// Both callbacks dismiss the progress dialog that loadPage(true) shows. On error the view
		// is blanked and the activity shows its server-busy message.
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
			public void onPageFinished (WebView view, String url) {
				activityRef.get().dismissProgress();
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				activityRef.get().dismissProgress();
				view.loadUrl("about:blank");
				activityRef.get().showServerBusy();
			}
		});
	}
	
	/**
	 * Maps the current menu id to a page name. An id outside the seven listed, such as the reorder
	 * item or null, leaves pageName null, and nothing loads. For example,
	 * "ITEM_ID_FUNDAMENTAL_PAGE_DIVIDEND" with stockCode "5" loads the "Dividend" page for stock
	 * 5. Integer.valueOf throws NumberFormatException for a non-numeric code, and both callers
	 * catch it.
	 */
	private void loadPage(boolean showProgress) throws LibraryNotLoadedException {
		String pageName = null;
		if ("ITEM_ID_FUNDAMENTAL_PAGE_BAL_SHEET".equals(currentItemId)) {
			pageName = "BalSheet";
		} else if ("ITEM_ID_FUNDAMENTAL_PAGE_CROP_INFO".equals(currentItemId)) {
			pageName = "CorpInfo";
		} else if ("ITEM_ID_FUNDAMENTAL_PAGE_CROP_PROFILE".equals(currentItemId)) {
			pageName = "CompProfile";
		} else if ("ITEM_ID_FUNDAMENTAL_PAGE_DIVIDEND".equals(currentItemId)) {
			pageName = "Dividend";
		} else if ("ITEM_ID_FUNDAMENTAL_PAGE_FIN_RATIO".equals(currentItemId)) {
			pageName = "FinRatio";
		} else if ("ITEM_ID_FUNDAMENTAL_PAGE_MKT_DATA".equals(currentItemId)) {
			pageName = "MarketData";
		} else if ("ITEM_ID_FUNDAMENTAL_PAGE_P_L".equals(currentItemId)) {
			pageName = "ProfitLoss";
		}
		if (pageName != null && stockCode != null) {
			String urlString; 
			// When no update is pending the URL is built without credentials; otherwise the user
			// id and session key are added. In both cases style 2 is passed as a boolean flag.
			if (!SessionManager.getInstance().isUpdatePending()) {
				urlString= UrlBuilder.fundamentalUrl(AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), pageName, Integer.valueOf(stockCode));
			} else {
				urlString = UrlBuilder.fundamentalUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), pageName, Integer.valueOf(stockCode));
			}
			if (showProgress) {
				activity.showLoadingDialog();
			}
			webView.loadUrl(urlString);
		}
	}
	
	public void destroy() {
		webView.destroy();
	}
	
	@Override
	public void onTextResult(String textId) {
		if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(textId)) {
			// The activity's message reply comes back through onText, where the bar re-highlights
			// the current page.
			activity.showMessage(this, textId);
		} else {
			// Only menu selections show the loading dialog; loadStock loads without it.
			currentItemId = textId;
			try {
				loadPage(true);
			} catch (NumberFormatException ex) {
				ex.printStackTrace();
			} catch (LibraryNotLoadedException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * With stockCode cleared, later menu selections load nothing until loadStock supplies a new
	 * code.
	 */
	public void clearPage() {
		webView.loadUrl("about:blank");
		stockCode = null;
	}

	@Override  
	public void onText(String itemId) {
		if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(itemId)) {
			subMenu.highlightItem(currentItemId);
		}
	}

	public void showDefaultPage() {
		// refreshAndSelect performs a click on the market-data slot. That click reaches
		// onTextResult and loads the page if a stock code is already set.
		subMenu.refreshAndSelect("ITEM_ID_FUNDAMENTAL_PAGE_MKT_DATA");
		subMenu.setReorderVisible(SessionManager.getInstance().isUpdatePending());
	}

	public void loadStock(String stockCode) {
		this.stockCode = stockCode;
		try {
			loadPage(false);
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		} catch (LibraryNotLoadedException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Returning false from onJsAlert leaves the alert to the WebView's default handling.
	 */
	private class AlertlessChromeClient extends WebChromeClient {
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return false;
	    }
	}
}
