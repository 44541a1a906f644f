/*
 * Full-window dialog that shows a disclaimer page and, through a view flipper, an open source
 * licenses page loaded from the app's assets into a web view. onCreate builds the views and wires
 * the clicks. The licenses label flips forward, the back button flips back, and OK dismisses the
 * dialog. Links tapped in the licenses page are handed to another app instead of being loaded in
 * place. The web view is destroyed when the window detaches.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

public class DisclaimerDialog2 extends BaseDialog implements OnClickListener {

	private Button okButton = null;
	private Button backButton = null;
	private TextView openSourceLicensesView = null;
	private ViewFlipper disclaimerFlipper = null;
	private NoMemLeakWebView licenseWebView = null;
	private BaseActivity baseActivity = null;

	/**
	 * Needs baseActivity to be set, so it runs only from onCreate, after the constructor has
	 * stored it.
	 */
	private void setupLicenseWebView() {
		licenseWebView = (NoMemLeakWebView) findViewById(R.id.wv_license);
		licenseWebView.getSettings().setLightTouchEnabled(true);
		licenseWebView.getSettings().setNeedInitialFocus(true);
		licenseWebView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// On press and release the web view takes focus and is marked for relayout.
				// Returning false leaves the event to the web view's own scrolling and link
				// handling.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						view.requestFocus();
						view.forceLayout();
						break;
				}
				return false;
			}
		});
		licenseWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		licenseWebView.getSettings().setBuiltInZoomControls(false);
		licenseWebView.setInitialScale(100);
		licenseWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(baseActivity) {

			// This override takes no action on load errors, in place of whatever the parent client
			// does.
			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from navigating. The URL opens in another app
                // only when one can handle ACTION_VIEW for it; otherwise the tap does nothing.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                if (intent.resolveActivity(activityRef.get().getPackageManager()) != null) {
                    activityRef.get().startActivity(intent);
                }
                return true;
			}
		});
		licenseWebView.loadUrl("file:///android_asset/open_source_licenses.html");
	}

	public DisclaimerDialog2(BaseActivity context) {
        super(context, android.R.style.Theme_Light);
        // The title feature must be requested before content is set, and content is set later, in
        // onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		baseActivity = context;
    }

	@Override
	public void onClick(View v) {
		if (v.equals(okButton)) {
			dismiss();
		} else if (v.equals(openSourceLicensesView)) {
			disclaimerFlipper.showNext();
		} else if (v.equals(backButton)) {
			disclaimerFlipper.showPrevious();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_evvevik_disclaimer);
		this.okButton = (Button) this.findViewById(R.id.btn_ok);
		this.okButton.setOnClickListener(this);
		this.backButton = (Button) this.findViewById(R.id.btn_back);
		this.backButton.setOnClickListener(this);
		this.disclaimerFlipper = (ViewFlipper) this.findViewById(R.id.vf_disclaimer);
		this.openSourceLicensesView = (TextView) this.findViewById(R.id.tv_open_src_licenses);
		this.openSourceLicensesView.setOnClickListener(this);
		setupLicenseWebView();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the web view, which assumes onCreate has already run and set the field.
		licenseWebView.destroy();
	}

}
