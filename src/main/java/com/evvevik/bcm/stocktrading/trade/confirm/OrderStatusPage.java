/*
 * Keeps a paged, filtered and sorted list of trading orders on a tab and reacts to the order and
 * cancel replies that arrive through listener callbacks. A load starts in onReference, which
 * empties the order and code lists and resets paging. Each onSecurity call then adds one order and
 * records its code in one of three request lists. onDeposit ends the load: it runs filterRecords,
 * sortRecords and paginate in that order, then asks for names or quotes through fetchOrders, and
 * the replies reach whichever adapter matches BrokerSession's mode. Cancel requests go out from
 * onOrderUpdated and are answered in onMessage, with the cancelPending flag linking the two; UI
 * work from callbacks is posted to uiHandler.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.listener2.ReferenceDepositListener;
import com.evvevik.bcm.order.model.Deposit;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.Reference;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.trade.comparator.OrderDateComparator;
import com.evvevik.bcm.stocktrading.trade.comparator.OrderSequenceComparator;
import com.evvevik.bcm.stocktrading.trade.comparator.OrderTimestampComparator;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderActionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderHistoryDetailDialog2;
import com.evvevik.bcm.stocktrading.trade.callback.OrderCallback;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.snapshot.adapters.OrderStatusAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.broker.session.BrokerSession;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderStatusPage implements View.OnClickListener, AdapterView.OnItemClickListener, ReferenceDepositListener, MessageListener, FinishedListener, OrderCallback, SettingsListener, ConnectionListener
{
	/**
	 * Fixed list of status codes, built once in the static block and sent unchanged with every
	 * sendLists call in requestOrdersByIds.
	 */
	private static final ArrayList<String> statusCodes = new ArrayList<String>();
	
	static
	{
		statusCodes.add("A1");
		statusCodes.add("Q3");
		statusCodes.add("Q11");
		statusCodes.add("Q12");
		statusCodes.add("A3");
		statusCodes.add("A10");
		statusCodes.add("Q4");
		statusCodes.add("A8");
		statusCodes.add("Q1");
		statusCodes.add("Q14");
	}
	
	/**
	 * There is one adapter per BrokerSession mode. setAdapterForMode attaches one of them to the
	 * list, and every later update repeats the same mode check, so data always goes to the
	 * attached adapter.
	 */
	private OrderStatusAdapter snapshotAdapter = null;
	private com.evvevik.bcm.stocktrading.trade.streaming.history.OrderStatusAdapter streamingAdapter = null;
	
	private SwipeRefreshLayout refreshLayout = null;
	private ListView orderListView = null;
	
	private BaseActivity activity = null;
	
	private ToggleButton timeToggle = null;
	private ToggleButton buySellToggle = null;
	private ToggleButton stockCodeToggle = null;
	private ToggleButton allToggle = null;
	private ToggleButton executedToggle = null;
	private ToggleButton othersToggle = null;
	private TextView accountLabelView = null;
	private TextView accountNumberView = null;
	private TextView accountTypeView = null;
	private Button prevPageButton = null;
	private Button firstPageButton = null;
	private AutoResizeTextView pageIndexView = null;
	private Button nextPageButton = null;
	private Button lastPageButton = null;
	
	private TabHost tabHost = null;
	
	/**
	 * Codes that StockCodeChecker.isSixDigit rejects are collected here as strings while in
	 * snapshot mode. In snapshot mode, requestOrdersByIds also appends snapshotIds to this list
	 * before sending it.
	 */
	private ArrayList<String> requestIds = null;
	/**
	 * Codes that isSixDigit accepts, with no duplicates. They are requested in both modes.
	 */
	private ArrayList<String> snapshotIds = null;
	/**
	 * Codes that isSixDigit rejects, stored as integers while in streaming mode and sent by
	 * requestOrdersByMode.
	 */
	private ArrayList<Integer> legacyIds = null;
	
	/**
	 * allOrders holds every order from onSecurity. filteredOrders is the subset picked by the
	 * filter toggles and is sorted in place. pageOrders is the slice for currentPage that is
	 * handed to the adapter.
	 */
	private ArrayList<OrderDetailExtended> allOrders = null;
	private ArrayList<OrderDetailExtended> filteredOrders = null;
	private ArrayList<OrderDetailExtended> pageOrders = null;
	
	private Handler uiHandler = null;
	
	/**
	 * Each comparator is built once with its direction flag. sortRecords picks one from the
	 * checked header toggle and that toggle's tag.
	 */
	private OrderDateComparator timeAscComparator = null;
	private OrderTimestampComparator buyFirstComparator = null;
	private OrderSequenceComparator codeAscComparator = null;
	private OrderDateComparator timeDescComparator = null;
	private OrderTimestampComparator sellFirstComparator = null;
	private OrderSequenceComparator codeDescComparator = null;
	
	private RelativeLayout filterHeaderButton = null;
	private RelativeLayout filterPanelButton = null;
	
	private View filterPanelView = null;
	
	private RelativeLayout orderStatusLayout = null;
	
	// Guards against sending a second cancel request while one is still pending
	private AtomicBoolean cancelPending = new AtomicBoolean(false);
	
	private int arrowWidth = 0;
	private int arrowHeight = 0;
	private int iconPadding = 0;
	/**
	 * Both page numbers are 1-based and start at 1, so an empty list still shows as page 1 of 1.
	 */
	private int totalPages = 1;
	private int currentPage = 1;
	
	private BitmapDrawable arrowDownDrawable = null;
	private BitmapDrawable arrowUpDrawable = null;
	private BitmapDrawable arrowDownWhiteDrawable = null;

	/**
	 * Read from an integer resource and must be positive: paginate divides by it once the filtered
	 * list is longer than one page.
	 */
	private final int recordsPerPage;

	/**
	 * Finds every view under the order-status layout, registers this object as their click
	 * listener, and builds the adapters, comparators and arrow icons. The filter panel is inflated
	 * without a parent and is only attached when filterHeaderButton is clicked.
	 */
	public OrderStatusPage(final BaseActivity activity, RelativeLayout titleLayout, TabHost tabHost, BrokerDisclaimerListener listener)
	{
		this.activity = activity;
		this.tabHost = tabHost;
		
		orderStatusLayout = (RelativeLayout) tabHost.findViewById(R.id.layout_order_status);
		
		refreshLayout = (SwipeRefreshLayout) orderStatusLayout.findViewById(R.id.sc_order_status);
		// A swipe starts reloadOrders. If the library isn't loaded, no reply will arrive, so the
		// spinner is stopped here instead.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				try
				{
					reloadOrders();
				}
				catch (LibraryNotLoadedException e)
				{
					e.printStackTrace();
					finishRefresh();
				}
			}
		});
		
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		
		// Screens up to 853 px tall get the "_800" filter layout and, further down, smaller arrows
		// (30x25 dp instead of 40x35 dp).
		if (activity.getResources().getDisplayMetrics().heightPixels <= 853)
			filterPanelView = activity.getLayoutInflater().inflate(R.layout.layout_order_filtering_tab_btn_800, null);
		else
			filterPanelView = activity.getLayoutInflater().inflate(R.layout.layout_order_filtering_tab_btn, null);
		
		filterPanelButton = (RelativeLayout) filterPanelView.findViewById(R.id.layout_order_filter);
		filterPanelButton.setOnClickListener(this);
		
		allToggle = (ToggleButton) filterPanelView.findViewById(R.id.tbtn_all);
		allToggle.setOnClickListener(this);
		
		executedToggle = (ToggleButton) filterPanelView.findViewById(R.id.tbtn_executed);
		executedToggle.setOnClickListener(this);
		
		othersToggle = (ToggleButton) filterPanelView.findViewById(R.id.tbtn_others);
		othersToggle.setOnClickListener(this);
		
		filterHeaderButton = (RelativeLayout) orderStatusLayout.findViewById(R.id.layout_order_filter);
		filterHeaderButton.setOnClickListener(this);
		
		listener.setBrokerDisclaimerButton((ImageView) titleLayout.findViewById(R.id.iv_logo));
		
		snapshotAdapter = new OrderStatusAdapter(activity);
		streamingAdapter = new com.evvevik.bcm.stocktrading.trade.streaming.history.OrderStatusAdapter(activity);
		
		orderListView = (ListView) orderStatusLayout.findViewById(R.id.lv_order_status);
		orderListView.setOnItemClickListener(this);
		
		requestIds = new ArrayList<String>();
		legacyIds = new ArrayList<Integer>();
		snapshotIds = new ArrayList<String>();
		
		accountLabelView = (TextView) orderStatusLayout.findViewById(R.id.tv_label_account_number);
		accountNumberView = (TextView) orderStatusLayout.findViewById(R.id.tv_account_number);
		accountTypeView = (TextView) orderStatusLayout.findViewById(R.id.tv_account_type);
		
		firstPageButton = (Button) orderStatusLayout.findViewById(R.id.btn_first_page);
		firstPageButton.setOnClickListener(this);
		
		prevPageButton = (Button) orderStatusLayout.findViewById(R.id.btn_prev_page);
		prevPageButton.setOnClickListener(this);
		
		nextPageButton = (Button) orderStatusLayout.findViewById(R.id.btn_next_page);
		nextPageButton.setOnClickListener(this);
		
		lastPageButton = (Button) orderStatusLayout.findViewById(R.id.btn_last_page);
		lastPageButton.setOnClickListener(this);
		
		timeToggle = (ToggleButton) orderStatusLayout.findViewById(R.id.tbtn_time);
		timeToggle.setOnClickListener(this);
		
		buySellToggle = (ToggleButton) orderStatusLayout.findViewById(R.id.tbtn_buy_sell);
		buySellToggle.setOnClickListener(this);
		
		stockCodeToggle = (ToggleButton) orderStatusLayout.findViewById(R.id.tbtn_stock_code);
		stockCodeToggle.setOnClickListener(this);
		
		pageIndexView = (AutoResizeTextView) orderStatusLayout.findViewById(R.id.tv_page);
		
		uiHandler = new Handler();
		
		pageOrders = new ArrayList<OrderDetailExtended>();
		filteredOrders = new ArrayList<OrderDetailExtended>();
		allOrders = new ArrayList<OrderDetailExtended>();
		
		timeAscComparator = new OrderDateComparator(true);
		timeDescComparator = new OrderDateComparator(false);
		buyFirstComparator = new OrderTimestampComparator(true);
		sellFirstComparator = new OrderTimestampComparator(false);
		codeAscComparator = new OrderSequenceComparator(true);
		codeDescComparator = new OrderSequenceComparator(false);
		
		recordsPerPage = activity.getResources().getInteger(R.integer.order_record_per_page);

		if (activity.getResources().getDisplayMetrics().heightPixels <= 853)
		{
			// applyDimension converts dp to pixels using the display density, and the int cast
			// truncates. For example, 25 dp at density 1.5 is 37.5, which becomes 37 px.
			arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
			arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
		}
		else
		{
			arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
			arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, activity.getResources().getDisplayMetrics());
		}

		iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());

		// Icons are loaded and scaled once. The white down arrow marks a column that isn't active;
		// the blue down or up arrow marks the active column's direction.
		arrowDownDrawable = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(activity.getResources(), R.drawable.ic_arrow_down_blue), arrowWidth, arrowHeight, false));
		arrowUpDrawable = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(activity.getResources(), R.drawable.ic_arrow_up_blue), arrowWidth, arrowHeight, false));
		arrowDownWhiteDrawable = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(activity.getResources(), R.drawable.ic_arrow_down_white), arrowWidth, arrowHeight, false));
		
		// The time column starts active and descending, which matches the tags that sortRecords
		// and onClick compare against.
		timeToggle.setChecked(true);
		timeToggle.setTag("DESCENDING");
		timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
		timeToggle.setPadding(iconPadding, 0, 0, 0);
		
		buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);
		buySellToggle.setPadding(iconPadding, 0, 0, 0);
		
		stockCodeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);
		stockCodeToggle.setPadding(iconPadding, 0, 0, 0);
	}

	/**
	 * Callers may be on a reader thread, so everything here is posted to the UI thread. It
	 * refreshes the page label, gives the orders to the current mode's adapter, scrolls to the top
	 * when there is at least one order, and then schedules the spinner to stop.
	 */
	private void showOrders(final ArrayList<OrderDetailExtended> orders)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				updatePageIndex();

				if (BrokerSession.getInstance().isSnapshotMode())
				{
					snapshotAdapter.setOrders(orders);
				}
				else
				{
					streamingAdapter.setOrders(orders);
				}
				
				if (orders.size() > 0) { orderListView.setSelection(0); }
				
				finishRefresh();
			}
		});
	}

	/**
	 * The dialog is only shown while the activity is resumed, so a paused activity gets no dialog.
	 */
	private void showOrderDetail(final OrderDetailExtended orderDetail, final String stockName)
	{
		if (activity.isActivityResumed())
		{
			new OrderHistoryDetailDialog2(activity, orderDetail, stockName).show();
		}
	}

	private void showLoading() { activity.showProgressDialogNoDim(); }
	
	/**
	 * Waits 1000 ms on the list's message queue, then stops the swipe spinner if it is running and
	 * dismisses the progress dialog. Because of the post it always runs on the UI thread,
	 * whichever thread calls it.
	 */
	private void finishRefresh()
	{
		orderListView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (refreshLayout.isRefreshing())
					refreshLayout.setRefreshing(false);
				
				activity.dismissProgress();
			}
		}, 1000);
	}
	
	/**
	 * With an expired session nothing is requested and only the spinner is stopped. In streaming
	 * mode both requests are sent, each in its own try, so a failure in the first still lets the
	 * second go out.
	 */
	private void fetchOrders()
	{
		if (!BrokerSession.getInstance().isSessionExpired())
		{
			if (BrokerSession.getInstance().isSnapshotMode())
			{
				try { requestOrdersByIds(); } catch (Exception e) { }
			}
			else
			{
				try { requestOrdersByMode(); } catch (Exception e) { }
				try { requestOrdersByIds(); } catch (Exception e) { }
			}
		}
		else
		{
			finishRefresh();
		}
	}
	
	/**
	 * In snapshot mode, one list is sent holding the non-six-digit codes and the six-digit ones
	 * together, even when it is empty. In streaming mode, only the six-digit codes go out here,
	 * and only if there are any, because the others travel through requestOrdersByMode.
	 */
	private void requestOrdersByIds() throws LibraryNotLoadedException
	{
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			if (snapshotIds.size() > 0)
				requestIds.addAll(snapshotIds);

			CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), requestIds, statusCodes);
		}
		else
		{
			if (snapshotIds.size() > 0)
				CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), snapshotIds, statusCodes);
		}
	}
	
	/**
	 * Sends legacyIds through CommandSender, together with the language code parsed from the app
	 * settings.
	 */
	private void requestOrdersByMode() throws ApplicationException
	{
		CommandSender.getInstance().sendListCommand((byte)0x02, (byte)0x0C, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), legacyIds, 0x01);
	}
	
	/**
	 * The time toggle is checked first, then stock code, then buy/sell, and the first checked one
	 * decides the order. A checked toggle always has a tag here, because onClick sets one whenever
	 * it leaves a toggle checked. If none is checked, filteredOrders keeps its filtered order.
	 */
	private synchronized void sortRecords()
	{
		if (timeToggle.isChecked())
		{
			if ("ASCENDING".equals(timeToggle.getTag().toString()))
				Collections.sort(filteredOrders, timeAscComparator);
			else
				Collections.sort(filteredOrders, timeDescComparator);
		}
		else if (stockCodeToggle.isChecked())
		{
			if ("ASCENDING".equals(stockCodeToggle.getTag().toString()))
				Collections.sort(filteredOrders, codeAscComparator);
			else
				Collections.sort(filteredOrders, codeDescComparator);
		}
		else if (buySellToggle.isChecked())
		{
			if ("SELL".equals(buySellToggle.getTag().toString()))
				Collections.sort(filteredOrders, sellFirstComparator);
			else
				Collections.sort(filteredOrders, buyFirstComparator);
		}
	}
	
	/**
	 * Rebuilds filteredOrders from allOrders. For the executed and other filters, the quantity
	 * comes from getLot when OrderChecks.hasBlankFields is true and from getLow otherwise, with
	 * commas stripped before parsing. For example, "1,500" becomes 1500 and falls under executed,
	 * while "0.5" truncates to 0 through longValue and falls under others.
	 */
	private synchronized void filterRecords()
	{
		filteredOrders.clear();

		BigDecimal lowQty = null;

		OrderDetailExtended currOrder = null;
		
		int size = allOrders.size();
		
		if (allToggle.isChecked())
		{
			filteredOrders.addAll(allOrders);
		}
		else if (executedToggle.isChecked())
		{
			for (int n = 0; n < size; n++)
			{
				currOrder = allOrders.get(n);

				if (OrderChecks.hasBlankFields(currOrder))
					lowQty = new BigDecimal(NumberFormatter.stripCommas(currOrder.getLot()));
				else
					lowQty = new BigDecimal(NumberFormatter.stripCommas(currOrder.getLow()));

				if (lowQty.longValue() > 0) { filteredOrders.add(allOrders.get(n)); }
			}
		}
		else if (othersToggle.isChecked())
		{
			for (int n = 0; n < size; n++)
			{
				currOrder = allOrders.get(n);

				if (OrderChecks.hasBlankFields(currOrder))
					lowQty = new BigDecimal(NumberFormatter.stripCommas(currOrder.getLot()));
				else
					lowQty = new BigDecimal(NumberFormatter.stripCommas(currOrder.getLow()));

				if (lowQty.longValue() <= 0) { filteredOrders.add(allOrders.get(n)); }
			}
		}
	}
	
	/**
	 * totalPages is the ceiling of size / recordsPerPage, with a minimum of 1. For example, 25
	 * records at 10 per page gives 25 % 10 = 5, so there are 3 pages, and page 3 takes indices 20
	 * to 24. Filter clicks set currentPage to 1 before calling this, so the slice start stays
	 * inside the list.
	 */
	private synchronized void paginate()
	{
		pageOrders.clear();

		int size = filteredOrders.size();

		if (size <= recordsPerPage)
		{
			totalPages = 1;
		}
		else
		{
			if ((size % recordsPerPage) > 0)
				totalPages = (size / recordsPerPage) + 1;
			else
				totalPages = size / recordsPerPage;
		}

		// The loop stops at whichever comes first, the end of the page or the end of the list, so
		// the last page can be short.
		for (int n = (currentPage - 1) * recordsPerPage; n < (currentPage * recordsPerPage) && n < size; n++)
			pageOrders.add(filteredOrders.get(n));

		showOrders(pageOrders);
	}

	/**
	 * Only called from the UI-thread runnable in showOrders, because it sets view text.
	 */
	private void updatePageIndex()
	{
		pageIndexView.setText(activity.getString(R.string.page_index_formatter, currentPage, totalPages));
	}

	@Override
	public void onRefresh() { }

	/**
	 * Starts a new load. New lists replace allOrders and pageOrders, and the code lists are
	 * emptied so that codes from the previous load aren't requested again.
	 */
	@Override
	public void onReference(Reference reference)
	{
		allOrders = new ArrayList<OrderDetailExtended>();
		pageOrders = new ArrayList<OrderDetailExtended>();
		
		requestIds.clear();
		legacyIds.clear();
		snapshotIds.clear();

		// Reset here, on the reader thread, before onDeposit pages the load; posted, it could run
		// after onDeposit and put the page count back to 1.
		resetPaging();

		// The adapters are views' data, so they are cleared on the UI thread. This clear may run
		// after the reset above.
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				snapshotAdapter.clear();
				streamingAdapter.clear();
			}
		});
	}

	@Override
	public void onDeposit(Deposit deposit)
	{
		IdleTimer.getInstance().stop();
		
		synchronized (this)
		{
			filterRecords();
			sortRecords();
			paginate();
		}

		fetchOrders();
	}

	@Override
	public void onSecurity(OrderDetailExtended security)
	{
		allOrders.add(security);
		
		if (StockCodeChecker.isSixDigit(security.getPrice()))
		{
			if (!snapshotIds.contains(security.getPrice())) { snapshotIds.add(security.getPrice()); }
		}
		else
		{
			if (BrokerSession.getInstance().isSnapshotMode())
			{
				// Integer.valueOf followed by String.valueOf drops leading zeros, so "00700" is
				// stored as "700". A non-numeric value throws NumberFormatException to the caller.
				String stockName = String.valueOf(Integer.valueOf(security.getPrice()));
				
				if (!requestIds.contains(stockName))
					requestIds.add(stockName);
			}
			else
			{
				Integer stockName = Integer.valueOf(security.getPrice());
				
				if (!legacyIds.contains(stockName))
					legacyIds.add(stockName);
			}
		}
	}

	@Override
	public void onOrderPlaced(OrderDetailExtended orderDetail, String stockName)
	{
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", stockName);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE", orderDetail);
		
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_MODIFY_ORDER");
			}
		});
	}
	
	@Override
	public void onMessage(final DetailRecord2 message)
	{
		// For this reply value, the message is stored as an intent extra and the cancel
		// confirmation tab is opened.
		if ("7001".equals(message.getValue6()))
		{
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", message);
			
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (cancelPending.compareAndSet(true, false))
					{
						finishRefresh();
						tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_CANCEL_ORDER_CONFIRMATION");
					}
				}
			});
		}
		else
		{
			uiHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (cancelPending.compareAndSet(true, false))
					{
						finishRefresh();

						try
						{
							// A positive result from IasiaMessages is used as the dialog's message
							// id. Any other result shows general_error with the raw value, so a
							// lookup result of 0 gives a general error that quotes the code. A
							// non-numeric value throws in Integer.valueOf and is caught, so no
							// dialog appears, but the flag stays cleared.
							int msgIdentifier = IasiaMessages.getMessage(Integer.valueOf(message.getValue6()));

							if (msgIdentifier > 0)
								new MessageDialog(activity, msgIdentifier).show();
							else
								new MessageDialog(activity, activity.getString(R.string.general_error, message.getValue6())).show();
						}
						catch (Exception e)
						{
							return;
						}
					}
				}
			});
		}
	}

	@Override
	public void onOrder(final GenericParser parser)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (BrokerSession.getInstance().isSnapshotMode())
				{
					snapshotAdapter.updateQuotes(parser.getRecords());
				}
				else
				{
					streamingAdapter.updateStockNames(parser.getRecords());
				}
			}
		});
	}
	
	@Override
	public void onLoginResponse(final AckMessage ackMessage)
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				streamingAdapter.addStockNames(ackMessage);
			}
		});
	}

	@Override
	public void onFinished()
	{
		uiHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				finishRefresh();
			}
		});
		
		activity.showServerBusy();
	}

	public void updateAccountInfo()
	{
		accountNumberView.setText(SessionConfig.getInstance().getBrokerCode());

		// When disconnected, the type view is made INVISIBLE rather than GONE, so it keeps its
		// space and the header layout doesn't shift.
		if (SessionConfig.getInstance().isConnected())
		{
			accountLabelView.setText(R.string.ac_no);
			accountTypeView.setVisibility(View.VISIBLE);
			accountTypeView.setText(SessionConfig.getInstance().getBrokerCode());
		}
		else
		{
			accountTypeView.setVisibility(View.INVISIBLE);
			accountLabelView.setText(R.string.account_no);
		}
	}
	
	@Override
	public void onOrderUpdated(final OrderDetailExtended orderDetail, final String stockName)
	{
		// compareAndSet lets only one order request be in flight. Taps that arrive while one is
		// pending do nothing until onMessage or a failed send clears the flag. The extras are
		// written before sending so the tab opened from onMessage can read them.
		if (cancelPending.compareAndSet(false, true))
		{
			showLoading();
			
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE", orderDetail);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", stockName);
			
			// Codes that isSixDigit accepts are sent with sendCancelOther and all others with
			// sendCancel. If a send throws, including when Integer.valueOf can't parse the value,
			// the flag is cleared and the spinner stopped, so a later tap can try again.
			if (StockCodeChecker.isSixDigit(orderDetail.getPrice()))
			{
				try
				{
					MessageSender.getInstance().sendCancelOther(orderDetail.getExchange(), orderDetail.isBuy(), Integer.valueOf(orderDetail.getPrice()), orderDetail.getQuantity(), orderDetail.getMarket(), false);
				}
				catch (Exception e) { cancelPending.set(false); finishRefresh(); return; }
			}
			else
			{
				try
				{
					MessageSender.getInstance().sendCancel(orderDetail.getExchange(), orderDetail.isBuy(), Integer.valueOf(orderDetail.getPrice()), orderDetail.getQuantity(), orderDetail.getMarket(), false);
				}
				catch (Exception e) { cancelPending.set(false); finishRefresh(); return; }
			}
		}
	}

	public void showProgress() { activity.showProgressDialog(); }
	
	@Override
	public void onOrderRejected(final OrderDetailExtended orderDetail, final String stockName)
	{
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", "ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		showOrderDetail(orderDetail, stockName);
	}

	/**
	 * Must be called once the session mode is known, because every later update sends data to the
	 * adapter chosen by this same mode check.
	 */
	public void setAdapterForMode()
	{
		if (BrokerSession.getInstance().isSnapshotMode())
		{
			orderListView.setAdapter(snapshotAdapter);
		}
		else
		{
			orderListView.setAdapter(streamingAdapter);
		}
	}

	/**
	 * Both message listener types are registered on channel 12. Streaming mode also registers a
	 * channel listener; both modes add the settings listener.
	 */
	public void registerListeners()
	{
		MessageDispatcher.getInstance().register((byte) 12, (ReferenceDepositListener) this);
		MessageDispatcher.getInstance().register((byte) 12, (MessageListener) this);

		if (BrokerSession.getInstance().isSnapshotMode())
		{
			EventDispatcher.getInstance().addSettingsListener(this);
		}
		else
		{
			com.evvevik.dispatch.EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 12), this);
			EventDispatcher.getInstance().addSettingsListener(this);
		}
	}

	/**
	 * Mirrors registerListeners, and relies on isSnapshotMode returning the same value it returned
	 * at registration to remove the same set of listeners.
	 */
	public void unregisterListeners()
	{
		MessageDispatcher.getInstance().unregisterReferenceDepositListener((byte) 12);
		MessageDispatcher.getInstance().unregisterMessageListener((byte) 12);

		if (BrokerSession.getInstance().isSnapshotMode())
		{
			EventDispatcher.getInstance().removeSettingsListener(this);
		}
		else
		{
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterChannelListener((byte) 12);
			EventDispatcher.getInstance().removeSettingsListener(this);
		}
	}
	
	/**
	 * performClick runs onClick's filterPanelButton branch, which detaches the panel and shows the
	 * header again.
	 */
	public void toggleFilterPanel() { filterPanelButton.performClick(); }
	
	/**
	 * Shows progress and sends the last session message as both arguments of sendPair, then starts
	 * the idle timer with this object. onDeposit stops that timer when the load completes.
	 */
	public void reloadOrders() throws LibraryNotLoadedException
	{
		showLoading();
		
		String requestFromStock = SessionConfig.getInstance().getLastMessage();

		MessageSender.getInstance().sendPair(requestFromStock, requestFromStock);
		IdleTimer.getInstance().start(this);
	}
	
	/**
	 * onReference calls this on the reader thread before the deposit pages the new data.
	 */
	public void resetPaging()
	{
		currentPage = 1;
		totalPages = 1;
	}

	@Override
	public void onClick(View v)
	{
		if (v.equals(filterPanelButton))
		{
			// The panel is detached and the header shown again; while the panel is attached, the
			// header is INVISIBLE.
			orderStatusLayout.removeView(filterPanelView);
			filterHeaderButton.setVisibility(View.VISIBLE);
		}
		else if (v.equals(filterHeaderButton))
		{
			orderStatusLayout.addView(filterPanelView);
			filterHeaderButton.setVisibility(View.INVISIBLE);
		}
		else if (v.equals(allToggle))
		{
			// The three filter toggles act as a radio group: checking one clears the other two.
			// Any filter change returns to page 1 and runs the full filter, sort and page
			// pipeline.
			if (allToggle.isChecked())
			{
				executedToggle.setChecked(false);
				othersToggle.setChecked(false);
			}
			else
				allToggle.setChecked(true);

			showLoading();

			currentPage = 1;

			filterRecords();
			sortRecords();
			paginate();
		}
		else if (v.equals(executedToggle))
		{
			if (executedToggle.isChecked())
			{
				allToggle.setChecked(false);
				othersToggle.setChecked(false);
			}
			else
				executedToggle.setChecked(true);

			showLoading();

			currentPage = 1;

			filterRecords();
			sortRecords();
			paginate();
		}
		else if (v.equals(othersToggle))
		{
			if (othersToggle.isChecked())
			{
				executedToggle.setChecked(false);
				allToggle.setChecked(false);
			}
			else
				othersToggle.setChecked(true);

			showLoading();

			currentPage = 1;

			filterRecords();
			sortRecords();
			paginate();
		}
		else if (v.equals(buySellToggle))
		{
			// A sort toggle that becomes checked clears the other two columns and their tags and
			// gives them the white arrow. The null tag then makes the first tap on a column pick
			// its first direction.
			if (buySellToggle.isChecked())
			{
				timeToggle.setChecked(false);
				timeToggle.setTag(null);
				timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);

				stockCodeToggle.setChecked(false);
				stockCodeToggle.setTag(null);
				stockCodeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);
			}
			else
				buySellToggle.setChecked(true);

			// A null or "BUY" tag becomes "SELL" with the down arrow, and "SELL" becomes "BUY"
			// with the up arrow. sortRecords then uses sellFirstComparator for "SELL".
			if (buySellToggle.getTag() == null || "BUY".equals(buySellToggle.getTag().toString()))
			{
				buySellToggle.setTag("SELL");
				buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
				buySellToggle.setPadding(iconPadding, 0, 0, 0);
			}
			else
			{
				buySellToggle.setTag("BUY");
				buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
				buySellToggle.setPadding(iconPadding, 0, 0, 0);
			}

			// Sorting doesn't change the number of records, so currentPage is kept and not reset.
			showLoading();
			sortRecords();
			paginate();
		}
		else if (v.equals(stockCodeToggle))
		{
			if (stockCodeToggle.isChecked())
			{
				timeToggle.setChecked(false);
				timeToggle.setTag(null);
				timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);

				buySellToggle.setChecked(false);
				buySellToggle.setTag(null);
				buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);
			}
			else
				stockCodeToggle.setChecked(true);

			// Repeated taps switch between DESCENDING with the down arrow and ASCENDING with the
			// up arrow, starting with DESCENDING. For example, tapping the active time column
			// while it is DESCENDING switches it to ASCENDING.
			if (stockCodeToggle.getTag() == null || "ASCENDING".equals(stockCodeToggle.getTag().toString()))
			{
				stockCodeToggle.setTag("DESCENDING");
				stockCodeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
				stockCodeToggle.setPadding(iconPadding, 0, 0, 0);
			}
			else
			{
				stockCodeToggle.setTag("ASCENDING");
				stockCodeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
				stockCodeToggle.setPadding(iconPadding, 0, 0, 0);
			}

			showLoading();
			sortRecords();
			paginate();
		}
		else if (v.equals(timeToggle))
		{
			if (timeToggle.isChecked())
			{
				stockCodeToggle.setChecked(false);
				stockCodeToggle.setTag(null);
				stockCodeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);

				buySellToggle.setChecked(false);
				buySellToggle.setTag(null);
				buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhiteDrawable, null, null, null);
			}
			else
				timeToggle.setChecked(true);

			if (timeToggle.getTag() == null || "ASCENDING".equals(timeToggle.getTag().toString()))
			{
				timeToggle.setTag("DESCENDING");
				timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownDrawable, null, null, null);
				timeToggle.setPadding(iconPadding, 0, 0, 0);
			}
			else
			{
				timeToggle.setTag("ASCENDING");
				timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpDrawable, null, null, null);
				timeToggle.setPadding(iconPadding, 0, 0, 0);
			}

			showLoading();
			sortRecords();
			paginate();
		}
		else if (v.equals(firstPageButton))
		{
			// The page buttons do nothing at the ends, so no progress dialog opens without a
			// repaint to close it.
			if (currentPage > 1)
			{
				currentPage = 1;
				showLoading();
				paginate();
			}
		}
		else if (v.equals(prevPageButton))
		{
			if (currentPage > 1)
			{
				currentPage--;
				showLoading();
				paginate();
			}
		}
		else if (v.equals(nextPageButton))
		{
			if (currentPage < totalPages)
			{
				currentPage++;
				showLoading();
				paginate();
			}
		}
		else if (v.equals(lastPageButton))
		{
			if (currentPage < totalPages)
			{
				currentPage = totalPages;
				showLoading();
				paginate();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		final OrderDetailExtended order;
		final String stockName;

		if (BrokerSession.getInstance().isSnapshotMode())
		{
			order = (OrderDetailExtended) snapshotAdapter.getItem(position);
			stockName = snapshotAdapter.getStockName(Integer.valueOf(order.getPrice()));
		}
		else
		{
			order = (OrderDetailExtended) streamingAdapter.getItem(position);
			stockName = streamingAdapter.getStockName(Integer.valueOf(order.getPrice()));
		}

		if (activity.isActivityResumed())
		{
			// Block further clicks until the dialog has had time to show
			orderListView.setOnItemClickListener(null);
			// This object is passed as the OrderCallback, so actions chosen in the dialog come
			// back through onOrderUpdated or onOrderRejected.
			new OrderActionDialog(activity, this, order, stockName).show();

			// Inside the Runnable, "this" would mean the Runnable itself, so the page is captured
			// here and reattached as the click listener after 1000 ms.
			final OrderStatusPage page = this;
			
			orderListView.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					orderListView.setOnItemClickListener(page);
				}
			}, 1000L);
		}
	}
}
