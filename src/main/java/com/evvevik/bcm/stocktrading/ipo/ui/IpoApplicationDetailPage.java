/*
 * Shows the detail of one past IPO application. showRecord marks the chosen record in the adapter,
 * shows a loading dialog, starts the idle timer and sends a request built from the order id and
 * stock code that the history page stored in the activity intent. The reply arrives through
 * onBranch, which stops the timer and fills the adapter on the handler's thread, while onFinished
 * shows the server-busy message. register and unregister add and remove this page for dispatcher
 * code 0x31.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.BranchListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.model.ContactDetails;
import com.evvevik.bcm.order.model.ApplicationRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.IpoDetailAdapter;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class IpoApplicationDetailPage implements FinishedListener, BranchListener 
{
	
	private Activity activity = null;
	private IpoDetailAdapter adapter = null;
	private ListView listView = null;
	private Handler handler = null;
	
	public IpoApplicationDetailPage(Activity activity, RelativeLayout bodyLayout, TabHost header) 
	{
		this.activity = activity;
		
		adapter = new IpoDetailAdapter(activity);
		
		LinearLayout childLayout = (LinearLayout) activity.findViewById(R.id.layout_ipo_application_history_detail);
		listView = (ListView) childLayout.findViewById(R.id.lv_ipo_history_detail);
		listView.setAdapter(adapter);
		
		// The handler is created on the constructing thread, so posted runnables run on that
		// thread's looper, where views may be touched.
		handler = new Handler();
	}
	
	public void register() 
	{
		MessageDispatcher.getInstance().register((byte) 0x31, this);
	}

	public void showRecord(ContactDetails record) 
	{
		// Clearing first drops any selection left from an earlier record before the new one is
		// set.
		adapter.clearSelection();
		
		// Both extras are put by IpoApplicationHistoryPage.onItemClick, so showRecord must run
		// after that.
		String orderId    = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_ORDER");
		String stockCode  = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
		
		adapter.setSelectedItem(record);
		
		((BaseActivity)activity).showLoadingDialog();
		
		try 
		{
			// The timer is given this page as its FinishedListener and is started before the
			// request is sent, so it covers the wait for the reply.
			IdleTimer.getInstance().start(this);
			MessageSender.getInstance().sendAlertRegister(orderId, stockCode);
		} 
		catch (LibraryNotLoadedException e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBranch(final ApplicationRecord codeFile)
	{
		// The reply may arrive off the UI thread, so the view work is posted.
		handler.post(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				// Stops the timer started in showRecord before dismissing the dialog and showing
				// the detail.
				IdleTimer.getInstance().stop();
				((BaseActivity)activity).dismissProgress();
				adapter.setDetail(codeFile);
			}
		});
	}
	
	public void unregister() 
	{
		MessageDispatcher.getInstance().unregisterBranchListener((byte) 0x31);
	}

	@Override
	public void onFinished() 
	{
		((BaseActivity)activity).showServerBusy();
	}

}
