/*
 * Lists the IPOs that are still upcoming and opens the detail step for the one tapped. requestList
 * shows a loading dialog, starts the idle timer and asks for the order list over a window ending
 * today. onProduct stores the reply in the shared IpoCache and then, on the handler's thread,
 * either reloads the adapter or shows the no-IPO view, depending on whether any upcoming orders
 * remain. Tapping a row puts its title into the activity intent as the stock code and moves to
 * IpoFlow.Step.DETAIL, whose page reads it back.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.ProductListener;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.IndexedListRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.IpoListAdapter;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.util.Calendar;

public class IpoListPage implements AdapterView.OnItemClickListener, FinishedListener, ProductListener 

{
	
	private Activity activity = null;
	private IpoListAdapter adapter = null;
	private ListView listView = null;
	
	private Handler handler = null;
	
	public IpoListPage(Activity activity, RelativeLayout bodyLayout, TabHost header) 
	{
		this.activity = activity;
		
		adapter = new IpoListAdapter(activity);

		LinearLayout childLayout = (LinearLayout) activity.findViewById(R.id.layout_ipo_list);
		listView = (ListView) childLayout.findViewById(R.id.lv_ipo);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		handler = new Handler();
	}
	
	public void requestList() 
	{
		try 
		{
			((BaseActivity)activity).showLoadingDialog();

			Calendar c = Calendar.getInstance();
        	c.setTime(ClockManager.getInstance().getCalendar().getTime());
        	// Today as a yyyyMMdd number, taken from ClockManager rather than the device clock.
        	int now = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);

        	// Goes 120 days back; Calendar.add rolls the month and year, so the start stays a
        	// valid date across those boundaries.
        	c.add(Calendar.DAY_OF_MONTH, -(30 * 4));
        	int start = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 
        			+ c.get(Calendar.DAY_OF_MONTH);

			IdleTimer.getInstance().start(this);
			// Both bounds are sent as eight-digit strings.
			MessageSender.getInstance().sendMarketData(Integer.toString(start), Integer.toString(now));
		} 
		catch (LibraryNotLoadedException e) 
		{
			e.printStackTrace();
		}
	}
	
	@Override
    public void onProduct(IndexedListRecord productRecord) 
    {
		// The cache is replaced on the calling thread before anything is posted, so it is already
		// filled when the posted check runs; setOrders is synchronized.
		IpoCache.getInstance().setOrders(productRecord.getItems());

		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				IdleTimer.getInstance().stop();
				((BaseActivity)activity).dismissProgress();
				// Orders whose timeout value is not after the current timestamp do not count. With
				// none left, the no-IPO view is shown and the adapter is not reloaded.
				if(IpoCache.getInstance().getUpcomingOrders().size() > 0)
				{
					adapter.reload();
				}
				else
				{
					((IPOActivity)activity).showNoIpo();
				}
			}
		});
    }
	
	public void register() 
	{
		MessageDispatcher.getInstance().register((byte) 0x2C, this);
	}

	public void unregister() 
	{
		MessageDispatcher.getInstance().unregisterProductListener((byte) 0x2C);
	}

	@Override
	public void onFinished() 
	{
		((BaseActivity)activity).showServerBusy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		RequestSettings record = (RequestSettings) adapter.getItem(position);
		
		// IpoDetailPage.load reads this extra as its stock code, so it must be set before the step
		// changes.
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE", record.getTitle());
		((IPOActivity)activity).showStep(IpoFlow.Step.DETAIL);
	}
}
