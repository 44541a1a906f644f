/*
 * Compares the installed version with the latest version a server reports and shows either release
 * notes with a download button or a bundled up-to-date page. onCreate picks a layout, creates
 * handler6 and calls initLayout, which binds the views and configures a web view with network
 * access blocked. onResume runs onSuccess once READ_PHONE_STATE is granted, asking for it at most
 * once. onSuccess computes currentVersionCode, fills in the version and device id lines, hides the
 * comparison rows and web view, and calls TaskExecutor.sendErrorRequest. While registered for
 * status type 19 in refreshData, the activity receives onStatusEvent, which posts to handler6 and
 * picks what to show.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.app.config.AppConfig;
import com.evvevik.app.config.holder.AppConfigHolder;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.listener.StatusListener;
import com.evvevik.bcm.parser.VersionDetailsParser;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.listener.AppInfoBridge;
import com.evvevik.bcm.stocktrading.ui.view.NoMemLeakWebView;
import com.evvevik.bcm.util.DeviceIdentifier;
import com.evvevik.security.RootDetector;

import java.util.concurrent.atomic.AtomicBoolean;

public class VersionCheckingActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, View.OnClickListener, StatusListener {
	
	/**
	 * Zero until onSuccess fills it in with the same major, minor and patch formula used in
	 * onStatusEvent.
	 */
	private long currentVersionCode;
	private ImageView logoView;
	private Button backButton;
	private NoMemLeakWebView webView;
	private TextView versionText;
	private TextView currentVersionText;
	private TextView latestVersionText;
	private TextView deviceIdText;
	private Button downloadButton;
	private LinearLayout currentVersionRow;
	private LinearLayout latestVersionRow;
	/**
	 * Set only when a newer version is found, in the language of the release notes shown.
	 */
	private String downloadUrl;
	private MainMenuHandler menuBar = null;
	
	/**
	 * Created on the main thread in onCreate; onStatusEvent posts all of its view changes through
	 * it.
	 */
	private Handler handler6;
	/**
	 * Keeps the permission request to one per activity instance, though onResume runs again after
	 * the permission dialog closes.
	 */
	private AtomicBoolean permissionRequested = new AtomicBoolean(false);

	@Override
	public void onStatusEvent(final VersionDetailsParser details) {
		handler6.post(new Runnable(){
			@Override
			@SuppressLint("SetJavaScriptEnabled")
			public void run(){

				// A null details object or a null latest version falls to the last branch, which
				// shows the bundled up-to-date page.
				if (details != null && details.getLatestVersion() != null) {

					// version code = major * 1000000 + minor * 1000 + patch
					String[] versionSegments = details.getLatestVersion().replace("A",  "").split("\\.");
					long versionCode = 0;
					// The cases fall through, so each segment count adds every lower term:
					// "A2.10.3" loses its "A", splits into 2, 10 and 3, and gives 3 + 10000 +
					// 2000000 = 2010003, while "2.10" gives 2010000. More than three segments hits
					// default and leaves the code 0, and a non-numeric segment throws
					// NumberFormatException, which is not caught here.
					switch(versionSegments.length) {
						case 3:
							versionCode += Integer.parseInt(versionSegments[2]);
						case 2:
							versionCode += (Integer.parseInt(versionSegments[1]) * 1000);
						case 1:
							versionCode += (Integer.parseInt(versionSegments[0]) * 1000000);
						default:
							break;
					}

					// Equal codes count as up to date and take the else branch.
					if (versionCode > currentVersionCode) {
						webView.getSettings().setJavaScriptEnabled(false);
						webView.removeJavascriptInterface("Android");
						if("tc".equals(AppSettings.getInstance().getLanguage2())) {
							// With a null base URL the HTML string is shown as data; any resources
							// it asks for go through shouldInterceptRequest, where everything but
							// bundled assets gets an empty response.
							webView.loadDataWithBaseURL(null, details.getVersionDetailTc(), "text/html", "UTF-8", null);
							downloadUrl = details.getAndroidPlayLinksTc();
						}else if("sc".equals(AppSettings.getInstance().getLanguage2())) {
							webView.loadDataWithBaseURL(null, details.getVersionDetailSc(), "text/html", "UTF-8", null);
							downloadUrl = details.getAndroidPlayLinksSc();
						}else {
							webView.loadDataWithBaseURL(null, details.getVersionDetailEn(), "text/html", "UTF-8",null);
							downloadUrl = details.getAndroidPlayLinksEn();
						}
						latestVersionText.setText(details.getLatestVersion());
						// The download button and both version rows appear only in this branch;
						// onClick opens downloadUrl through the button.
						downloadButton.setVisibility(Button.VISIBLE);
						currentVersionRow.setVisibility(LinearLayout.VISIBLE);
						latestVersionRow.setVisibility(LinearLayout.VISIBLE);
					} else {
						// JavaScript and the "Android" bridge are turned on only for the bundled
						// asset pages. Both are turned off again before server-supplied HTML loads.
						webView.getSettings().setJavaScriptEnabled(true);
					    // AppInfoBridge receives this activity and is exposed to page script under
					    // the name "Android".
					    webView.addJavascriptInterface(new AppInfoBridge(VersionCheckingActivity.this), "Android");
						if("tc".equals(AppSettings.getInstance().getLanguage2())) {
							webView.loadUrl("file:///android_asset/dsb_latest_version_tc.html");
						}else if("sc".equals(AppSettings.getInstance().getLanguage2())) {
							webView.loadUrl("file:///android_asset/dsb_latest_version_sc.html");
						}else {
							webView.loadUrl("file:///android_asset/dsb_latest_version_en.html");
						}
						downloadButton.setVisibility(Button.GONE);
						currentVersionRow.setVisibility(LinearLayout.GONE);
						latestVersionRow.setVisibility(LinearLayout.GONE);
					}
					webView.setVisibility(WebView.VISIBLE);
				} else {

                    // This branch also makes the webView visible, since onSuccess may have
                    // hidden it.
                    if("tc".equals(AppSettings.getInstance().getLanguage2())) {
                        webView.loadUrl("file:///android_asset/dsb_latest_version_tc.html");
                    }else if("sc".equals(AppSettings.getInstance().getLanguage2())) {
                        webView.loadUrl("file:///android_asset/dsb_latest_version_sc.html");
                    }else {
                        webView.loadUrl("file:///android_asset/dsb_latest_version_en.html");
                    }

					downloadButton.setVisibility(Button.GONE);
					currentVersionRow.setVisibility(LinearLayout.GONE);
					latestVersionRow.setVisibility(LinearLayout.GONE);
					webView.setVisibility(WebView.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void initLayout() {
		
		menuBar = new MainMenuHandler(this, (LinearLayout) this.findViewById(R.id.layout_main_menu_bar));
		
		backButton = (Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		deviceIdText = (TextView) findViewById(R.id.tv_device_id);
		
		webView = (NoMemLeakWebView)findViewById(R.id.wv_version);
		versionText = (TextView)findViewById(R.id.tv_version);
		currentVersionText = (TextView)findViewById(R.id.tv_current_version);
		latestVersionText = (TextView)findViewById(R.id.tv_latest_version);
		downloadButton = (Button)findViewById(R.id.btn_download);
		downloadButton.setOnClickListener(this);
		currentVersionRow = (LinearLayout)findViewById(R.id.current_version_row);
		latestVersionRow = (LinearLayout)findViewById(R.id.latest_version_row);
		
		logoView = (ImageView) findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);

        configureWebView();
	}
	
	/**
	 * Builds both info lines, resets the page to a hidden state and then calls
	 * TaskExecutor.sendErrorRequest; it runs on every resume that has the phone-state permission
	 * and again when the permission is granted.
	 */
	public void onSuccess(){
		try {
			
			PackageManager manager = this.getPackageManager();
			
			StringBuffer versionInfo = new StringBuffer();
			PackageInfo info = manager.getPackageInfo(
					this.getPackageName(), 0);

			// Uses the onStatusEvent formula on the installed versionName, so for example "3.1"
			// gives 3001000.
			String[] versionSegments = info.versionName.replace("A",  "").split("\\.");
			currentVersionCode = 0;
			switch(versionSegments.length) {
				case 3:
					currentVersionCode += Integer.parseInt(versionSegments[2]);
				case 2:
					currentVersionCode += (1000 * Integer.parseInt(versionSegments[1]));
				case 1:
					currentVersionCode += (1000000 * Integer.parseInt(versionSegments[0]));
				default:
					break;
			}

			// A trade_environment of 2 appends "S" and any other value "U". With versionName
			// 3.1.0, versionCode 42, a rooted device and environment 2, the line reads "v 3.1.0 S
			// (42RD) " followed by the host.
			byte environment = (byte) getResources().getInteger(R.integer.trade_environment);
			
			versionInfo.append("v");
			versionInfo.append(" ");
			versionInfo.append(info.versionName);
			versionInfo.append(" ");
			if(environment == 2) {
				versionInfo.append("S");
			}else{
				versionInfo.append("U");
			}
			versionInfo.append(" ");
			versionInfo.append("(");
			versionInfo.append(info.versionCode);
			if(RootDetector.isDeviceRooted()) {
				versionInfo.append("RD");
			}
			versionInfo.append(")");
			versionInfo.append(" ");
			
			try {
				// If the config library is not loaded, the host is left out and the line ends in a
				// space.
				versionInfo.append(((AppConfig) AppConfigHolder.getInstance().getConfig()).host);
			} catch (LibraryNotLoadedException e) {
			}
			
			versionText.setText(versionInfo.toString());
			currentVersionText.setText(info.versionName);
			// The latest version shows the installed one until a newer version event replaces it.
			latestVersionText.setText(info.versionName);
			
			// The buffer is emptied and reused for the device id line.
			versionInfo.setLength(0);

			versionInfo.append(DeviceIdentifier.fromDeviceId(getApplicationContext()));
			versionInfo.append("-");
			// The session id is appended only while an update is pending; otherwise the line ends
			// in "-0".
			if ( SessionManager.getInstance().isUpdatePending() ) {
				versionInfo.append(SessionConfig.getInstance().getSessionId());
			} else {
				versionInfo.append(0);
			}

			deviceIdText.setText(versionInfo.toString());
		} catch (PackageManager.NameNotFoundException e) {
			
		}

		// Runs even when the package lookup fails and every text update above is skipped; the
		// views stay hidden until onStatusEvent decides which rows and page to show.
		downloadButton.setVisibility(Button.GONE);
		currentVersionRow.setVisibility(LinearLayout.GONE);
		latestVersionRow.setVisibility(LinearLayout.GONE);
		webView.setVisibility(WebView.GONE);
		
		try {
			// A LibraryNotLoadedException is ignored, leaving the views hidden above as they are
			// until a status event arrives.
			TaskExecutor.getInstance().sendErrorRequest();
		} catch (LibraryNotLoadedException e) {
		}
	}
	
	@Override
    protected void refreshData() {
    	// Registers for status type 19; onPauseContent removes the listener under the same key.
    	MessageDispatcher.getInstance().addStatusListener(Byte.valueOf((byte) 19), this);
    }

    @Override
    protected void onPauseContent() {
    	MessageDispatcher.getInstance().removeStatusListener(Byte.valueOf((byte) 19));
    }

    protected void configureWebView() {
        webView.setWebChromeClient(new VersionCheckingAlertSuppressor());
        // Besides blocking network access, the client below answers every intercepted request other
        // than bundled assets with an empty response that has no MIME type, encoding or body.
        webView.blockNetworkAccess();
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setNeedInitialFocus(true);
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
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setInitialScale(100);
        webView.setWebViewClient(new NoMemLeakWebView.SslErrorWebViewClient(this) {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // A failed load is replaced by a blank page; no notice is shown here.
                            view.loadUrl("about:blank");
                        }

                        @Override
                        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                            if (url != null && url.startsWith("file:///android_asset/")) {
                                return super.shouldInterceptRequest(view, url);
                            }
                            return new WebResourceResponse(null, null, null);
                        }
                    }
        );
    }
    
    @Override
    public void onClick(View v) {
		if ( v.equals(backButton) ) {
			// Back always leads to MoreActivity and finishes this screen.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MoreActivity.class);
			startActivity(intent);
			finish();
		} else if ( v.equals(downloadButton) ) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
			// Starts the viewer only if some app can handle the download URL; otherwise the click
			// does nothing.
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
		} else if ( v.equals(logoView) ) {
    		showTradingDialog();
    	}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        if ( screenHeight <= 853 ) {
        	setContentView(R.layout.activity_version_checking_800);
        } else {
        	setContentView(R.layout.activity_version_checking);
        }

        handler6 = new Handler();

		initLayout();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0:
                // Request code 0 matches the request made in onResume. A denial or an empty result
                // leaves onSuccess uncalled, and since permissionRequested stays true, later
                // resumes do not ask again.
                if (grantResults.length > 0 && grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                    onSuccess();
                }
                return;
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
		// With the permission already granted, onSuccess runs on every resume.
		if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
			if (permissionRequested.compareAndSet(false, true)) {
				ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_PHONE_STATE}, 0);
			}
		} else {
			onSuccess();
		}
    }

    /**
     * onJsAlert returns false, so the WebView's default alert handling applies to alerts from the
     * bundled pages.
     */
    private class VersionCheckingAlertSuppressor extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return false;
        }

    }

}
