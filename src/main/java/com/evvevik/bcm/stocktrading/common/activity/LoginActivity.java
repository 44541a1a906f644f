/*
 * Drives the login screen: two tabs hold password and security-device login panels, a top banner
 * image and a bottom banner web page are shown, and buttons open other screens. onCreate picks a
 * layout by screen height, then initLayout wires the views and both panel handlers, which every
 * later callback assumes exist. Server status and price updates arrive through listener callbacks
 * and are posted to the main thread through the shared handler. There they choose a banner image,
 * enable or disable the panels and set the password panel's layout mode. onResume shows messages
 * passed as intent extras, loads the bottom banner, sends a data request when a network is up and
 * asks once for the phone-state permission; onPause wipes inputs and the banners again.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.listener.DataListener;
import com.evvevik.bcm.parser.AppConfigParser;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.handler.LoginFormHandler;
import com.evvevik.bcm.stocktrading.common.handler.SecureLoginFormHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.graphics.image.loader.UiCallback;
import com.evvevik.dispatch.ChannelRegistry;
import com.evvevik.broker.session.BrokerSession;

import java.util.concurrent.atomic.AtomicBoolean;

public class LoginActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
                                                           OnClickListener,
                                                           OnTabChangeListener,
                                                           DataListener,
                                                           UiCallback {
	/**
	 * A third of the screen height in pixels, set in onCreate before initLayout passes it to the
	 * password panel handler.
	 */
	private int sectionHeight;

	private MainMenuHandler mainMenuBar = null;

	private ImageView settingButton = null;
	private ImageView supportButton = null;
	private ImageView bannerTopImage = null;
	private NoMemLeakWebView bannerBottomWebView = null;
	/**
	 * Created at the end of onCreate on the main thread, so runnables posted from the data
	 * callbacks run on the UI thread.
	 */
	private Handler handler = null;
	/**
	 * Written by onDataEvent and read by onImageLoaded; it decides whether a freshly loaded top
	 * banner may become clickable.
	 */
	private boolean bannerClickAllowed = false;

	private TabHost tabHost_login = null;

	private LoginFormHandler passwordLoginPanel = null;
	private SecureLoginFormHandler securityDeviceLoginPanel = null;

	/**
	 * Guards the phone-state permission request in onResume so it is made at most once per
	 * activity instance, even across repeated resumes.
	 */
	private AtomicBoolean permissionRequested = new AtomicBoolean (false);

	/**
	 * Uses the compact tab layout when the screen is at most 853 pixels tall; for example an
	 * 800-pixel screen gets the compact one and a 1280-pixel screen the standard one. Only English
	 * text gets the fixed size of 16.
	 */
	private View createTabIndicator (Context context, int labelResId) {
		LayoutInflater inflater = LayoutInflater.from (context);
		View view = null;
		
		int screenHeight = context.getResources ().getDisplayMetrics ().heightPixels;
        	
		if (screenHeight <= 853) {
		    view = inflater.inflate (R.layout.layout_login_tab_800, null);
		}
		else {
		    view = inflater.inflate (R.layout.layout_login_tab, null);
		}

		AutoResizeTextView textView = (AutoResizeTextView) view.findViewById (R.id.tv_title);
		textView.setText (labelResId);
		if ("en".equals (AppSettings.getInstance ().getLanguage2 ())) {
			textView.setTextSize (16);
		}

		return view;
	}

	/**
	 * The tag becomes the tab id passed to onTabChanged, and contentResId must name a view already
	 * inside the tab host's layout.
	 */
	private void addLoginTab (Context context, TabHost tabHost, String tag, int labelResId, int contentResId) {
		TabSpec tabSpec = tabHost.newTabSpec (tag);

		View indicatorView = createTabIndicator (tabHost.getContext (), labelResId);
		tabSpec.setIndicator (indicatorView);

		tabSpec.setContent (contentResId);

		tabHost.addTab (tabSpec);
	}

	/**
	 * Finishing this activity after starting the next one means the login screen is not left on
	 * the back stack beneath it.
	 */
	private void openActivity (Class <?> cls) {
		Intent intent = new Intent ();
        intent.setClass (this, cls);
        startActivity (intent);
        finish ();
	}

	/**
	 * Both panels must already exist, so this is only valid after initLayout has run.
	 */
	private void setLoginPanelsEnabled (boolean enable) {
	    this.passwordLoginPanel.setInputsEnabled (enable);
	    this.securityDeviceLoginPanel.setInputsEnabled (enable);
	}

	/**
	 * Banner taps reach onClick, and from there the promotion screen, only while this listener is
	 * set.
	 */
	private void setBannerClickable (boolean clickable) {
		if (clickable) {
			bannerTopImage.setOnClickListener (this);
		}
		else {
			bannerTopImage.setOnClickListener (null);
		}
	}

	private void clearBanner () {
		try {
			// If the view holds no drawable this call throws, the empty catch swallows it and the
			// image is already empty anyway.
			bannerTopImage.getDrawable ().setCallback (null);
			bannerTopImage.setImageDrawable (null);
		}
		catch (Exception exception) {
		}
		// Dropping the image cache and blanking the bottom page means both banners are fetched
		// again rather than shown from the old state.
		ImageLoader.clearCache (getApplicationContext (), 0);
		bannerBottomWebView.loadUrl ("about:blank");
	}
	
	@TargetApi(11)
	protected void configureWebView (WebView webView) {
        // Software layering is set only on API 11 and later, where setLayerType exists.
        if (Build.VERSION.SDK_INT >= 11)
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        webView.setWebChromeClient (new NoJsAlertChromeClient());
        webView.getSettings ().setJavaScriptEnabled (false);
        webView.getSettings ().setLightTouchEnabled (true);
        webView.getSettings ().setNeedInitialFocus (true);
        webView.getSettings ().setLayoutAlgorithm (LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings ().setCacheMode (WebSettings.LOAD_NO_CACHE);

        // On touch down and up the view takes focus and schedules a layout; returning false leaves
        // the event to the WebView's own handling, so scrolling and taps still work.
        webView.setOnTouchListener (new OnTouchListener () {
            @Override
            public boolean onTouch (View view, MotionEvent ev) {
                switch (ev.getAction ()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        view.requestFocus ();
                        view.forceLayout ();
                        break;
                }
                return false;
            }
        });

        webView.getSettings ().setUseWideViewPort (true);
        webView.setScrollBarStyle (View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setBackgroundColor (Color.TRANSPARENT);
        webView.getSettings ().setBuiltInZoomControls (false);
        webView.setInitialScale (100);

        // Any page load error replaces the content with a blank page instead of the WebView's
        // error page.
        webView.setWebViewClient (new NoMemLeakWebView.SslErrorWebViewClient(this) {

            @Override
            public void onReceivedError (WebView view, int errCode, String desc, String failingUrl) {
                view.loadUrl ("about:blank");
            }

        });
	}

	@Override
	public void onImageLoaded (ImageView view, Bitmap bitmap, String url, boolean fromCache) {
		// The top banner becomes clickable once an image has loaded into it, unless the server
		// status turned login off; pausing and clearing turns clicking off again.
		if (view.equals (bannerTopImage) && bannerClickAllowed) {
			setBannerClickable (true);
		}
	}

	/**
	 * Runs the base handling first, then on the main thread sets the password panel's layout mode:
	 * off when there is no connected active network, otherwise whatever AppSettings reports as
	 * ready.
	 */
	@Override
	public void onPriceUpdate (AppConfigParser appConfig) {
		super.onPriceUpdate (appConfig);
		handler.post (new Runnable () {
			@Override
			public void run () {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
		        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo ();
	            if (networkInfo == null || !networkInfo.isConnected ()) {
	                passwordLoginPanel.applyLayoutMode (false);
	            }
	            else {
	                passwordLoginPanel.applyLayoutMode (AppSettings.getInstance ().isReady ());
	            }
			}
        });
    }

	@Override
	public void onDataEvent (final ServerStatusParser serverStatusParser) {
		// Read on the calling thread and captured as final for the posted runnable.
		final int screenHeight = getResources ().getDisplayMetrics ().heightPixels;
	
		handler.post (new Runnable() {
			@Override
			public void run () {
				// The flag is true when the server status reports up or the watchlist has all
				// markets; only a false from both takes the second branch.
				boolean isUnderMaintenance = false;
				if (serverStatusParser.getServerUp () || Watchlist.getInstance ().hasAllMarkets ()) {
					isUnderMaintenance = true;
				}
				
				if (isUnderMaintenance) {
					// Lets onImageLoaded make the banner clickable once the image from this branch
					// arrives.
					bannerClickAllowed = true;
	            	try {
                        String maintenanceUrl = null;
    					// Picks the URL by language (tc, sc, anything else English) and screen
    					// height: 1024 pixels or more and under 800 both use the base URL, 800 to
    					// 1023 the 800 variant. For example a 960-pixel screen in sc loads
    					// enabledBannerUrl800Sc.
    					if ("tc".equals (AppSettings.getInstance ().getLanguage2 ())) {
    						if (screenHeight >= 1024) {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrlTc;
    						}
    						else if (screenHeight >= 800) {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrl800Tc;
    						}
    						else {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrlTc;
    						}
    					}
    					else if ("sc".equals (AppSettings.getInstance ().getLanguage2 ())) {
    						if (screenHeight >= 1024) {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrlSc;
    						}
    						else if (screenHeight >= 800) {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrl800Sc;
    						}
    						else {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrlSc;
    						}
    					}
    					else {
    						if (screenHeight >= 1024) {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrlEn;
    						}
    						else if (screenHeight >= 800) {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrl800En;
    						}
    						else {
    							maintenanceUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).enabledBannerUrlEn;
    						}
    					}
    					
    					// A null URL leaves whatever image the banner already shows.
    					if (maintenanceUrl != null) {
    						ImageLoader.loadImage (bannerTopImage, maintenanceUrl);
    					}
                    } catch (LibraryNotLoadedException e) {
                    	// When the config library is not loaded no image is requested, but the
                    	// panels and banner taps are still enabled below.
                    	e.printStackTrace ();
                    }
					
					// Enabling happens at once, whether or not the banner image has loaded yet.
					setLoginPanelsEnabled (true);
	    			setBannerClickable (true);
				}
				else {

					try {
						String promotionUrl = null;
						// Cleared before any load so that no image finishing after this point
						// makes the banner clickable.
						bannerClickAllowed = false;
						// Same language and height choice as the first branch, but from the
						// disabled banner URLs.
						if ("tc".equals (AppSettings.getInstance ().getLanguage2 ())) {
							if (screenHeight >= 1024) {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrlTc;
							}
							else if (screenHeight >= 800) {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrl800Tc;
							}
							else {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrlTc;
							}
    					}
						else if ("sc".equals (AppSettings.getInstance ().getLanguage2 ())) {
							if (screenHeight >= 1024) {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrlSc;
							}
							else if (screenHeight >= 800) {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrl800Sc;
							}
							else {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrlSc;
							}
    					}
						else {
							if (screenHeight >= 1024) {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrlEn;
							}
							else if (screenHeight >= 800) {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrl800En;
							}
							else {
								promotionUrl = ((AppConfig) ConfigHolder.getInstance ().getConfig ()).disabledBannerUrlEn;
							}
    					}
						
						if (promotionUrl != null) {
							ImageLoader.loadImage (bannerTopImage, promotionUrl);
						}
					} catch (LibraryNotLoadedException e) {
						e.printStackTrace ();
					}

					// In this state both panels and banner taps are turned off.
					setLoginPanelsEnabled (false);
	    			setBannerClickable (false);
				}
			}
        });
	}
	
	@Override
	protected void initLayout () {
		this.mainMenuBar = new MainMenuHandler (this, (LinearLayout) findViewById (R.id.layout_main_menu_bar) );

		this.settingButton = (ImageView) findViewById (R.id.iv_setting);
		this.settingButton.setOnClickListener (this);

		this.supportButton = (ImageView) findViewById (R.id.iv_support_model);
		this.supportButton.setOnClickListener (this);
		
		this.bannerBottomWebView = (NoMemLeakWebView) findViewById (R.id.wv_banner_bottom);
		configureWebView (this.bannerBottomWebView);

		this.bannerTopImage = (ImageView) findViewById (R.id.iv_banner_top);

		this.tabHost_login = (TabHost) findViewById (R.id.th_login);
		this.tabHost_login.setup ();

		// onTabChanged tests only for PWD_LOGIN, so any other tag, including this second one,
		// counts as the security-device tab.
		addLoginTab (this, this.tabHost_login, "PWD_LOGIN", R.string.password_login, R.id.layout_password_login);
		addLoginTab (this, this.tabHost_login, "SECIRITY_DEVICE_LOGIN", R.string.security_device_login, R.id.layout_security_device_login);

		this.tabHost_login.setOnTabChangedListener (this);

		// The panels are built after the tabs are added, each finding its tab's content layout
		// inside the tab host; sectionHeight must already be set by onCreate.
		this.passwordLoginPanel = new LoginFormHandler (this, (LinearLayout) this.tabHost_login.findViewById (R.id.layout_password_login), sectionHeight);
		this.securityDeviceLoginPanel = new SecureLoginFormHandler (this, (LinearLayout) this.tabHost_login.findViewById (R.id.layout_security_device_login));
	}

    /**
     * Clears both panels' inputs; onTabChanged calls it on every tab switch.
     */
    public void onSuccess () {
        this.passwordLoginPanel.resetInputs ();
        this.securityDeviceLoginPanel.resetInputs ();
    }

	@Override
	protected void refreshData () {
		// Registers with the dispatcher under key 6, which onPauseContent removes with the same
		// key; only the password panel's listener is registered here, whichever tab is shown.
		MessageDispatcher.getInstance ().addDataListener ((byte) 6, this);
		this.passwordLoginPanel.registerListener ();
	}

	@Override
	protected void onPauseContent () {
		MessageDispatcher.getInstance ().removeDataListener ((byte) 6);
		this.passwordLoginPanel.unregisterListener ();
	}


	@Override
	public void onClick (View source) {
		if (source.equals (this.settingButton) ) {
			openActivity (SettingActivity.class);
		}
		else if (source.equals (this.bannerTopImage) ) {
			openActivity (PromotionActivity.class);
		}
		else if (source.equals (this.supportButton)){
			openActivity (SupportDeviceActivity.class);
		}
	}

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Screens up to 853 pixels tall get the compact layout; the section height is a third of
		// the height either way, for example 1920 / 3 = 640, or 800 / 3 = 266 after integer
		// division.
		int screenHeight = getResources ().getDisplayMetrics ().heightPixels;
    	if (screenHeight <= 853) {
			setContentView (R.layout.activity_login_800);
			sectionHeight = getResources ().getDisplayMetrics ().heightPixels / 3;
    	}
    	else {
    		setContentView (R.layout.activity_login);
    		sectionHeight = getResources ().getDisplayMetrics ().heightPixels / 3;
    	}
		
		// Must run after sectionHeight is set above, since initLayout passes it to the password
		// panel.
		initLayout ();
		
		handler = new Handler ();
	}

    @Override
    protected void onDestroy () {
        super.onDestroy ();
        // Destroying the bottom web view releases it once the activity itself is torn down.
        this.bannerBottomWebView.destroy ();
    }

    @Override
    protected void onPause () {
        super.onPause ();
        // Inputs are wiped and keyboards hidden on both panels whenever the screen leaves the
        // foreground.
        this.passwordLoginPanel.resetInputs ();
        this.passwordLoginPanel.hideKeyboards ();
        this.securityDeviceLoginPanel.resetInputs ();
        this.securityDeviceLoginPanel.hideKeyboards ();
        // The top banner is emptied and made untappable until a new status arrives.
        clearBanner ();
		setBannerClickable (false);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // The outcome of the request is not acted upon.
        switch (requestCode) {
            // Code 0 is the one onResume uses for the phone-state request.
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
            
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

    @Override
    protected void onResume () {
        super.onResume ();

        // Each extra is removed once acted on, so resuming again with the same intent does not
        // show it a second time.
        if (getIntent ().getStringExtra ("com.evvevik.bcm.stocktrading.activity.LOGIN_FAILED") != null) {
            String message = getIntent ().getStringExtra ("com.evvevik.bcm.stocktrading.activity.LOGIN_FAILED");
            getIntent ().removeExtra ("com.evvevik.bcm.stocktrading.activity.LOGIN_FAILED");
            showLoginFailure (message);
        }
        
        // Only the presence of the timeout extra matters; its value is never read.
        if (getIntent ().getStringExtra ("com.evvevik.bcm.stocktrading.activity.LOGIN_TIMEOUT") != null) {
            getIntent ().removeExtra ("com.evvevik.bcm.stocktrading.activity.LOGIN_TIMEOUT");
            showProgressDialog ();
        }
        
        if (getIntent ().getStringExtra ("com.evvevik.bcm.stocktrading.activity.REGISTRATION_SUCCESS") != null) {
            getIntent().removeExtra ("com.evvevik.bcm.stocktrading.activity.REGISTRATION_SUCCESS");

            MessageDialog messageDialog = new MessageDialog (this, R.string.ems_900000, R.string.ok);
            messageDialog.show ();
        }
        
        // The broker id comes from resources and is set again on every resume.
        BrokerSession.getInstance ().setBrokerId (getResources ().getInteger (R.integer.broker_id) );

        // The bottom banner URL depends on language alone; if the config library is not loaded the
        // exception is swallowed and the web view keeps its current page, which is blank after
        // onPause.
        if ("tc".equals (AppSettings.getInstance ().getLanguage2 ())) {

            try {
                this.bannerBottomWebView.loadUrl (((AppConfig) ConfigHolder.getInstance ().getConfig ()).bottomBannerUrlTc);
            } catch (LibraryNotLoadedException e) {
            }
        }
        else if ("sc".equals (AppSettings.getInstance ().getLanguage2 ())) {
            try {
                this.bannerBottomWebView.loadUrl (((AppConfig) ConfigHolder.getInstance ().getConfig ()).bottomBannerUrlSc);
            } catch (LibraryNotLoadedException e) {
            }
        }
        else {
            try {
                this.bannerBottomWebView.loadUrl (((AppConfig) ConfigHolder.getInstance ().getConfig ()).bottomBannerUrlEn);
            } catch (LibraryNotLoadedException e) {
            }
        }
        // Panels are enabled on each resume; a later status event may turn them off again.
        setLoginPanelsEnabled (true);
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo ();
        // A connected or connecting network triggers a data request; with no active network the
        // top banner's click listener is removed instead.
        if (networkInfo != null && (networkInfo.getState () == State.CONNECTED || networkInfo.getState () == State.CONNECTING) ) {
            try {
                TaskExecutor.getInstance ().sendDataRequest ();
            } catch (LibraryNotLoadedException e) {
            }
        }
        else {
        	bannerTopImage.setOnClickListener (null);
        }
        
        try {
			// Any exception while closing the channels is printed and ignored so the rest of
			// onResume still runs.
			ChannelRegistry.getInstance ().closeAllChannels ();
		} catch (Exception exception) {
			exception.printStackTrace ();
		}
        // Sets the password panel's layout mode without the network check that onPriceUpdate
        // applies.
        this.passwordLoginPanel.applyLayoutMode (AppSettings.getInstance ().isReady () );
        
        // The request is skipped when the permission is already granted, and otherwise made only
        // on the first resume.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (permissionRequested.compareAndSet(false, true)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 0);
            }
        }
    }


    @Override
    public void onTabChanged (String tabId) {
        // Switching tabs clears both panels' inputs, then moves the listener so only the selected
        // panel stays registered.
        onSuccess ();
        if (tabId.equals ("PWD_LOGIN") ) {
            this.securityDeviceLoginPanel.unregisterListener ();
            this.passwordLoginPanel.registerListener ();
        } else {
            this.passwordLoginPanel.unregisterListener ();
            this.securityDeviceLoginPanel.registerListener ();
        }
    }

    /**
     * Returning false from onJsAlert leaves alert handling to the WebView's default behaviour.
     */
    private class NoJsAlertChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert (WebView view, String url, String message, final JsResult result) {

            return false;
        }
    }

}
