/*
 * Drives the account-information tab: a swipe-refresh list of account details plus HKD, CNY and
 * USD toggles that behave as one radio group. A refresh shows a progress dialog, starts the
 * IdleTimer with this view as its FinishedListener, and sends a ping. The reply reaches
 * onNotification once subscribe has registered for message type 20. onNotification is posted to
 * the handler, where it enables or disables toggles by which currencies are present, loads the
 * checked currency's details into the adapter, stops the timer and clears the spinners a second
 * later. If the timer runs out first, onFinished shows the server-busy message.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.model.CustomerDetails;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.trade.adapter.AccountInfoAdapter;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.util.ArrayList;

public class AccountView implements View.OnClickListener, NotificationListener, FinishedListener
{

	private AccountInfoAdapter adapter = null;
	private ListView listView = null;
	private BaseActivity activity = null;
	private TextView accountNumberLabel = null;
	private TextView accountNumberText =null;
	private TextView accountTypeText = null;
	private TextView settlementAccountLabel = null;
	private TextView settlementAccountText = null;
	private TabHost tabHost = null;
	private ToggleButton hkdToggle = null;
	private ToggleButton cnyToggle = null;
	private ToggleButton usdToggle = null;
	private Handler handler = null;
	private ArrayList<String> currencyNames = null;
	private SwipeRefreshLayout refreshLayout = null;
	
	
	/**
	 * The header logo is handed to the disclaimer listener. Every other view is looked up inside
	 * the account-information layout of the tab host, so that layout must already exist.
	 */
	public AccountView(BaseActivity activity, RelativeLayout headerArea, TabHost host, BrokerDisclaimerListener disclaimerListener)
	{
		this.activity = activity;
		tabHost = host;
		disclaimerListener.setBrokerDisclaimerButton((ImageView)headerArea.findViewById(R.id.iv_logo));
		
		adapter = new AccountInfoAdapter(activity);
		LinearLayout content = (LinearLayout)host.findViewById(R.id.layout_account_information);
		
		refreshLayout = (SwipeRefreshLayout)content.findViewById(R.id.sc_account_information);
		// A swipe calls refresh directly. The layout shows its own spinner, which
		// finishRefreshDelayed clears once data arrives.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{	
			@Override
			public void onRefresh()
			{
				refresh();
			}
		});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, 
				android.R.color.holo_green_light, 
				android.R.color.holo_orange_light, 
				android.R.color.holo_red_light);
		
		listView = (ListView)content.findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		
		hkdToggle = (ToggleButton)content.findViewById(R.id.tbtn_hkd);
		hkdToggle.setOnClickListener(this);
		
		usdToggle = (ToggleButton)content.findViewById(R.id.tbtn_usd);
		usdToggle.setOnClickListener(this);
		
		cnyToggle = (ToggleButton)content.findViewById(R.id.tbtn_cny);
		cnyToggle.setOnClickListener(this);
		
		accountNumberLabel = (TextView)content.findViewById(R.id.tv_label_account_number);
		
		accountNumberText = (TextView)content.findViewById(R.id.tv_account_number);
		
		accountTypeText = (TextView)content.findViewById(R.id.tv_account_type);
		
		settlementAccountLabel = (TextView)content.findViewById(R.id.tv_label_settlement_account);
		
		settlementAccountText = (TextView)content.findViewById(R.id.tv_settlement_account);
		
		// Bound to the looper of the thread that builds this view. Every view update from
		// onNotification and finishRefreshDelayed runs through it.
		handler = new Handler();
		
		currencyNames = new ArrayList<String>();
		currencyNames.add(activity.getString(R.string.hong_kong_short));
		currencyNames.add(activity.getString(R.string.shanghai_a_short));
	}

	/**
	 * Waits one second on the handler, then dismisses the progress dialog and stops the swipe
	 * spinner if it is still running. Both therefore stay up for at least a second after new data
	 * is shown.
	 */
	private void finishRefreshDelayed()
	{
		handler.postDelayed(new Runnable()
		{	
			@Override
			public void run()
			{
				
				activity.dismissProgress();
				if (refreshLayout.isRefreshing())
				{
					refreshLayout.setRefreshing(false);
				}
			}
		}, 1000);
	}
	
	/**
	 * The idle timer starts before the ping, so onFinished fires if no notification arrives in
	 * time. onNotification stops the timer. On LibraryNotLoadedException nothing is sent, the timer
	 * is stopped, the progress dialog and spinner are dismissed and the server-busy message is shown.
	 */
	public void refresh()
	{
		activity.showProgressDialogNoDim();
		try
		{
			IdleTimer.getInstance().start(AccountView.this);
			MessageSender.getInstance().sendPing();
		}
		catch (LibraryNotLoadedException e)
		{
			IdleTimer.getInstance().stop();
			activity.dismissProgress();
			refreshLayout.setRefreshing(false);
			activity.showServerBusy();
		}
	}

	@Override
	public void onNotification(final EntryGroup group)
	{
		// Views are only touched inside this runnable on the handler's thread, whatever thread
		// delivers the notification. The entry map is keyed by the currency codes "HKD",
		// "CNY-SHA", "CNY-HK" and "USD".
		handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				
				
				// Every "A" in the first value is removed, not only a leading one: "A12A3" becomes
				// "123".
				settlementAccountText.setText(group.getFirstValue().replace("A", ""));
				
				// With no HKD entry the HKD toggle is unchecked and disabled.
				if (group.getEntryMap().get("HKD") == null)
				{
					hkdToggle.setChecked(false);
					hkdToggle.setEnabled(false);
				}
				
				
				// CNY is disabled when both CNY entries are missing. If a CNY entry exists but HKD
				// does not, CNY becomes the checked default. Example: a map holding only "CNY-HK"
				// and "USD" disables HKD and checks CNY. USD is left as it was, because its
				// else-if below needs all three other keys to be missing.
				if (group.getEntryMap().get("CNY-SHA") == null && group.getEntryMap().get("CNY-HK") == null)
				{
					cnyToggle.setChecked(false);
					cnyToggle.setEnabled(false);
				}
				else if (group.getEntryMap().get("HKD") == null)
				{
					cnyToggle.setChecked(true);
					cnyToggle.setEnabled(true);
				}
				
				// USD is disabled when absent, and is checked only when it is the only one of the
				// four keys present.
				if (group.getEntryMap().get("USD") == null)
				{
					usdToggle.setChecked(false);
					usdToggle.setEnabled(false);
				}
				else if (group.getEntryMap().get("HKD") == null && group.getEntryMap().get("CNY-SHA") == null && group.getEntryMap().get("CNY-HK") == null)
				{
					usdToggle.setChecked(true);
					usdToggle.setEnabled(true);
				}
				
				// Shows the entry for the checked toggle, falling back to USD when neither HKD nor
				// CNY is checked. For CNY, the "CNY-HK" entry is used when present, otherwise the
				// "CNY-SHA" entry.
				if (hkdToggle.isChecked())
				{
					adapter.setAccountInfo((CustomerDetails)group.getEntryMap().get("HKD"));
				}
				else if (cnyToggle.isChecked())
				{
					if (group.getEntryMap().containsKey("CNY-HK"))
					{
						adapter.setAccountInfo((CustomerDetails)group.getEntryMap().get("CNY-HK"));
					}
					else
					{
						adapter.setAccountInfo((CustomerDetails)group.getEntryMap().get("CNY-SHA"));
					}
				}
				else
				{
					adapter.setAccountInfo((CustomerDetails)group.getEntryMap().get("USD"));
				}
				
				// Stopping the timer here keeps onFinished from reporting server busy after a
				// reply has arrived.
				IdleTimer.getInstance().stop();
				finishRefreshDelayed();
			}
		});
	}

	public void showProgress()
	{
		activity.showLoadingDialog();
	}
	
	/**
	 * The check keeps setRefreshing(true) from being applied while the spinner is already showing.
	 */
	public void showRefreshing()
	{
		if (!refreshLayout.isRefreshing())
		{
			refreshLayout.setRefreshing(true);
		}
	}
	
	/**
	 * Message type 20 is the one onNotification serves; refresh gets no reply through this view
	 * unless this has been called first.
	 */
	public void subscribe()
	{
		MessageDispatcher.getInstance().register((byte) 20, this);
	}
	
	public void unsubscribe()
	{
		// Unregistration is keyed only by the type byte, matching the byte passed to register.
		MessageDispatcher.getInstance().unregisterNotificationListener((byte) 20);
	}

	/**
	 * The account number always shows the broker code. When connected, the short labels are used
	 * and the account type is shown, also set to the broker code. Otherwise the type is hidden
	 * with INVISIBLE, so it keeps its space in the layout, and the long labels are used.
	 */
	public void updateAccountInfo()
	{
		accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
		if (SessionConfig.getInstance().isConnected())
		{
			accountNumberLabel.setText(R.string.ac_no);
			settlementAccountLabel.setText(R.string.settlement_ac);
			accountTypeText.setVisibility(View.VISIBLE);
			accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
		}
		else
		{
			accountTypeText.setVisibility(View.INVISIBLE);
			accountNumberLabel.setText(R.string.account_no);
			settlementAccountLabel.setText(R.string.settlement_account);
		}
	}

	/**
	 * Called by the IdleTimer when no notification stopped it in time after refresh started it.
	 */
	@Override
	public void onFinished()
	{
		activity.showServerBusy();
	}

	/**
	 * A ToggleButton flips its checked state before this runs. Clicking an unchecked toggle checks
	 * it, and the other two are cleared. Clicking the checked one unchecks it, so it is checked
	 * again and one toggle always stays on. Each click then shows the spinner and refreshes, and
	 * onNotification loads the details for the newly checked currency.
	 */
	@Override
	public void onClick(View source)
	{
		
		if (source.equals(hkdToggle))
		{
			if (hkdToggle.isChecked())
			{
				cnyToggle.setChecked(false);
				usdToggle.setChecked(false);
			}
			else
			{
				hkdToggle.setChecked(true);
			}
			
			showRefreshing();
			refresh();
		}
		else if (source.equals(cnyToggle))
		{
			if (cnyToggle.isChecked())
			{
				hkdToggle.setChecked(false);
				usdToggle.setChecked(false);
			}
			else
			{
				cnyToggle.setChecked(true);
			}
			showRefreshing();
			refresh();
		}
		else if (source.equals(usdToggle))
		{
			if (usdToggle.isChecked())
			{
				cnyToggle.setChecked(false);
				hkdToggle.setChecked(false);
			}
			else
			{
				usdToggle.setChecked(true);
			}
			
			showRefreshing();
			refresh();
		}
	}
}
