/*
 * Shows the order history tab. It builds the views, sends an order query for a date window,
 * collects the orders that the message callbacks deliver, then filters, sorts and pages them into
 * one of two list adapters. A batch starts with onReceipt or onReference, which clear the
 * collections. OrderDetail records then arrive through onPortfolio and OrderDetailExtended records
 * through onSecurity. The batch ends with onLoanInfo or onDeposit, which post filter, sort and
 * paginate to the handler and request stock names for the collected codes and ids.
 * OrderChecks.isSessionMissing() chooses which record type the click handlers work on, and
 * BrokerSession snapshot mode chooses the adapter and the name request path.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.annotation.SuppressLint;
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
import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.ReceiptPortfolioListener;
import com.evvevik.bcm.listener2.ReferenceDepositListener;
import com.evvevik.bcm.order.model.Deposit;
import com.evvevik.bcm.order.model.LoanInfo;
import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.Receipt;
import com.evvevik.bcm.order.model.Reference;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.trade.comparator.DateTimeComparator;
import com.evvevik.bcm.stocktrading.trade.comparator.OrderDateComparator;
import com.evvevik.bcm.stocktrading.trade.comparator.OrderTimestampComparator;
import com.evvevik.bcm.stocktrading.trade.comparator.TimestampComparator;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderHistoryDetailDialog;
import com.evvevik.bcm.stocktrading.trade.ordertype.PeriodDays;
import com.evvevik.bcm.stocktrading.trade.snapshot.adapters.OrderHistoryAdapter;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.events.EventDispatcher;
import com.evvevik.events.CommandQueue;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.graphics.image.ImageLoader;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * Acts as the click listener for every button and toggle, the list's item listener, the period
 * spinner's callback, the idle timer's finished listener and the receiver for order, stock-name
 * and login messages. Callbacks can come from a reader thread, so list changes that back the
 * ListView are posted to the handler.
 */
