/*
 * Abstract base for the app's screens that holds behaviour every subclass shares: progress and
 * error dialogs, network-loss handling, idle-timeout warnings, forced logouts and app-upgrade
 * prompts. onResume registers the activity under key (byte) 29 with several dispatchers and the
 * idle timer, and onPause removes most of those registrations, so server callbacks reach a screen
 * mainly while it is in the foreground. Callbacks that touch the UI post their work to the handler
 * made in onCreate, and a set of AtomicBoolean flags, cleared in onDismiss, stops a second dialog
 * of the same kind from stacking on the first. The forced logout handlers stop the idle timer,
 * call clearAllSessions and then leave for a login screen, often with an intent extra that the new
 * screen's onResume turns into a dialog.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.listener2.TransferResultListener;
import com.evvevik.bcm.message.response.OrderResponse;
import com.evvevik.bcm.message.response.ValidateRegResponse;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.auth.listener.ConnectionListener;
import com.evvevik.bcm.auth.listener.PriceListener;
import com.evvevik.bcm.auth.listener.ReportListener;
import com.evvevik.bcm.response.TokenResponse;
import com.evvevik.bcm.dispatch.TaskExecutor;
import com.evvevik.bcm.listener.DataListener;
import com.evvevik.bcm.listener.ErrorListener;
import com.evvevik.bcm.parser.AppConfigParser;
import com.evvevik.bcm.parser.ServerStatusParser;
import com.evvevik.bcm.stocktrading.Main;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.ActionCallback;
import com.evvevik.bcm.stocktrading.common.listener.DismissCallback;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.listener.UpdateAction;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.dialog.AutoLogoutDialog;
import com.evvevik.bcm.stocktrading.common.dialog.DisclaimerDialog;
import com.evvevik.bcm.stocktrading.common.dialog.DisclaimerDialog2;
import com.evvevik.bcm.stocktrading.common.dialog.ExitDialog;
import com.evvevik.bcm.stocktrading.common.dialog.LoginSuccessDialog;
import com.evvevik.bcm.stocktrading.common.dialog.LoginTimeoutDialog;
import com.evvevik.bcm.stocktrading.common.dialog.LogoutDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.dialog.MultiLoginDialog;
import com.evvevik.bcm.stocktrading.common.dialog.NoNetworkDialog;
import com.evvevik.bcm.stocktrading.common.dialog.ReorderDialog;
import com.evvevik.bcm.stocktrading.common.dialog.ThemedProgressDialog;
import com.evvevik.bcm.stocktrading.common.dialog.UpdateDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.common.settings.IdleTimeoutManager;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;
import com.evvevik.bcm.stocktrading.trade.cache.ConfigCache;
import com.evvevik.bcm.stocktrading.ui.keypad.InputKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.e.listener.PageListener;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.ChannelRegistry;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.ResponseHandler;
import com.evvevik.client.listeners.EventHandlerE;
import com.evvevik.net.packets.HeartbeatMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implementing all these listener interfaces lets one instance be handed to each dispatcher under
 * the same key; the lint suppression lets the two formats below be built from fixed patterns
 * without a locale.
 */
@SuppressLint("SimpleDateFormat")
public abstract class BaseActivity extends Activity implements OnDismissListener, ConnectionListener, ReportListener, PriceListener, ErrorListener, DataListener, TransferResultListener, ActionCallback, DismissCallback, UpdateAction,IdleTimeoutManager.TimeoutListener,IdleTimeoutManager.WarningListener, PageListener, EventHandlerE,ResponseHandler {
	/**
	 * Static, so every instance shares it; each onCreate overwrites it with two fifths of the
	 * screen height, e.g. 1920 px high gives 768 px, and dispatchKey uses it to cap the keypad.
	 */
	private static int popupMaxHeight;
	/**
	 * Parses the compact 14-digit LAST_LOGIN_TIME extra in onResume; timestampFormat then renders
	 * that value with dashes and colons for the login dialogs.
	 */
	protected static final SimpleDateFormat compactTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	protected static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Each flag is claimed with compareAndSet(false, true) before a dialog of its kind is built
	 * and is cleared in onDismiss (or by a dedicated listener), so triggers that arrive while the
	 * dialog is up are dropped.
	 */
	private AtomicBoolean errorDialogShowing = new AtomicBoolean(false);
	private AtomicBoolean networkDialogShowing = new AtomicBoolean(false);
	private AtomicBoolean upgradeDialogShowing = new AtomicBoolean(false);
	private AtomicBoolean progressShowing = new AtomicBoolean(false);
	private AtomicBoolean sessionDialogShowing = new AtomicBoolean(false);
	private AtomicBoolean deviceInvalidShowing = new AtomicBoolean(false);
	private AtomicBoolean sslDialogShowing = new AtomicBoolean(false);
	private AtomicBoolean popupShowing = new AtomicBoolean(false);
	/**
	 * Set on the main thread when an upgrade prompt is built; onResume reads it to resend the
	 * status request even after quote detail is already enabled.
	 */
	private boolean forceUpgrade = false;
	/**
	 * True only between onResume and onPause; most dialog builders check it so nothing is shown on
	 * a screen that is not in the foreground.
	 */
	private boolean resumed = false;
	private IntentFilter exitFilter = null, connectivityFilter = null;
	private BroadcastReceiver exitReceiver = null, connectivityReceiver = null;
	/**
	 * Last network state seen by the connectivity receiver, which acts only when the state differs
	 * from this one; it starts as UNKNOWN and onCreate seeds it when a network is already
	 * connected.
	 */
	private NetworkInfo.State networkState = NetworkInfo.State.UNKNOWN;
	private AtomicBoolean timeoutWarningShowing = new AtomicBoolean(false);
	/**
	 * Loaded from a resource in onCreate; onWarning only shows the countdown dialog once the idle
	 * timer's remaining milliseconds fall to this value or below.
	 */
	private long timeoutWarningThreshold = -1;
	/**
	 * Shared by the four progress builders; non-null means one is on screen, and dismissProgress
	 * is the only method here that dismisses it and sets it back to null.
	 */
	protected ProgressDialog progressDialog = null;
	private InputKeyboardDialog popupDialog = null;

