/*
 * Shows a support web page in the language chosen in AppSettings and lets the user leave for
 * registration or login. onCreate picks a layout by screen height and calls initLayout, which
 * wires the click listeners and calls onSuccess to configure the web view once. Each onResume
 * shows a loading dialog and loads the page, and the web view client closes that dialog when the
 * page finishes or fails. Pause, resume and destroy are passed on to the web view.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.DialConfirmDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

public class SupportDeviceActivity extends BaseActivity implements android.view.View.OnClickListener {

    private Button backButton = null;
    private NoMemLeakWebView webView = null;
    private ImageView logoView = null;
    private Button disclaimerButton = null;
    private TextView disclaimerText = null;

    @Override
    protected void initLayout() {
        backButton = (Button)findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        logoView = (ImageView) findViewById(R.id.iv_logo);
        logoView.setOnClickListener(this);

        disclaimerButton = (Button) findViewById(R.id.btn_disclaimer);
        disclaimerButton.setOnClickListener(this);
        disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);
        disclaimerText.setOnClickListener(this);

        webView = (NoMemLeakWebView)findViewById(R.id.wv_support_device);

        // Configures the web view here, during onCreate, so it is ready before onResume loads the
        // first URL.
        onSuccess();
    }

    protected void onSuccess() {
        webView.setWebChromeClient(new SupportDeviceAlertSuppressor());
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        // On press and release the view takes focus and is marked for layout; returning false lets
        // the web view still handle the touch for scrolling, zooming and links.
        webView.setOnTouchListener(new View.OnTouchListener() {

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
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setInitialScale(100);
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Closes the loading dialog opened in onResume.
                            dismissProgress();
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            dismissProgress();
                            // Replaces the failed page with a blank one, then shows the
                            // server-busy notice.
                            view.loadUrl("about:blank");
                            showServerBusy();
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            boolean success = false;

                            // tel: links open a confirmation dialog instead of loading; returning
                            // true tells the web view not to load them, while any other URL
                            // returns false and loads in place.
                            if (url.startsWith("tel:")) {
                                // dial a phone call
                                new DialConfirmDialog(activityRef.get(), url).show();
                                success = true;
                            }

                            return success;
                        }
                    }
        );
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void onPauseContent() {

    }

    @Override
    public void onClick(View view) {
        if(view.equals(backButton)) {
            // The FROM_DEVICE_REGISTRATION extra, false when absent, decides whether Back leads to
            // MobileRegistrationActivity or LoginActivity; both paths finish this activity so it
            // is not left on the back stack.
            if (getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.FROM_DEVICE_REGISTRATION", false)) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), MobileRegistrationActivity.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
                finish();
            }
        } else if (view.equals(logoView) ) {
            showTradingDialog();
        } else if (view.equals(disclaimerButton) || view.equals(disclaimerText)){
            showGenericDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Screens up to 853 pixels high use the _800 layout.
        if ( screenHeight <= 853 ) {
            setContentView(R.layout.activity_support_device_800);
        } else {
            setContentView(R.layout.activity_support_device);
        }

        initLayout();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the web view after the superclass teardown.
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onActivityPause(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The dialog opened here is closed by onPageFinished, by onReceivedError, or by a
        // LibraryNotLoadedException in the chosen branch.
        showLoadingDialog();
        // "tc" and "sc" pick their own URL. Any other value, including null, falls back to the
        // English one. A LibraryNotLoadedException skips the load and leaves the current page.
        if("tc".equals(AppSettings.getInstance().getLanguage2())) {
        	try {
				// The config object is cast to AppConfig to read the per-language support URL;
				// getConfig can throw LibraryNotLoadedException.
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).supportDeviceUrlTc);
			} catch (LibraryNotLoadedException ex) {
				dismissProgress();
			}
        }else if("sc".equals(AppSettings.getInstance().getLanguage2())) {
        	try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).supportDeviceUrlSc);
			} catch (LibraryNotLoadedException ex) {
				dismissProgress();
			}
        }else {
        	try {
				webView.loadUrl(((AppConfig) ConfigHolder.getInstance().getConfig()).supportDeviceUrlEn);
			} catch (LibraryNotLoadedException ex) {
				dismissProgress();
			}
        }
        // Paired with onActivityPause in onPause.
        webView.onActivityResume(this);
    }

    /**
     * onJsAlert returns false, so the WebView's default alert handling applies; with JavaScript
     * turned off in onSuccess, no page script runs to raise one.
     */
    private class SupportDeviceAlertSuppressor extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

    }

}
