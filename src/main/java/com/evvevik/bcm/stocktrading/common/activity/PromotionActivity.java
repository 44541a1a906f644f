/*
 * Shows a promotion page in a WebView with JavaScript off, loading the URL from AppConfig for the
 * current language on every resume. A loading dialog opens on resume and closes when the page
 * finishes or fails; a failed load blanks the view and shows the server-busy notice. Links
 * starting with "tel" go to a dial confirmation instead of loading. Back returns to the screen
 * named by the intent's flags, checked in a fixed order, or to LoginActivity when no flag is set.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.DialConfirmDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.fundtransfer.activity.FundTransferActivity;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

/**
 * <p>
 * Wraps the link within a webview for the users
 * </p>
 */
public class PromotionActivity extends BaseActivity implements View.OnClickListener 
{
	/************/
	/*Attributes*/
	/************/
	private Button backButton 						= null;
	/**
	 * Destroyed in onDestroy, and paused and resumed with the activity through onActivityPause and
	 * onActivityResume.
	 */
	private NoMemLeakWebView promotionWebView 		= null;

	/*************/
	/*UI Overrides*/
	/*************/

	@Override
	protected void initLayout() 
	{
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		promotionWebView = (NoMemLeakWebView) findViewById(R.id.wv_promotion);
		
		initPromotionWebView();
	}
	
	protected void initPromotionWebView() 
	{		
		promotionWebView.setWebChromeClient(new PromotionChromeClient());
		promotionWebView.getSettings().setJavaScriptEnabled(false);
		promotionWebView.getSettings().setLightTouchEnabled(true);
		promotionWebView.getSettings().setNeedInitialFocus(true);
		promotionWebView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On press and release the view takes focus and is marked for layout again;
				// returning false lets the WebView still handle the touch itself.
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
		promotionWebView.getSettings().setUseWideViewPort(true);
		promotionWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		promotionWebView.getSettings().setBuiltInZoomControls(false);
		// The initial scale is a percentage, so 100 shows the page at its natural size, with
		// built-in zoom controls off.
		promotionWebView.setInitialScale(100);
		
		promotionWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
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

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                boolean call = false;
                // A URL starting with "tel" (tel:, teltrading: and the like) opens a dial
                // confirmation and returns true, so the WebView does not load it. Every other URL
                // returns false and loads inside the WebView.
                if(url.startsWith("tel")) {
                    new DialConfirmDialog(activityRef.get(), url).show();
                    call = true;
                } 

                return call;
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

		if (v.equals(backButton))
		{
			Intent refreshIntent = new Intent();
			
			// Flags are checked in the order fund transfer, IPO, device registration. The first
			// two are removed from this intent once used, while the device registration flag
			// stays.
			if(getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.FROM_FUND_TRANSFER", false)){
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FROM_FUND_TRANSFER");
				refreshIntent.setClass(getApplicationContext(), FundTransferActivity.class);
			}
			else if (getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.FROM_IPO", false)){
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.FROM_IPO");
				refreshIntent.setClass(getApplicationContext(), IPOActivity.class);
			}
			else if (getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.FROM_DEVICE_REGISTRATION", false)){
				refreshIntent.setClass(getApplicationContext(), MobileRegistrationActivity.class);
			}
			else{
				refreshIntent.setClass(getApplicationContext(), LoginActivity.class);
			}
			
			startActivity(refreshIntent);
		
			// finish drops this screen, so Back from the target does not return here.
			finish();
		}
	}

	/************/
	/*Activity Overrides*/
	/************/	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion);
    	
		initLayout();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		promotionWebView.destroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		promotionWebView.onActivityPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The loading dialog opens on every resume. onPageFinished or onReceivedError closes it,
		// or the catch below closes it at once if the config cannot be read.
		showLoadingDialog();

		// "tc" and "sc" pick localized URLs; any other value, null included, loads the default
		// URL.
		if("tc".equals(AppSettings.getInstance().getLanguage2()))
		{
			try {
				promotionWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).promotionUrlTc);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		else if ("sc".equals(AppSettings.getInstance().getLanguage2())){
			try {
				promotionWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).promotionUrlSc);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		else
		{
			try {
				promotionWebView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).promotionUrlDefault);
			} catch (LibraryNotLoadedException e) {
				dismissProgress();
				showServerBusy();
			}
		}
		
		promotionWebView.onActivityResume(this);
	}
	
	private class PromotionChromeClient extends WebChromeClient {
		@Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  
	    {
			// Returning false leaves alerts to the WebView's default handling.
			return false;
	    }
	}
}
