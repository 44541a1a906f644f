/*
 * Shows the confirmation step of an IPO application. The issue detail comes from IpoCache, and the
 * quantity and amounts come from the intent extras. A status record and an account balance are
 * fetched from the server. loadConfirmation fills the adapter, starts the idle timer, shows a
 * loading dialog and calls sendPasswordChange with the stock code. subscribe registers this
 * controller under message type 47 as both AccountSummaryListener and AlertListener. Both
 * callbacks post to the handler so that views change on its thread. onAccountSummary either moves
 * the activity to the ACK step or shows an error dialog. Before the move it stores the record's
 * remark under the same order extra key that IpoAckController reads. onAlert adds the balance to
 * the adapter.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.SubscriptionConfirmAdapter;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoErrorMessages;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.AccountSummaryListener;
import com.evvevik.bcm.listener2.AlertListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.order.model.AccountBalance;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.order.model.StatusFlagRecord;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class IpoConfirmationController implements AccountSummaryListener, FinishedListener, AlertListener {

	private IPOActivity activity = null;
	private SubscriptionConfirmAdapter adapter = null;
	private ListView listView = null;
	private Handler handler = null;
	
	public IpoConfirmationController(IPOActivity activity, RelativeLayout root, TabHost tabHost) {
		this.activity = activity;
		adapter = new SubscriptionConfirmAdapter(activity);
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_ipo_subscription_confirmation);
		listView = (ListView) layout.findViewById(R.id.lv_ipo_subscription_confirmation);
		listView.setAdapter(adapter);
		handler = new Handler();
	}
	
	public void loadConfirmation() {
		// Clears every row so values from an earlier issue are not mixed with this one.
		adapter.clearAll();
		String stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
		QuoteListRecord detail = IpoCache.getInstance().findDetail(stockCode);
		adapter.setIssue(detail);
		String qty = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_QTY");
		String payableAmt = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_PAYABLE_AMT");
		String totalPayableAmt = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_TOTAL_PAYABLE_AMT");
		// The three amounts are passed as the strings found in the extras; an extra that is absent
		// arrives as null.
		adapter.setAmounts(qty, payableAmt, totalPayableAmt);
		
		try {
			activity.showLoadingDialog();
			// The timer starts before the request, so a slow reply ends in onFinished's
			// server-busy message.
			IdleTimer.getInstance().start(this);
			MessageSender.getInstance().sendPasswordChange(stockCode);
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onAccountSummary(final StatusFlagRecord record) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				activity.dismissProgress();
				IdleTimer.getInstance().stop();
				// isActive alone picks the branch: an active record continues to the
				// acknowledgement step, and any other record shows an error.
				if (record.isActive()) {
					String stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE", stockCode);
					// The remark becomes the order value that the acknowledgement step sends with
					// sendAlertRegister.
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_ORDER", record.getRemark());
					activity.showStep(IpoFlow.Step.ACK);					
				} else {
	                // IpoErrorMessages maps the record's code to a string resource, which is shown
	                // as the dialog message under the application-error title.
	                new MessageDialog2(activity, R.string.ipo_application_error, IpoErrorMessages.getErrorStringId(record.getCode())).show(); 
				}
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
		// use the same type 47.
		MessageDispatcher.getInstance().register((byte) 47, (AccountSummaryListener) this);
		MessageDispatcher.getInstance().register((byte) 47, (AlertListener) this);
	}
	
	/** Drops the balance listener, so only the step on screen receives the next AccountBalance. */
	public void unsubscribe() {
		MessageDispatcher.getInstance().unregisterAlertListener((byte) 47);
	}

	@Override
	public void onFinished() {
		activity.showServerBusy();
	}

}
