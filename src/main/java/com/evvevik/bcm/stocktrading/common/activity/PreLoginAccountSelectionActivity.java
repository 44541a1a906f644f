/*
 * Lets the user pick an account before login, accept a terms dialog if one is due, and send
 * SessionManager a login request for the chosen account. Listeners under key 17 are added to
 * SessionManager and MessageDispatcher in onResume through refreshData and removed in onPause
 * through onPauseContent, so their callbacks arrive only while this screen is in front. A
 * server-status event picks a banner URL by server state, language and screen height and loads it
 * with ImageLoader; once the image arrives, the banner can be tapped to open PromotionActivity.
 * SessionListener and other callbacks then either move to the landing or source page, or return to
 * login, doing their UI work through handler5.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.SessionListener;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch.MessageDispatcher;
import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.listener.DataListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.Sha256Hex;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.dialog.TermsDialog;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.quote.common.listener.QuoteCallback;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.e.listener.PageListener;
import com.evvevik.e.registry.DataDispatcher;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.graphics.image.loader.UiCallback;

public class PreLoginAccountSelectionActivity extends BaseActivity implements View.OnClickListener, SessionListener,
		DataListener, FinishedListener, 
		QuoteCallback, OnKeyboardListener, PageListener, UiCallback {
	
	private MainMenuHandler menuBar 	= null;
	private Button loginButton 			= null;
	private TextView accountNumberView 	= null;
	private ImageButton spinnerButton 	= null;
	private ImageView bannerView 		= null;
	
	/**
	 * Built with no arguments in onCreate on the main thread, so runnables posted to it from
	 * callbacks run on the UI thread.
	 */
	private Handler handler5;
	
	/**
	 * Kept so that a dialog from an earlier resume can be dismissed before a new one replaces it,
	 * and again when the activity is destroyed.
	 */
	private TermsDialog agreementDialog 	= null;
	
	/**************/
	/*Public Methods*/
	/**************/
	@Override
	public void onSuccess() {
		
		// The brightness change runs through handler5 on the UI thread; screenBrightness takes
		// values from 0 to 1, so 0.2f dims this window to a fifth of full brightness.
		handler5.post(new Runnable(){
			public void run() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				
				lp.screenBrightness = 0.2f;
				
				getWindow().setAttributes(lp);
			}
		});
		
		Intent loginIntent = new Intent();
		
		loginIntent.putExtra("com.evvevik.bcm.stocktrading.activity.LAST_LOGIN_TIME", SessionConfig.getInstance().getAccountNo());
		
		loginIntent.putExtra("com.evvevik.bcm_stocktrading.activity.LOGIN_SUCCESS", true);
		
		// A source page sends the user back to that page's snapshot activity, with its sub page
		// preset. Byte.valueOf parses the string as a decimal byte, so any value outside -128 to
		// 127, or one that is not a number, throws NumberFormatException.
		String sourcePage = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_PAGE");
		if (sourcePage != null) {
			loginIntent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_SUB_PAGE"));
            loginIntent.setClass(getApplicationContext(), MenuRegistry.getSnapshotActivity(Byte.valueOf(sourcePage)));
		} else {
			// With no source page, the landing page from AppSettings decides the target, and the
			// broker session's snapshot mode chooses between the snapshot and streaming activity.
			if (BrokerSession.getInstance().isSnapshotMode()) {
				loginIntent.setClass(getApplicationContext(), MenuRegistry.getSnapshotActivity(AppSettings.getInstance().getLandingPage()));
			} else {
				loginIntent.setClass(getApplicationContext(), MenuRegistry.getStreamingActivity(AppSettings.getInstance().getLandingPage()));
			}
		}
		
		startActivity(loginIntent);
	
		// finish takes this screen off the back stack, so Back from the logged-in page does not
		// return to account selection.
		finish();
	}

	@Override
	public void onFailure() {
		// Clears all sessions, closes the progress dialog and hands restartWithIntent an intent
		// whose QUOTE_LOGIN_FAILED extra holds its own key name as the value.
		handler5.post(new Runnable(){
			public void run() {
				
				clearAllSessions();
				
				dismissProgress();
				
				Intent logoutIntent = new Intent();
				logoutIntent.putExtra("com.evvevik.bcm_stocktrading.activity.QUOTE_LOGIN_FAILED", "com.evvevik.bcm_stocktrading.activity.QUOTE_LOGIN_FAILED");
				restartWithIntent(logoutIntent);
			}
		});
	}

	@Override
	protected void refreshData() {
		// Both registrations use key 17, and onPauseContent removes the same key from both, so the
		// two methods must be changed together.
		SessionManager.getInstance().addListener((byte) 17, this);
		MessageDispatcher.getInstance().addDataListener(Byte.valueOf((byte) 17), (DataListener) this);
	}

	@Override
	protected void onPauseContent() {
		SessionManager.getInstance().removeListener((byte) 17);
		MessageDispatcher.getInstance().removeDataListener((byte) 17);
	}
	
	/************/
	/*UI Methods*/
	/************/
	@Override
	protected void initLayout() {
		menuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		
		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		
		// The account text and the spinner button both open the same account picker in onClick.
		accountNumberView = (TextView) findViewById(R.id.tv_account_number);
		accountNumberView.setOnClickListener(this);
		
		spinnerButton = (ImageButton) findViewById(R.id.ibtn_spinner);
		spinnerButton.setOnClickListener(this);
		
		// The banner gets no click listener here; setBannerClickable(true) adds one only after
		// onImageLoaded reports the banner image.
		bannerView = (ImageView) findViewById(R.id.iv_banner_top);
	}
	
	private void openActivity(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(this, cls);
		startActivity(intent);
		finish();
	}
	
	private void clearBanner() {
		try {
			// getDrawable returns null when no image is set, and the empty catch swallows the
			// resulting exception; detaching the callback first stops the drawable from holding a
			// reference to the view.
			bannerView.getDrawable().setCallback(null);
			
			bannerView.setImageDrawable(null);
		} catch (Exception e) {
		
		}
		
		ImageLoader.clearCache(this.getApplicationContext(), 0L);
	}
	
	private void setBannerClickable(boolean clickable) {
		if (clickable) {
			bannerView.setOnClickListener(this);
		} else {
			bannerView.setOnClickListener(null);
		}
	}
		
	/*********/
	/*Override*/
	/*********/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Screens 853 pixels tall or less, such as 800, get the compact _800 layout, and taller
		// ones, such as 1280, get the standard layout. Both layouts must contain every id that
		// initLayout looks up, or setting the listeners throws NullPointerException.
		int h = getResources().getDisplayMetrics().heightPixels;
		if (h <= 853){
			setContentView(R.layout.activity_pre_login_account_selection_800);
		}
		else {
			setContentView(R.layout.activity_pre_login_account_selection);
		}
		initLayout();
		
		handler5 = new Handler();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(agreementDialog != null)
		{
			agreementDialog.dismiss();
			agreementDialog = null;
		}
	}
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// Stops the key 17 callbacks, then drops the banner and its click listener, so a banner
    	// shows again only after a later server-status event loads it.
    	onPauseContent();
    	clearBanner();
    	setBannerClickable(false);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		ImageLoader.clearCache(this, 0L);
		
		refreshData();

		try {
			// The first symbol in the list becomes the default account. If the list is null or
			// empty, the exception is swallowed, and because the data request is in the same try
			// block, it is skipped too.
			accountNumberView.setText((CharSequence) SessionConfig.getInstance().getSymbolList().get(0));
			TaskExecutor.getInstance().sendDataRequest();
		} catch (Exception e) {
			
		}
		
		// The first-time flag is removed after it is read, so later resumes show the dialog only
		// when the stored record asks for it.
		boolean firstTimeLogin = getIntent().getBooleanExtra("com.evvevik.bcm.stocktrading.activity.IS_FIRST_TIME_LOGIN", false);
		getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.IS_FIRST_TIME_LOGIN");
		// The preferences file is named by Sha256Hex.digestHex of the package name, and the record
		// key is the digest of a fixed prefix plus the current account number, so each account has
		// its own entry.
		String deviceId = Sha256Hex.digestHex((getPackageName()).getBytes());
        SharedPreferences save = getSharedPreferences(deviceId, Context.MODE_PRIVATE);
		// A missing record reads as true, so the dialog keeps appearing until false is stored
		// under this account's key.
		boolean showDialog = save.getBoolean(Sha256Hex.digestHex(("SHARED_PREFERENCES_NO_AGREE_RECORD_" + SessionManager.getInstance().getAccountNumber()).getBytes()), true);
		
		if (firstTimeLogin || showDialog) {
			// Any dialog left from an earlier resume is dismissed before a new one is shown, so
			// this path never stacks two terms dialogs.
			if (agreementDialog != null) {
				agreementDialog.dismiss();
			}
			agreementDialog = new TermsDialog(PreLoginAccountSelectionActivity.this, null);
			agreementDialog.show();
			
		}
	}
    
    /********/
	/*Events*/
	/********/
	@Override
	public void onClick(View v) {
		/*Button Selected*/
		if (v.equals(loginButton)) {
			// Shows progress, starts IdleTimer with this activity as its listener, drops key 17
			// from ListenerRegistry and DataDispatcher, and sends SessionManager the account
			// number currently shown. A LibraryNotLoadedException from sendRequest is only
			// printed.
			try {
				/*Account Selected*/
				showProgressDialog();
				
				IdleTimer.getInstance().start(this);
				
				ListenerRegistry.getInstance().unregister(Byte.valueOf((byte) 17));
				DataDispatcher.getInstance().unregisterDataListener((byte) 17);
				
				try {
					SessionManager.getInstance().sendRequest(accountNumberView.getText().toString());
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
				}
			} catch (LibraryNotLoadedException e) {
				
			}
			
		} else if ((v.equals(spinnerButton)) || (v.equals(accountNumberView))) {
			
			// Lists SessionConfig's symbols with the current text preselected, and passes this
			// activity as the listener; onViewTextSet writes the picked value into the account
			// field.
			SpinnerDialog spinnerDialog = new SpinnerDialog(PreLoginAccountSelectionActivity.this,
					accountNumberView, R.string.please_select_securities_account, PreLoginAccountSelectionActivity.this, SessionConfig.getInstance().getSymbolList(), false, accountNumberView.getText().toString());
			spinnerDialog.show();
		} else if (v.equals(bannerView)) {
			// The banner only reaches this branch after setBannerClickable(true) has added this
			// listener.
			openActivity(PromotionActivity.class);
		}
	}

	@Override
	public void onLogout(String reason) {
		
	}

	@Override
	public void onWarning(String errMessage) {
		
	}
	
	@Override
	public void onTimeout() {
		// Stops the idle timer and closes the progress dialog on the UI thread, leaving the user
		// on this screen to try again.
		IdleTimer.getInstance().stop();
		
		handler5.post(new Runnable(){
			public void run() {
				
				dismissProgress();
			}
		});	
	}

	@Override
	public void onFailure(final String errorCode) {
		IdleTimer.getInstance().stop();
		
		handler5.post(new Runnable(){
			public void run() {
				
				dismissProgress();
				
				// Error code "S" keeps the user here with a message dialog. Any other code, null
				// included, opens LoginActivity with the code in its LOGIN_FAILED extra and
				// finishes this screen.
				if ("S".equals(errorCode)) {
					new MessageDialog2(PreLoginAccountSelectionActivity.this, R.string.login_failed_title, R.string.igateway_S).show();
				} else {
					Intent failedIntent = new Intent();
					failedIntent.putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_FAILED", errorCode);
					failedIntent.setClass(PreLoginAccountSelectionActivity.this, LoginActivity.class);
					startActivity(failedIntent);
					finish();
				}
			}
		});
	}
	
	@Override
	public void onNotice(String message) {
		
		
		
	}

	@Override
	public void onPrompt(String message, boolean isLogout) {
		
	
		
	}

	@Override
	public void onRangeChanged(int high, int low) {
		// onRangeChanged, onPageChanged and onIndexChanged all handle the value 110204 the same
		// way: they drop the key 17 listeners and show the server-busy notice.
		if (high == 110204) {
			ListenerRegistry.getInstance().unregister(Byte.valueOf((byte) 17));
			DataDispatcher.getInstance().unregisterDataListener((byte) 17);
			
			showServerBusy();
		}
	}

	@Override
	public void onIndexSelected(int index) {
		
	}

	@Override
	public void onIndexAndTextSelected(int index, String text) {
		
		
	}

	@Override
	public void onPageChanged(int pageId) {
		if (pageId == 110204) {
			ListenerRegistry.getInstance().unregister(Byte.valueOf((byte) 17));
			DataDispatcher.getInstance().unregisterDataListener((byte) 17);
			
			showServerBusy();
		}
	}

	@Override
	public void onIndexChanged(int subPageId) {
		if (subPageId == 110204) {
			ListenerRegistry.getInstance().unregister(Byte.valueOf((byte) 17));
			DataDispatcher.getInstance().unregisterDataListener((byte) 17);
			
			showServerBusy();
		}
	}
	
	@Override
	public void onFinished() {
		super.showServerBusy();
	}
	
	@Override
	public void onViewTextSet(View view, String text) {
		// Only the account field accepts picked text; values for other views are ignored.
		if (view.equals(accountNumberView)) {
			accountNumberView.setText(text);
		}
	}

	@Override
	public void onBtnEditClicked(View view) {
		
	}

	@Override
	public void onImageLoaded(ImageView view, Bitmap bitmap, String url, boolean resizeCheck) {
		// The click is enabled only when the banner's own image arrives, so an empty banner never
		// opens the promotion page.
		if (view.equals(bannerView)) {
			setBannerClickable(true);
		}
	}
	@Override
	public void onDataEvent(final ServerStatusParser parser) {
		
		// Runs on the UI thread. The main banner URLs are used when the server is up or the
		// watchlist has all markets, and the alternate ones otherwise. Language "tc" or "sc" picks
		// the localized URL, and any other value picks the default. Heights of 1024 or more and
		// below 800 use the plain URL, while 800 to 1023 uses the 800 variant. For example, "sc"
		// at 854 pixels with the server down and not all markets gives altBannerUrlSc800.
		handler5.post(new Runnable() {

			@Override
			public void run() {
				String url = null;
				
				boolean haEvoClassic = false;

				if (parser.getServerUp() || Watchlist.getInstance().hasAllMarkets()) {
					haEvoClassic = true;
				}
				
				int heightPixels = getResources().getDisplayMetrics().heightPixels;
				
				if (haEvoClassic) {
					try {
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			    			if (heightPixels >= 1024) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlTc;
			    			}
			    			else if (heightPixels >= 800) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlTc800;
			    			}
			    			else {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlTc;
			    			}
			    		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			    			if (heightPixels >= 1024) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlSc;
			    			}
			    			else if (heightPixels >= 800) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlSc800;
			    			}
			    			else {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlSc;
			    			}
			    		} else {
			    			if (heightPixels >= 1024) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlDefault;
			    			}
			    			else if (heightPixels >= 800) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlDefault800;
			    			}
			    			else {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).bannerUrlDefault;
			    			}
			    		}
					}catch(LibraryNotLoadedException e){
						e.printStackTrace();
					}
					// A config read failure leaves url null, which skips the load and leaves the
					// banner empty and not clickable.
					if (url != null) {
						ImageLoader.loadImage(bannerView, url, PreLoginAccountSelectionActivity.this);
					}
				}
				else{
					try {
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
			    			if (heightPixels >= 1024) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlTc;
			    			}
			    			else if (heightPixels >= 800) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlTc800;
			    			}
			    			else {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlTc;
			    			}
			    		} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
			    			if (heightPixels >= 1024) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlSc;
			    			}
			    			else if (heightPixels >= 800) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlSc800;
			    			}
			    			else {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlSc;
			    			}
			    		} else {
			    			if (heightPixels >= 1024) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlDefault;
			    			}
			    			else if (heightPixels >= 800) {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlDefault800;
			    			}
			    			else {
			    				url = ((AppConfig) ConfigHolder.getInstance().getConfig()).altBannerUrlDefault;
			    			}
			    		}
					}catch(LibraryNotLoadedException e){
						e.printStackTrace();
					}
					if (url != null) {
						ImageLoader.loadImage(bannerView, url, PreLoginAccountSelectionActivity.this);
					}
				}
			}
		});
	}

	@Override
	public void onError(Exception e) {
		// Any exception reported to this listener is shown as the no-network state.
		onNoNetwork();
		
	}

	@Override
	public void onDisconnect() {
		
		// On disconnect the quote connection is reopened with the broker code and own package
		// name. Key 17 is dropped from SessionManager, and trade date acquisition restarts at
		// the configured rate. If the package lookup fails, only a log is written and no reconnect
		// happens.
		IdleTimer.getInstance().stop();
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			QuoteManager.getInstance().connect(this, SessionConfig.getInstance().getBrokerCode(), pInfo.packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		SessionManager.getInstance().removeListener((byte) 17);
		TradeDateAcquirer.getInstance().start(getResources().getInteger(R.integer.trade_date_acquisition_rate));
	}
}