	/**
	 * Created in onCreate on the main thread, so runnables posted from network callbacks run on
	 * the UI thread.
	 */
	private Handler handler = null;
	private ConnectivityManager connectivityManager = null;
	/**
	 * A non-null reference is itself the guard against a second multi-login dialog;
	 * dismissMultiLoginDialog sets it back to null.
	 */
	private MultiLoginDialog multiLoginDialog = null;
	private MessageDialog2 loginSuccessDialog = null;
	protected LoginSuccessDialog lastLoginDialog = null;
	private MessageDialog2 errorDialog = null;
	private AutoLogoutDialog timeoutDialog = null;
	private MessageDialog sslErrorDialog = null;
	/**
	 * Clears the flag and drops the reference when the SSL dialog closes, so a later showSslError
	 * can build a fresh one.
	 */
	private DialogInterface.OnDismissListener sslDismissListener = new OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (sslDialogShowing.compareAndSet(true, false)) {
				sslErrorDialog = null;
			}
		}
	};

	/**
	 * Clears the pending-update state first; a failure there is only logged, so the jump to
	 * LoginActivity still happens. FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing
	 * LoginActivity in the task, and finish() closes this one.
	 */
	private void logoutToLogin() {
		try {
			SessionManager.getInstance().clearUpdatePending();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Shows one SSL error at a time, with "SSL01" formatted into the general error string.
	 */
	public void showSslError() {
		if (sslDialogShowing.compareAndSet(false, true)) {
			sslErrorDialog = new MessageDialog(this, getString(R.string.general_error, "SSL01"));
			sslErrorDialog.setOnDismissListener(sslDismissListener);
			sslErrorDialog.show();
		}
	}
	
	@Override
	public void onConnected() {		
	}
	
	/**
	 * Only status 0x02 while SessionManager reports isUpdatePending leads to the no-network
	 * logout; other statuses, or the same status while nothing is pending, are ignored.
	 */
	@Override
	public void onDisconnect(byte status) {
		if (status == (byte) 0x02 && SessionManager.getInstance().isUpdatePending()) {
			onNoNetwork();
		}
	}
	
	/**
	 * Adds the id to recent searches on every call, but writes settings to storage only when the
	 * default stock code actually changes.
	 */
	public void applyStoredId(int stockId, boolean refreshNeeded) {
		AppSettings.getInstance().addRecentSearch(String.valueOf(stockId));
		if (stockId != AppSettings.getInstance().getDefaultStockCode()) {
			AppSettings.getInstance().setDefaultStockCode(stockId);
			AppSettings.getInstance().saveSettings(getApplicationContext());
		}
	}
	
	/**
	 * The flag is claimed before the resumed and threshold checks, so a warning that shows nothing
	 * still blocks later ones until dispatchTouchEvent or onCancel clears it. Exceptions from the
	 * timer or the dialog are swallowed.
	 */
	@Override
	public void onWarning(long remainingMillis) {
		try {
			if (timeoutWarningShowing.compareAndSet(false, true)) {
				if (resumed) {
					if (IdleTimeoutManager.getInstance().getRemainingMillis() <= timeoutWarningThreshold) {
						timeoutDialog = new AutoLogoutDialog(this, this, remainingMillis);
						timeoutDialog.show();
					}
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The target screen comes from MenuRegistry for the configured pre-login landing page, so
	 * callers only supply extras; CLEAR_TOP and finish() then remove this screen from the back
	 * stack.
	 */
	protected void restartWithIntent(Intent intent) {
		try {
			SessionManager.getInstance().clearUpdatePending();
		} catch (Exception e) {
			e.printStackTrace();
		}
		intent.setClass(getApplicationContext(), MenuRegistry.getPreLoginActivity(AppSettings.getInstance().getPreLoginLandingPage()));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
	
    /**
     * At most one keypad at a time: it spans the full screen width, its height is capped by
     * popupMaxHeight, and this activity as its dismiss listener resets popupShowing in onDismiss.
     */
    public void dispatchKey(View anchor, KeyListener listener) {
        if (popupShowing.compareAndSet(false, true)) {
            popupDialog = new InputKeyboardDialog(this, anchor, listener, Gravity.RIGHT, Gravity.BOTTOM, getResources().getDisplayMetrics().widthPixels, popupMaxHeight);
            popupDialog.setOnDismissListener(this);
            popupDialog.show();
        }
    }
	
	/**
	 * Copies flags from the app config into AppSettings and then compares the installed version
	 * with the config's latest version. Setting quote detail to disabled makes the next onResume
	 * send a fresh status request. Any parse or lookup failure is caught and logged, so no upgrade
	 * prompt appears.
	 */
	@Override
	public void onPriceUpdate(final AppConfigParser info) {
		try {
			if (info.getEnabled()) {
				AppSettings.getInstance().setQuoteDetailEnabled(false);
			}	
			AppSettings.getInstance().setUpdated(info.getAShareReady());
			AppSettings.getInstance().setCurrentPageId(info.getDisclaimerTc());
			AppSettings.getInstance().setPreviousPageId(info.getDisclaimerSc());
			AppSettings.getInstance().setPendingPageId(info.getDisclaimerEn());
			
			AppSettings.getInstance().setReady(info.getRegistration());
			// Versions are compared as major * 1000000 + minor * 1000 + patch
			String currentVersionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			// A leading or embedded "A" is removed before splitting on dots, e.g. "2.3.10" gives 2
			// * 1000000 + 3 * 1000 + 10 = 2003010 and "1.12" gives 1012000; a name with more than
			// three parts leaves the value at 0.
			String[] currentVersionTags = currentVersionName.replace("A", "").split("\\.");
			long currentMajorVersion = Integer.parseInt(currentVersionTags[0]);
			long currentVersion = 0;
			switch (currentVersionTags.length) {
			case 1:
				currentVersion = Integer.parseInt(currentVersionTags[0]) * 1000000;
				break;
			case 2:
				currentVersion = Integer.parseInt(currentVersionTags[0]) * 1000000 + Integer.parseInt(currentVersionTags[1]) * 1000;
				break;
			case 3:
				currentVersion = Integer.parseInt(currentVersionTags[0]) * 1000000 + Integer.parseInt(currentVersionTags[1]) * 1000 + Integer.parseInt(currentVersionTags[2]);
				break;
			}
			// Same packing for the config's version; the major part is kept separately for the
			// force-upgrade rule below.
			String[] appConfigVersionTags = info.getLatestVersion().replace("A", "").split("\\.");
			long appConfigMajorVersion = Integer.parseInt(appConfigVersionTags[0]);
			long appConfigVersion = 0;
			switch (appConfigVersionTags.length) {
			case 1:
				appConfigVersion = appConfigMajorVersion * 1000000;
				break;
			case 2:
				appConfigVersion = appConfigMajorVersion * 1000000 + Integer.parseInt(appConfigVersionTags[1]) * 1000;
				break;
			case 3:
				appConfigVersion = appConfigMajorVersion * 1000000 + Integer.parseInt(appConfigVersionTags[1]) * 1000 + Integer.parseInt(appConfigVersionTags[2]);
				break;
			}
			// Only a strictly older installed version triggers a prompt; equal versions show
			// nothing.
			if (currentVersion < appConfigVersion) {
				final BaseActivity activity = this;
				handler.post(new Runnable() {
					@Override
					public void run() {
						String actualLink;
						// Chooses the store link by language code: "tc" and "sc" get their own
						// links and any other value falls back to the English one.
						if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
							actualLink = info.getAndroidPlayLinksTc();
						}
						else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
							actualLink = info.getAndroidPlayLinksSc();
						}
						else {
							actualLink = info.getAndroidPlayLinksEn();
						}
						
						// A forced upgrade is required when the config says so or when the major
						// version is behind, e.g. installed 2.9.0 against latest 3.0.0 forces it
						// even if the config flag is false.
						forceUpgrade = info.getForceUpdate() || (appConfigMajorVersion > currentMajorVersion);
						if (upgradeDialogShowing.compareAndSet(false, true)) {
							UpdateDialog dialog = new UpdateDialog(activity, forceUpgrade, actualLink, activity);
							dialog.setOnDismissListener(activity);
							dialog.show();
						}							
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * While isUpdatePending is true, a server-down status combined with a watchlist that lacks
	 * some markets stops the idle timer, clears every session and returns to the login screen;
	 * other cases are ignored.
	 */
	@Override
	public void onDataEvent(ServerStatusParser message) {
		if (SessionManager.getInstance().isUpdatePending()) {
			if (!message.getServerUp() && !Watchlist.getInstance().hasAllMarkets()) {
				try {
					IdleTimeoutManager.getInstance().stop();
				} catch (Exception e) {}
				clearAllSessions();
				logoutToLogin();
			}
		}
	}
	
	/**
	 * Both branches post to the main thread, drop any progress dialog and show the ems_default
	 * message with the response token. The pending branch also requires isActivityResumed and
	 * claims the error flag before checking the network dialog; the other branch claims it only
	 * when resumed and no network dialog is up.
	 */
	@Override
	public void onPriceUpdate(final TokenResponse tokenResponse) {
		if (SessionManager.getInstance().isUpdatePending()) {
			final BaseActivity activity = this;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (activity.isActivityResumed()) {
						dismissProgress();
						if (errorDialogShowing.compareAndSet(false, true)) {
							if (!networkDialogShowing.get()) {
								if (resumed) {
									MessageDialog dialog = new MessageDialog(activity, getString(R.string.ems_default, tokenResponse.getToken()));
									dialog.setOnDismissListener(activity);
									dialog.show();
								}
							}
						}
					}
				}
			});
		}
		else {
			final BaseActivity activity = this;
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					if (!networkDialogShowing.get()) {
						if (resumed) {
							if (errorDialogShowing.compareAndSet(false, true)) {
								MessageDialog dialog = new MessageDialog(activity, getString(R.string.ems_default, tokenResponse.getToken()));
								dialog.setOnDismissListener(activity);
								dialog.show();
							}
						}
					}
				}
			});
		}
	}
	
	/**
	 * A valid response ends the session and restarts at the pre-login screen with DEVICE_INVALID,
	 * which that screen's onResume turns into showDeviceInvalidDialog.
	 */
	@Override
	public void onAccountUpdate(ValidateRegResponse message) {
		if (message.isValid()) {
			try {
				IdleTimeoutManager.getInstance().stop();
			} catch (Exception e) {}
			clearAllSessions();
			Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.DEVICE_INVALID", "com.evvevik.bcm.stocktrading.activity.DEVICE_INVALID");
			restartWithIntent(intent);
		}
	}
	
	/**
	 * Acts only in multi-login mode, the same condition onResume uses to register this listener,
	 * and restarts with MULTI_LOGIN so the next screen shows the multi-login dialog.
	 */
	@Override
	public void onStatusEvent(OrderResponse orderResponse) {
		if (BrokerSession.getInstance().isMultiLogin()) {
			try {
				IdleTimeoutManager.getInstance().stop();
			} catch (Exception e) {}
			clearAllSessions();
			Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.MULTI_LOGIN", "com.evvevik.bcm.stocktrading.activity.MULTI_LOGIN");
			restartWithIntent(intent);
		}
	}
	
	public void showMessage(TextListener listener, String content) {
		new ReorderDialog(this, listener, content).show();
	}
	
	/**
	 * Synchronized so concurrent heartbeats cannot run the logout twice at once; only category
	 * 0x04 with status 0x02 leads to the MULTI_LOGIN restart, and every other heartbeat is
	 * ignored.
	 */
	@Override
	public synchronized void onEvent(HeartbeatMessage heartbeat) {
		if ((heartbeat.getCategory() == 0x04) && (heartbeat.getStatus() == 0x02)) {
			try {
				IdleTimeoutManager.getInstance().stop();
			} catch (Exception e) {}
			clearAllSessions();
			Intent intent = new Intent();
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.MULTI_LOGIN", "com.evvevik.bcm.stocktrading.activity.MULTI_LOGIN");
			restartWithIntent(intent);
		}
	}
	
	/**
	 * Errors only matter while isUpdatePending is true, where they end the session through
	 * onNoNetwork.
	 */
	@Override
	public void onError(Exception exception) {
		if (SessionManager.getInstance().isUpdatePending()) {
			onNoNetwork();
		}
	}	

	/**
	 * Hook called with false when a progress dialog is built and with true when it is dismissed or
	 * the screen resumes; the base version does nothing.
	 */
	protected void setInteractionEnabled(boolean enabled) {}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with the one AppSettings builds, so every resource lookup in this
		// activity goes through it.
		super.attachBaseContext(AppSettings.getInstance().createLocalizedContext(newBase));
	}
	
	protected abstract void initLayout();

	/**
	 * The range values are ignored; any range change is reported as a busy server. This method,
	 * onPageChanged and onIndexChanged all post to the handler, and showServerBusy posts once more
	 * before any dialog appears.
	 */
	@Override
	public void onRangeChanged(int totalLength, int pageLength) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				showServerBusy();
			}
		});
	}
	
	/**
	 * Integer.valueOf throws on null or non-numeric text, which is logged and stores nothing; e.g.
	 * "700" becomes 700 and goes to applyStoredId.
	 */
	public void setIdFromString(String value, boolean refreshNeeded) {
		try {
			int stockId = Integer.valueOf(value);
			applyStoredId(stockId, refreshNeeded);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Title and message are string resource ids. The flag is claimed before the null and resumed
     * checks, so a call while paused shows nothing yet keeps later calls out until dismissProgress
     * runs.
     */
    public void showLoading(int title, int message) {
		if (progressShowing.compareAndSet(false, true)) {
			try {
				if (progressDialog == null && resumed) {
					setInteractionEnabled(false);
					progressDialog = new ThemedProgressDialog(this, R.style.progress_dialog);
					progressDialog.setTitle(getText(title));
					progressDialog.setMessage(getText(message));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			} catch (Exception e) {
                e.printStackTrace();
            }
		}
    }

	@Override
	public void onPageChanged(int totalPages) {
		// Ignores the page count and reports a busy server on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showServerBusy();
			}
		});
	}
	
	/**
	 * Called at the end of each onResume's listener registration, so responses to the requests it
	 * triggers reach this screen.
	 */
	protected abstract void refreshData();

	@Override
	public void onIndexChanged(int index) {
		// Ignores the index and reports a busy server on the main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				showServerBusy();
			}
		});
	}
	
	/**
	 * Called from onPause after the key-29 listeners and the connectivity receiver are removed,
	 * but before the error and data listeners are.
	 */
	protected abstract void onPauseContent();

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch while isUpdatePending is true restarts the idle countdown from the start and
		// allows a new warning; the event is always passed on to the views.
		if (SessionManager.getInstance().isUpdatePending()) {
			try {
				timeoutWarningShowing.set(false);
				IdleTimeoutManager.getInstance().stop();
				IdleTimeoutManager.getInstance().start();
			} catch (Exception e) {}
				
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Shows the localized login failure message for the given failure code
	 * (S, N, F, E, I or C); other codes show nothing.
	 */
	public void showLoginFailure(String failureCode) {
		if ("S".equals(failureCode)) {
			new MessageDialog2(this, R.string.login_failed_title, R.string.igateway_S).show();
		}
		else if ("N".equals(failureCode)) {
			new MessageDialog2(this, R.string.login_failed_title, R.string.igateway_N).show();
		}
		else if ("F".equals(failureCode)) {
			new MessageDialog2(this, R.string.login_failed_title, R.string.igateway_F).show();
		}
		else if ("E".equals(failureCode)) {
			new MessageDialog2(this, R.string.login_failed_title, R.string.igateway_E).show();
		}
		else if ("I".equals(failureCode)) {
			new MessageDialog2(this, R.string.login_failed_title, R.string.igateway_I).show();
		}
		else if ("C".equals(failureCode)) {
			new MessageDialog2(this, R.string.login_failed_title, R.string.igateway_C).show();
		}
	}
	
	/**
	 * Does nothing when no keypad is open.
	 */
	public void updatePopup() {
		if (popupDialog != null) {
			popupDialog.sendInitialText();
		}
	}
	
	public void dismissPopup() {
		// Guarded by the flag, so a second call, or a call after the keypad closed itself through
		// onDismiss, does nothing.
		if (popupShowing.compareAndSet(true, false)) {
			popupDialog.dismiss();
			popupDialog = null;
		}
	}

	public void showQuoteLoginFailed() {
    	// Sessions are cleared on every call, even when a login-timeout dialog is already showing.
    	clearAllSessions();
		if (sessionDialogShowing.compareAndSet(false, true)) {
			LoginTimeoutDialog dialog = new LoginTimeoutDialog(this);
			dialog.setOnDismissListener(this);
			dialog.show();
		}
    }

    public void showMultiLoginDialog() {
        if (multiLoginDialog == null) {
            multiLoginDialog = new MultiLoginDialog(this);
            multiLoginDialog.show();
        }
    }
    
    /**
     * The dialog is kept in errorDialog; closing it reaches the MessageDialog2 branch of
     * onDismiss, which clears deviceInvalidShowing.
     */
    public void showDeviceInvalidDialog() {
    	if (deviceInvalidShowing.compareAndSet(false, true)) {
    		errorDialog = new MessageDialog2(this, R.string.error, getString(R.string.ems_999991));
    		errorDialog.setOnDismissListener(this);
    		errorDialog.show();
    	}
    }

    public void dismissMultiLoginDialog() {
        if (multiLoginDialog != null) {
            multiLoginDialog.dismiss();
            multiLoginDialog = null;
        }
    }

	/**
	 * Lets posted runnables check visibility, since they may run after onPause.
	 */
	public boolean isActivityResumed() {
		return resumed;
	}

	@Override
	public void onCancel() {
		// Keeps the session and clears the flag so a later idle warning can show again.
		timeoutWarningShowing.set(false);
	}
	
	@Override
	public void onConfirm() {
		try {
			IdleTimeoutManager.getInstance().stop();
		} catch (Exception e) {}
		clearAllSessions();
		Intent intent = new Intent();
		restartWithIntent(intent);
	}
	
	@Override
    public void onBackPressed() {
    	// super is never called, so back never closes the screen directly: it asks about logout
    	// while isUpdatePending is true and about exiting otherwise.
    	if (SessionManager.getInstance().isUpdatePending()) {
    		new LogoutDialog(this, this).show();
    	}
    	else {
    		new ExitDialog(this).show();
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLAG_SECURE keeps screenshots and screen recordings from capturing any screen built on
		// this class.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		popupMaxHeight = getResources().getDisplayMetrics().heightPixels * 2 / 5;
		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		timeoutWarningThreshold = getResources().getInteger(R.integer.timeout_warning_threshold);
		// Any ACTION_EXIT local broadcast closes every live screen that registered this receiver;
		// each one unregisters itself before finishing.
		exitReceiver = new BroadcastReceiver() {
			@Override
	    	public void onReceive(Context context, Intent intent) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(exitReceiver);
	    		finish();
	    	}
	    };
	    final BaseActivity activity = this;
		// Registered in onResume and removed in onPause, so network loss is only handled for the
		// visible screen.
		connectivityReceiver = new BroadcastReceiver() {
			@Override
	    	public void onReceive(Context context, Intent intent) {
	    		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
	    			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
	    			// No active network at all: sessions that are pending end through onNoNetwork,
	    			// otherwise a single no-network dialog is shown.
	    			if (info == null) {
	    				dismissProgress();
	    				if (SessionManager.getInstance().isUpdatePending()) {
	    					onNoNetwork();
	    				}
	    				else {
		    				if (networkDialogShowing.compareAndSet(false, true)) {
		    					NoNetworkDialog dialog = new NoNetworkDialog(BaseActivity.this);
		    					dialog.setOnDismissListener(activity);
		    					dialog.show();
		    				}
	    				}
	    			}
	    			else if (networkState != info.getState()) {
	    				networkState = info.getState();
	    				if (!info.isConnected() || networkState == NetworkInfo.State.DISCONNECTED) {
	    					dismissProgress();
	    					if (SessionManager.getInstance().isUpdatePending()) {
	    						onNoNetwork();
	    					}
	    					else {
	    						if (networkDialogShowing.compareAndSet(false, true)) {
		    						NoNetworkDialog dialog = new NoNetworkDialog(BaseActivity.this);
		    						dialog.setOnDismissListener(activity);
		    						dialog.show();
		    					}
	    					}
	    				}
	    			}
	    		}
	    	}
	    };
	    exitFilter = new IntentFilter();
	    exitFilter.addAction("com.evvevik.bcm.stocktrading.activity.ACTION_EXIT");
	    LocalBroadcastManager.getInstance(this).registerReceiver(exitReceiver, exitFilter);
	    connectivityFilter = new IntentFilter();
	    connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    // getActiveNetworkInfo returns null when there is no network; the resulting exception is
	    // swallowed and networkState stays UNKNOWN.
	    try {
    		if (connectivityManager.getActiveNetworkInfo().isConnected()) {
    			networkState = connectivityManager.getActiveNetworkInfo().getState();
    		}
    	} catch (Exception e) {}
		handler = new Handler();
		// A non-null bundle means the screen is being recreated from saved state: settings are
		// saved, every refresh flag is set, and the app is relaunched from its launcher intent
		// while this screen finishes.
		if (savedInstanceState != null) {
			AppSettings.getInstance().savePageOrders(getApplicationContext());
			AppSettings.getInstance().setQuoteDetailEnabled(false);

			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
			RefreshFlags.getInstance().setTradeRefreshNeeded(true);
			RefreshFlags.getInstance().setFundRefreshNeeded(true);
			RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
			RefreshFlags.getInstance().setIpoRefreshNeeded(true);
			RefreshFlags.getInstance().setMoreRefreshNeeded(true);
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Receivers may already be unregistered by onPause or by the exit receiver itself, and
		// unregistering one that is not registered throws, so each call is wrapped.
		dismissProgress();
		try {
			ChannelRegistry.getInstance().removeHandler((byte) 29);
		} catch (Exception e) {}
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {}
		try {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(exitReceiver);
		} catch (Exception e) {}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Maps the closed dialog's type to the flag that guards it; only the first matching branch
		// runs, and dialogs of other types reset nothing.
		if (dialog instanceof NoNetworkDialog) {
			networkDialogShowing.set(false);
		}
		else if (dialog instanceof MessageDialog) {
			errorDialogShowing.set(false);
		}
		else if (dialog instanceof UpdateDialog) {
			upgradeDialogShowing.set(false);
		}
		else if (dialog instanceof LoginTimeoutDialog) {
			sessionDialogShowing.set(false);
		}
		else if (dialog instanceof MessageDialog2){
			deviceInvalidShowing.set(false);
		}
		else if (dialog instanceof InputKeyboardDialog) {
			popupShowing.set(false);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Cleared first so runnables still queued on the handler see the screen as not resumed and
		// skip their dialogs.
		resumed = false;
		dismissPopup();
		dismissMultiLoginDialog();
		if (lastLoginDialog != null) {
			lastLoginDialog.dismiss();
			lastLoginDialog = null;
		}
		// The countdown dialog is discarded on pause, and its flag is reset so a warning can show
		// again after resume.
		if (timeoutDialog != null) {
			timeoutDialog.dismiss();
			timeoutDialog = null;
			timeoutWarningShowing.set(false);
		}
		
		// Removes this screen from each dispatcher under key 29, undoing the registrations made in
		// onResume.
		MessageDispatcher.getInstance().unregisterTransferResultListener((byte) 29);
     	SocketConnection.getInstance().unregisterListener((byte) 29);
     	AuthManager.getInstance().removeStatusHandler((byte) 29);
     	
		ListenerRegistry.getInstance().unregister(Byte.valueOf((byte) 29));
		try {
			unregisterReceiver(connectivityReceiver);
		} catch (Exception e) {}
     	try {
     		// Only the warning listener is cleared; the timeout listener stays, so onQuit can
     		// still fire while the app is in the background.
     		IdleTimeoutManager.getInstance().setWarningListener(null);
     	} catch (Exception e) {}
		onPauseContent();
		com.evvevik.bcm.dispatch.MessageDispatcher.getInstance().removeErrorListener((byte) 29);
		com.evvevik.bcm.dispatch.MessageDispatcher.getInstance().removeDataListener((byte) 29);
		AuthManager.getInstance().unregisterDataHandler((byte) 29);
		// Saved on every pause, so page order changes survive the process being killed.
		AppSettings.getInstance().savePageOrders(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;		
		setInteractionEnabled(true);
		try {
			// A language failure while isUpdatePending is true ends the session as if the network
			// were lost.
			AppSettings.getInstance().applyLanguage(getApplicationContext(), false);
		} catch (ApplicationException e1) {
			if (SessionManager.getInstance().isUpdatePending()) {
				onNoNetwork();
			}
		}
		// Only the first extra found in this chain is handled on each resume, and it is removed
		// first so a later resume does not show the same dialog again. The keys are matched as
		// exact strings, so senders must use the same spelling.
		if (getIntent().getStringExtra("com.evvevik.bcm_stocktrading.activity.QUOTE_LOGIN_FAILED") != null) {
		    if (resumed) {
                getIntent().removeExtra("com.evvevik.bcm_stocktrading.activity.QUOTE_LOGIN_FAILED");
                showQuoteLoginFailed();
		    }
		}
		else if (getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.MULTI_LOGIN") != null) {
		    if (resumed) {
	            getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.MULTI_LOGIN");
	            showMultiLoginDialog();
		    }
		}
		else if (getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.NO_NETWORK") != null) {
		    if (resumed) {
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.NO_NETWORK");
				if (networkDialogShowing.compareAndSet(false, true)) {
					NoNetworkDialog dialog = new NoNetworkDialog(BaseActivity.this);
					dialog.setOnDismissListener(BaseActivity.this);
					dialog.show();
				}
		    }
		}
		else if (getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.DEVICE_INVALID") != null) {
			if (resumed) {
				getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.DEVICE_INVALID");
				showDeviceInvalidDialog();
			}
		}
		else if (getIntent().getBooleanExtra("com.evvevik.bcm_stocktrading.activity.LOGIN_SUCCESS", false)) {
			getIntent().removeExtra("com.evvevik.bcm_stocktrading.activity.LOGIN_SUCCESS");
			String lastLoginTime = getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LAST_LOGIN_TIME");
			getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.LAST_LOGIN_TIME");
			try {
				if (resumed) {
					if (AppSettings.getInstance().isUpdated()) {
						if (lastLoginDialog == null) {
							lastLoginDialog = new LoginSuccessDialog(this, timestampFormat.format(compactTimestampFormat.parse(lastLoginTime)));
							lastLoginDialog.setOnDismissListener(this);
							lastLoginDialog.show();
						}
					}
					else {
						if (loginSuccessDialog == null) {
							loginSuccessDialog = new MessageDialog2(this, R.string.login_success_title, getString(R.string.login_success_message) + timestampFormat.format(compactTimestampFormat.parse(lastLoginTime)));
							loginSuccessDialog.show();
						}
					}
				}
			} catch (ParseException e) {
				if (resumed) {
					if (AppSettings.getInstance().isUpdated()) {
						if (lastLoginDialog == null) {
							lastLoginDialog = new LoginSuccessDialog(this, "");
							lastLoginDialog.setOnDismissListener(this);
							lastLoginDialog.show();
						}
					}
					else {
						if (loginSuccessDialog == null) {
							loginSuccessDialog = new MessageDialog2(this, R.string.login_success_title, "");
							loginSuccessDialog.show();
						}
					}
				}
			}
			dismissProgress();
		}
		
		// While isUpdatePending is true, the screen registers for events, socket messages and auth
		// data; transfer results are registered only in multi-login mode.
		if (SessionManager.getInstance().isUpdatePending()) {
	    	EventDispatcher.getInstance().registerEventE(Byte.valueOf((byte) 29), this);
	    	if (BrokerSession.getInstance().isMultiLogin()) {
	    		MessageDispatcher.getInstance().register((byte) 29, (TransferResultListener) this);
	    	}
	     	SocketConnection.getInstance().registerListener((byte) 29, this);
	     	AuthManager.getInstance().addDataHandler((byte) 29, this);
		}
		// Registered on every resume, whether or not an update is pending.
		ListenerRegistry.getInstance().register(Byte.valueOf((byte) 29), this);
		
		if (SessionManager.getInstance().isUpdatePending()) {
			try {
				IdleTimeoutManager.getInstance().setTimeoutListener(this);
				IdleTimeoutManager.getInstance().setWarningListener(this);
				// Stopping before starting restarts the idle countdown from the full period on
				// each resume.
				IdleTimeoutManager.getInstance().stop();
				IdleTimeoutManager.getInstance().start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
			// The channel handler is used only outside multi-login mode; onDestroy removes it.
			if (!BrokerSession.getInstance().isMultiLogin()) {
				ChannelRegistry.getInstance().registerHandler((byte) 29, this);
			}
		}

		try {
			// Only broadcasts from senders holding ACCESS_NETWORK_STATE are delivered; failures to
			// register are swallowed.
			registerReceiver(connectivityReceiver, connectivityFilter, android.Manifest.permission.ACCESS_NETWORK_STATE, null);
		} catch (Exception e) {}
		refreshData();
		com.evvevik.bcm.dispatch.MessageDispatcher.getInstance().addErrorListener(Byte.valueOf((byte) 29), (ErrorListener) this);
		com.evvevik.bcm.dispatch.MessageDispatcher.getInstance().addDataListener(Byte.valueOf((byte) 29), (DataListener) this);
		// When isUpdatePending is true, each resume requests fresh data and reloads the config
		// cache. Otherwise the status request goes out only while quote detail is disabled or an
		// upgrade is forced, and enabling quote detail keeps later resumes from repeating it.
		if (SessionManager.getInstance().isUpdatePending()) {
			AuthManager.getInstance().addDataHandler((byte) 29, this);
			try {
				TaskExecutor.getInstance().sendDataRequest();
			} catch (LibraryNotLoadedException e) {}
			ConfigCache.getInstance().reload();
		}
		else {
			try {
				if (!AppSettings.getInstance().isQuoteDetailEnabled() || forceUpgrade) {
					AppSettings.getInstance().setQuoteDetailEnabled(true);
					TaskExecutor.getInstance().sendStatusRequest();
				}
			} catch (LibraryNotLoadedException e) {}
		}
		// Set by onQuit when the idle timeout hits in the background; it is handled last, so a
		// returning user is sent to the pre-login screen.
		if (getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IDLE_TIMEOUT") != null) {
			getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.IDLE_TIMEOUT");
			restartWithIntent(new Intent());
		}
	}
	
	/**
	 * Each step sits in its own try so one failing component cannot stop the rest. Timers stop
	 * first, then the connection and sessions close, every refresh flag is set so each section
	 * reloads after the next login, the connection status returns to 0, and the broker id is
	 * restored from resources after the broker session is cleared.
	 */
	public void clearAllSessions() {
		try {
			TradeDateAcquirer.getInstance().stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ClockManager.getInstance().stopTicking();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SessionManager.getInstance().clearUpdatePending();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			SocketConnection.getInstance().disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			BrokerSession.getInstance().clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ChannelRegistry.getInstance().closeAllChannels();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
    		SessionManager.getInstance().logout();
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		try {
			SessionConfig.getInstance().reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RefreshFlags.getInstance().setTradeRefreshNeeded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RefreshFlags.getInstance().setFundRefreshNeeded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RefreshFlags.getInstance().setIpoRefreshNeeded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			RefreshFlags.getInstance().setMoreRefreshNeeded(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	try {
    		ConnectionStatus.getInstance().setStatus((byte) 0);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	try {
    		BrokerSession.getInstance().setBrokerId(getResources().getInteger(R.integer.broker_id));
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
	
	@Override
	public void onQuit() {
		try {
			IdleTimeoutManager.getInstance().stop();
		} catch (Exception e) {}
		clearAllSessions();
		if (Main.isAtForeground) {
			restartWithIntent(new Intent());
		}
		else {
			getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IDLE_TIMEOUT", "com.evvevik.bcm.stocktrading.activity.IDLE_TIMEOUT");
		}
	}
	
	/**
	 * Ends the session and restarts with NO_NETWORK, which the next screen's onResume turns into a
	 * single no-network dialog.
	 */
	public void onNoNetwork() {
		try {
			IdleTimeoutManager.getInstance().stop();
		} catch (Exception e) {}
		clearAllSessions();
		Intent intent = new Intent();
		intent.putExtra("com.evvevik.bcm.stocktrading.activity.NO_NETWORK", "com.evvevik.bcm.stocktrading.activity.NO_NETWORK");
		restartWithIntent(intent);
	}

    /**
     * Same rules as showLoading, but with the plain ProgressDialog, no title and the standard
     * loading text.
     */
    public void showProgressDialog() {
		if (progressShowing.compareAndSet(false, true)) {
			try {
				if (progressDialog == null && resumed) {
					setInteractionEnabled(false);
					progressDialog = new ProgressDialog(this, R.style.progress_dialog);
					progressDialog.setTitle(null);
					progressDialog.setMessage(getText(R.string.loading));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.show();
				}
			} catch (Exception e) {}
		}
    }

	public void simulateTouchAction(View view) {
		// Sends only an ACTION_DOWN at (0, 0), with an event time 100 ms after its down time; no
		// matching ACTION_UP follows.
		view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 100, MotionEvent.ACTION_DOWN, 0, 0, 0));
	}
	
    /**
     * Builds an undimmed, non-cancelable dialog whose content is replaced by an empty View after
     * show, so nothing visible appears while it is up.
     */
    public void showProgressDialogNoDim() {
		if (progressShowing.compareAndSet(false, true)) {
			try {
				if (progressDialog == null && resumed) {
					setInteractionEnabled(false);
					progressDialog = new ProgressDialog(this);
					progressDialog.setTitle(null);
					progressDialog.setMessage(null);
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					progressDialog.show();
					progressDialog.getWindow().setContentView(new View(this));
				}
			} catch (Exception e) {}
		}
    }
    
    /**
     * Like showProgressDialog, with the loading text, but without dimming the screen behind it.
     */
    public void showLoadingDialog() {
		if (progressShowing.compareAndSet(false, true)) {
			try {
				if (progressDialog == null && resumed) {
					setInteractionEnabled(false);
					progressDialog = new ProgressDialog(this, R.style.progress_dialog);
					progressDialog.setTitle(null);
					progressDialog.setMessage(getText(R.string.loading));
					progressDialog.setIndeterminate(true);
					progressDialog.setCancelable(false);
					progressDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					progressDialog.show();
				}
			} catch (Exception e) {}
		}
    }

    public void dismissProgress() {
		// Interaction is re-enabled whenever the flag was set, even if no dialog was actually
		// built; if the flag is already clear, nothing happens.
		if (progressShowing.compareAndSet(true, false)) {
			try {
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
			} catch (Exception e) {}
			setInteractionEnabled(true);
		}
    }
    
    public void showTradingDialog() {
    	new DisclaimerDialog(this).show();
    	
    }
    
    public void showGenericDialog() {
    	new DisclaimerDialog2(this).show();
    	
    }

	/**
	 * Both branches post to the main thread and show one server-busy message. The pending branch
	 * first requires isActivityResumed and claims the error flag before checking the network
	 * dialog; the other claims it only when the screen is resumed and no network dialog is up.
	 */
	public void showServerBusy() {
		if (SessionManager.getInstance().isUpdatePending()) {
			final BaseActivity activity = this;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (activity.isActivityResumed()) {
						dismissProgress();
						if (errorDialogShowing.compareAndSet(false, true)) {
							if (!networkDialogShowing.get()) {
								if (resumed) {
									MessageDialog dialog = new MessageDialog(activity, R.string.server_busy);
									dialog.setOnDismissListener(activity);
									dialog.show();
								}
							}
						}
					}
				}
			});
		}
		else {
			final BaseActivity activity = this;
			handler.post(new Runnable() {
				@Override
				public void run() {
					dismissProgress();
					if (!networkDialogShowing.get()) {
						if (resumed) {
							if (errorDialogShowing.compareAndSet(false, true)) {
								MessageDialog dialog = new MessageDialog(activity, R.string.server_busy);
								dialog.setOnDismissListener(activity);
								dialog.show();
							}
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onUpdateAccepted() {
		upgradeDialogShowing.set(false);
	}

	
}
