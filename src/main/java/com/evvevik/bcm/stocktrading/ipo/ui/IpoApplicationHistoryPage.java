/*
 * Shows a paged list of the user's IPO applications from about the last three months. load resets
 * paging, shows a loading dialog, starts the idle timer, asks for the IPO order list while the
 * shared cache is not yet loaded, sets the cutoff date and then sends the history request. Replies
 * come through onProduct, which only refills IpoCache, and onReminder, which filters the records
 * by the cutoff and shows the current page; onFinished shows the server-busy message. The page
 * buttons move currentPage and rebuild pageRecords from allRecords. Tapping a row passes its stock
 * code and order id through the activity intent to the detail page.
 */
package com.evvevik.bcm.stocktrading.ipo.ui;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.evvevik.bcm.listener2.ReminderListener;
import com.evvevik.bcm.model.ContactDetails;
import com.evvevik.bcm.order.model.IndexedListRecord;
import com.evvevik.bcm.order.model.ItemListRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ipo.adapter.ApplicationHistoryAdapter;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.util.ArrayList;
import java.util.Calendar;

public class IpoApplicationHistoryPage implements View.OnClickListener, AdapterView.OnItemClickListener, FinishedListener, ReminderListener, ProductListener
{

	private Activity activity = null;
	
	/**
	 * Records left after the date filter; every page is cut from this list.
	 */
	private ArrayList<ContactDetails> allRecords = null;
	/**
	 * Slice of allRecords for currentPage, rebuilt by showCurrentPage and handed to the adapter.
	 */
	private ArrayList<ContactDetails> pageRecords = null;
	private ApplicationHistoryAdapter adapter = null;
	
	private ListView listView = null;
	private Button prevButton = null;
	private Button firstButton = null;
	private AutoResizeTextView pageText = null;
	private Button nextButton = null;
	private Button lastButton = null;
	
	/**
	 * One-based once resetPaging has run.
	 */
	private int currentPage = 0;
	/**
	 * Computed from allRecords by showCurrentPage; it is -1 until paging is reset.
	 */
	private int pageCount = -1;
	private int recordsPerPage = 0;

	/**
	 * Packed yyyyMMdd date; only applications dated strictly after it are kept.
	 */
	private int cutoffDate = 0;
	
	private Handler handler = null;
	
	public IpoApplicationHistoryPage(Activity activity, RelativeLayout bodyLayout, TabHost header) 
	{
		this.activity = activity;
		
		adapter = new ApplicationHistoryAdapter(activity);

		LinearLayout childLayout = (LinearLayout) activity.findViewById(R.id.layout_ipo_application_history);
		listView = (ListView) childLayout.findViewById(R.id.lv_ipo_application_history);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		firstButton = (Button) childLayout.findViewById(R.id.btn_first_page);
		firstButton.setOnClickListener(this);

		prevButton = (Button) childLayout.findViewById(R.id.btn_prev_page);
		prevButton.setOnClickListener(this);

		nextButton = (Button) childLayout.findViewById(R.id.btn_next_page);
		nextButton.setOnClickListener(this);

		lastButton = (Button) childLayout.findViewById(R.id.btn_last_page);
		lastButton.setOnClickListener(this);
		
		pageText = (AutoResizeTextView) childLayout.findViewById(R.id.tv_page);

		// Page size from an integer resource. Pagination divides by it, so it must be positive.
		recordsPerPage = activity.getResources().getInteger(R.integer.order_record_per_page);
		
		allRecords = new ArrayList<ContactDetails>();
		pageRecords = new ArrayList<ContactDetails>();
		
		handler = new Handler();
	}
	
