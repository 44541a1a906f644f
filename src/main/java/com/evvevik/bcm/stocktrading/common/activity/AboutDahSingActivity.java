/*
 * Shows a web page chosen by the app language inside a web view, with a back button that goes to
 * the More screen and a logo that opens the trading dialog. onCreate picks a layout by screen
 * height and calls initLayout, which wires the buttons and sets up the web view. onResume then
 * shows a loading dialog and loads the page, and the web view client's callbacks close that dialog
 * when the page finishes or fails. Pause, resume and destroy are passed on to the web view so it
 * follows the activity's lifecycle.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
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
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;

public class AboutDahSingActivity extends BaseActivity implements View.OnClickListener
{
    private Button backButton = null;
    private ImageView logoImage = null;
    
	/**
	 * Found in the layout by initLayout; onResume, onPause and onDestroy all use it, so initLayout
	 * must run before any of them, as onCreate ensures.
	 */
	private NoMemLeakWebView aboutWebView = null;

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
        
        aboutWebView = (NoMemLeakWebView)findViewById(R.id.wv_about_dah_sing);
        
        initAboutWebView();
    }
    
    protected void initAboutWebView()
    {
        // onJsAlert returns false, which leaves alert handling to the web view's default
        // behaviour.
        aboutWebView.setWebChromeClient(new AboutDahSingChromeClient());
        
		aboutWebView.getSettings().setJavaScriptEnabled(false);
		aboutWebView.getSettings().setLightTouchEnabled(true);
		aboutWebView.getSettings().setNeedInitialFocus(true);
		// Each press or release gives the view focus and marks it for a fresh layout; returning
		// false leaves the touch unconsumed, so the web view still scrolls, zooms and follows
		// links.
		aboutWebView.setOnTouchListener(new View.OnTouchListener() 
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
		
		// A wide viewport, the far default zoom and an initial scale of 100 percent set how the
		// page fits the screen. The built-in zoom controls let the user resize it.
		aboutWebView.getSettings().setUseWideViewPort(true);
		aboutWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		aboutWebView.getSettings().setBuiltInZoomControls(true);
		aboutWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		aboutWebView.setInitialScale(100);

		aboutWebView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) 
		{
		    @Override
		    public void onPageFinished(WebView view, String url)
		    {
		        // Closes the loading dialog that onResume showed before calling loadUrl.
		        dismissProgress();
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
		    {
		    	dismissProgress();
		    	// Swaps the failed page for a blank one so the web view's own error page does not
		    	// stay on screen, then shows the server-busy message.
		    	view.loadUrl("about:blank");
		    	showServerBusy();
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
        // Back starts MoreActivity explicitly and then closes this screen, so the back target is
        // the same whichever screen opened this one.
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
        // Screens up to 853 pixels tall get the _800 layout and taller ones the default layout.
        // initLayout must come after setContentView because it looks up views in the chosen
        // layout.
        if (getResources().getDisplayMetrics().heightPixels <= 853)
		{
			setContentView(R.layout.activity_about_dah_sing_800);
		}
		else
		{
			setContentView(R.layout.activity_about_dah_sing);
		}
        initLayout();
    }
    
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	// Releases the web view once the activity is being destroyed.
    	aboutWebView.destroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        aboutWebView.onActivityPause(this);
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // The loading dialog stays up until onPageFinished or onReceivedError closes it, or until
        // a LibraryNotLoadedException below does. "tc" loads tcUrl, "sc" loads scUrl, and any
        // other value, null included, falls through to enUrl; for example, getLanguage2()
        // returning "en" loads enUrl.
        showLoadingDialog();
        if ("tc".equals(AppSettings.getInstance().getLanguage2()))
        {
            try
            {
                aboutWebView.loadUrl(((AppConfig)ConfigHolder.getInstance().getConfig()).tcUrl);
            }
            catch (LibraryNotLoadedException e)
            {
                // When the configuration cannot be read, no page is requested, so the dialog is
                // closed here and the server-busy message is shown in its place.
                dismissProgress();
                showServerBusy();
            }
        }
        else if ("sc".equals(AppSettings.getInstance().getLanguage2()))
        {
            try
            {
                aboutWebView.loadUrl(((AppConfig)ConfigHolder.getInstance().getConfig()).scUrl);
            }
            catch (LibraryNotLoadedException e)
            {
                dismissProgress();
                showServerBusy();
            }
        }
        else
        {
            try
            {
                aboutWebView.loadUrl(((AppConfig)ConfigHolder.getInstance().getConfig()).enUrl);
            }
            catch (LibraryNotLoadedException e)
            {
                dismissProgress();
                showServerBusy();
            }
        }
        // Runs after every branch, including one where the exception stopped the load.
        aboutWebView.onActivityResume(this);
    }
    
    private class AboutDahSingChromeClient extends WebChromeClient
    {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            return false;
        }
        
    }
    
}
