/*
 * Shows the stop-loss order definition as a bundled HTML page in a WebView, with an OK button that
 * closes the dialog. The constructor only prepares the window. onCreate sets the layout, wires the
 * button and then calls loadDefinitionPage, which must come after setContentView because it looks
 * up the WebView. onDetachedFromWindow destroys that WebView.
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

public class StopLossDefinitionDialog extends BaseDialog implements OnClickListener {

	private Button okButton = null;
	private NoMemLeakWebView definitionView = null;
	private BaseActivity activity = null;

	public StopLossDefinitionDialog(BaseActivity activity) {
		super(activity, android.R.style.Theme_Light);
		// Called in the constructor because window features cannot be requested once content has
		// been set in onCreate.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.activity = activity;
	}

	private void loadDefinitionPage() {
		definitionView = (NoMemLeakWebView) findViewById(R.id.wv_defination);
		definitionView.getSettings().setLightTouchEnabled(true);
		definitionView.getSettings().setNeedInitialFocus(true);
		definitionView.setOnTouchListener(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(final View v, MotionEvent event) {

				// Both down and up request focus so the page can take focus on touch; returning
				// false leaves the event for the WebView's own handling, such as scrolling.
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
		definitionView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		definitionView.getSettings().setBuiltInZoomControls(false);
		definitionView.setInitialScale(100);

		// Returning true from shouldOverrideUrlLoading stops links in the page from being loaded,
		// and the empty onReceivedError adds no handling of load failures.
		definitionView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return true;
			}
		});

		// "tc" and "sc" select their own language files; any other value, null included, falls
		// back to the English page.
		if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			definitionView.loadUrl("file:///android_asset/stop_loss_order_defination_tc.html");
		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			definitionView.loadUrl("file:///android_asset/stop_loss_order_defination_sc.html");
		} else {
			definitionView.loadUrl("file:///android_asset/stop_loss_order_defination_en.html");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(okButton)) {
			dismiss();
		}
	}

	// Activity LifeCycle
	// =====================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order_type_defination);

		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);

		loadDefinitionPage();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The WebView is destroyed after the superclass call; it is only assigned in onCreate, so
		// this relies on onCreate having run.
		definitionView.destroy();
	}
	// =====================================================================

}
