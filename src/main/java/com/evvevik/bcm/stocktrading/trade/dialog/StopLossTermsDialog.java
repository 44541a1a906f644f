/*
 * Loads the stop-loss order terms and conditions from a bundled HTML page into a WebView inside a
 * full-screen dialog that OK closes. It reuses the definition dialog's layout and the same WebView
 * id. Setup waits for onCreate so the views exist, and the WebView is destroyed once the dialog
 * leaves the window.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

public class StopLossTermsDialog extends BaseDialog implements OnClickListener{

	private Button okButton = null;
	private NoMemLeakWebView termsView = null;
	private BaseActivity activity = null;
	
	public StopLossTermsDialog(BaseActivity activity) {
		super(activity, android.R.style.Theme_Light);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.activity = activity;
	}
	
	private void loadTermsPage() {
		termsView = (NoMemLeakWebView) findViewById(R.id.wv_defination);
		termsView.getSettings().setLightTouchEnabled(true);
		termsView.getSettings().setNeedInitialFocus(true);
		termsView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				// Focus is requested on press and release, and false is returned so the WebView
				// still processes the event.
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
		termsView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		termsView.getSettings().setBuiltInZoomControls(false);
		termsView.setInitialScale(100);
		// Link taps are absorbed by returning true, so the page never navigates away from the
		// terms, and load errors get no handling.
		termsView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});
		// Language codes "tc" and "sc" pick their own file; every other code, or none, gets
		// English.
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			termsView.loadUrl("file:///android_asset/stop_loss_order_terms_and_conditions_tc.html");
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			termsView.loadUrl("file:///android_asset/stop_loss_order_terms_and_conditions_sc.html");
		} else {
			termsView.loadUrl("file:///android_asset/stop_loss_order_terms_and_conditions_en.html");
		}
	}

	@Override
	public void onClick(View v) {
		if(v.equals(okButton)){
			dismiss();
		}
	}
	
	// Activity LifeCycle
	// =====================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before loadTermsPage, which finds the WebView in this layout.
		setContentView(R.layout.dialog_order_type_defination);
		
		okButton = (Button)findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		
		loadTermsPage();
		
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Destroying the WebView when the dialog is detached releases it together with the page it
		// loaded.
		termsView.destroy();
	}
	// =====================================================================

}
