/*
 * Shows a list of sectors and, on a tap, flips to a web view with that sector's detail page. The
 * ViewFlipper's first child holds the list and the next child holds the web view; back and detail
 * controls are visible only on the detail child. Sector data arrives as market events once
 * subscribe has registered the page with the event dispatcher. The page posts each event to its
 * handler, fills the adapter and dismisses the loading dialog. reset returns to the list and sends
 * a request through the command queue while the session is live.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.adapter.SectorAdapter;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.client.request.event.MarketEvent;
import com.evvevik.listeners.MarketListener;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.web.interfaces.QuoteWebActionListener;
import com.evvevik.web.url.UrlBuilder;

public class SectorPage implements OnClickListener, OnItemClickListener, MarketListener, QuoteWebActionListener {
	private BaseActivity activity = null;
	
	private ViewFlipper flipper = null;
	
	private Button backButton = null;
	private ToggleButton detailToggle = null;
	
	private ListView sectorList = null;
	private SectorAdapter sectorAdapter = null;
	
	private NoMemLeakWebView sectorWebView = null;

	/**
	 * Created in the constructor, so market-event updates run on the thread that built the page.
	 */
	private Handler handler = null;
	
	public SectorPage(final BaseActivity activity, RelativeLayout layoutDisclaimer, ViewFlipper flipper, BrokerDisclaimerListener brokerDisclaimerListener) {
		this.activity = activity;
		
		handler = new Handler();
		
		backButton = (Button) layoutDisclaimer.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		// Both header controls start hidden because the flipper first shows the list child.
		backButton.setVisibility(View.INVISIBLE);
		
		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView) layoutDisclaimer.findViewById(R.id.iv_logo));
		
		detailToggle = (ToggleButton) layoutDisclaimer.findViewById(R.id.tbtn_detail);
		detailToggle.setOnClickListener(this);
		detailToggle.setVisibility(View.INVISIBLE);
		
		this.flipper = flipper;
		
		sectorList = (ListView) flipper.findViewById(R.id.lv_sector);
		sectorAdapter = new SectorAdapter(activity);
		sectorList.setAdapter(sectorAdapter);
		sectorList.setOnItemClickListener(this);
		
		sectorWebView = (NoMemLeakWebView) flipper.findViewById(R.id.wv_sector_detail);
		setupWebView(sectorWebView);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView(WebView webView) {
		webView.setWebChromeClient(new SectorChromeClient());
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(activity, "Android");
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setNeedInitialFocus(true);
		
		webView.setOnTouchListener(new OnTouchListener() {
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
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setInitialScale(100);
		
		webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only blanks the page on error; the progress dialog and server-busy notice used
                // elsewhere are not triggered here.
                view.loadUrl("about:blank");
            }
		});
	}
	
    private class SectorChromeClient extends WebChromeClient {
		@Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false; // Necessary to display js alert in webview
        }
	}
	
    private void loadSectorDetail(String sectorCode) {
		try {
			String url = null;
			
			// Same two URL forms as the ranking page: display options only, or, while an update is
			// pending, user id, session key and negated isRealtime as well.
			if(!SessionManager.getInstance().isUpdatePending()) {
				url = UrlBuilder.sectorSearchUrl(AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), sectorCode);
			} else {
				url = UrlBuilder.sectorSearchUrl(BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), !BrokerSession.getInstance().isRealtime(), AppSettings.getInstance().getStyle() == 2, AppSettings.getInstance().getLanguage2(), sectorCode);
			}
			
			sectorWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	private void showBlankPage() {
		sectorWebView.loadUrl("about:blank");
	}
	
	private void unsubscribeSector() {
		try {
			// The dialog stays up until onMarketEvent or one of the catch blocks below dismisses
			// it.
			activity.showLoadingDialog();
			
			CommandQueue.getInstance().sendOther(AppSettings.getInstance().getLanguage2());
		} catch(IllegalArgumentException e) {
			e.printStackTrace();
			activity.dismissProgress();
		} catch(LibraryNotLoadedException e) {
			e.printStackTrace();
			activity.dismissProgress();
		}
	}
	
	public void destroy() {
		sectorWebView.destroy();
	}
	
	@Override
	public void onMarketEvent(final MarketEvent event) {
		// Events are handed to the handler, so the adapter is only touched on the handler's
		// thread; event is final so the runnable can read it later.
		handler.post(new Runnable() {
			@Override
			public void run() {
				sectorAdapter.setSectors(event.getSectorList());
				activity.dismissProgress();
			}
		});
	}
	
	/**
	 * Registers with the dispatcher; no sector data reaches the adapter until this is called, and
	 * unsubscribe must be called to stop updates.
	 */
	public void subscribe() {
		EventDispatcher.getInstance().addMarketListener(this);
	}
	
	public void unsubscribe() {
		EventDispatcher.getInstance().removeMarketListener(this);
	}
	
	public void reset() {
		// Animations are cleared first, so jumping back to the list does not slide; the back and
		// item handlers set their own animations each time.
		flipper.setInAnimation(null);
		flipper.setOutAnimation(null);
		flipper.setDisplayedChild(0);
		
		backButton.setVisibility(View.INVISIBLE);
		detailToggle.setVisibility(View.INVISIBLE);
		detailToggle.setChecked(false);
		
		// No command is sent, and no loading dialog is shown, once the session has expired.
		if(!BrokerSession.getInstance().isSessionExpired()) {
			unsubscribeSector();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.equals(backButton)) {
			// Slides left-to-right back to the list, which is the reverse of the animation set in
			// onItemClick.
			flipper.setInAnimation(activity, R.anim.anim_slide_in_left);
			flipper.setOutAnimation(activity, R.anim.anim_slide_out_right);
			flipper.showPrevious();
			
			backButton.setVisibility(View.INVISIBLE);
			detailToggle.setVisibility(View.INVISIBLE);
			
			// Blanking the web view means the next sector opened does not briefly show the
			// previous sector's detail.
			showBlankPage();
		} else if(v.equals(detailToggle)) {
			toggleWebShowAll();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		flipper.setInAnimation(activity, R.anim.anim_slide_in_right);
		flipper.setOutAnimation(activity, R.anim.anim_slide_out_left);
		flipper.showNext();
		// Each detail page opens unchecked, as the ranking page also does after a load.
		detailToggle.setChecked(false);
		// Adapter items are Quote, and their code is the sector code sent in the URL.
		loadSectorDetail(((Quote) sectorAdapter.getItem(position)).getCode());
		
		// The controls appear only after the flip and load request, and hide again on back or
		// reset.
		backButton.setVisibility(View.VISIBLE);
		detailToggle.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setStockCodeFromWeb(String code) {
		
	}
	
	@Override
	public void toggleWebShowAll() {
		// Runs the detail page's showAll script, which only has an effect on a page that defines
		// it.
		sectorWebView.loadUrl("javascript:showAll()");
	}
}
