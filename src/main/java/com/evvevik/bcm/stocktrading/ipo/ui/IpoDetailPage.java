/*
 * Shows one IPO's details for the stock code stored in the activity intent. load clears the views,
 * shows a loading dialog, starts the idle timer and subscribes to the stock, then fills in the
 * code, the localized name and the order from IpoCache when the order is cached. The reply arrives
 * in onLimit, which stores the detail in IpoCache and passes it to the adapter on the handler's
 * thread, while onFinished shows the server-busy message. Tapping the code or the name shows both
 * in a message dialog.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.LimitListener;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.IpoDetailAdapter2;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class IpoDetailPage implements View.OnClickListener, FinishedListener, LimitListener 
{
	
	private IPOActivity activity = null;
	private IpoDetailAdapter2 adapter = null;
	private ListView listView = null;
	private TextView codeText = null;
	private TextView nameText = null;
	
	private Handler handler = null;
	
	/**
	 * Set by load and reused by onClick, so a click before any load finds no order.
	 */
	private String stockCode = null;
	
	public IpoDetailPage(IPOActivity activity, RelativeLayout bodyLayout, TabHost header) 
	{
		this.activity = activity;
		
		adapter = new IpoDetailAdapter2(activity);

		RelativeLayout childLayout = (RelativeLayout) activity.findViewById(R.id.layout_ipo_detail);
		listView = (ListView) childLayout.findViewById(R.id.lv_ipo_detail);
		listView.setAdapter(adapter);

		codeText = (TextView) childLayout.findViewById(R.id.tv_code);
		codeText.setOnClickListener(this);

		nameText = (TextView) childLayout.findViewById(R.id.tv_name);
		nameText.setOnClickListener(this);

		handler = new Handler();
	}
	
	public void load() 
	{
		// Clearing first keeps the previous IPO's data from showing while the new one loads.
		adapter.clear();
		codeText.setText("");
		nameText.setText("");
		
		// Put by IpoListPage.onItemClick or by IpoApplicationHistoryPage.onItemClick.
		stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE");
		
		try 
		{
			activity.showLoadingDialog();
			IdleTimer.getInstance().start(this);
			MessageSender.getInstance().sendSubscribe(stockCode);
		} 
		catch (LibraryNotLoadedException e) 
		{
			e.printStackTrace();
		}
		
		// The cached header is filled after the request is sent, whether or not sending threw.
		// findOrder gives null for a code that is unknown or not numeric, which leaves the header
		// blank.
		RequestSettings order = IpoCache.getInstance().findOrder(stockCode);
		if(order != null) 
		{
			codeText.setText(order.getTitle());
			nameText.setText(IpoCache.getInstance().pickLocalizedName(order.getDescription()));
			adapter.setIpo(order);
		}
	}

	@Override
	public void onLimit(final QuoteListRecord detail) 
	{
		// Posted so the view work runs on the thread that created the handler.
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				activity.showFingerHint();
				// putDetail keys the detail by its value4 field and throws if that field is not
				// numeric, before the adapter is updated.
				IpoCache.getInstance().putDetail(detail);
				adapter.setDetail(detail);
			}
		});
	}
	
	public void register() 
	{
		MessageDispatcher.getInstance().register((byte) 0x2D, this);
	}

	public void unregister() 
	{
		MessageDispatcher.getInstance().unregisterLimitListener((byte) 0x2D);
	}

	@Override
	public void onFinished() 
	{
		activity.showServerBusy();
	}

	@Override
	public void onClick(View v) 
	{
		if(v.equals(codeText) || v.equals(nameText)) 
		{
			RequestSettings order = IpoCache.getInstance().findOrder(stockCode);
			// Nothing is shown when the order is not in the cache.
			if(order != null)
			{
				MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.ipo_stock_code_and_name_formatter, order.getTitle(), 
						IpoCache.getInstance().pickLocalizedName(order.getDescription())));
				dialog.show();
			}
		}
	}
}
