/*
 * Drives a login form. A click on the login button validates input through the subclass, checks
 * for a rooted device, then shows a loading screen, registers this object under key 6 with
 * ListenerRegistry and DataDispatcher, and sends a heartbeat. Session callbacks arrive later, and
 * most of them post their UI work through handler. onPrompt leads to proceedAfterAccountCheck,
 * which opens account selection, shows a terms dialog, or sends the request for the single account
 * straight away. onSuccess opens the landing page, and subclasses supply isInputValid and
 * showError.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.SessionListener;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.PreLoginAccountSelectionActivity;
import com.evvevik.bcm.stocktrading.common.listener.StateCallback;
import com.evvevik.bcm.stocktrading.common.constants.EmsMessageCodes;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.RootedDeviceDialog;
import com.evvevik.bcm.stocktrading.common.dialog.TermsDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.quote.common.listener.QuoteCallback;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.util.Sha256Hex;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.e.listener.DataListener;
import com.evvevik.e.listener.PageListener;
import com.evvevik.net.response.ServerXmlHandler;
import com.evvevik.e.registry.DataDispatcher;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.e.registry.TaskRunner;
import com.evvevik.security.RootDetector;

public abstract class AbstractLoginHandler implements View.OnClickListener, SessionListener, StateCallback, QuoteCallback, PageListener, DataListener
{
	/**
	 * Set by onPrompt before proceedAfterAccountCheck runs. It is forwarded to account selection,
	 * and when true it forces the terms dialog.
	 */
	private boolean firstTimeLogin = false;
	
	/**
	 * Terms dialog currently shown, kept so resetInputs can dismiss it; null when none is open.
	 */
	private TermsDialog dialog = null;
	protected BaseActivity activity = null;
	
	protected EditText loginIdField = null;
	protected EditText passwordField = null;
	protected Button loginButton = null;
	
	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds this
	 * handler; the callbacks below post their dialogs and screen changes through it.
	 */
	protected Handler handler = null;
	
	protected AbstractLoginHandler(BaseActivity activity, LinearLayout loginForm)
	{
		this.activity = activity;
		
		// Login box
		loginButton = (Button)loginForm.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
		
		loginIdField = (EditText)loginForm.findViewById(R.id.et_login_id);
		passwordField = (EditText)loginForm.findViewById(R.id.et_pwd);
		
		handler = new Handler();
	}
	
	/**
	 * Opens activityClass with the first-time flag and the two login-source extras, copied
	 * unchanged from this activity's intent. It then finishes this activity, so the login form is
	 * not left on the back stack.
	 */
	private void launchActivityWithFlag(Class<?> activityClass, boolean flag)
	{
		Intent intent = new Intent();
		intent.putExtra("com.evvevik.bcm.stocktrading.activity.IS_FIRST_TIME_LOGIN", flag);
		// The screen and tab a login tab was opened from, where the account selection returns to.
		intent.putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_PAGE", activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_PAGE"));
		intent.putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_SUB_PAGE", activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_SUB_PAGE"));
		intent.setClass(activity, activityClass);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * Branches on the size of SessionConfig's symbol list. More than one entry opens account
	 * selection. Exactly one either shows terms or sends the request at once, using entry 0. Zero
	 * clears the form and shows an error.
	 */
	private void proceedAfterAccountCheck()
	{
		int accountCount = SessionConfig.getInstance().getSymbolList().size();
		
		if(accountCount > 1)
		{
			// Multiple accounts. Show account selection screen.
			launchActivityWithFlag(PreLoginAccountSelectionActivity.class, firstTimeLogin);
		}
		else if(accountCount == 1)
		{
			// One account only.
			// Check terms and conditions.
			
			String hashedKey   = Sha256Hex.digestHex(activity.getPackageName().getBytes());
			// The preference file name is the SHA-256 hex of the package name, and the key hashes
			// a fixed prefix plus the account number, so each account has its own record.
			String identityKey = Sha256Hex.digestHex(("SHARED_PREFERENCES_NO_AGREE_RECORD_" + SessionManager.getInstance().getAccountNumber()).getBytes());
			
			SharedPreferences preference = activity.getSharedPreferences(hashedKey, Context.MODE_PRIVATE);
			// A missing key reads as true, so the terms dialog appears until the key is stored as
			// false for this account; firstTimeLogin forces the dialog either way.
			boolean noAgreeRecord = preference.getBoolean(identityKey, true);
			
			if(firstTimeLogin || noAgreeRecord)
			{
				activity.dismissProgress();
				
				// Show terms and conditions
				DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						// Dismissing the terms dialog continues the login: the loading screen
						// returns, the key-6 registrations made at click time are dropped, and the
						// single account's request is sent.
						activity.showLoading(R.string.logging, R.string.logging_trade_server);
						
						// Unregister listeners
						ListenerRegistry.getInstance().unregister((byte) 6);
				        DataDispatcher.getInstance().unregisterDataListener((byte) 6);
				        
						try
						{
							SessionManager.getInstance().sendRequest(SessionConfig.getInstance().getSymbolList().get(0));
						}
						catch(LibraryNotLoadedException e)
						{
							e.printStackTrace();
						}
					}
				};
				
				dialog = new TermsDialog(activity, listener);
				dialog.show();
			}
			else
			{
				// Don't show terms and conditions.
				
				// Unregister listeners
				ListenerRegistry.getInstance().unregister((byte) 6);
		        DataDispatcher.getInstance().unregisterDataListener((byte) 6);
		        
				try
				{
					SessionManager.getInstance().sendRequest(SessionConfig.getInstance().getSymbolList().get(0));
				}
				catch(LibraryNotLoadedException e)
				{
					e.printStackTrace();
				}
			}
		}
		else
		{
			// No account.
			final Context context = activity;
			// Posted even though onPrompt already runs this through handler, so the form reset and
			// the error dialog run as a later message.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					resetInputs();
					activity.dismissProgress();
					
					// Show error message
					MessageDialog2 dialog = new MessageDialog2(context, R.string.login_failed_title, R.string.no_securities_account_error);
					dialog.show();
				}
			});
		}
	}
	
	/**
	 * Unlike onFailure(String), this also clears all sessions before reporting a failed quote
	 * login.
	 */
	@Override
	public void onFailure()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.clearAllSessions();
				activity.dismissProgress();
				activity.showQuoteLoginFailed();
			}
		});
	}
	
	/**
	 * Hides the soft keyboard tied to the given field's window.
	 */
	protected void hideKeyboard(EditText editText)
	{
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	/**
	 * The value from data.getIp is passed straight to the subclass's showError on the calling
	 * thread.
	 */
	@Override
	public void onData(ServerXmlHandler data)
	{
		showError(data.getIp());
	}
	
	/**
	 * Plain switch to activityClass with no extras; the current activity finishes.
	 */
	protected void launchActivity(Class<?> activityClass)
	{
		Intent intent = new Intent();
		intent.setClass(activity, activityClass);
		activity.startActivity(intent);
		activity.finish();
	}
	
	/**
	 * The code argument is not read; any notice ends the login with the quote-login-failed screen.
	 */
	@Override
	public void onNotice(String code)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.dismissProgress();
				activity.showQuoteLoginFailed();
			}
		});
	}

	/**
	 * Stores firstTime before posting, so proceedAfterAccountCheck sees it. The success code
	 * continues at once, while any other code shows its message first and continues only when that
	 * dialog is dismissed.
	 */
	@Override
	public void onPrompt(final String code, boolean firstTime)
	{
		this.firstTimeLogin = firstTime;
		
		final Context context = activity;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if("900000".equals(code))
				{
					// Continue if success
					proceedAfterAccountCheck();
				}
				else
				{
					// Show prompt
					MessageDialog dialog;
					
					// Any exception from the message lookup or the dialog constructor falls back
					// to general_error formatted with the raw code.
					try
					{
						dialog = new MessageDialog(context, EmsMessageCodes.emsMessageMap.get(code));
					}
					catch(Exception e)
					{
						dialog = new MessageDialog(context, context.getString(R.string.general_error, code));
					}
					
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface dialog)
						{
							proceedAfterAccountCheck();
						}
					});
					
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Enables or disables the button and both fields together.
	 */
	public void setInputsEnabled(boolean enabled)
	{
		loginButton.setEnabled(enabled);
		loginIdField.setEnabled(enabled);
		passwordField.setEnabled(enabled);
	}
	
	/**
	 * Stops the idle timer, then connects QuoteManager with the broker code and this app's package
	 * name. Finally it starts trade-date polling at the rate from resources; TradeDateAcquirer
	 * ignores that start if it is already running.
	 */
	@Override
	public void onDisconnect()
	{
		// Stop idle timer first
		IdleTimer.getInstance().stop();
		
		try
		{
			PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			QuoteManager.getInstance().connect(this, SessionConfig.getInstance().getBrokerCode(), info.packageName);
		}
		catch(PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		// Start trade date acquisition
		TradeDateAcquirer.getInstance().start(activity.getResources().getInteger(R.integer.trade_date_acquisition_rate));
	}

	/**
	 * The same value check appears in onPageChanged and onIndexChanged. On a match the key-6
	 * registrations are dropped and the server-busy screen is shown; other values are ignored.
	 */
	@Override
	public void onRangeChanged(int max, int min)
	{
		if(max == 110204)
		{
			ListenerRegistry.getInstance().unregister((byte) 6);
	        DataDispatcher.getInstance().unregisterDataListener((byte) 6);
	        
	        activity.showServerBusy();
		}
	}

	/**
	 * Shows the warning message but, unlike onPrompt, does not continue the login afterwards.
	 */
	@Override
	public void onWarning(final String code)
	{
		final Context context = activity;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.dismissProgress();
				
				MessageDialog dialog;
				
				try
				{
					dialog = new MessageDialog(context, EmsMessageCodes.emsMessageMap.get(code));
				}
				catch(Exception e)
				{
					dialog = new MessageDialog(context, context.getString(R.string.general_error, code));
				}
				
				dialog.show();
			}
		});
	}

	@Override
	public void onTimeout()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.dismissProgress();
				activity.showQuoteLoginFailed();
			}
		});
	}

	/**
	 * Only the brightness change is posted; the intent is built and started on the calling thread.
	 * The landing page from AppSettings is mapped to its snapshot or streaming activity according
	 * to BrokerSession's mode.
	 */
	@Override
	public void onSuccess()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				WindowManager.LayoutParams params = activity.getWindow().getAttributes();
				params.screenBrightness = .20f;
				activity.getWindow().setAttributes(params);
			}
		});
		
		Intent intent = new Intent();
		intent.putExtra("com.evvevik.bcm.stocktrading.activity.LAST_LOGIN_TIME", SessionConfig.getInstance().getAccountNo());
		intent.putExtra("com.evvevik.bcm_stocktrading.activity.LOGIN_SUCCESS", true);
		
		if(BrokerSession.getInstance().isSnapshotMode())
		{
			intent.setClass(activity.getApplicationContext(), MenuRegistry.getSnapshotActivity(AppSettings.getInstance().getLandingPage()));
		}
		else
		{
			intent.setClass(activity.getApplicationContext(), MenuRegistry.getStreamingActivity(AppSettings.getInstance().getLandingPage()));
		}
		
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onPageChanged(int newPage)
	{
		if(newPage == 110204)
		{
			ListenerRegistry.getInstance().unregister((byte) 6);
	        DataDispatcher.getInstance().unregisterDataListener((byte) 6);
	        
	        activity.showServerBusy();
		}
	}

	@Override
	public void onLogout(String code)
	{
		// Do nothing
	}

	/**
	 * Repeats the non-rooted path of onClick: loading screen, key-6 registration and heartbeat.
	 */
	@Override
	public void onShow()
	{
		activity.showLoading(R.string.logging, R.string.logging_trade_server);
		
		// Register listener
		ListenerRegistry.getInstance().register((byte) 6, this);
        DataDispatcher.getInstance().registerDataListener((byte) 6, this);
		
		try
		{
			TaskRunner.getInstance().sendHeartbeat();
		}
		catch(LibraryNotLoadedException e)
		{
		}
	}

	@Override
	public void onIndexChanged(int newIndex)
	{
		if(newIndex == 110204)
		{
			ListenerRegistry.getInstance().unregister((byte) 6);
	        DataDispatcher.getInstance().unregisterDataListener((byte) 6);
	        
	        activity.showServerBusy();
		}
	}
	
	/**
	 * Passes the failure code to the activity's login-failure display on the handler's thread.
	 */
	@Override
	public void onFailure(final String code)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.dismissProgress();
				activity.showLoginFailure(code);
			}
		});
	}
	
	/**
	 * Hiding the form clears both fields and dismisses any open terms dialog.
	 */
	@Override
	public void onHide()
	{
		resetInputs();
	}
	
	protected abstract boolean isInputValid();
	protected abstract void showError(String message);

	/**
	 * Registers this object with SessionManager under key 72; unregisterListener removes by the
	 * same key.
	 */
	public void registerListener()
	{
		SessionManager.getInstance().addListener((byte) 72, this);
	}
	
	public void unregisterListener()
	{
		SessionManager.getInstance().removeListener((byte) 72);
	}
	
	/**
	 * Clears both fields. A terms dialog that is still open is dismissed and released, so a later
	 * one starts fresh.
	 */
	protected void resetInputs()
	{
		loginIdField.getText().clear();
		passwordField.getText().clear();
		
		if(dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}
	
	public void hideKeyboards()
	{
		hideKeyboard(loginIdField);
		hideKeyboard(passwordField);
	}
	
	/**
	 * Only the login button is handled, and invalid input stops here. A rooted device gets
	 * RootedDeviceDialog, which is handed this handler, instead of the login steps.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.equals(loginButton))
		{
			if(!isInputValid())
			{
				return;
			}
			
			if(RootDetector.isDeviceRooted())
			{
				// Rooted device
				RootedDeviceDialog dialog = new RootedDeviceDialog(activity, this);
				dialog.show();
			}
			else
			{
				// Not rooted device
				activity.showLoading(R.string.logging, R.string.logging_trade_server);
				
				// Register listener
				ListenerRegistry.getInstance().register((byte) 6, this);
		        // Both registries use key 6 and this object. The single-account path and the value
		        // checks in onRangeChanged, onPageChanged and onIndexChanged remove these
		        // registrations again.
		        DataDispatcher.getInstance().registerDataListener((byte) 6, this);
		        
				try
				{
					TaskRunner.getInstance().sendHeartbeat();
				}
				catch(LibraryNotLoadedException e)
				{
				}
			}
		}
	}
}
