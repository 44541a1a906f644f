/*
 * Shows the securities services page in a WebView with JavaScript and built-in zoom enabled,
 * loading the URL from AppConfig for the current language on every resume. A loading dialog opens
 * on resume and closes when the page finishes or fails, and a failed load blanks the view and
 * shows the server-busy notice. Back always leads to MoreActivity, and tapping the logo opens the
 * trading dialog.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

/**
 * <p>
 * Wraps the link within a webview for the users
 * </p>
 */
public class SecuritiesServicesActivity extends BaseActivity implements View.OnClickListener 
{
	/************/
	/*Attributes*/
	/************/
	private MainMenuHandler menuBar				= null;
	private Button backButton 					= null;
	private ImageView logoView					= null;
	/**
	 * Destroyed in onDestroy, and paused and resumed with the activity through onActivityPause and
	 * onActivityResume.
	 */
	private NoMemLeakWebView securitiesWebView 	= null;

	/*************/
	/*UI Overrides*/
	/*************/

	@Override
	protected void initLayout() 
	{
		menuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		logoView = (ImageView) findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);
		
		securitiesWebView = (NoMemLeakWebView) findViewById(R.id.wv_securities_services);
		
		initSecuritiesWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void initSecuritiesWebView() 
	{		
		securitiesWebView.setWebChromeClient(new SecuritiesServicesChromeClient());
		securitiesWebView.getSettings().setJavaScriptEnabled(true);
		securitiesWebView.getSettings().setLightTouchEnabled(true);
		// The view takes no focus on first load; it uses a wide viewport, the FAR default zoom, an
		// initial scale of 100 percent and built-in zoom controls.
		securitiesWebView.getSettings().setNeedInitialFocus(false);
		securitiesWebView.getSettings().setUseWideViewPort(true);
        securitiesWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        securitiesWebView.getSettings().setBuiltInZoomControls(true);
        securitiesWebView.setInitialScale(100);
        securitiesWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		
        securitiesWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
        	@Override
	        public void onPageFinished(WebView view, String url) {
        		dismissProgress();
	        }

        	@Override
        	public void onReceivedError(WebView v, int errorCode,
					String description, String failingUrl) {
				dismissProgress();
				// about:blank replaces the failed page before the server-busy notice appears.
				v.loadUrl("about:blank");
				showServerBusy();
			}
        });
	}

	@Override
	protected void refreshData() {
		
	}

	@Override
	protected void onPauseContent() {		
		
	}

	/*********/
	/*Events*/
	/*********/

	@Override
	public void onClick(View v) {

		// Back opens MoreActivity and finishes this screen, whichever screen opened it.
		if (v.equals(backButton))
		{
			Intent refreshIntent = new Intent();
			refreshIntent.setClass(getApplicationContext(), MoreActivity.class);
			startActivity(refreshIntent);
		
			finish();
		} else if (v.equals(logoView)) {
			showTradingDialog();
		}
	}

	/************/
	/*Activity Overrides*/
	/************/	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int h = getResources().getDisplayMetrics().heightPixels;
		// Screens 853 pixels tall or less get the _800 layout; both layouts must contain every id
		// that initLayout looks up, or setting the listeners throws NullPointerException.
		if (h <= 853){
			setContentView(R.layout.activity_securities_services_800);
		}
		else {
			setContentView(R.layout.activity_securities_services);
		}
    	
		initLayout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		securitiesWebView.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		securitiesWebView.onActivityPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// onPageFinished or onReceivedError closes this dialog, or a catch below closes it at once
		// if the config cannot be read.
		showLoadingDialog();
		
		// "tc" and "sc" pick localized URLs; any other value, null included, loads the default
		// URL.
		if("tc".equals(AppSettings.getInstance().getLanguage2()))
		{
			try {
				securitiesWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).securitiesServicesUrlTc);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		else if ("sc".equals(AppSettings.getInstance().getLanguage2())){
			try {
				securitiesWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).securitiesServicesUrlSc);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		else
		{
			try {
				securitiesWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).securitiesServicesUrlDefault);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		
		securitiesWebView.onActivityResume(this);
	}
	
	private class SecuritiesServicesChromeClient extends WebChromeClient {
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
	    {
			// Returning false leaves alerts to the WebView's default handling.
			return false;
	    }
	}
}
