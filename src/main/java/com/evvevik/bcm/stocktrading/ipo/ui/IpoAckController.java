/*
 * Shows the acknowledgement of an IPO application in a list. fetchAcknowledgement reads the order
 * and stock code from the activity's intent extras. It then starts the idle timer with this
 * controller as listener, shows a loading dialog and calls sendAlertRegister. subscribe must run
 * first so that the dispatcher delivers the type 50 reply to onBranch. That method posts to the
 * handler, which stops the timer, dismisses the dialog and gives the record to the adapter.
 * onFinished is the FinishedListener callback passed to the idle timer, and it shows the
 * server-busy message.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.IpoSubscriptionAckAdapter;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.BranchListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.order.model.ApplicationRecord;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class IpoAckController implements FinishedListener, BranchListener {

	private Activity activity = null;
	private IpoSubscriptionAckAdapter adapter = null;
	private ListView listView = null;
	/**
	 * Handler() binds to the looper of the thread that runs the constructor, so dispatcher
	 * callbacks posted through it touch views on that thread.
	 */
	private Handler handler = null;
	
	public IpoAckController(Activity activity, RelativeLayout root, TabHost tabHost) {
		this.activity = activity;
		adapter = new IpoSubscriptionAckAdapter(activity);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_ipo_subscription_ack);
		listView = (ListView) layout.findViewById(R.id.lv_ipo_ack);
		listView.setAdapter(adapter);
		handler = new Handler();
	}
	
	public void fetchAcknowledgement() {
		// Clearing first keeps an earlier acknowledgement off screen while the new request is
		// pending.
		adapter.clear();
		String order = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_ORDER");
		String stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
		try {
			// The timer starts before the request is sent, so it covers the whole wait for the
			// reply.
			IdleTimer.getInstance().start(this);
			((BaseActivity) activity).showLoadingDialog();
			MessageSender.getInstance().sendAlertRegister(order, stockCode);
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBranch(final ApplicationRecord record) {
		// The dispatcher may call this from another thread, so all view work is posted to the
		// handler.
		handler.post(new Runnable() {

			@Override
			public void run() {
				IdleTimer.getInstance().stop();
				((BaseActivity) activity).dismissProgress();
				adapter.setAck(record);
			}
			
		});
	}
	
	public void subscribe() {
		MessageDispatcher.getInstance().register((byte) 50, this);
	}
	
	public void unsubscribe() {
		MessageDispatcher.getInstance().unregisterBranchListener((byte) 50);
	}

	@Override
	public void onFinished() {
		((BaseActivity) activity).showServerBusy();
	}

}