public class OrderHistoryView implements
 			View.OnClickListener, 
 			AdapterView.OnItemClickListener,
 			ReceiptPortfolioListener,
 			ReferenceDepositListener,
 			FinishedListener,
 			OnKeyboardListener,
 			SettingsListener,
 			ConnectionListener
{	
	/**
	 * Fixed list passed with every sendLists call in requestOrdersByIds. It is filled once in the
	 * static block below and never changed afterwards.
	 */
	private final static ArrayList<String> SUPPORTED_CODES;
	
	static {
		SUPPORTED_CODES = new ArrayList<String>();
		
		SUPPORTED_CODES.add("A1");
		SUPPORTED_CODES.add("Q3");
		SUPPORTED_CODES.add("Q11");
		SUPPORTED_CODES.add("Q12");
		SUPPORTED_CODES.add("A3");
		SUPPORTED_CODES.add("A10");
		SUPPORTED_CODES.add("Q4");
		SUPPORTED_CODES.add("A8");
		SUPPORTED_CODES.add("Q1");
		SUPPORTED_CODES.add("Q14");
	}
	
	/**
	 * Only one of the two adapters is bound to the list, chosen by applyAdapter from snapshot
	 * mode. The show and item-click methods check the same flag, so they always use the bound
	 * adapter.
	 */
	private OrderHistoryAdapter snapshotAdapter = null;
	private com.evvevik.bcm.stocktrading.trade.streaming.history.OrderHistoryAdapter streamingAdapter = null;
	private ListView listView = null;
	
	// General UI elements
	private BaseActivity activity = null;
	private ToggleButton timeToggle = null;
	private ToggleButton buySellToggle = null;
	private Button periodButton = null;
	private TextView accountNumberLabel = null;
	private TextView accountNumberText = null;
	private TextView accountTypeText = null;
	
	// Filter toggles and paging
	private ToggleButton allToggle = null;
	private ToggleButton executedToggle = null;
	private ToggleButton othersToggle = null;
	private Button prevPageButton = null;
	private Button firstPageButton = null;
	private AutoResizeTextView pageText = null;
	private Button nextPageButton = null;
	private Button lastPageButton = null;
	
	// TabHost and Handler
	private TabHost tabHost = null;
	private Handler handler = null;

	// Values and Styling
	private ArrayList<String> periodOptions = null;
	/**
	 * One-based page index. It is -1 until resetPaging, onReceipt or onReference sets it to 1, and
	 * the paging buttons keep it within 1..totalPages.
	 */
	private int currentPage = -1;
	private int totalPages = -1;
	/**
	 * Number of days the query window reaches back from the sequence date. The constructor
	 * replaces this default with 7 or 3, and onViewTextSet replaces it with the value of the
	 * chosen spinner label.
	 */
	private int periodDays = 3;
	/**
	 * Read from a resource in the constructor. It must be positive, because the paginate methods
	 * divide by it and take it modulo.
	 */
	private int recordsPerPage = 0;
	private int arrowWidth = 0;
	private int arrowHeight = 0;
	private int iconPadding = 0;
	/**
	 * Null until the user picks a period. While it is null, the spinner preselects the default
	 * label for the active layout.
	 */
	private String selectedPeriodLabel = null;
	
	/*
	 *  Defines the data structures that will be used to collate the received orders
	 */
	// Lists and Lookups
	private ArrayList<String> snapshotIds = null;
	/**
	 * Price values that StockCodeChecker.isSixDigit accepts, without duplicates. They are sent
	 * through sendLists in both modes.
	 */
	private ArrayList<String> stockCodes = null;
	/**
	 * Numeric ids gathered outside snapshot mode. requestLegacyOrders sends them in its list
	 * command.
	 */
	private ArrayList<Integer> legacyIds = null;
	
	/**
	 * Pipeline for extended records. onSecurity appends to allOrders, filterOrders copies the
	 * matching entries into filteredOrders, sortOrders reorders that list in place, and
	 * paginateOrders slices one page into pageOrders for the adapter.
	 */
	private ArrayList<OrderDetailExtended> allOrders = null;
	private ArrayList<OrderDetailExtended> filteredOrders = null;
	private ArrayList<OrderDetailExtended> pageOrders = null;
	
	/**
	 * The same pipeline for plain records: onPortfolio, then filterDetails, sortDetails and
	 * paginateDetails.
	 */
	private ArrayList<OrderDetail> allDetails = null;
	private ArrayList<OrderDetail> filteredDetails = null;
	private ArrayList<OrderDetail> pageDetails = null;
	
	// Comparators
	private OrderDateComparator orderDateAsc = null;
	/**
	 * Each comparator pair is built once, with true for ascending and false for descending. The
	 * sort methods pick one from the toggle tags.
	 */
	private OrderDateComparator orderDateDesc = null;
	private OrderTimestampComparator orderTimeAsc = null;
	private OrderTimestampComparator orderTimeDesc = null;
	
	private DateTimeComparator dateTimeAsc = null;
	private DateTimeComparator dateTimeDesc = null;
	private TimestampComparator timestampAsc = null;
	private TimestampComparator timestampDesc = null;

	// Layout
	private RelativeLayout filterHeaderButton = null;
	private RelativeLayout filterPanelButton = null;
	private View filterPanelView = null;
	private RelativeLayout orderHistoryLayout = null;
	
	/**
	 * Arrow icons scaled to arrowWidth by arrowHeight. The blue up and down arrows show the active
	 * sort direction, and the white down arrow marks the sort toggle that is not in use.
	 */
	private BitmapDrawable arrowDownBlue = null;
	private BitmapDrawable arrowUpBlue = null;
	private BitmapDrawable arrowDownWhite = null;
	
	/**
	 * The pull gesture reruns requestOrders. finishRefresh stops the spinner once a response has
	 * been shown or the session has expired.
	 */
	private SwipeRefreshLayout refreshLayout = null; 
	
	public OrderHistoryView(BaseActivity activity, RelativeLayout contentView, TabHost tabHost, BrokerDisclaimerListener brokerDisclaimerListener) {
		this.activity = activity;
		this.tabHost = tabHost;
		
		
		// Passes the logo image from the content view to the disclaimer listener, which handles
		// that button.
		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView) contentView.findViewById(R.id.iv_logo));
		orderHistoryLayout = (RelativeLayout) tabHost.findViewById(R.id.layout_order_history);
		refreshLayout = (SwipeRefreshLayout) orderHistoryLayout.findViewById(R.id.sc_order_history);
		// A pull-to-refresh reruns the full query with the current period. A
		// LibraryNotLoadedException is only printed here.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				try {
					requestOrders();
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
				}
			}
		});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,android.R.color.holo_green_light, android.R.color.holo_orange_light,android.R.color.holo_red_light);
		
		
		// Screens 853 pixels tall or less get the smaller filter panel layout and smaller arrow
		// icons below.
		int heightPixels = activity.getResources().getDisplayMetrics().heightPixels;
		
		if ( heightPixels <= 853)
			filterPanelView = activity.getLayoutInflater().inflate(R.layout.layout_order_filtering_tab_btn_800, null);
		else
			filterPanelView = activity.getLayoutInflater().inflate(R.layout.layout_order_filtering_tab_btn, null);
			
		// The filter panel is inflated without a parent. onClick adds it to orderHistoryLayout and
		// removes it again, so these views stay alive while they are hidden.
		filterPanelButton = (RelativeLayout) filterPanelView.findViewById(R.id.layout_order_filter);
		filterPanelButton.setOnClickListener(this);
		allToggle = (ToggleButton) filterPanelView.findViewById(R.id.tbtn_all);
		allToggle.setOnClickListener(this);
		executedToggle = (ToggleButton) filterPanelView.findViewById(R.id.tbtn_executed);
		executedToggle.setOnClickListener(this);
		othersToggle = (ToggleButton) filterPanelView.findViewById(R.id.tbtn_others);
		othersToggle.setOnClickListener(this);
		
		// Instantiate the views in the main layout
		filterHeaderButton = (RelativeLayout) orderHistoryLayout.findViewById(R.id.layout_order_filter);
		filterHeaderButton.setOnClickListener(this);
		firstPageButton = (Button) orderHistoryLayout.findViewById(R.id.btn_first_page);
		firstPageButton.setOnClickListener(this);
		prevPageButton = (Button) orderHistoryLayout.findViewById(R.id.btn_prev_page);
		prevPageButton.setOnClickListener(this);
		nextPageButton = (Button) orderHistoryLayout.findViewById(R.id.btn_next_page);
		nextPageButton.setOnClickListener(this);
		lastPageButton = (Button) orderHistoryLayout.findViewById(R.id.btn_last_page);
		lastPageButton.setOnClickListener(this);
		timeToggle = (ToggleButton) orderHistoryLayout.findViewById(R.id.tbtn_time);
		timeToggle.setOnClickListener(this);
		buySellToggle = (ToggleButton) orderHistoryLayout.findViewById(R.id.tbtn_buy_sell);
		buySellToggle.setOnClickListener(this);
		periodButton = (Button) orderHistoryLayout.findViewById(R.id.btn_period);
		periodButton.setOnClickListener(this);
		pageText = (AutoResizeTextView) orderHistoryLayout.findViewById(R.id.tv_page);
		streamingAdapter = new com.evvevik.bcm.stocktrading.trade.streaming.history.OrderHistoryAdapter(this.activity);
		snapshotAdapter = new OrderHistoryAdapter(this.activity);
		listView = (ListView) orderHistoryLayout.findViewById(R.id.lv_order_history);
		listView.setOnItemClickListener(this);
		accountNumberLabel = (TextView) orderHistoryLayout.findViewById(R.id.tv_label_account_number);
		accountNumberText = (TextView) orderHistoryLayout.findViewById(R.id.tv_account_number);
		accountTypeText = (TextView) orderHistoryLayout.findViewById(R.id.tv_account_type);
		
		// When a session is present, the longer default of 7 days and the matching label array are
		// used. Otherwise the default is 3 days with the older labels. These defaults match the
		// one_week and three_days preselections in onClick.
		boolean newLayout = !OrderChecks.isSessionMissing();
		String[] periodStrings = null;
		
		periodOptions = new ArrayList<String>();
		if (newLayout) {
			periodDays = 7;
			periodStrings = activity.getResources().getStringArray(R.array.order_period_filter);
		} else {
			periodDays = 3;
			periodStrings = activity.getResources().getStringArray(R.array.order_period_filter_old_layout);
		}
		
		for (int i = 0, length = periodStrings.length; i < length; i++)
			periodOptions.add(periodStrings[i]);
		
		// Record Per Page
		recordsPerPage = activity.getResources().getInteger(R.integer.order_record_per_page);
		
		// Load Dimension
		
		if ( heightPixels <= 853) {
			// Converts dp to pixels with the screen density, then truncates to int. For example,
			// at density 2.0, 30 dp becomes 60 pixels tall and 25 dp becomes 50 pixels wide.
			arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
			arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
		}
		else
		{
			arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources().getDisplayMetrics());
			arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, activity.getResources().getDisplayMetrics());
		}
			
		iconPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity.getResources().getDisplayMetrics());
		
		// Initialize the data structures for collating the newly received orders
		snapshotIds = new ArrayList<String>();
		stockCodes = new ArrayList<String>();
		legacyIds = new ArrayList<Integer>();
		
		allOrders = new ArrayList<OrderDetailExtended>();
		filteredOrders = new ArrayList<OrderDetailExtended>();
		pageOrders = new ArrayList<OrderDetailExtended>();
		
		allDetails = new ArrayList<OrderDetail>();
		filteredDetails = new ArrayList<OrderDetail>();
		pageDetails = new ArrayList<OrderDetail>();
		
		// Initialize the comparators
		orderDateAsc = new OrderDateComparator(true);
		orderDateDesc = new OrderDateComparator(false);
		orderTimeAsc = new OrderTimestampComparator(true);
		orderTimeDesc = new OrderTimestampComparator(false);
		
		dateTimeAsc = new DateTimeComparator(true);
		dateTimeDesc = new DateTimeComparator(false);
		timestampAsc = new TimestampComparator(true);
		timestampDesc = new TimestampComparator(false);
		// Created on the constructing thread, so every runnable posted through it runs on that
		// thread's looper. This is where the adapters and views are touched.
		handler = new Handler();
		
		arrowDownBlue = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(activity.getResources(), R.drawable.ic_arrow_down_blue), arrowWidth, arrowHeight, false));
		arrowUpBlue = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(activity.getResources(), R.drawable.ic_arrow_up_blue), arrowWidth, arrowHeight, false));
		arrowDownWhite = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(activity.getResources(), R.drawable.ic_arrow_down_white), arrowWidth, arrowHeight, false));
		
		// Apply the tag and icon to the toggles for the default selection
		timeToggle.setChecked(true);
		timeToggle.setTag("DESCENDING");
		timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownBlue, null, null, null);
		timeToggle.setPadding(iconPadding, 0, 0, 0);
		
		buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhite, null, null, null);
		buySellToggle.setPadding(iconPadding, 0, 0, 0);
	}
	
	/**
	 * Opens the detail dialog only while the activity is resumed. If it is not resumed, the tap
	 * has no visible effect.
	 */
	private void showOrderDetail(OrderDetail order, String stockCode) {
		if (activity.isActivityResumed()) {
			OrderHistoryDetailDialog dialog = new OrderHistoryDetailDialog(activity, order, stockCode);
			dialog.show();
		}
	}
	
	/**
	 * The same as the overload above, but for the extended record type used when
	 * OrderChecks.isSessionMissing() is true.
	 */
	private void showOrderDetail(OrderDetailExtended order, String stockCode) {
		if (activity.isActivityResumed()) {
			OrderHistoryDetailDialog dialog = new OrderHistoryDetailDialog(activity, order, stockCode);
			dialog.show();
		}
	}
	
	/**
	 * Runs on the handler thread because the adapter backs the ListView. Extended records go
	 * through setOldOrders, and the page text is refreshed from currentPage and totalPages set by
	 * paginateOrders.
	 */
	private void showOrders(final ArrayList<OrderDetailExtended> orders) {
		handler.post(new Runnable() {
			public void run() {
				updatePageText();
				if (BrokerSession.getInstance().isSnapshotMode()) {
					snapshotAdapter.setOldOrders(orders);
					snapshotAdapter.notifyDataSetChanged();
				} else {
					streamingAdapter.setOldOrders(orders);
					streamingAdapter.notifyDataSetChanged();
				}
				// Scrolls back to the first row so that a new page or sort starts at the top. An
				// empty page leaves the position alone.
				if (orders.size() > 0)
					listView.setSelection(0);
				finishRefresh();
			}
		});
	}
	
	/**
	 * The plain-record variant of showOrders. It hands the page to setOrders instead of
	 * setOldOrders.
	 */
	private void showDetails(final ArrayList<OrderDetail> orders) {
		handler.post(new Runnable() {
			public void run() {
				updatePageText();
				if (BrokerSession.getInstance().isSnapshotMode()) {
					snapshotAdapter.setOrders(orders);
					snapshotAdapter.notifyDataSetChanged();
				} else {
					streamingAdapter.setOrders(orders);
					streamingAdapter.notifyDataSetChanged();
				}
				if (orders.size() > 0)
					listView.setSelection(0);
				finishRefresh();
			}
		});
	}
	
	/**
	 * Assumes onClick has left exactly one of the three filter toggles checked; if none is checked
	 * the result is empty. The lot string has its commas stripped, is parsed as a BigDecimal and
	 * is truncated to long. For example, "1,500" becomes 1500 and counts as executed, while "0.5"
	 * becomes 0 and counts as others. A value that cannot be parsed throws NumberFormatException
	 * out of this method.
	 */
	private void filterOrders() {
		filteredOrders.clear();
		int count = allOrders.size();
		
		if (allToggle.isChecked()) {
			filteredOrders.addAll(allOrders);
		} else if (executedToggle.isChecked()) {
			for (int i = 0; i < count; i++) {
				if (new BigDecimal(NumberFormatter.stripCommas(allOrders.get(i).getLot())).longValue() > 0)
					filteredOrders.add(allOrders.get(i));
			}
		} else if (othersToggle.isChecked()) {
			for (int i = 0; i < count; i++) {
				if (new BigDecimal(NumberFormatter.stripCommas(allOrders.get(i).getLot())).longValue() <= 0)
					filteredOrders.add(allOrders.get(i));
			}
		}
	}
	
	/**
	 * Same split as filterOrders, but it tests the getLow value of each plain record.
	 */
	private void filterDetails() {
		filteredDetails.clear();
		int count = allDetails.size();
		
		if (allToggle.isChecked()) {
			filteredDetails.addAll(allDetails);
		} else if (executedToggle.isChecked()) {
			for (int i = 0; i < count; i++) {
				if (new BigDecimal(NumberFormatter.stripCommas(allDetails.get(i).getLow())).longValue() > 0)
					filteredDetails.add(allDetails.get(i));
			}
		} else if (othersToggle.isChecked()) {
			for (int i = 0; i < count; i++) {
				if (new BigDecimal(NumberFormatter.stripCommas(allDetails.get(i).getLow())).longValue() <= 0)
					filteredDetails.add(allDetails.get(i));
			}
		}
	}
	
	private void showProgressNoDim() {
		activity.showProgressDialogNoDim();
	}
	
	/**
	 * Called at the end of a batch. If the session has expired, it only closes the progress
	 * display. In snapshot mode, one request covers both snapshot ids and stock codes. Otherwise,
	 * the legacy id command and the stock code request each run in their own try, so a failure in
	 * one still lets the other be sent. Exceptions from either are dropped.
	 */
	private void fetchOrders() {
		if (!BrokerSession.getInstance().isSessionExpired()) {
			if (BrokerSession.getInstance().isSnapshotMode()) {
				try {
					requestOrdersByIds();
				} catch (Exception e) {}
			} else {
				try {
					requestLegacyOrders();
				} catch (Exception e) {}
				try {
					requestOrdersByIds();
				} catch (Exception e) {}
			}
		} else {
			finishRefresh();
		}
	}
	
	/**
	 * Delays dismissal by 1000 ms, so the progress dialog and refresh spinner close about a second
	 * after the list update that was posted before it.
	 */
	private void finishRefresh() {
		handler.postDelayed(new Runnable() {
			public void run() {
				activity.dismissProgress();
				if ( refreshLayout.isRefreshing() == true )
					refreshLayout.setRefreshing(false);
			}
		}, 1*1000);	
	}
	
	private void requestOrdersByIds() throws LibraryNotLoadedException {
		/*
		 *  Sends a page query request for the stock codes and item ids collected
		 *  from the received orders
		 */
		if (BrokerSession.getInstance().isSnapshotMode()) {
			// Appends the codes so that a single sendLists call covers both kinds of key.
			// snapshotIds is cleared at the start of the next batch, so the codes do not pile up
			// across queries.
			if (stockCodes.size() > 0)
				snapshotIds.addAll(stockCodes);
			// In snapshot mode this request is sent even when both lists are empty.
			CommandQueue.getInstance().sendLists(
					BrokerSession.getInstance().getBrokerId(), 
					AppSettings.getInstance().getLanguage2(), 
					snapshotIds, 
					SUPPORTED_CODES);
		} else {
			// Outside snapshot mode the numeric ids go through requestLegacyOrders, so this path
			// only sends when there are six-digit codes.
			if (stockCodes.size() > 0)
				CommandQueue.getInstance().sendLists(
						BrokerSession.getInstance().getBrokerId(), 
						AppSettings.getInstance().getLanguage2(), 
						stockCodes, 
						SUPPORTED_CODES);
		}
		
	}
	
	/**
	 * Sends the numeric ids collected outside snapshot mode, with the language code parsed from
	 * the app settings.
	 */
	private void requestLegacyOrders() throws ApplicationException {
		// Send a list query for the collected item ids
		CommandSender.getInstance().sendListCommand(
				(byte) 2, 
				(byte) 25, 
				LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), 
				legacyIds, 
				1);
	}
	
	/**
	 * The time toggle wins if both are checked, although onClick keeps them exclusive. The "SELL"
	 * tag sorts by the timestamp comparator descending, and any other tag sorts ascending. If
	 * neither toggle is checked, the received order is kept. Collections.sort is stable, so
	 * records that compare equal keep their relative order.
	 */
	private void sortOrders() {
		if (timeToggle.isChecked()) {
			if ("ASCENDING".equals(timeToggle.getTag().toString())) { 
				Collections.sort(filteredOrders, orderDateAsc);
			} else {
				Collections.sort(filteredOrders, orderDateDesc);
			}
		} else if (buySellToggle.isChecked()) {
			if ("SELL".equals(buySellToggle.getTag().toString())) {
				Collections.sort(filteredOrders, orderTimeDesc);
			} else {
				Collections.sort(filteredOrders, orderTimeAsc);
			}
		}
	}
	
	/**
	 * Mirrors sortOrders for the plain record list, using the DateTime and Timestamp comparators.
	 */
	private void sortDetails() {
		if (timeToggle.isChecked()) {
			if ("ASCENDING".equals(timeToggle.getTag().toString())) { 
				Collections.sort(filteredDetails, dateTimeAsc);
			} else {
				Collections.sort(filteredDetails, dateTimeDesc);
			}
		} else if (buySellToggle.isChecked()) {
			if ("SELL".equals(buySellToggle.getTag().toString())) {
				Collections.sort(filteredDetails, timestampDesc);
			} else {
				Collections.sort(filteredDetails, timestampAsc);
			}
		}
	}
	
	private void updatePageText() {
		pageText.setText(activity.getString(R.string.page_index_formatter, currentPage, totalPages));
	}
	
	/**
	 * Computes the page count by ceiling division, then copies the slice for currentPage. For
	 * example, 25 records with 10 per page gives 25 % 10 = 5 > 0, so 25 / 10 + 1 = 3 pages, and
	 * page 3 takes indices 20 to 24. Zero records still gives one empty page. The page is shown
	 * through the handler post in showOrders.
	 */
	private void paginateOrders() {
		pageOrders.clear();
		int count = filteredOrders.size();
		
		if (count <= recordsPerPage)
			totalPages = 1;
		else 
			totalPages = (count % recordsPerPage > 0) ?
								(count / recordsPerPage + 1) :
								(count / recordsPerPage);
		for (int i = (currentPage - 1) * recordsPerPage; i < (currentPage * recordsPerPage) && i < count; i++)
			pageOrders.add(filteredOrders.get(i));
		
		showOrders(pageOrders);
	}
	
	/**
	 * Same paging as paginateOrders, applied to filteredDetails and shown through showDetails.
	 */
	private void paginateDetails() {
		pageDetails.clear();
		int count = filteredDetails.size();
		
		if (count <= recordsPerPage)
			totalPages = 1;
		else 
			totalPages = (count % recordsPerPage > 0) ?
								(count / recordsPerPage + 1) :
								(count / recordsPerPage);
		for (int i = (currentPage - 1) * recordsPerPage; i < (currentPage * recordsPerPage) && i < count; i++)
			pageDetails.add(filteredDetails.get(i));
		
		showDetails(pageDetails);
	}
	
	public void showLoading() {
		activity.showLoadingDialog();
	}

	@Override
	public void onIndexSelected(int index) {}

	@Override
	public void onIndexAndTextSelected(int index, String value) {}

	/**
	 * Callback from the SpinnerDialog that onClick opens with this object. It turns the chosen
	 * label into a day count, returns to page 1 and sends a new query for the new window.
	 */
	@Override
	public void onViewTextSet(View view, String value) {
		selectedPeriodLabel = value;
		periodDays = PeriodDays.getDaysFromLabel(activity, value);
		resetPaging();
		try {
			requestOrders();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onReceipt(Receipt message) {
		// Start of a plain-record batch. The collections are emptied on the calling thread, so the
		// onPortfolio calls that follow start from nothing. Clearing the adapters is posted,
		// because those lists back the ListView.
		allDetails.clear();
		allDetails = new ArrayList<OrderDetail>();
		pageDetails.clear();
		pageDetails = new ArrayList<OrderDetail>();
		snapshotIds.clear();
		legacyIds.clear();
		stockCodes.clear();
		// The page is reset here as well, on the reader thread, so the page index is already 1
		// when the end of the batch pages the load.
		currentPage = 1;
		totalPages = 1;
		
		handler.post(new Runnable() {
			public void run() {
				snapshotAdapter.clear();
				streamingAdapter.clear();
				resetPaging();
			}
		});
	}
	
	@Override
	public void onReference(Reference message) {
		// Start of an extended-record batch. It is handled like onReceipt, but for the allOrders
		// and pageOrders lists.
		allOrders.clear();
		allOrders = new ArrayList<OrderDetailExtended>();
		pageOrders.clear();
		pageOrders = new ArrayList<OrderDetailExtended>();
		snapshotIds.clear();
		legacyIds.clear();
		stockCodes.clear();
		// The page is reset here as well, on the reader thread, so the page index is already 1
		// when the end of the batch pages the load.
		currentPage = 1;
		totalPages = 1;
		
		handler.post(new Runnable() {
			public void run() {
				snapshotAdapter.clear();
				streamingAdapter.clear();
				resetPaging();
			}
		});
	}

	/**
	 * End of a plain-record batch. It stops the idle timer that requestOrders started with this
	 * object. Filtering, sorting and paging are posted behind the reset that onReceipt posted
	 * earlier, so they see page 1. fetchOrders runs right away with the ids collected during the
	 * batch.
	 */
	@Override
	public void onLoanInfo(LoanInfo message) {
		IdleTimer.getInstance().stop();
		handler.post(new Runnable() {
			public void run() {
				filterDetails();
				sortDetails();
				paginateDetails();
			}
		});
		fetchOrders();
	}

	/**
	 * End of an extended-record batch. It follows the same steps as onLoanInfo, but for the
	 * allOrders pipeline.
	 */
	@Override
	public void onDeposit(Deposit message) {
		IdleTimer.getInstance().stop();
		handler.post(new Runnable() {
			public void run() {
				filterOrders();
				sortOrders();
				paginateOrders();
			}
		});
		fetchOrders();
	}
	
	@Override
	public void onPortfolio(OrderDetail message) {
		// The price field holds either a code that StockCodeChecker.isSixDigit accepts or a
		// numeric id. In snapshot mode the id is normalised through Integer and back to a String,
		// so "0042" and "42" count as one entry. A non-numeric value that is not accepted as a
		// code throws NumberFormatException. Duplicates are skipped with a linear contains check.
		allDetails.add(message);
		
		// Collect the codes and ids whose stock details are requested afterwards
		if (StockCodeChecker.isSixDigit(message.getPrice())) {
			if (!stockCodes.contains(message.getPrice()))
				stockCodes.add(message.getPrice());
		} else {
			if (BrokerSession.getInstance().isSnapshotMode()) {
				String itemId = String.valueOf(Integer.valueOf(message.getPrice()));

				if (!snapshotIds.contains(itemId))
					snapshotIds.add(itemId);
			} else {
				Integer itemId =Integer.valueOf(message.getPrice());
				
				if (!legacyIds.contains(itemId))
					legacyIds.add(itemId);
			}
		}
	}
	
	@Override
	public void onSecurity(OrderDetailExtended message) {
		// Same key collection as onPortfolio, for extended records. The record is already in
		// allOrders before any parse error can be thrown.
		allOrders.add(message);
		
		// Collect the codes and ids whose stock details are requested afterwards
		if (StockCodeChecker.isSixDigit(message.getPrice())) {
			if (!stockCodes.contains(message.getPrice()))
				stockCodes.add(message.getPrice());
		} else {
			if (BrokerSession.getInstance().isSnapshotMode()) {
				String itemId = String.valueOf(Integer.valueOf(message.getPrice()));

				if (!snapshotIds.contains(itemId))
					snapshotIds.add(itemId);
			} else {
				Integer itemId = Integer.valueOf(message.getPrice()); 

				if (!legacyIds.contains(itemId))
					legacyIds.add(itemId);
			}
		}
	}
	
    /**
     * Passes the stock records from the name request to the adapter on the handler thread. The
     * adapter is chosen by the same mode flag that applyAdapter uses.
     */
    @Override
    public void onOrder(final GenericParser message) {
		handler.post(new Runnable() {
			public void run() {
				if (BrokerSession.getInstance().isSnapshotMode())
					snapshotAdapter.addStockInfos(message.getRecords());
				else 
					streamingAdapter.addStockNames(message.getRecords());
			}
		});
    }

	@Override
	public void onLoginResponse(final AckMessage message) {
		// Only the streaming adapter loads names from this message.
		handler.post(new Runnable() {
			public void run() {
				streamingAdapter.loadStockNames(message);
			}
		});
	}

	/**
	 * Binds the adapter that matches the current mode. Call it again if snapshot mode changes;
	 * otherwise showOrders would feed an adapter that is not bound to the list.
	 */
	public void applyAdapter() {
		if (BrokerSession.getInstance().isSnapshotMode()) {
			listView.setAdapter(snapshotAdapter);
		} else {
			listView.setAdapter(streamingAdapter);
		}
	}
	
	/**
	 * The broker code fills the number field in both cases. The type field is shown and filled
	 * only while connected, and the label text changes with the connection state.
	 */
	public void updateAccountInfo() {
		accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
		if (SessionConfig.getInstance().isConnected()) {
			accountNumberLabel.setText(R.string.ac_no);
			accountTypeText.setVisibility(View.VISIBLE);
			accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
		} else {
			accountTypeText.setVisibility(View.INVISIBLE);
			accountNumberLabel.setText(R.string.account_no);
		}
	}


	/**
	 * Registers for byte 25 as a receipt/portfolio listener when symbol names exist, or as a
	 * reference/deposit listener otherwise. That choice decides which pair of batch callbacks this
	 * view receives. Outside snapshot mode it also registers as a channel listener on the same
	 * byte. Both modes add the settings listener.
	 */
	public void registerListeners() {
		// Register the packet listeners
		if (SessionConfig.getInstance().getSymbolNames() != null) {
			MessageDispatcher.getInstance().register(
					(byte) 25, 
					(ReceiptPortfolioListener) this);
		} else {
			MessageDispatcher.getInstance().register(
					(byte) 25, 
					(ReferenceDepositListener) this);
		}
		
		if (BrokerSession.getInstance().isSnapshotMode()) {
			// Register the event listeners
			EventDispatcher.getInstance().addSettingsListener(this);
		} else {
			// Register the channel listeners
			com.evvevik.dispatch.EventDispatcher.getInstance().registerChannelListener(
					Byte.valueOf((byte) 25), 
					this);
			
			EventDispatcher.getInstance().addSettingsListener(this);
		}
	}
	
	/**
	 * Mirrors registerListeners and decides with the same checks. SessionConfig symbol names and
	 * BrokerSession snapshot mode must be unchanged since registration, or a different
	 * registration is removed than the one that was added.
	 */
	public void unregisterListeners() {
		// De-register the packet listeners
		if (SessionConfig.getInstance().getSymbolNames() != null) {
			MessageDispatcher.getInstance().unregisterReceiptPortfolioListener(
					(byte) 25);
		} else {
			MessageDispatcher.getInstance().unregisterReferenceDepositListener(
					(byte) 25);
		}
		
		if (BrokerSession.getInstance().isSnapshotMode()) {
			// Un-register the event listeners
			EventDispatcher.getInstance().removeSettingsListener(this);
		} else {
			// De-register the channel listeners
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterChannelListener(
					(byte) 25);
			
			EventDispatcher.getInstance().removeSettingsListener(this);
		}
	}
		@SuppressLint("SimpleDateFormat")
		public void requestOrders() throws LibraryNotLoadedException {
			// The end date comes from the last message when a session is present, and from the
			// sequence value otherwise. The start date is always the sequence value parsed as
			// yyyyMMdd and moved back periodDays days. Calendar.add rolls over month and year
			// boundaries as needed. If parsing fails, the unshifted sequence string is sent as the
			// start date.
			boolean newLayout = !OrderChecks.isSessionMissing();
			String targetDate = null;
			
			if (newLayout) {
				targetDate = SessionConfig.getInstance().getLastMessage();
			} else {
				targetDate = String.valueOf(SequenceTracker.getInstance().getSequence());
			}
			
			String startDate = String.valueOf(SequenceTracker.getInstance().getSequence());
			
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
				Date date = formatter.parse(startDate);	
				
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				calendar.add(Calendar.DAY_OF_MONTH, -periodDays);
				startDate = formatter.format(calendar.getTime());
			} catch (ParseException e) {}
			
			// Shows the progress dialog while the server response is awaited
			showProgressNoDim();
			
			// The idle timer starts only after the query has been sent. If the library is not
			// loaded, the progress dialog and refresh spinner are closed.
			if (newLayout) {
				try {
					MessageSender.getInstance().sendOrderQuery(startDate, targetDate);
					IdleTimer.getInstance().start(this);
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
					finishRefresh();
				}
			} else {
				try {
					MessageSender.getInstance().sendPair(startDate, targetDate);
					IdleTimer.getInstance().start(this);
				} catch (LibraryNotLoadedException e) {
					e.printStackTrace();
					finishRefresh();
				}
			}
		}
		/**
		 * Resets the page index.
		 */
		public void resetPaging() {
			currentPage = 1;
			totalPages = 1;
			updatePageText();
		}
		
		/**
		 * Called through the FinishedListener that requestOrders passed to IdleTimer.start.
		 * onLoanInfo and onDeposit stop that timer when a batch completes.
		 */
		@Override
		public void onFinished() {
			activity.showServerBusy();
		}

		/**
		 * performClick sends the click through onClick's filterPanelButton branch, which removes
		 * the panel and shows the header button.
		 */
		public void toggleFilterPanel() {
			filterPanelButton.performClick();
		}

		@Override
		public void onBtnEditClicked(View view) {
			
		}

		@Override
		public void onClick(View view) {
			
			// Expanding and collapsing are done by adding or removing the inflated panel. The
			// header button's visibility tracks which of the two is showing.
			if (view.equals(filterPanelButton)) {
				/*
				 * Collapse the filter panel and show the header button
				 */
				orderHistoryLayout.removeView(filterPanelView);
				filterHeaderButton.setVisibility(View.VISIBLE);
				
			} else if (view.equals(filterHeaderButton)) {
				/*
				 * Expand the filter panel and hide the header button
				 */
				orderHistoryLayout.addView(filterPanelView);
				filterHeaderButton.setVisibility(View.INVISIBLE);
			} else if (view.equals(allToggle)) {
				// A click flips the ToggleButton before this runs. Re-checking it when it comes
				// out unchecked makes the three filters act as a radio group with exactly one
				// checked.
				if (allToggle.isChecked()) {
					executedToggle.setChecked(false);
					othersToggle.setChecked(false);
				} else {
					allToggle.setChecked(true);
				}
				
				showProgressNoDim();
				// Any filter change returns to page 1 and rebuilds the list in order: filter, then
				// sort, then paginate. isSessionMissing() true means the extended-record lists,
				// false means the plain ones.
				currentPage = 1;

				if (OrderChecks.isSessionMissing()) {
					filterOrders();
					sortOrders();
					paginateOrders();
				} else {
					filterDetails();
					sortDetails();
					paginateDetails();
				}
			} else if (view.equals(executedToggle)) {
				// Same radio-group handling as the all filter.
				if (executedToggle.isChecked()) {
					allToggle.setChecked(false);
					othersToggle.setChecked(false);
				} else {
					executedToggle.setChecked(true);
				}
				
				currentPage = 1;
				showProgressNoDim();
				
				if (OrderChecks.isSessionMissing()) {
					filterOrders();
					sortOrders();
					paginateOrders();
				} else {
					filterDetails();
					sortDetails();
					paginateDetails();
				}
			} else if (view.equals(othersToggle)) {
				// Same radio-group handling. When this toggle becomes checked, the pipeline runs
				// here and again below, and both runs produce the same page.
				if (othersToggle.isChecked()) {
					executedToggle.setChecked(false);
					allToggle.setChecked(false);
					currentPage = 1;
					
					if (OrderChecks.isSessionMissing()) {
						filterOrders();
						sortOrders();
						paginateOrders();
					} else {
						filterDetails();
						sortDetails();
						paginateDetails();
					}
				} else {
					othersToggle.setChecked(true);
				}
				
				showProgressNoDim();
				
				if (OrderChecks.isSessionMissing()) {
					filterOrders();
					sortOrders();
					paginateOrders();
				} else {
					filterDetails();
					sortDetails();
					paginateDetails();
				}
			} else if (view.equals(firstPageButton)) {
				// The page buttons only re-slice the already filtered and sorted list, and they do
				// nothing at the first or last page. For example, with 3 pages, next from page 3
				// is ignored and last from page 1 jumps straight to page 3.
				if (currentPage > 1) {
					currentPage = 1;
					showProgressNoDim();
					
					if (OrderChecks.isSessionMissing()) {
						paginateOrders();
					} else {
						paginateDetails();
					}
				}
			} else if (view.equals(prevPageButton)) {
				if (currentPage > 1) {
					currentPage--;
					showProgressNoDim();
					
					if (OrderChecks.isSessionMissing()) {
						paginateOrders();
					} else {
						paginateDetails();
					}
				}
			} else if (view.equals(nextPageButton)) {
				if (currentPage < totalPages) {
					currentPage++;
					showProgressNoDim();
					
					if (OrderChecks.isSessionMissing()) {
						paginateOrders();
					} else {
						paginateDetails();
					}
				}
			} else if (view.equals(lastPageButton)) {
				if (currentPage < totalPages) {
					currentPage = totalPages;
					showProgressNoDim();
					
					if (OrderChecks.isSessionMissing()) {
						paginateOrders();
					} else {
						paginateDetails();
					}
				}
			} else if (view.equals(periodButton)) {
				boolean newLayout = !OrderChecks.isSessionMissing();
				
				// The spinner calls onViewTextSet with the chosen label. Its default preselection
				// matches the periodDays default set in the constructor for the same layout.
				if (newLayout) {
					/*
					 * Open the period spinner, preselecting one week, the default period, when
					 * no period has been chosen yet
					 */
					SpinnerDialog spinner = new SpinnerDialog(
							activity, 
							periodButton,
							R.string.please_select_day_period, 
							this, 
							periodOptions, 
							false, 
							(selectedPeriodLabel == null) ? activity.getString(R.string.one_week) : selectedPeriodLabel);
					spinner.show();
				} else {
					SpinnerDialog spinner = new SpinnerDialog(
							activity, 
							periodButton,
							R.string.please_select_day_period, 
							this, 
							periodOptions, 
							false, 
							(selectedPeriodLabel == null) ? activity.getString(R.string.three_days) : selectedPeriodLabel);
					spinner.show();
				}
				
			} else if (view.equals(buySellToggle)) {
				// Selecting this toggle unchecks the time toggle and clears its tag, so sortOrders
				// and sortDetails switch to this toggle's branch.
				if (buySellToggle.isChecked()) {
					timeToggle.setChecked(false);
					timeToggle.setTag(null);
					timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhite, null, null, null);
				} else {
					buySellToggle.setChecked(true);
				}
				
				// The direction tag cycles from no tag to "SELL", then "BUY", then "SELL" again,
				// with each tap flipping it. For example, the first tap after clearing gives
				// "SELL" and the timestamp descending sort, and the next tap gives "BUY" and
				// ascending.
				if (buySellToggle.getTag() != null && !"BUY".equals(buySellToggle.getTag().toString())) {
					buySellToggle.setTag("BUY");
					buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpBlue, null, null, null);
					buySellToggle.setPadding(iconPadding, 0, 0, 0);
				} else {
					buySellToggle.setTag("SELL");
					buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownBlue, null, null, null);
					buySellToggle.setPadding(iconPadding, 0, 0, 0);
				}
				
				// Sorting only changes order, so it reuses the current filter and page index
				// without filtering again.
				showProgressNoDim();
				
				if (OrderChecks.isSessionMissing()) {
					sortOrders();
					paginateOrders();
				} else {
					sortDetails();
					paginateDetails();
				}
			} else if (view.equals(timeToggle)) {
				// Mirror of the buy/sell branch. Clearing the other toggle's tag makes its next
				// selection start again at "SELL".
				if (timeToggle.isChecked()) {
					buySellToggle.setChecked(false);
					buySellToggle.setTag(null);
					buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhite, null, null, null);
				} else {
					timeToggle.setChecked(true);
				}
				
				// Flips the direction on each tap. A missing tag counts as descending, so the
				// first tap after the buy/sell toggle was used gives ascending, and so does the
				// first tap after start-up.
				if (timeToggle.getTag() == null || "DESCENDING".equals(timeToggle.getTag().toString())) {
					timeToggle.setTag("ASCENDING");
					timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpBlue, null, null, null);
					timeToggle.setPadding(iconPadding, 0, 0, 0);
				} else {
					timeToggle.setTag("DESCENDING");
					timeToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownBlue, null, null, null);
					timeToggle.setPadding(iconPadding, 0, 0, 0);
				}
				
				// As with buy/sell, only the sort and page are recomputed.
				showProgressNoDim();
				
				if (OrderChecks.isSessionMissing()) {
					sortOrders();
					paginateOrders();
				} else {
					sortDetails();
					paginateDetails();
				}
			} 
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
			OrderDetail order = null;
			OrderDetailExtended extOrder = null;
			String stockName = null;
			
			if (OrderChecks.isSessionMissing()) {
				if (BrokerSession.getInstance().isSnapshotMode()) {
					extOrder = (OrderDetailExtended) snapshotAdapter.getItem(index);
					stockName = snapshotAdapter.getStockName(Integer.valueOf(extOrder.getPrice()).intValue());
				} else {
					extOrder = (OrderDetailExtended) streamingAdapter.getItem(index);
					stockName = streamingAdapter.getStockName(Integer.valueOf(extOrder.getPrice()).intValue());
				}
				activity.getIntent().putExtra(
						"com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", 
						"ITEM_ID_TRADE_PAGE_ORDER_HISTORY");
				
				// Block repeated clicks until the detail dialog is shown
				listView.setOnItemClickListener(null);
				final OrderHistoryView self = this;
				listView.postDelayed(new Runnable() {
					public void run() {
						listView.setOnItemClickListener(self);
					}
				}, 1000);
				showOrderDetail(extOrder, stockName);
			} else {
				if (BrokerSession.getInstance().isSnapshotMode()) {
					order = (OrderDetail) snapshotAdapter.getItem(index);
					stockName = snapshotAdapter.getStockName(Integer.valueOf(order.getPrice()).intValue());
				} else {
					order = (OrderDetail) streamingAdapter.getItem(index);
					stockName = streamingAdapter.getStockName(Integer.valueOf(order.getPrice()).intValue());
				}
				activity.getIntent().putExtra(
						"com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", 
						"ITEM_ID_TRADE_PAGE_ORDER_HISTORY");
				
				// Same 1000 ms tap block as the extended-record branch above. A second tap during
				// that window reaches no listener, so at most one dialog opens.
				listView.setOnItemClickListener(null);
				final OrderHistoryView self = this;
				listView.postDelayed(new Runnable() {
					public void run() {
						listView.setOnItemClickListener(self);
					}
				}, 1000);
				showOrderDetail(order, stockName);
			}
		} 
}
