/*
 * Shows a contact page from local HTML assets in a web view and hands its links to other apps.
 * Mail links open a mail app, links starting with tel open a dial confirmation dialog, and branch
 * or contact links open in an outside viewer. onCreate picks a layout by screen height, and
 * initLayout wires the back and logo buttons and sets up the web view. onResume chooses the asset
 * by language and screen height and loads it, and pause, resume and destroy are passed on to the
 * web view.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.DialConfirmDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

@SuppressLint("SetJavaScriptEnabled") public class ContactUsActivity extends BaseActivity implements View.OnClickListener
{
	private Button backButton = null;
	private ImageView logoImage = null;
    
	private NoMemLeakWebView contactWebView = null;

    private MainMenuHandler mainMenuBar = null;

    @SuppressWarnings("deprecation")
    @Override
    protected void initLayout()
    {
        // Main Menu Bar
        mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
        backButton = (Button) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        logoImage = (ImageView) findViewById(R.id.iv_logo);
        logoImage.setOnClickListener(this);
        
        contactWebView = (NoMemLeakWebView)findViewById(R.id.wv_contact_us);
        
        initContactWebView();
    }
    
    protected void initContactWebView()
    {
		// Colour 0 is fully transparent, so the layout's background shows through the page.
		contactWebView.setBackgroundColor(0);
		
		// Script is enabled so the asset pages can run their own script.
		contactWebView.getSettings().setJavaScriptEnabled(true);
		contactWebView.getSettings().setLightTouchEnabled(true);
		contactWebView.getSettings().setNeedInitialFocus(true);
		// Each press or release gives the view focus and marks it for layout; returning false lets
		// the web view handle the touch as usual.
		contactWebView.setOnTouchListener(new View.OnTouchListener() 
		{
            
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
                switch (event.getAction()) 
                {
                	case MotionEvent.ACTION_DOWN:
                	case MotionEvent.ACTION_UP:
                		v.requestFocus();
                		v.forceLayout();
                		break;
                }
                return false;
            }
        });
		contactWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Zoom controls are off and the initial scale is fixed at 100 percent, so the page shows
		// at its designed size.
		contactWebView.getSettings().setBuiltInZoomControls(false);
		contactWebView.setInitialScale(100);

		contactWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
		    
		    // Load errors get no dialog and no fallback page here.
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		    {
		    }
		    
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		        // The phone test checks that the URL starts with "tel" (tel:, teltrading:,
		        // telenquiry:, telsecurity:); the other tests match the text anywhere in the URL.
		        // They run in this order, so a URL containing "mailto" is treated as mail first.
		        // URLs that match none of the tests load inside the web view.
		        if (url.contains("mailto"))
                {
                    // SENDTO with the mailto URL as its data targets mail apps. The intent starts
                    // only if an app can take it, and true is returned either way, so the web view
                    // never loads the link itself.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                    return true;
                }
                else if (url.startsWith("tel"))
                {
                    // The dial dialog gets the full URL, scheme included, and is built on the
                    // activity that the client holds.
                    new DialConfirmDialog(activityRef.get(), url).show();
                    return true;
                }
                else if (url.contains("branch") || url.contains("contactus"))
                {
                    // Branch and contact links open in an outside viewer when one resolves, and
                    // are never loaded inside the web view.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    if (intent.resolveActivity(getPackageManager()) != null)
                    {
                        startActivity(intent);
                    }
                    return true;
                }
                else
                {
                    return false;
                }
		    }
		});
    }

    @Override
    protected void refreshData()
    {
    }

    @Override
    protected void onPauseContent()
    {
    }

    @Override
    public void onClick(View view)
    {
        // Back always goes to MoreActivity and then closes this screen.
        if (view.equals(backButton))
        {
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), MoreActivity.class);
            startActivity(intent);
            finish();
        }
        else if (view.equals(logoImage))
        {
            showTradingDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getResources().getDisplayMetrics().heightPixels <= 853)
        {
        	setContentView(R.layout.activity_contact_us_800);
        }
        else
        {
        	setContentView(R.layout.activity_contact_us);
        }
        
		initLayout();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	contactWebView.destroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        contactWebView.onActivityPause(this);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        if ("tc".equals(AppSettings.getInstance().getLanguage2()))
        {
        	// The asset depends on language and height: "tc" and "sc" get their own pages, any
        	// other language gets the English one, and screens up to 853 pixels tall get the _800
        	// variant. For example, "sc" on an 800-pixel screen loads dsb_contact_sc_800.html.
        	contactWebView.loadUrl(getResources().getDisplayMetrics().heightPixels <= 853 ? "file:///android_asset/dsb_contact_tc_800.html" : "file:///android_asset/dsb_contact_tc.html");
        }
        else if ("sc".equals(AppSettings.getInstance().getLanguage2()))
        {
        	contactWebView.loadUrl(getResources().getDisplayMetrics().heightPixels <= 853 ? "file:///android_asset/dsb_contact_sc_800.html" : "file:///android_asset/dsb_contact_sc.html");
        }
        else
        {
        	contactWebView.loadUrl(getResources().getDisplayMetrics().heightPixels <= 853 ? "file:///android_asset/dsb_contact_en_800.html" : "file:///android_asset/dsb_contact_en.html");
        }
        // Resumes the web view after the load starts; these local pages use no loading dialog.
        contactWebView.onActivityResume(this);
    }
}
