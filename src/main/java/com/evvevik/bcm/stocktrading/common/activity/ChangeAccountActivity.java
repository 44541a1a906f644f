/*
 * Lets a logged-in user switch to another securities account. The user picks an account in a
 * spinner dialog; the login button then stops the quote and trade-date services and sends a
 * session request for that account. Results come back through the session callbacks: onSuccess
 * opens the landing page, the onFailure variants go back to a login screen or show an error, and
 * onDisconnect restarts the quote connection and trade-date polling. UI work from those callbacks
 * is posted through handler2, and the account choices are rebuilt on every resume.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.SessionListener;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.dialog.LogoutDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.quote.common.listener.QuoteCallback;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.e.registry.DataDispatcher;
import com.evvevik.e.registry.ListenerRegistry;
import com.evvevik.e.listener.PageListener;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeAccountActivity extends BaseActivity implements View.OnClickListener, SessionListener, FinishedListener, QuoteCallback, OnKeyboardListener, PageListener
{
    private MainMenuHandler mainMenuBar = null;

    private Button loginButton = null;
    private Button logoutButton = null;
    private TextView accountNumberView = null;
    private ImageButton spinnerButton = null;
    private TextView currentAccountView = null;

    /**
     * Created in onCreate on the main thread, so the Runnables that session callbacks post to it
     * run on the main thread.
     */
    private Handler handler2 = null;
    
    /**
     * Read by the spinner dialog and, through accountMap, by the login click; onResume replaces
     * both on every resume.
     */
    private ArrayList<String> accountList = null;
    private HashMap<String, String> accountMap = null;
    
    @Override
    protected void initLayout()
    {
        mainMenuBar = new MainMenuHandler(this, (LinearLayout) findViewById(R.id.layout_main_menu_bar));

        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        accountNumberView = (TextView) findViewById(R.id.tv_account_number);
        accountNumberView.setOnClickListener(this);
        spinnerButton = (ImageButton) findViewById(R.id.ibtn_spinner);
        spinnerButton.setOnClickListener(this);
        currentAccountView = (TextView)findViewById(R.id.tv_current_account);
    }

    @Override
    protected void refreshData()
    {
        // Registers this activity as the session listener under key 0x17. onPauseContent removes
        // the same key, so the two calls must stay matched.
        SessionManager.getInstance().addListener((byte) 0x17, this);
    }

    @Override
    protected void onPauseContent()
    {
        SessionManager.getInstance().removeListener((byte) 0x17);
    }

    @Override
    public void onClick(View v)
    {
        if (v.equals(loginButton))
        {
            try
            {
                // An empty account field does nothing. Choosing the account already shown as
                // current gives the select-account error instead of a request; for example, with
                // current account A, picking A shows the error and picking B starts the switch.
                if (accountNumberView.getText() != null && accountNumberView.getText().toString().length() > 0)
                {
                    if (!accountNumberView.getText().toString().equals(currentAccountView.getText().toString()))
                    {
                        showProgressDialog();
                        
                        try
                        {
							// Stops trade-date polling and the quote connection, resets the broker
							// id from resources and clears pending updates before the switch;
							// onDisconnect restarts the first two. Any exception here is printed
							// and the switch carries on.
							TradeDateAcquirer.getInstance().stop();
							QuoteManager.getInstance().disconnect();
							BrokerSession.getInstance().setBrokerId(getResources().getInteger(R.integer.broker_id));
				            SessionManager.getInstance().clearUpdatePending();
						}
                        catch (Exception e)
                        {
							e.printStackTrace();
						}

                        // The idle timer starts before the request is sent; onFailure(String),
                        // onTimeout and onDisconnect each stop it.
                        IdleTimer.getInstance().start(this);
                        // When connected, the chosen text is looked up in accountMap and the
                        // mapped value is sent; otherwise the raw text is sent. A
                        // LibraryNotLoadedException from either send is only printed.
                        if (SessionConfig.getInstance().isConnected())
                        {
                            try
							{
								SessionManager.getInstance().sendRequest(accountMap.get(accountNumberView.getText().toString()));
							}
							catch (LibraryNotLoadedException e)
							{
								e.printStackTrace();
							}
                        }
                        else
                        {
							try
							{
								SessionManager.getInstance().sendRequest(accountNumberView.getText().toString());
							}
							catch (LibraryNotLoadedException e)
							{
								e.printStackTrace();
							}
                        }
                    }
                    else
                    {
                        new MessageDialog(this, R.string.select_account_error, R.string.ok).show();
                    }
                }
            }
            catch (LibraryNotLoadedException e)
            {
            }
        }
        else if (v.equals(spinnerButton) || v.equals(accountNumberView))
        {
            SpinnerDialog dialog;
            // A connected session offers accountList; otherwise the dialog reads the symbol list
            // straight from the session. The dialog gets accountNumberView and this activity as
            // its listener, and onViewTextSet below copies the chosen text into that field.
            if (SessionConfig.getInstance().isConnected())
            {
                dialog = new SpinnerDialog(this, accountNumberView, R.string.please_select_securities_account, this, accountList, false, SessionConfig.getInstance().getBrokerCode());
            }
            else
            {
                dialog = new SpinnerDialog(this, accountNumberView, R.string.please_select_securities_account, this, SessionConfig.getInstance().getSymbolList(), false, SessionConfig.getInstance().getBrokerCode());
            }
            
            dialog.show();
        }
        else if (v.equals(logoutButton))
        {
            new LogoutDialog(this, this).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Uses the same height rule as the other screens: 853 pixels or less selects the _800
        // layout.
        if (getResources().getDisplayMetrics().heightPixels <= 853)
        {
            setContentView(R.layout.activity_change_account_selection_800);
        }
        else
        {
            setContentView(R.layout.activity_change_account_selection);
        }
        handler2 = new Handler();
        initLayout();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            // Shows the session's broker code as the current account; the login click compares the
            // chosen text with this label.
            currentAccountView.setText(SessionConfig.getInstance().getBrokerCode());
            // The choices offered when the session is connected: the session's accounts, each
            // sent as shown.
            accountList = new ArrayList<String>(SessionConfig.getInstance().getSymbolList());
            accountMap = new HashMap<String, String>();
            for (String account : accountList)
            {
                accountMap.put(account, account);
            }
            // Clearing the field forces a fresh choice after each resume, and with an empty field
            // the login click does nothing. Any exception from the session is swallowed.
            accountNumberView.setText("");
        }
        catch (Exception e)
        {
        }
    }

    @Override
    public void onNotice(String message)
    {
    }

    @Override
    public void onPrompt(String title, boolean remember)
    {
    }

    @Override
    public void onLogout(String message)
    {
    }

    @Override
    public void onWarning(String warning)
    {
    }

    @Override
    public void onSuccess()
    {
        // Only the brightness change and the dialog dismissal are posted; the navigation below
        // runs straight away on the calling thread. The window is dimmed to 0.2 of full
        // brightness.
        handler2.post(new Runnable()
        {

            @Override
            public void run()
            {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = 0.2F;
                getWindow().setAttributes(lp);
                dismissProgress();
            }
        });

        Intent intent = new Intent();
        // Both extras go to the landing activity; the LAST_LOGIN_TIME extra holds the value of
        // getAccountNo().
        intent.putExtra("com.evvevik.bcm_stocktrading.activity.LOGIN_SUCCESS", true);
        intent.putExtra("com.evvevik.bcm.stocktrading.activity.LAST_LOGIN_TIME", SessionConfig.getInstance().getAccountNo());
        // Snapshot mode opens the snapshot screen for the saved landing page, otherwise its
        // streaming screen; finish() then removes this screen from the back stack.
        if (BrokerSession.getInstance().isSnapshotMode())
        {
            intent.setClass(getApplicationContext(), MenuRegistry.getSnapshotActivity(AppSettings.getInstance().getLandingPage()));
        }
        else
        {
            intent.setClass(getApplicationContext(), MenuRegistry.getStreamingActivity(AppSettings.getInstance().getLandingPage()));
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void onFailure()
    {
        handler2.post(new Runnable()
        {

            @Override
            public void run()
            {
                // All of this is posted: the sessions are cleared, the dialog is closed, and the
                // app restarts through restartWithIntent with the QUOTE_LOGIN_FAILED extra set.
                clearAllSessions();
                dismissProgress();
                Intent intent = new Intent();
                intent.putExtra("com.evvevik.bcm_stocktrading.activity.QUOTE_LOGIN_FAILED", "com.evvevik.bcm_stocktrading.activity.QUOTE_LOGIN_FAILED");
                restartWithIntent(intent);
            }
        });

    }

    @Override
    public void onFailure(String errorCode)
    {
        IdleTimer.getInstance().stop();
        handler2.post(new Runnable()
        {

            @Override
            public void run()
            {
                dismissProgress();
            }
        });
        // Error code "S" keeps the user here and shows a dialog. Any other code, null included,
        // opens LoginActivity with the code under LOGIN_FAILED and closes this screen; for
        // example, "S" shows the igateway_S message, while "X" goes back to login.
        if ("S".equals(errorCode))
        {
            // Held in a final local so the posted Runnable can build the dialog on this activity.
            final Context activity = this;
            handler2.post(new Runnable()
            {
                
                @Override
                public void run()
                {
                    new MessageDialog2(activity, R.string.login_failed_title, R.string.igateway_S).show();
                }
            });
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_FAILED", errorCode);
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onTimeout()
    {
        // A timeout only stops the idle timer; the progress dialog and the current screen are left
        // as they are.
        IdleTimer.getInstance().stop();
    }

    @Override
    public void onFinished()
    {
        // Shows the server-busy message when a finished notification arrives.
        super.showServerBusy();
    }

    // Code 110204: drop listener 23 and report the server as busy
    @Override
    public void onPageChanged(int page)
    {
        if (page == 110204)
        {
            ListenerRegistry.getInstance().unregister((byte) 0x17);
            DataDispatcher.getInstance().unregisterDataListener((byte) 0x17);
            showServerBusy();
        }
    }

    @Override
    public void onRangeChanged(int start, int end)
    {
        // Only start is tested, so a range that begins at 110204 triggers the same teardown
        // whatever its end.
        if (start == 110204)
        {
            ListenerRegistry.getInstance().unregister((byte) 0x17);
            DataDispatcher.getInstance().unregisterDataListener((byte) 0x17);
            showServerBusy();
        }
    }

    @Override
    public void onIndexChanged(int index)
    {
        // Same teardown as onPageChanged, keyed on the index value.
        if (index == 110204)
        {
            ListenerRegistry.getInstance().unregister((byte) 0x17);
            DataDispatcher.getInstance().unregisterDataListener((byte) 0x17);
            showServerBusy();
        }
    }
    
	@Override
	public void onDisconnect()
	{
		IdleTimer.getInstance().stop();
		try
		{
			// Reads this app's own package info only to pass its package name to the quote
			// connection. A NameNotFoundException is printed and the connect is skipped, but
			// trade-date polling still restarts.
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			QuoteManager.getInstance().connect(this, SessionConfig.getInstance().getBrokerCode(), info.packageName);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		// Restarts polling at the rate from resources, undoing the stop made before the account
		// switch.
		TradeDateAcquirer.getInstance().start(getResources().getInteger(R.integer.trade_date_acquisition_rate));
	}
	
	@Override
	public void onIndexSelected(int index)
	{
	}
	
	@Override
	public void onIndexAndTextSelected(int index, String text)
	{
	}
	
	@Override
	public void onBtnEditClicked(View view)
	{
	}
	
	@Override
	public void onViewTextSet(View view, String text)
	{
		// Only accountNumberView is updated; text reported for any other view is ignored.
		if (view.equals(accountNumberView))
		{
			accountNumberView.setText(text);
		}
	}

}