	private void showRecords(final ArrayList<ContactDetails> records) 
	{
		// Posted because callers may run off the UI thread. The runnable works on the same list
		// object it was given.
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				// An empty page, for instance when every record falls before the cutoff, shows the
				// empty-history view instead.
				if(records.isEmpty())
				{
					((BaseActivity)activity).dismissProgress();
					((IPOActivity)activity).showEmptyHistory();
				}
				else
				{
					updatePageText();
					((BaseActivity)activity).dismissProgress();
					adapter.setItems(records);
				}
			}
		});

	}
	
	private void filterRecords(ArrayList<ContactDetails> records)
	{
		allRecords.clear();
		
		int count = records.size();
		for(int i = 0; i < count; i++)
		{
			// The dashes are removed from the date field and the result is parsed as an int, so a
			// YYYY-MM-DD value becomes YYYYMMDD and compares in date order. A value that is not
			// all digits after that throws NumberFormatException.
			int applicationDate = Integer.parseInt(records.get(i).getTaxId().replace("-", ""));
			if(applicationDate > cutoffDate)
			{
				allRecords.add(records.get(i));
			}
		}
	}
	
	private void showLoading() 
	{
		((BaseActivity)activity).showLoadingDialog();
	}
	
	private void showCurrentPage() 
	{
		pageRecords.clear();
		
		int count = allRecords.size();
		
		// A record count from zero up to one page's worth still counts as one page.
		if(count <= recordsPerPage) 
		{
			pageCount = 1;
		}
		else 
		{
			// Rounds up. For example, 23 records at 10 per page give 23 / 10 = 2 with remainder 3,
			// so there are 3 pages.
			pageCount = (count % recordsPerPage > 0) ? count / recordsPerPage + 1 : count / recordsPerPage;
		}
		
		// Covers indices from (currentPage - 1) * recordsPerPage up to the page end or the list
		// end, whichever comes first; on page 3 of that example these are indices 20 to 22. The i
		// >= 0 test leaves the page empty when currentPage is 0.
		for(int i = (currentPage - 1) * recordsPerPage; i >= 0 && i < currentPage * recordsPerPage && i < count; i++) 
		{
			pageRecords.add(allRecords.get(i));
		}
		
		showRecords(pageRecords);
	}
	
	private void updatePageText()
	{
		// Fills the formatter with the current page and then the page count.
		pageText.setText(activity.getString(R.string.page_index_formatter, currentPage, pageCount));
	}
	
	public void resetPaging() 
	{
		// Shown as page 1 of 1 until the history reply recomputes the count.
		currentPage = 1;
		pageCount = 1;
		updatePageText();
	}
	
	@Override
	public void onReminder(final ItemListRecord record) 
	{
		handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				IdleTimer.getInstance().stop();
				
				// A null or empty item list goes straight to the empty-history view without
				// touching allRecords or the paging.
				if (record.getItems() == null || record.getItems().isEmpty()) 
				{
					((BaseActivity)activity).dismissProgress();
					((IPOActivity)activity).showEmptyHistory();
				}
				else
				{
					filterRecords(record.getItems());
					onDataReady();
					// showCurrentPage posts again to show the slice, so the list appears after
					// this runnable returns.
					showCurrentPage();
				}
			}
		});
	}
	
	private void onDataReady() 
	{
		
	}
	
	@Override
    public void onProduct(IndexedListRecord productRecord) 
    {
		// Only stores the orders in the shared cache for later lookups by the other IPO pages;
		// nothing on this page is redrawn.
		IpoCache.getInstance().setOrders(productRecord.getItems());
    }
	
	public void load() 
	{
		try 
		{
			resetPaging();
			showLoading();
			
        	Calendar c = Calendar.getInstance();
        	c.setTime(ClockManager.getInstance().getCalendar().getTime());
        	int now = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        	
			IdleTimer.getInstance().start(this);
			
			if(!IpoCache.getInstance().isLoaded()) 
			{
				// The order-list request window runs from 120 days back to today, both sent as
				// yyyyMMdd strings, and it is sent only while the cache is not loaded.
				c.add(Calendar.DAY_OF_MONTH, -(30 * 4));

	        	int start = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 
	        			 + c.get(Calendar.DAY_OF_MONTH);
	        	MessageSender.getInstance().sendMarketData(Integer.toString(start), Integer.toString(now));
			}
	        	
        	// only applications after this date (yyyyMMdd) are shown
        	c = Calendar.getInstance();
        	c.setTime(ClockManager.getInstance().getCalendar().getTime());
        	// A fresh calendar is needed because c was moved back 120 days above. Going 91 days
        	// back, together with the strict comparison in filterRecords, keeps applications from
        	// the last 90 days and drops the one exactly 91 days old.
        	c.add(Calendar.DAY_OF_MONTH, -(30 * 3) - 1);

        	int lastDate = c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
        	// Set before the history request is sent, so the filter in onReminder sees it.
        	cutoffDate = lastDate;
			
			MessageSender.getInstance().sendClose();
		} 
		catch (LibraryNotLoadedException e) 
		{
			e.printStackTrace();
		}
	}

	public void register() 
	{
		// Registered once for each listener type under code 0x30; unregister removes both.
		MessageDispatcher.getInstance().register((byte) 0x30, (ReminderListener) this);
		MessageDispatcher.getInstance().register((byte) 0x30, (ProductListener) this);
	}

	public void unregister() 
	{
		MessageDispatcher.getInstance().unregisterProductListener((byte) 0x30);
		MessageDispatcher.getInstance().unregisterReminderListener((byte) 0x30);
	}

	@Override
	public void onFinished() 
	{
		((BaseActivity)activity).showServerBusy();
	}

	@Override
	public void onClick(View v) 
	{
		if(v.equals(firstButton)) 
		{
			// Each button acts only when it would change the page, so nothing is reloaded on the
			// first or last page.
			if(currentPage > 1) 
			{
				currentPage = 1;
				showLoading();
				showCurrentPage();
			}
		}
		else if(v.equals(prevButton)) 
		{
			if(currentPage > 1) 
			{
				--currentPage;
				showLoading();
				showCurrentPage();
			}
		}
		else if(v.equals(nextButton)) 
		{
			if(currentPage < pageCount) 
			{
				++currentPage;
				showLoading();
				showCurrentPage();
			}
		}
		else if(v.equals(lastButton)) 
		{
			if(currentPage < pageCount) {
				currentPage = pageCount;
				showLoading();
				showCurrentPage();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		ContactDetails record = (ContactDetails) adapter.getItem(position);
		
		// The record's name is stored as the stock code and its address as the order id, and
		// IpoApplicationDetailPage.showRecord reads both back.
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_STOCK_CODE", record.getName());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_ORDER", record.getAddress());
		
		((IPOActivity)activity).showHistoryDetail(record);
	}
}
