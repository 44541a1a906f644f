/*
 * Shows a paged, sortable list of past trade transactions and loads it in two phases.
 * requestTransactions sets isRequestingHistory and asks for a count over the chosen period.
 * onConfirmation stores that count, and onSubscriptionEvent then derives the page total and calls
 * requestPage, which clears the flag and asks for one page. With the flag clear, each
 * onOrder(TradeRecord) collects a record and its account id. The next onSubscriptionEvent hands
 * the records to the adapter and calls fetchRecords to request names, which return through
 * onOrder(GenericParser) and onLoginResponse. Snapshot and streaming modes use separate adapters
 * and id lists, chosen through BrokerSession on each call, and UI updates from these callbacks are
 * posted through handler.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.order.model.CountRecord;
import com.evvevik.bcm.order.model.ResetEvent;
import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.listener2.ConfirmationOrderListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.trade.dialog.TransactionHistoryDetailDialog;
import com.evvevik.bcm.stocktrading.trade.ordertype.PeriodDays;
import com.evvevik.bcm.stocktrading.trade.snapshot.adapters.TransactionHistoryAdapter;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.graphics.image.ImageLoader;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.net.packets.AckMessage;

import java.util.ArrayList;

public class TransactionHistoryView implements View.OnClickListener, AdapterView.OnItemClickListener, ConfirmationOrderListener, FinishedListener, OnKeyboardListener, SettingsListener, ConnectionListener {
	// Field codes requested for the stocks of the listed transactions
	private static final ArrayList<String> SUPPORTED_CODES;
	static {
		// The same code list is sent unchanged with every name request in requestSnapshotItems.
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
	 * Labels from the order_period_filter resource, offered by the period SpinnerDialog.
	 */
	private ArrayList<String> periodOptions = null;
	/**
	 * In snapshot mode, ids of accounts that are not six digits, normalised through
	 * Integer.valueOf, so "0123" is stored as "123".
	 */
	private ArrayList<String> accountItemIds = null;
	/**
	 * Six-digit account strings, kept as received and without duplicates.
	 */
	private ArrayList<String> pendingItemIds = null;
	/**
	 * In streaming mode, ids of accounts that are not six digits, as Integers.
	 */
	private ArrayList<Integer> numericItemIds = null;
	private SwipeRefreshLayout refreshLayout = null;
	private TransactionHistoryAdapter snapshotAdapter = null;
	private com.evvevik.bcm.stocktrading.trade.streaming.history.TransactionHistoryAdapter streamingAdapter = null;
	private ListView listView = null;
	private BaseActivity activity = null;
	private ArrayList<TradeRecord> records = null;
	private TextView accountNumberLabel = null;
	private TextView accountNumberText = null;
	private TextView accountTypeText = null;
	private Button prevPageButton = null;
	private Button firstPageButton = null;
	private AutoResizeTextView pageText = null;
	private Button nextPageButton = null;
	private Button lastPageButton = null;
	private TabHost tabHost = null;
	/**
	 * True from requestTransactions until requestPage; it makes onConfirmation,
	 * onSubscriptionEvent and onOrder treat incoming messages as the count phase rather than the
	 * record phase.
	 */
	private boolean isRequestingHistory = false;
	/**
	 * These stay -1 until the first count arrives or resetPaging runs; currentPage is 1-based.
	 */
	private int totalRecords = -1;
	private int currentPage = -1;
	private int totalPages = -1;
	/**
	 * One of "DateD", "DateA", "Buy" or "Sell", set by the two toggles and sent with every page
	 * request.
	 */
	private String sortKey = "DateD";
	/**
	 * -1 means no period chosen yet; requestTransactions then uses 7.
	 */
	private int periodDays = -1;
	private String periodLabel = null;
	private Handler handler = null;
	private ToggleButton dateToggle = null;
	private ToggleButton buySellToggle = null;
	private Button periodButton = null;
	private int arrowWidth = 0;
	private int arrowHeight = 0;
	private int arrowPadding = 0;
	private BitmapDrawable arrowDownBlue = null;
	private BitmapDrawable arrowUpBlue = null;
	private BitmapDrawable arrowDownWhite = null;

	public TransactionHistoryView(BaseActivity parent, RelativeLayout mainLayout, TabHost tabHost, BrokerDisclaimerListener disclaimerHandler) {
		activity = parent;
		this.tabHost = tabHost;

    	ImageView logoView = (ImageView) mainLayout.findViewById(R.id.iv_logo);
    	disclaimerHandler.setBrokerDisclaimerButton(logoView);
		
		snapshotAdapter = new TransactionHistoryAdapter(parent);
		streamingAdapter = new com.evvevik.bcm.stocktrading.trade.streaming.history.TransactionHistoryAdapter(parent);

		LinearLayout tradeLayout = (LinearLayout) tabHost.findViewById(R.id.layout_transaction_history);
		
		refreshLayout = (SwipeRefreshLayout) tradeLayout.findViewById(R.id.sc_transaction_history);
		// A pull-to-refresh empties the list and starts a new count request.
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				clearRecords();
				requestTransactions();
			}
		});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
		        android.R.color.holo_green_light,
		        android.R.color.holo_orange_light,
		        android.R.color.holo_red_light);
		
		listView = (ListView) tradeLayout.findViewById(R.id.lv_transaction_history);
		listView.setOnItemClickListener(this);
		
		accountItemIds = new ArrayList<String>();
		pendingItemIds = new ArrayList<String>();
		numericItemIds = new ArrayList<Integer>();
		
		firstPageButton = (Button) tradeLayout.findViewById(R.id.btn_first_page);
		firstPageButton.setOnClickListener(this);
		
		prevPageButton = (Button) tradeLayout.findViewById(R.id.btn_prev_page);
		prevPageButton.setOnClickListener(this);
		
		nextPageButton = (Button) tradeLayout.findViewById(R.id.btn_next_page);
		nextPageButton.setOnClickListener(this);

		lastPageButton = (Button) tradeLayout.findViewById(R.id.btn_last_page);
		lastPageButton.setOnClickListener(this);
		
		dateToggle = (ToggleButton) tradeLayout.findViewById(R.id.tbtn_time);
		dateToggle.setOnClickListener(this);
		
		buySellToggle = (ToggleButton) tradeLayout.findViewById(R.id.tbtn_buy_sell);
		buySellToggle.setOnClickListener(this);

		periodButton = (Button) tradeLayout.findViewById(R.id.btn_period);
		periodButton.setOnClickListener(this);
		
        pageText = (AutoResizeTextView) tradeLayout.findViewById(R.id.tv_page);
        
        accountNumberLabel = (TextView) tradeLayout.findViewById(R.id.tv_label_account_number);

        accountNumberText = (TextView) tradeLayout.findViewById(R.id.tv_account_number);

        accountTypeText = (TextView) tradeLayout.findViewById(R.id.tv_account_type);
        
        handler = new Handler();
        
        periodOptions = new ArrayList<String>();
        
        String [] days = parent.getResources().getStringArray(R.array.order_period_filter);

        for(String day : days) {
        	periodOptions.add(day);
        }        
        
    	records = new ArrayList<TradeRecord>();

    	this.arrowHeight = ((parent.getResources().getDisplayMetrics().heightPixels * 95) / 1235);

    	// Screens 853 pixels high or less get 30 by 25 dp arrows, and taller screens get 40 by 35
    	// dp; at a density of 2, 30 dp becomes 60 pixels.
    	if(parent.getResources().getDisplayMetrics().heightPixels <= 853){
    		arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, parent.getResources().getDisplayMetrics());
    		arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, parent.getResources().getDisplayMetrics());
        }
        else{
    		arrowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, parent.getResources().getDisplayMetrics());
    		arrowWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, parent.getResources().getDisplayMetrics());
        }  

    	arrowPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, parent.getResources().getDisplayMetrics());

    	// All three arrows are scaled to the same arrowWidth by arrowHeight, so the toggles keep
    	// the same size when their icons are swapped.
    	arrowDownBlue = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(parent.getResources(), R.drawable.ic_arrow_down_blue), arrowWidth, arrowHeight, false));
    	arrowUpBlue = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(parent.getResources(), R.drawable.ic_arrow_up_blue), arrowWidth, arrowHeight, false));
    	arrowDownWhite = new BitmapDrawable(ImageLoader.getInstance().scaleBitmap(ImageLoader.getInstance().loadBitmap(parent.getResources(), R.drawable.ic_arrow_down_white), arrowWidth, arrowHeight, false));
    	
    	// The initial state matches the default sortKey "DateD": date selected and descending,
    	// with buy/sell unselected and its tag unset.
    	dateToggle.setChecked(true);
    	dateToggle.setTag("DESCENDING");
    	dateToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownBlue, null, null, null);
    	dateToggle.setPadding(arrowPadding, 0, 0, 0);
    	
    	buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhite, null, null, null);
    	buySellToggle.setPadding(arrowPadding, 0, 0, 0);
	}
	
	private void showOrderDialog(TradeRecord record, String itemName) {
		// When the activity is not resumed, the click opens nothing.
		if(this.activity.isActivityResumed()) {
	    	TransactionHistoryDetailDialog dialog =  new TransactionHistoryDetailDialog(activity, record, itemName);
	    	dialog.show();					
		}
	}

	private void requestPage() {
		// Clearing the flag first makes the records that follow go to onOrder's collecting branch
		// rather than the count branch.
		isRequestingHistory = false;
		try {
			IdleTimer.getInstance().start(this);
			// The server page index is zero-based, so currentPage 3 is sent as 2; the page size
			// comes from the order_record_per_page resource.
			MessageSender.getInstance().sendFrame(currentPage - 1, activity.getResources().getInteger(R.integer.order_record_per_page), sortKey);
		} catch (Exception e) {
		}
	}

	private void fetchRecords() {
    	// Names are requested only while the quote session has not expired. Otherwise the refresh
    	// is simply ended.
    	if(!BrokerSession.getInstance().isSessionExpired()) {
		    // In streaming mode each request has its own try, so a failing detail request still
		    // lets the list request go out.
		    if(BrokerSession.getInstance().isSnapshotMode()) {
	    		try {
	    			requestSnapshotItems();
				} catch (Exception e) {
				}		    	
		    }
		    else {
		    	try {
					requestItemDetails();
				} catch (Exception e) {
				}
		    	
	    		try {
	    			requestSnapshotItems();
				} catch (Exception e) {
				}
		    }
    	}
    	else {
	    	// With an expired session no names are requested, and only the refresh indicator and
	    	// progress dialog are closed.
	    	finishRefreshDelayed();
    	}
	}

	private void finishRefreshDelayed() {
        // After 1000 ms this stops the swipe spinner only if it is still running and dismisses the
        // progress dialog, so repeated calls are harmless.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
            	if(refreshLayout.isRefreshing()) {
            		refreshLayout.setRefreshing(false);
            	}                
            	
            	activity.dismissProgress();
            }
        }, 1000);
	}

	private void requestSnapshotItems() throws LibraryNotLoadedException {
    	if(BrokerSession.getInstance().isSnapshotMode()) {
    		// In snapshot mode, pending six-digit ids are merged into accountItemIds and sent in
    		// one request. Otherwise only the pending ids are sent, and nothing at all when there
    		// are none.
    		if(pendingItemIds.size() > 0) {
    			accountItemIds.addAll(pendingItemIds);
    		}
    		
	    	// In snapshot mode the request is sent even when both id lists are empty.
	    	CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), accountItemIds, SUPPORTED_CODES);
    	}
    	else {
    		if(pendingItemIds.size() > 0) {
    			CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), pendingItemIds, SUPPORTED_CODES);
    		}
    	}		
	}

	private void requestItemDetails() throws ApplicationException {
		// The 22 here is the same byte that registerListeners registers this view for.
		CommandSender.getInstance().sendListCommand((byte) 2, (byte) 22, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), numericItemIds, 1);
	}

	private void updatePageIndicator() {
		handler.post(new Runnable() {
			public void run() {
		        // currentPage and totalPages are read when the runnable runs, not when it is
		        // posted.
		        pageText.setText(activity.getString(R.string.page_index_formatter, 
		        		currentPage, totalPages));
			}
		});
	}

	public void refreshScreen() {
		// Only shows the loading dialog; no data is requested here.
		activity.showLoadingDialog();
	}

	@Override
	public void onIndexSelected(int period) {}
	
	@Override
	public void onIndexAndTextSelected(int period, String label) {}
	
	@Override
	public void onViewTextSet(View view, String label) {
		// Called with the label chosen in the period SpinnerDialog; the label is converted to a
		// day count, paging restarts at page 1 and a new count is requested.
		periodLabel = label;
		periodDays = PeriodDays.getDaysFromLabel(activity, periodLabel);
		
		resetPaging();
		requestTransactions();
	}

	@Override
	public void onConfirmation(CountRecord counts) {
		if(isRequestingHistory) {
			// The count is kept only in the count phase, but the id lists and records are cleared
			// in both phases, so each page starts empty.
			totalRecords = counts.getCount();
		}
		
		accountItemIds.clear();
		pendingItemIds.clear();
		numericItemIds.clear();
		
		records.clear();
		records = new ArrayList<TradeRecord>();
		
		handler.post(new Runnable() {
			public void run() {
				if(BrokerSession.getInstance().isSnapshotMode()){
					snapshotAdapter.clear();
				}
				else {
					streamingAdapter.clear();
				}
			}				
		});
	}
	
	@Override
	public void onSubscriptionEvent(ResetEvent rec) {
		// Marks the end of a response, so the idle timer started for the request is stopped.
		IdleTimer.getInstance().stop();
		
		if(isRequestingHistory) {
			if(totalRecords > 0) {
				int pageSize = activity.getResources().getInteger(R.integer.order_record_per_page);

				currentPage = 1;
				// Rounds up: 45 records at 20 per page gives 45 % 20 = 5 > 0, so 45 / 20 + 1 = 3
				// pages.
				totalPages = (totalRecords % pageSize) > 0 ? (totalRecords / pageSize) + 1 : totalRecords / pageSize;

				updatePageIndicator();
				requestPage();				
			}
			else {
				// With no records, no page is requested and the indicator shows page 1 of 1.
				finishRefreshDelayed();

				currentPage = 1;
				totalPages = 1;

				updatePageIndicator();
			}
		}
		else {
	    	handler.post(new Runnable() {
	    		public void run() {
	    			if(BrokerSession.getInstance().isSnapshotMode()){
	    				// Records go to the adapter of the current mode, and the list scrolls to
	    				// the top when there are any.
	    				snapshotAdapter.setTransactions(records);
	    			}
	    			else {
	    				streamingAdapter.setRecords(records);
	    			}

			    	if(records.size() > 0) {
			    		listView.setSelection(0);
			    	}
			    	
			    	finishRefreshDelayed();
	    		}
	    	});
			
			// Names are requested after the list update is posted, using the ids gathered by
			// onOrder.
			fetchRecords();
		}
	}

	@Override
	public void onOrder(TradeRecord record) {
		// Records arriving in the count phase are ignored.
		if(!isRequestingHistory) {
			records.add(record);
			
			// Six-digit accounts are kept as strings. Other accounts go through Integer.valueOf,
			// which throws for non-numeric text and drops leading zeros, so "0005" becomes "5" in
			// snapshot mode or 5 in streaming mode.
			if(StockCodeChecker.isSixDigit(record.getAccount())) {
				if(!pendingItemIds.contains(record.getAccount())) {
					pendingItemIds.add(record.getAccount());
				}
			}
			else {
				if(BrokerSession.getInstance().isSnapshotMode()) {
					String itemId = String.valueOf(Integer.valueOf(record.getAccount()));
					
					if(!accountItemIds.contains(itemId)) {
						accountItemIds.add(itemId);
					}
				}
				else {
					Integer itemId = Integer.valueOf(record.getAccount());

					if(!numericItemIds.contains(itemId)) {
						numericItemIds.add(itemId);
					}
				}
			}
		}		
	}

	@Override
	public void onOrder(final GenericParser gParser) {
    	// Name results are added to whichever adapter the current mode uses.
    	handler.post(new Runnable() {
    		public void run() {
    			if(BrokerSession.getInstance().isSnapshotMode()){
    				snapshotAdapter.addStockNames(gParser.getRecords());
    			}
    			else {
    				streamingAdapter.addCodeNames(gParser.getRecords());
    			}
    		}
    	});
	}

	@Override
	public void onLoginResponse(final AckMessage ack) {
    	handler.post(new Runnable() {
    		public void run() {
    			// Names from this message always go to the streaming adapter, whatever the mode.
    			streamingAdapter.addNameMap(ack);				
    		}
    	});
	}

	public void requestTransactions() {
		isRequestingHistory = true;
        
        // The current sequence number from SequenceTracker is sent as text with the count request.
        String txSeqNumberString  = String.valueOf(SequenceTracker.getInstance().getSequence());

		activity.showProgressDialogNoDim();

		try {
			if(periodDays < 0) {
				// The default of 7 days is stored, so later requests reuse it until a period is
				// chosen.
				periodDays = 7;
			}
			
			IdleTimer.getInstance().start(this);
			MessageSender.getInstance().sendCount(txSeqNumberString, periodDays);
		} catch (Exception e) {
		}
	}

	public void applyAdapter() {
		// The list shows only the adapter of the mode current at this call.
		if(BrokerSession.getInstance().isSnapshotMode()){
			listView.setAdapter(snapshotAdapter);
		}
		else {
			listView.setAdapter(streamingAdapter);
		}
	}

	public void updateAccountInfo() {
    	// When connected, the broker code fills both the number and the type fields; otherwise the
    	// type field is made INVISIBLE, which keeps its space in the layout.
    	accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
    	
		if(SessionConfig.getInstance().isConnected()) {
	    	accountNumberLabel.setText(R.string.ac_no);
	    	accountTypeText.setVisibility(View.VISIBLE);
	    	accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());					    		
		}
		else {
	    	accountTypeText.setVisibility(View.INVISIBLE);
	    	accountNumberLabel.setText(R.string.account_no);
		}
	}

	public void registerListeners() {
    	// Both modes add the settings listener, and streaming mode also registers a channel
    	// listener; unregisterListeners removes them by the mode current at that time.
    	MessageDispatcher.getInstance().register((byte) 22, this);
    	
	    if(BrokerSession.getInstance().isSnapshotMode()) {
			EventDispatcher.getInstance().addSettingsListener(this);
		}
		else {
	    	com.evvevik.dispatch.EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 22), this);
			EventDispatcher.getInstance().addSettingsListener(this);
		}
	}

	public void unregisterListeners() {
		MessageDispatcher.getInstance().unregisterConfirmationOrderListener((byte) 22);

		if(BrokerSession.getInstance().isSnapshotMode()) {
			EventDispatcher.getInstance().removeSettingsListener(this);
	    }
	    else {
	    	com.evvevik.dispatch.EventDispatcher.getInstance().unregisterChannelListener((byte) 22);
			EventDispatcher.getInstance().removeSettingsListener(this);
	    }
	}

	public void clearRecords() {
		// Empties the adapter of the current mode and the collected records, but leaves the id
		// lists and paging as they are.
		if(BrokerSession.getInstance().isSnapshotMode()){
			snapshotAdapter.clear();
		}
		else {
			streamingAdapter.clear();
		}
		
		records.clear();
	}

	@Override
	public void onFinished() {
		// Shows the server-busy message.
		activity.showServerBusy();
	}

	public void resetPaging() {
		currentPage = 1;					
		// totalRecords becomes 0 rather than -1, and the indicator shows page 1 of 1.
		totalRecords = 0;
		totalPages = 1;
		updatePageIndicator();		
	}

	@Override
	public void onBtnEditClicked(View view) {}

	@Override
    public void onClick(View button) {
        // Page buttons move only within 1 to totalPages; before the first count both are -1, so
        // none of them does anything.
        if (button.equals(firstPageButton)) {
            if (currentPage > 1) {
              	currentPage = 1;
               	// Each move requests the new page and then updates the indicator.
               	requestPage();
               	updatePageIndicator();
            }
        } else if (button.equals(prevPageButton)) {
            if (currentPage > 1) {
               	currentPage--;
               	requestPage();         
               	updatePageIndicator();
           }
        } else if (button.equals(nextPageButton)) {
            if (currentPage < totalPages) {
               	currentPage++;
               	requestPage();
               	updatePageIndicator();
           }
        } else if (button.equals(lastPageButton)) {
            if (currentPage < totalPages) {
               	currentPage = totalPages;
               	requestPage();
               	updatePageIndicator();
           }
        } else if (button.equals(periodButton)) {
        	(new SpinnerDialog(activity, periodButton, R.string.please_select_day_period,
        			this, periodOptions, false, periodLabel == null ? activity.getString(R.string.one_week) : periodLabel)).show();
        }else if(button.equals(buySellToggle)) {
        	
        	// A ToggleButton flips its checked state before onClick runs; if this click unchecked
        	// it, it is set checked again, so the toggle stays selected and the click only
        	// reverses the direction.
        	if(buySellToggle.isChecked()) {
        		dateToggle.setChecked(false);
        		dateToggle.setTag(null);
        		
        		dateToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhite, null, null, null);

        	}
        	else {
        		buySellToggle.setChecked(true);
        	}

        	// A null tag, as after date sorting, leads to "SELL", so a first selection sorts by
        	// Sell; later clicks alternate between SELL and BUY.
        	if(buySellToggle.getTag() != null && !"BUY".equals(buySellToggle.getTag().toString())) {
	        	buySellToggle.setTag("BUY");

	        	buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpBlue, null, null, null);
	        	buySellToggle.setPadding(arrowPadding, 0, 0, 0);
	        	
        		sortKey= "Buy";
        	}
        	else {
	        	buySellToggle.setTag("SELL");

	        	buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownBlue, null, null, null);
	        	buySellToggle.setPadding(arrowPadding, 0, 0, 0);
	        	
        		sortKey = "Sell";
        	}
    		
    		// The count is requested again without resetPaging, so the indicator keeps its old
    		// values until the count arrives.
    		requestTransactions();
    	}else if(button.equals(dateToggle)) {
        	if(dateToggle.isChecked()) {
        		buySellToggle.setChecked(false);
        		buySellToggle.setTag(null);
        		
        		buySellToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownWhite, null, null, null);
        	}
        	else {
        		dateToggle.setChecked(true);
        	}

        	// The tag starts as "DESCENDING", so the first date click switches to "ASCENDING"
        	// ("DateA"); a null tag left by buy/sell sorting also switches to ascending.
        	if(dateToggle.getTag() != null && !"DESCENDING".equals(dateToggle.getTag().toString())) {
	        	dateToggle.setTag("DESCENDING");
	        	sortKey = "DateD";
	        	
	        	dateToggle.setCompoundDrawablesWithIntrinsicBounds(arrowDownBlue, null, null, null);
	        	dateToggle.setPadding(arrowPadding, 0, 0, 0);
        	}
        	else {
	        	dateToggle.setTag("ASCENDING");
	        	sortKey = "DateA";

	        	dateToggle.setCompoundDrawablesWithIntrinsicBounds(arrowUpBlue, null, null, null);
	        	dateToggle.setPadding(arrowPadding, 0, 0, 0);
        	}
    		
    		requestTransactions();
    	}
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The Runnable below needs this reference, because this inside it refers to the Runnable.
		final TransactionHistoryView self = this;
		String itemName = null;
		TradeRecord record = null;
		
		if(BrokerSession.getInstance().isSnapshotMode()){
			record = (TradeRecord) snapshotAdapter.getItem(position);
			// The name is looked up by the account parsed as an Integer, including six-digit
			// accounts.
			itemName = snapshotAdapter.getStockName(Integer.valueOf(record.getAccount()));
		}
		else {
			record = (TradeRecord) streamingAdapter.getItem(position);
			itemName = streamingAdapter.getName(Integer.valueOf(record.getAccount()));
		}
    	 
    	activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", "ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY");
    	
    	// Ignore further item clicks for a second to avoid opening the dialog twice
    	listView.setOnItemClickListener(null);
    	
    	// After 1000 ms the view becomes the item click listener again.
    	listView.postDelayed(new Runnable() {

			@Override
			public void run() {
		    	listView.setOnItemClickListener(self);
			}
    		
    	}, 1000);

    	showOrderDialog(record, itemName);
	}
}
