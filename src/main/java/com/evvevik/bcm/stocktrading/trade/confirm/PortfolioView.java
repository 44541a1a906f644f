/*
 * Drives a portfolio tab that lists the account's stock holdings and shows their total reference
 * value, using snapshot or streaming quotes depending on BrokerSession's mode. A load starts in
 * loadPortfolio. Each holding then arrives through onResponse into the shared items, itemIds and
 * itemIdInts lists. onInvoice sorts them, gives them to the adapter for the current mode and
 * subscribes to quotes. Snapshot quotes return through onOrder and streaming ones through onEvent,
 * and both recompute the total with the exchange rates stored by onNotification. onLedger and a
 * swipe refresh empty the lists and adapters, and registerCallbacks and unregisterCallbacks attach
 * and detach the view on message channel 21.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.app.Activity;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.model.CustomerDetails;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.listener2.RequestLedgerListener;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.trade.comparator.SortKeyComparator;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.snapshot.adapters.StockPortfolioAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.AmountCalculator;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.SecurityDataPacket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Network callbacks such as onOrder, onEvent, onInvoice and onLedger do not touch views directly;
 * they post that work to handler, which belongs to the thread that built this object.
 */
public class PortfolioView implements View.OnClickListener, AdapterView.OnItemClickListener, NotificationListener, 
									  FinishedListener, RequestLedgerListener, SettingsListener,
									  ConnectionListener, StatusListener, IndexUpdater{
	/**
	 * Used in snapshot mode. The streaming adapter below is used otherwise; applyAdapter picks
	 * which one the list shows.
	 */
	private StockPortfolioAdapter snapshotAdapter = null;
	private com.evvevik.bcm.stocktrading.trade.streaming.history.StockPortfolioAdapter streamingAdapter = null;
	private ListView listView = null;
	private Activity activity = null;
	/**
	 * Field codes sent unchanged with every snapshot request in requestSnapshot.
	 */
	private static final ArrayList<String> requestFields = new ArrayList<String>();
	private TextView accountNumberLabel = null;
	private TextView accountNumberText = null;
	private TextView accountTypeText = null;
	private AutoResizeTextView totalRefValueText = null;
	private AutoResizeTextView totalRefValueLabel = null;
	private TabHost tabHost = null;
	/**
	 * Distinct stock codes as strings. They are matched against snapshot parser keys and sent in
	 * snapshot requests.
	 */
	private ArrayList<String> itemIds = null;
	/**
	 * The same codes as Integers for streaming subscriptions. Codes that do not parse as integers
	 * are left out.
	 */
	private ArrayList<Integer> itemIdInts = null;
	private Vector<OrderPreCheck> items = null;
	/**
	 * Latest snapshot quote per numeric stock code. It is filled only for codes already in
	 * itemIds.
	 */
	private SparseArray<Quote> quotes = null;
	/**
	 * Latest streaming packet per numeric code. It is filled only for codes in itemIdInts.
	 */
	private SparseArray<TradePacket> streamQuotes = null;
	private Handler handler = null;
	/**
	 * Currency code to rate, replaced as a whole map on each onNotification. A currency with no
	 * entry is valued at rate 1.
	 */
	private HashMap<String, Float> exchangeRates = null;
	private SortKeyComparator sortComparator = null;
	private TextView delayDisclaimerText = null;
	private TextView lastUpdateText = null;
	private LinearLayout listHeaderLayout = null;
	private RelativeLayout marginRatioLayout = null;
	private SwipeRefreshLayout swipeRefresh = null;
	private SubMenuBar tabCallback = null;
	
	static {
		// Initialize request fields
		requestFields.add("A1");
		requestFields.add("Q3");
		requestFields.add("A4");
	}
	
	// Constructor
	public PortfolioView(Activity activity, RelativeLayout parent, TabHost tabHost, 
						 BrokerDisclaimerListener brokerDisclaimerListener, SubMenuBar tabCallback) {
		this.activity = activity;
		this.tabHost = tabHost;
		this.tabCallback = tabCallback;
		LinearLayout layout = (LinearLayout) tabHost.findViewById(R.id.layout_stock_portfolio);
		
		// Swipe to refresh
		swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.sc_stock_portfolio);
		// A pull-to-refresh drops all holdings and quotes before asking for the portfolio again,
		// so totals never mix old and new data.
		swipeRefresh.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// loadPortfolio
				clearLists();
				resetAdapters();
				try {
					loadPortfolio();
				} catch (LibraryNotLoadedException e) {
					tabCallback.setItemsEnabled(true);
					finishRefresh();
				}
			}
		});
		// Define colors
		swipeRefresh.setColorSchemeResources(
			    android.R.color.holo_blue_bright, 
			    android.R.color.holo_green_light, 
			    android.R.color.holo_orange_light, 
			    android.R.color.holo_red_light);
		
		// Gives the broker disclaimer listener the logo image from the parent layout to use as its
		// button.
		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView) parent.findViewById(R.id.iv_logo)); 
		
		snapshotAdapter = new StockPortfolioAdapter(activity);
		streamingAdapter = new com.evvevik.bcm.stocktrading.trade.streaming.history.StockPortfolioAdapter(activity);
		listView = (ListView) layout.findViewById(R.id.lv_stock_portfolio);
		listView.setOnItemClickListener(this);
		accountNumberLabel = (TextView) layout.findViewById(R.id.tv_label_account_number);
		accountNumberText = (TextView) layout.findViewById(R.id.tv_account_number);
		accountTypeText = (TextView) layout.findViewById(R.id.tv_account_type);
		totalRefValueText = (AutoResizeTextView) layout.findViewById(R.id.tv_total_portfolio_ref_value);
		totalRefValueLabel = (AutoResizeTextView) layout.findViewById(R.id.tv_label_total_portfolio_ref_value);
		totalRefValueLabel.setText(activity.getString(R.string.total_hk_portfolio_ref_value));
		
		items = new Vector<OrderPreCheck>();
		itemIds = new ArrayList<String>();
		itemIdInts = new ArrayList<Integer>();
		quotes = new SparseArray<Quote>();
		streamQuotes = new SparseArray<TradePacket>();
		
		// The Handler binds to the constructing thread's looper; every posted UI update below runs
		// there.
		this.handler = new Handler();
		// Create comparator
		sortComparator = new SortKeyComparator(true);

		delayDisclaimerText = (TextView) activity.findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);
		listHeaderLayout = (LinearLayout) layout.findViewById(R.id.layout_stock_portfolio_list_header);
		marginRatioLayout = (RelativeLayout) layout.findViewById(R.id.layout_stock_and_margin_ratio);
		// Shows the margin-ratio column only for a connected session and changes the header weight
		// sum to match.
		setMarginRatioVisible(SessionConfig.getInstance().isConnected());
	}

	@Override
	public void onClick(View v) {}

	@Override
	public void onItemClick(AdapterView<?> parentView, View itemView, int position, long id) {
		
		// Builds the object handed to the trade tab. The stock code field holds "Sell" and the
		// order number field holds the stock code.
		OrderRecord copied_price_obj = new OrderRecord();
		
		copied_price_obj.setStockCode("Sell");
		
        if (BrokerSession.getInstance().isSnapshotMode()) {
        	
    		OrderPreCheck data = (OrderPreCheck)snapshotAdapter.getItem(position);
    		
    		if (data!=null){
    			
            	// The sellable amount comes from AmountCalculator.netAmount and is cut to a long.
            	// For example, 1500.7 gives 1500 and opens the trade tab, while 0.5 gives 0 and
            	// shows the insufficient-stock dialog.
            	BigDecimal sales_proceeds = AmountCalculator.netAmount(data);
    			
    			if(sales_proceeds.longValue()>0){

    				// Set data
    				copied_price_obj.setOrderNo(data.getStockCode());
    				copied_price_obj.setQuantity(sales_proceeds.longValue());
    				
    		    	// The record travels to the trade page as an extra on the activity's own
    		    	// intent, then the tab switch shows that page.
    		    	activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", copied_price_obj);
    		    	tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
    		    	
    			} else {
            		new MessageDialog2(activity, R.string.error, R.string.insufficiend_stock).show();
            	}
            }
        } else {
	        		    		
    		// Same flow as the snapshot branch, but reads the row from the streaming adapter.
    		OrderPreCheck data = (OrderPreCheck)streamingAdapter.getItem(position);
    		
    		if (data!=null){
    			
            	BigDecimal sales_proceeds = AmountCalculator.netAmount(data);
    			
    			if(sales_proceeds.longValue()>0){
    				
    				// Set data
    				copied_price_obj.setOrderNo(data.getStockCode());
    				copied_price_obj.setQuantity(sales_proceeds.longValue());
    				
    		    	activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ", copied_price_obj);
    		    	tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
    		    	
    			} else {
            		new MessageDialog2(activity, R.string.error, R.string.insufficiend_stock).show();
            	}
            }
        }
	}
	
	/**
	 * Writes the label text again each time, because clearTotals blanks it. The number is
	 * formatted to the dp_market_value count of decimals.
	 */
	private void showTotalValue(BigDecimal totalValue) {
		// Set currency to total portfolio value label
		String hkPostfix = activity.getString(R.string.total_hk_portfolio_ref_value);
		totalRefValueLabel.setText(hkPostfix);
		totalRefValueText.setText(NumberFormatter.formatDecimal(totalValue, activity.getResources().getInteger(R.integer.dp_market_value), true));
	}
	
	/**
	 * Synchronized with onResponse and recalculateStreamTotal because all three read or change the
	 * shared holdings lists.
	 */
	private synchronized void updateQuotes(HashMap<String, Quote> quotes) {
		for(String symbol : itemIds) {
			try {
				// Stores quotes only for codes this view holds. A code that fails Integer parsing
				// is skipped silently.
				if(quotes.containsKey(symbol))
					this.quotes.put(Integer.valueOf(symbol), quotes.get(symbol));
			} catch(Exception e) {}
		}
		
		Iterator<OrderPreCheck> itr = items.iterator();
		BigDecimal totalValue = BigDecimal.ZERO;
		
		while(itr.hasNext()) {
			OrderPreCheck data = itr.next();
			
			Quote quote;
			try {
				// Holdings whose code is not numeric cannot have a quote in the sparse array and
				// are left out of the total.
				quote = this.quotes.get(Integer.valueOf(data.getStockCode()));
			} catch (NumberFormatException e) {
				continue;
			}
			BigDecimal gross_export_quantity = AmountCalculator.grossAmount(data);
			
			// A missing quote or a non-positive price leaves the holding out of the total instead
			// of counting it as zero value.
			if(quote != null && quote.getPrice()>0) {
				
				// A currency with no entry gives rate 1. The Float rate becomes a BigDecimal
				// through a double, so 0.92f is 0.92000001… until setScale(3) rounds it to 0.920.
				BigDecimal exchange_rate = new BigDecimal(exchangeRates.get(data.getCurrency()) == null?1:exchangeRates.get(data.getCurrency()))
 						   .setScale(3, RoundingMode.HALF_UP);
 						
				// value = price × rate × gross quantity, each at scale 3 with HALF_UP rounding.
				// For example, price 12.5, rate 1.000 and quantity 200 give 2500.000.
				BigDecimal value = new BigDecimal(quote.getPrice())
				       .setScale(3, RoundingMode.HALF_UP)
				       .multiply(exchange_rate)
				       .multiply(gross_export_quantity)
				       .setScale(3, RoundingMode.HALF_UP);
				
				totalValue = totalValue.add(value);
			}
		}
		
		showTotalValue(totalValue);
	}
	
	/**
	 * Header weight sum 3 leaves room for the margin-ratio column. Sum 2 is used when that column
	 * is gone.
	 */
	private void setMarginRatioVisible(boolean isVisible) {
		if (isVisible) {
			marginRatioLayout.setVisibility(View.VISIBLE);
			listHeaderLayout.setWeightSum(3);
		} else {
			marginRatioLayout.setVisibility(View.GONE);
			listHeaderLayout.setWeightSum(2);
		}
	}
	
	/**
	 * The delay disclaimer and last-update time apply only to snapshot quotes; streaming mode
	 * leaves them unchanged.
	 */
	private void showQuoteUpdate(GenericParser parser) {
		if(BrokerSession.getInstance().isSnapshotMode()) {
			delayDisclaimerText.setVisibility(View.VISIBLE);
			lastUpdateText.setText(activity.getString(R.string.last_update_label)+parser.getLastUpdateTime());;
		}
	}

	/**
	 * The packet's key comes from beforeRead(), and the packet is cached only when that code is
	 * one of this portfolio's holdings.
	 */
	private synchronized void recalculateStreamTotal(TradePacket packet) {
		if(itemIdInts.contains(packet.beforeRead())) streamQuotes.put(packet.beforeRead(), packet);
		
		// Recalculate total
		Iterator<OrderPreCheck> itr = items.iterator();
		BigDecimal totalValue = BigDecimal.ZERO;
		
		while(itr.hasNext()) {
			OrderPreCheck data = itr.next();
			
			// Six-digit stock codes are excluded from the streaming total entirely.
			if(!StockCodeChecker.isSixDigit(data.getStockCode())) {
				TradePacket quote;
				try {
					quote = this.streamQuotes.get(Integer.valueOf(data.getStockCode()));
				} catch (NumberFormatException e) {
					continue;
				}
				BigDecimal gross_export_quantity = AmountCalculator.grossAmount(data);

				// Streaming value uses the packet's getLow() as the price. The scaling and
				// rounding match updateQuotes.
				if(quote != null && quote.getLow()>0) {

					BigDecimal exchange_rate = new BigDecimal(exchangeRates.get(data.getCurrency()) == null?1:exchangeRates.get(data.getCurrency()))
		 						   .setScale(3, RoundingMode.HALF_UP);
		 						
					BigDecimal value = new BigDecimal(quote.getLow())
					       .setScale(3, RoundingMode.HALF_UP)
					       .multiply(exchange_rate)
					       .multiply(gross_export_quantity)
					       .setScale(3, RoundingMode.HALF_UP);
					
					totalValue = totalValue.add(value);
				}
			}
		}
		
		showTotalValue(totalValue);
	}
	
	/**
	 * An expired session skips subscribing and only ends the refresh. An empty holdings list
	 * subscribes to nothing.
	 */
	private void subscribeData() throws ApplicationException, LibraryNotLoadedException {
		if(!BrokerSession.getInstance().isSessionExpired()) {
			if(BrokerSession.getInstance().isSnapshotMode()) {
				if(itemIds.size() > 0) {
					EventDispatcher.getInstance().addSettingsListener(PortfolioView.this);
					requestSnapshot();
				}
			} else {
				if(itemIdInts.size() > 0) {
					// Listeners are registered on channel 21 before the subscribe commands are
					// sent, so the first replies have a receiver.
					com.evvevik.dispatch.EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 21), (ConnectionListener) this);
					com.evvevik.dispatch.EventDispatcher.getInstance().registerStatusListener(Byte.valueOf((byte) 21), (StatusListener) this);
	        		com.evvevik.dispatch.EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 21), (IndexUpdater) this);
	        		subscribeStreaming();
				}
			}
		} else {
			finishRefresh();
		}
	}

	/**
	 * Waits one second before stopping the spinner and dismissing the progress dialog. It also
	 * stops the spinner when a refresh ends early.
	 */
	private void finishRefresh() {
		listView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (swipeRefresh.isRefreshing()) {
					swipeRefresh.setRefreshing(false);
				}
				((BaseActivity)activity).dismissProgress();
			}
		}, 1000);
	}
	
	private void requestSnapshot() throws LibraryNotLoadedException {
		CommandQueue.getInstance().sendLists(BrokerSession.getInstance().getBrokerId(), AppSettings.getInstance().getLanguage2(), itemIds, requestFields);
	}
	
	private void subscribeStreaming() throws ApplicationException {
		CommandSender commandSender = CommandSender.getInstance();
		// Sends three commands on channel 21 in order: a list command with the parsed language
		// code, a flagged list command, then one int command for each code.
		commandSender.sendListCommand((byte) 2, (byte) 21, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), itemIdInts , 1);
		commandSender.sendFlaggedListCommand((byte) 2, (byte) 21, itemIdInts, true, false, false, false, false);
		for (Integer item: itemIdInts) {
			commandSender.sendIntCommand((byte) 2, (byte) 21, item);
		}
	}

	private void clearTotals() {
		totalRefValueLabel.setText("");
		totalRefValueText.setText("");
	}
	
	/**
	 * Must follow the mode: the data callbacks fill only the adapter that matches isSnapshotMode,
	 * so the other one stays empty.
	 */
	public void applyAdapter() {
		// Set adapter to list view
		if(BrokerSession.getInstance().isSnapshotMode()) {
			listView.setAdapter(snapshotAdapter);
		} else {
			listView.setAdapter(streamingAdapter);
		}
	}
	
	@Override
	public void onRequest(OrderAck data) {}

	@Override
	public synchronized void onResponse(OrderPreCheck data) {
		items.add(data);
		if(!itemIds.contains(data.getStockCode()))
			itemIds.add(data.getStockCode());
		
		// Streaming
		try {
			if(!itemIdInts.contains(Integer.valueOf(data.getStockCode())))
				itemIdInts.add(Integer.valueOf(data.getStockCode()));
		} catch(Exception e) {}
	}

	/**
	 * Removes the streaming listeners (streaming mode only) and the settings listener, then clears
	 * data. The adapter reset runs on the handler thread because it changes views.
	 */
	@Override
	public void onLedger(SimpleRecord data) {
		// Unsubscribe
		if(!BrokerSession.getInstance().isSnapshotMode()) {
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterChannelListener((byte) 21);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterStatusListener((byte) 21);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 21));
		}
		EventDispatcher.getInstance().removeSettingsListener(this);
		clearLists();
		
		handler.post(new Runnable() {
			public void run() {
				resetAdapters();
			}
		});
	}
	
	/**
	 * Marks the end of the holdings list. It stops IdleTimer, which loadPortfolio started, and
	 * sorts before the handler hands the items to an adapter.
	 */
	@Override
	public void onInvoice(Invoice data) {
		IdleTimer.getInstance().stop();
		
		if(items.size() > 0)
			Collections.sort(items, sortComparator);
		
		handler.post(new Runnable() {
			public void run() {
				// With no holdings, no quote update will recompute the total, so zero is shown
				// directly.
				if(items.size() <= 0)
					showTotalValue(BigDecimal.ZERO);
				
				if(BrokerSession.getInstance().isSnapshotMode()) {
					snapshotAdapter.setPortfolio(items, false);
				} else {
					streamingAdapter.setPortfolios(items, false);
				}
				
				try {
					// Any failure to subscribe is only printed, so the tabs are still re-enabled
					// and the refresh still ends.
					subscribeData();
				} catch(Exception e) {
					e.printStackTrace();
				}
				
				tabCallback.setItemsEnabled(true);
				finishRefresh();
			}
		});
	}

	/**
	 * Rebuilds the rate map from each entry's getFirstName() parsed as a float. A value that does
	 * not parse makes Float.valueOf throw, and this method does not catch it.
	 */
	@Override
	public void onNotification(EntryGroup data) {
		// Set the exchange rates
		exchangeRates = new HashMap<String, Float>();
		
		for(String key : data.getEntryMap().keySet()) {
			CustomerDetails details = data.getEntryMap().get(key);
			float rate = Float.valueOf(details.getFirstName());
			exchangeRates.put(key, rate);
		}
		// Refresh the page
		try {
			// Asks MessageSender for a refresh once the new rates are stored.
			MessageSender.getInstance().sendRefresh();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Snapshot mode also listens for settings updates, and unregisterCallbacks removes the same
	 * listeners depending on the mode.
	 */
	public void registerCallbacks() {
		MessageDispatcher.getInstance().register((byte) 21, (NotificationListener) this);
		MessageDispatcher.getInstance().register((byte) 21, (RequestLedgerListener) this);
		
		if (BrokerSession.getInstance().isSnapshotMode()) {
			// Register for snapshot updates
			EventDispatcher.getInstance().addSettingsListener(this);
		}
	}
	
	public void unregisterCallbacks() {
		// Unsubscribe
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 21);
		MessageDispatcher.getInstance().unregisterNotificationListener((byte) 21);
		if (BrokerSession.getInstance().isSnapshotMode()) {
			EventDispatcher.getInstance().removeSettingsListener(this);
		} else {
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterChannelListener((byte) 21);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterStatusListener((byte) 21);
			com.evvevik.dispatch.EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte) 21));
		}
	}
	
	public void finishPage() {
		((BaseActivity) activity).showLoadingDialog();
	}
	
	/**
	 * Shows progress and disables the tabs before pinging. They stay disabled until onInvoice, or
	 * the refresh listener's failure path, re-enables them.
	 */
	public void loadPortfolio() throws LibraryNotLoadedException {
		((BaseActivity) activity).showProgressDialogNoDim();
		tabCallback.setItemsEnabled(false);
		MessageSender.getInstance().sendPing();
		// Hands this view to IdleTimer. onInvoice stops the timer when the holdings list is
		// complete.
		IdleTimer.getInstance().start(PortfolioView.this);
	}
	
	public void resetAdapters() {
		snapshotAdapter.clear();
		streamingAdapter.clear();
		clearTotals();
	}
	
	/**
	 * Shows the server-busy message through the activity.
	 */
	@Override
	public void onFinished() {
		((BaseActivity) activity).showServerBusy();
	}
	
	/**
	 * The old vector is emptied before being replaced, so anything still holding that instance
	 * sees it empty, and later responses go into the new vector.
	 */
	public void clearLists() {
		items.clear();
		items = new Vector<OrderPreCheck>();
		itemIds.clear();
		itemIdInts.clear();
		quotes.clear();
		streamQuotes.clear();
	}

	/**
	 * Ignores a quote batch unless it has a key for every held code. This drops batches meant for
	 * other views and any batch that arrives before holdings have loaded.
	 */
	@Override
	public void onOrder(final GenericParser parser) {
		// Run on UI thread
		handler.post(new Runnable() {
			public void run() {
				// Ensure parser values are being
				// updated for this view only
				if(itemIds.isEmpty()) {
					return;
				} else {
					boolean stockExists = true;
					for(String i : itemIds) {
						if(!parser.getQuotes().containsKey(i)) {
							stockExists = false;
							break;
						}
					}
					if(!stockExists) return;
					
					// Update quote change delay information
					showQuoteUpdate(parser);
					
					if(BrokerSession.getInstance().isSnapshotMode()) {
						// Both adapters receive the records so the rows match the mode;
						// updateQuotes then recomputes the total from the same batch.
						snapshotAdapter.setQuotes(parser.getRecords(), parser.getLastUpdateTime());
					} else {
						streamingAdapter.updateStockDetails(parser.getRecords(), parser.getLastUpdateTime());
					}
					updateQuotes(parser.getQuotes());
				}
			}
		});
	}

	@Override
	public void onLoginResponse(final AckMessage ack) {
		handler.post(new Runnable() {
			public void run() {
				// Gives the streaming adapter the stock names carried in the acknowledgement.
				streamingAdapter.updateStockNames(ack);
			}
		});
	}

	@Override
	public void onStatusChange(final SecurityDataPacket securityData) {
		handler.post(new Runnable() {
			public void run() {
				// Gives the streaming adapter the security data for its depth display.
				streamingAdapter.updateDepths(securityData);
			}
		});
	}

	@Override
	public void onEvent(final TradePacket data) {
		handler.post(new Runnable() {
			public void run() {
				// Updates the row first, then the total. Both run on the handler thread.
				streamingAdapter.updateQuote(data);
				recalculateStreamTotal(data);
			}
		});
	}
	
	/**
	 * The account number always shows the broker code. A connected session also shows the type
	 * text, with the broker code as well.
	 */
	public void refreshAccountInfo() {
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
}
