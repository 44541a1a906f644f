/*
 * Shows the subscription step of an IPO application: the issue detail from IpoCache, then
 * applicant data and an account balance from server replies. loadSubscription sets the issue,
 * starts the idle timer, shows a loading dialog, and sends sendEndSession followed by
 * sendPasswordChange for the stock code. subscribe registers this controller under message type 46
 * as both CardInfoListener and AlertListener. Each reply is posted to the handler so the adapter
 * changes on its thread. Only onAlert stops the timer and dismisses the dialog, so the loading
 * state ends when the balance arrives, whether or not applicant data came first.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.SubscriptionAdapter;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.AlertListener;
import com.evvevik.bcm.listener2.CardInfoListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.order.model.AccountBalance;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.order.model.QuoteRecord;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class IpoSubscriptionController implements CardInfoListener, FinishedListener, AlertListener {

	private IPOActivity activity = null;
	private SubscriptionAdapter adapter = null;
	private ListView listView = null;
	private Handler handler = null;
	
	public IpoSubscriptionController(IPOActivity activity, RelativeLayout root, TabHost tabHost) {
		this.activity = activity;
		adapter = new SubscriptionAdapter(activity);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_ipo_subscription);
		listView = (ListView) layout.findViewById(R.id.lv_ipo_subscription);
		listView.setAdapter(adapter);
		handler = new Handler();
	}
	
	public void loadSubscription() {
		// Clears rows from a previous issue before the new detail is set.
		adapter.clearAll();
		String stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
		QuoteListRecord detail = IpoCache.getInstance().findDetail(stockCode);
		adapter.setIssue(detail);
		try {
			IdleTimer.getInstance().start(this);
			activity.showLoadingDialog();
			// Both requests go through the shared sender in this order; if the first throws
			// LibraryNotLoadedException, the second is skipped.
			MessageSender.getInstance().sendEndSession();
			MessageSender.getInstance().sendPasswordChange(stockCode);
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCardInfo(final QuoteRecord applicant) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Only the applicant row changes here; the timer and loading dialog are left for
				// onAlert.
				adapter.setApplicant(applicant);
			}
			
		});
	}
	
	@Override
	public void onAlert(final AccountBalance balance) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				activity.showFingerHint();
				adapter.setBalance(balance);
			}
			
		});
	}
	
	public void subscribe() {
		// The casts select the register overload for each listener interface; both registrations
		// use type 46.
		MessageDispatcher.getInstance().register((byte) 46, (CardInfoListener) this);
		MessageDispatcher.getInstance().register((byte) 46, (AlertListener) this);
	}
	
	/** Drops the balance listener, so only the step on screen receives the next AccountBalance. */
	public void unsubscribe() {
		MessageDispatcher.getInstance().unregisterAlertListener((byte) 46);
	}

	@Override
	public void onFinished() {
		activity.showServerBusy();
	}

}
