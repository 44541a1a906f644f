/*
 * Shows the normal-order terms and conditions from a bundled HTML page in the app's language, in a
 * full-screen dialog with an OK button. The constructor only requests an untitled window. onCreate
 * inflates the layout, wires OK and calls loadContent, which configures the web view and loads one
 * of three local asset pages. The web view does not follow links and ignores load errors, and it
 * is destroyed when the dialog's window detaches.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

public class OrderTermsDialog extends BaseDialog implements View.OnClickListener {
    /* UI VARIABLES */
    private Button btnOk;
    private NoMemLeakWebView webView;

    // Parent activity
    private BaseActivity activity;

    public OrderTermsDialog(BaseActivity activity) {
        super(activity, android.R.style.Theme_Light);
        // Requested here, before onCreate calls setContentView, since features cannot be added
        // after content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        btnOk = null;
        webView = null;
        this.activity = activity;
    }

    private void loadContent() {
        // The web view is found by its wv_defination id in the layout inflated by onCreate, so
        // this method must run after setContentView.
        webView = (NoMemLeakWebView) findViewById(R.id.wv_defination);

        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
        // On press and on release the web view takes focus and is marked for relayout; returning
        // false lets the web view still handle the touch itself, so scrolling keeps working.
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

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);
        // 100 means 100 percent, so the page starts unscaled.
        webView.setInitialScale(100);
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(activity) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // do not handle anything, just skip
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // do not handle anything, just skip
            }
        });

        // "tc" and "sc" select their own pages; any other value, null included, falls back to
        // English.
        String lang = AppSettings.getInstance().getLanguage2();
        if ("tc".equals(lang))
            webView.loadUrl("file:///android_asset/normal_order_terms_and_conditions_tc.html");
        else if ("sc".equals(lang))
            webView.loadUrl("file:///android_asset/normal_order_terms_and_conditions_sc.html");
        else
            webView.loadUrl("file:///android_asset/normal_order_terms_and_conditions_en.html");

    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnOk))
            dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_type_defination);

        btnOk = (Button) findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);

        loadContent();
    }


    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The web view was set in onCreate, and it is destroyed only after the base class has
        // handled the detach.
        webView.destroy();
    }
}
