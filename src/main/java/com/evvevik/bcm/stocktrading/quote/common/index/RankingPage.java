/*
 * Shows top-ranking lists in a web view, filtered by one sector tab menu and one category tab
 * menu. Picking a tab stores the choice and, while the broker session is live, builds a ranking
 * URL from both choices and loads it. A reorder item instead opens a message with this page as its
 * TextListener, and onText then re-highlights the tab that was selected before. Page load and load
 * failure both dismiss the loading dialog. The detail toggle runs the page's showAll script.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.activity.MarketInfoActivity;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.web.interfaces.QuoteWebActionListener;
import com.evvevik.web.url.UrlBuilder;

public class RankingPage implements OnClickListener, TextListener, QuoteWebActionListener {
	private BaseActivity activity = null;
	
	private Button backButton = null;
	private ToggleButton detailToggle = null;
	
	private SevenTabSubMenu sectorMenu = null;
	private NineTabSubMenu categoryMenu = null;
	
	private NoMemLeakWebView rankingWebView = null;
	
	/**
	 * Current filters, both null until a tab reports a choice; each load uses whichever values are
	 * set at that moment.
	 */
	private String selectedSector = null;
	private String selectedCategory = null;
	
	public RankingPage(final BaseActivity activity, RelativeLayout layoutDisclaimer, LinearLayout rankingSubMenu, BrokerDisclaimerListener brokerDisclaimerListener){
		this.activity = activity;
		
		// Named reference so the anonymous callbacks can pass this page, rather than the callback,
		// as the message listener.
		final RankingPage page = this;
		
		sectorMenu = new SevenTabSubMenu(
				activity, 
				(RelativeLayout) rankingSubMenu.findViewById(R.id.layout_ranking_sector_sub_menu),
				new TextCallback() {
					public void onTextResult(String result) {
						// The reorder item is not a filter: it leaves selectedSector unchanged so
						// onText can restore its highlight.
						if("ITEM_ID_RANKING_SECTOR_REORDER".equals(result)) {
							activity.showMessage(page, result);
						} else {
							selectedSector = result;
							
							// When the session has expired, no page is loaded and the progress
							// dialog is dismissed.
							if(BrokerSession.getInstance().isSessionExpired()) {
								activity.dismissProgress();
							} else {
								activity.showLoadingDialog();
								loadRankingPage();
							}
						}
					}
				});
		
		categoryMenu = new NineTabSubMenu(
				activity, 
				(RelativeLayout) rankingSubMenu.findViewById(R.id.layout_ranking_category_sub_menu),
				new TextCallback() {
					public void onTextResult(String result) {
						if("ITEM_ID_RANKING_CATEGORY_REORDER".equals(result)) {
							activity.showMessage(page, result);
						} else {
							selectedCategory = result;
							
							// Unlike the sector callback, an expired session here only skips the
							// load and does not dismiss progress.
							if (!BrokerSession.getInstance().isSessionExpired()) {
								activity.showLoadingDialog();
								loadRankingPage();
							}
						}
					}
				});
		
		rankingWebView = (NoMemLeakWebView) rankingSubMenu.findViewById(R.id.wv_ranking);
		
		setupWebView(rankingWebView);
		
		backButton = (Button) layoutDisclaimer.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView) layoutDisclaimer.findViewById(R.id.iv_logo));
		
		detailToggle = (ToggleButton) layoutDisclaimer.findViewById(R.id.tbtn_detail);
		detailToggle.setOnClickListener(this);
		detailToggle.setVisibility(View.VISIBLE);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		webView.setWebChromeClient(new RankingChromeClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Exposes the activity to page scripts under the name "Android".
		webView.addJavascriptInterface(activity, "Android");
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		
		webView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is requested on both press and release; returning false lets the web view
				// still handle the touch itself.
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
		webView.getSettings().setBuiltInZoomControls(false);
		// Wide viewport with zoom controls off and a fixed initial scale of 100 keeps the page at
		// a set size.
		webView.setInitialScale(100);
		
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading dialog shown by the tab callbacks is closed here once the page has
				// loaded.
				activityRef.get().dismissProgress();
			}
			
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				activityRef.get().dismissProgress();
                // A failed load is replaced by a blank page, so no partial or error content stays
                // on screen, and a server-busy notice is shown.
                view.loadUrl("about:blank");
                activityRef.get().showServerBusy();
            }
		});
	}
	
    private class RankingChromeClient extends WebChromeClient {
		@Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false; // Necessary to display js alert in webview
        }
	}
	
	private void loadRankingPage() {
		try {
			String url = null;
			
			// With no update pending the URL carries only display options; otherwise it also
			// carries the broker user id and session key, and the negated isRealtime flag. In both
			// forms, style 2 is sent as true.
			if(!SessionManager.getInstance().isUpdatePending()) {
				url = UrlBuilder.topRankUrl(
						AppSettings.getInstance().getStyle() == 2, 
						AppSettings.getInstance().getLanguage2(), 
						selectedSector, 
						selectedCategory);
			} else {
				url = UrlBuilder.topRankUrl(
						BrokerSession.getInstance().getUserId(), 
						BrokerSession.getInstance().getSessionKey(), 
						!BrokerSession.getInstance().isRealtime(), 
						AppSettings.getInstance().getStyle() == 2, 
						AppSettings.getInstance().getLanguage2(), 
						selectedSector, 
						selectedCategory);
			}
			
			// Each new load starts with the toggle unchecked, matching the freshly loaded page's
			// default view.
			detailToggle.setChecked(false);
			
			// The 52-week high and low categories hide the toggle; every other category shows it.
			if("52HIGH".equals(selectedCategory) || "52LOW".equals(selectedCategory)) {
				detailToggle.setVisibility(View.INVISIBLE);
			} else {
				detailToggle.setVisibility(View.VISIBLE);
			}
			
			rankingWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void destroy() {
		rankingWebView.destroy();
	}
	
	/**
	 * Selects tabs by tag on both menus, sector first and then category.
	 */
	public void updateSubMenus(String selectedSector, String selectedCatetory) {
		sectorMenu.clickTabByTag(selectedSector);
		categoryMenu.clickTabByTag(selectedCatetory);
	}
	
	public void reload() {
		sectorMenu.refreshTabLabels();
		categoryMenu.refreshTabLabels();
		
		// Reorder entries are shown only while SessionManager reports an update pending, the same
		// condition that selects the URL form with session credentials.
		sectorMenu.setReorderVisibility(SessionManager.getInstance().isUpdatePending());
		categoryMenu.setReorderVisibility(SessionManager.getInstance().isUpdatePending());
	}
	
	@Override
	public void onText(String result) {
		if("ITEM_ID_RANKING_SECTOR_REORDER".equals(result)) {
			sectorMenu.highlightTab(selectedSector);
		} else if("ITEM_ID_RANKING_CATEGORY_REORDER".equals(result)) {
			categoryMenu.highlightTab(selectedCategory);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(backButton)) {
			// Back does nothing unless the host activity is a MarketInfoActivity.
			if(activity instanceof MarketInfoActivity) {
				((MarketInfoActivity) activity).onSuccess();
			}
		} else if(v.equals(detailToggle)) {
			toggleWebShowAll();
		}
	}
	
	@Override
	public void setStockCodeFromWeb(String code) {
		
	}
	
	@Override
	public void toggleWebShowAll() {
		// Calls the showAll function defined by the loaded page; the page must define it for the
		// toggle to have an effect.
		rankingWebView.loadUrl("javascript:showAll()");
	}
}
