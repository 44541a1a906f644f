/*
 * Shows one watchlist as a list, requests live quotes for its codes and fills the list once a
 * response covers all of them. bindWatchlist loads a QuoteMap into the adapter, turns each item id
 * into a code string and sends a detailed quote request through CommandQueue. The response arrives
 * in onOrder, which is wired up by registerListener, and is posted to the handler before the
 * adapter and last-update label are touched. The stockCodes list is the state shared by these two
 * steps. Header controls switch detail mode, add a stock or toggle edit mode. A tap on an item
 * opens the quote screen, and a long press opens the trade screen with prices copied in.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleListener;
import com.evvevik.bcm.stocktrading.quote.common.dialog.AddStockToWatchlistDialog;
import com.evvevik.bcm.stocktrading.quote.common.manager.SymbolRegistry;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.adapter.WatchlistAdapter2;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;
import com.evvevik.model.Quote;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.client.request.event.GenericParser;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.quote.model.QuoteItem;
import com.evvevik.quote.model.QuoteMap;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class WatchlistPanel implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SettingsListener {

	/**
	 * Filled once in the static block and shared by all instances. It is passed as the second code
	 * list in every sendDetailed call, alongside the watchlist's own codes.
	 */
	private final static ArrayList<String> defaultCodes = new ArrayList<String>();
	static {
		defaultCodes.add("Q3");
		defaultCodes.add("Q11");
		defaultCodes.add("Q12");
		defaultCodes.add("Q9");
		defaultCodes.add("Q10");
		defaultCodes.add("Q4");
		defaultCodes.add("A1");
		defaultCodes.add("A10");
		defaultCodes.add("A8");
		defaultCodes.add("A3");
		defaultCodes.add("Q1");
	}
	
	private BaseActivity activity = null;
	private ListView watchlistView = null;
	private WatchlistAdapter2 adapter = null;
	private LinearLayout headingLayout = null;
	private LinearLayout headingDetailLayout = null;
	private ToggleButton detailToggle = null;
	private Button editButton = null;
	private ImageButton addButton = null;
	private TextView lastUpdateText = null;
	private TextView titleText = null;
	/**
	 * The current watchlist's codes as strings. Rebuilt by each bindWatchlist call and read by
	 * onOrder to decide whether a response is complete.
	 */
	private ArrayList<String> stockCodes;
	private Handler handler = null;
	
	public WatchlistPanel(BaseActivity activity, RelativeLayout watchlistTabLayout, LinearLayout watchlistLayout, 
			RelativeLayout updateLayout, BrokerDisclaimerListener bdL) {
		
		this.activity = activity;
		// A Handler with no arguments binds to the looper of the constructing thread, so the panel
		// must be built on the thread that owns the views.
		handler = new Handler();
		headingLayout = (LinearLayout)watchlistLayout.findViewById(R.id.layout_heading);
		headingDetailLayout = (LinearLayout)watchlistLayout.findViewById(R.id.layout_heading_detail);
		watchlistView = (ListView)watchlistLayout.findViewById(R.id.lv_specific_watchlist);
		lastUpdateText = (TextView)updateLayout.findViewById(R.id.tv_snapshot_last_update_time);

		adapter = new WatchlistAdapter2(activity);
		watchlistView.setAdapter(adapter);
		watchlistView.setOnItemClickListener(this);
		watchlistView.setOnItemLongClickListener(this);

		// The logo is handed to the disclaimer listener; this panel does not handle its clicks
		// itself.
		bdL.setBrokerDisclaimerButton((ImageView) watchlistTabLayout.findViewById(R.id.iv_logo));
		
		detailToggle = (ToggleButton)watchlistTabLayout.findViewById(R.id.tbtn_detail);
		detailToggle.setOnClickListener(this);

		editButton = (Button)watchlistTabLayout.findViewById(R.id.btn_edit);
		editButton.setOnClickListener(this);

		addButton = (ImageButton)watchlistTabLayout.findViewById(R.id.ibtn_add_to_watchlist);
		addButton.setOnClickListener(this);
		
		titleText = (TextView)watchlistTabLayout.findViewById(R.id.tv_title);
		
		stockCodes = new ArrayList<String>();
	}
	
	private void refreshQuotes(HashMap<String, Quote> quotes, String quoteSource) {

		adapter.setQuotes(quotes, quoteSource);
		
	}
	
	/**
	 * A null time sets an empty label, which clears any earlier time.
	 */
	private void showLastUpdate(GenericParser response) {

		if (response.getLastUpdateTime() != null) {
			lastUpdateText.setText(activity.getString(R.string.last_update_label) + response.getLastUpdateTime());			
		}
		else {
			lastUpdateText.setText("");			
		}
	}	
	
	public ToggleButton getDetailToggle() { return this.detailToggle; }

	@Override
	public void onOrder(final GenericParser r) {
		// Posting moves both the read of stockCodes and all view changes onto the handler's
		// thread, whatever thread delivers the response.
		handler.post(new Runnable() {
			public void run() {
				Iterator<String> iterator = stockCodes.iterator();
				// With an empty code list, every response is ignored.
				if (!stockCodes.isEmpty()) {
					// refresh only when the response covers every requested code
					boolean isAllValid = true;
					while(iterator.hasNext()) {
						// One missing code drops the whole response. For example, codes
						// ["5","700"] with a response holding only "5" leave the list and the
						// label unchanged.
						if (!r.getQuotes().containsKey(iterator.next()) ) {
							isAllValid = false;
							break;
						}
					}
					if (isAllValid) {
						showLastUpdate(r);
						refreshQuotes(r.getQuotes(), r.getQuoteSource());
					}
				}
			}
		});
	}

	public void bindWatchlist(QuoteMap watchlist) {
		
		
		titleText.setText(watchlist.getHeader().getSymbol());
		// Selecting the title lets a TextView set up for marquee scroll its text.
		titleText.setSelected(true);
		adapter.setSnapshot(watchlist);
		stockCodes.clear();
		
		// Becomes true if any plain code passes the six-digit check. It is passed to the adapter
		// only when a request is actually sent.
		boolean showLastUpdate = false;
		for (QuoteItem item : watchlist.getQuotes().values()) {
			// ids below 1000000 are stock codes themselves
			if(item.getCode() < 1000000){
				String code = Integer.toString(item.getCode());
				stockCodes.add(code);
				if(StockCodeChecker.isSixDigit(code)){
					showLastUpdate = true;
				}
			} else{
				String code = SymbolRegistry.getInstance().getNameById(item.getCode()); // stock code for a larger id
				if(code != null){
					stockCodes.add(code);
				}
			}
		}
		
		// No request is sent when there are no codes.
		if (!stockCodes.isEmpty()) {
			adapter.setShowLastUpdate(showLastUpdate);	
			try {
				CommandQueue.getInstance().sendDetailed(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getClientId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getLanguage2(), stockCodes, defaultCodes, false);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (LibraryNotLoadedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * onOrder receives responses only while this panel is registered. Each call should be paired
	 * with unregisterListener.
	 */
	public void registerListener() {
		
		EventDispatcher.getInstance().addSettingsListener(this);
	}
	
	public void unregisterListener() {
		
		EventDispatcher.getInstance().removeSettingsListener(this);
	}	
	
	@Override
	public void onClick(View target) {
		if(target.equals(this.detailToggle)){
			
			DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
			// Uses the same 853-pixel height split as QuoteRightPanel. Short screens use heading
			// and list weights of 170/730 in detail mode and 85/815 otherwise; taller screens use
			// 160/745 and 90/800. Every branch also saves the choice in AppSettings.
			if (metrics.heightPixels <=853 ) {
					
				if (this.detailToggle.isChecked()) {
					this.headingDetailLayout.setVisibility(View.VISIBLE);
					((LinearLayout.LayoutParams)headingLayout.getLayoutParams()).weight = 170;
					((LinearLayout.LayoutParams)watchlistView.getLayoutParams()).weight = 730;		
					this.adapter.setDetailMode(true);
					AppSettings.getInstance().setWatchlistShowDetail(true);
					
				} else {
					this.headingDetailLayout.setVisibility(View.GONE);
					((LinearLayout.LayoutParams)headingLayout.getLayoutParams()).weight = 85;
					((LinearLayout.LayoutParams)watchlistView.getLayoutParams()).weight = 815;
					this.adapter.setDetailMode(false);	
					AppSettings.getInstance().setWatchlistShowDetail(false);
				}
			}
			else {
				if (this.detailToggle.isChecked()) {
					this.headingDetailLayout.setVisibility(View.VISIBLE);
					((LinearLayout.LayoutParams)headingLayout.getLayoutParams()).weight = 160;
					((LinearLayout.LayoutParams)watchlistView.getLayoutParams()).weight = 745;		
					this.adapter.setDetailMode(true);
					AppSettings.getInstance().setWatchlistShowDetail(true);
					
				} else {
					this.headingDetailLayout.setVisibility(View.GONE);
					((LinearLayout.LayoutParams)headingLayout.getLayoutParams()).weight = 90;
					((LinearLayout.LayoutParams)watchlistView.getLayoutParams()).weight = 800;
					this.adapter.setDetailMode(false);	
					AppSettings.getInstance().setWatchlistShowDetail(false);
				}
			}
		}else if(target.equals(addButton)){
			AddStockToWatchlistDialog asd = new AddStockToWatchlistDialog(this.activity, (ToggleListener) activity);
			asd.show();
		}else if(target.equals(editButton)){
			// The button is disabled for 500 ms, so a second quick tap cannot flip edit mode
			// straight back.
			editButton.setEnabled(false);
			this.handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					editButton.setEnabled(true);
				}
			}, 500);
			// The mode is flipped first, then the label is set from the new state: "done" while
			// editing and "edit" otherwise.
			adapter.setEditing(!adapter.isEditing());
			if(adapter.isEditing()){
				editButton.setText(R.string.done );
			}else{
				editButton.setText(R.string.edit);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Adapter items are Integer ids. Only ids below 1000000 open the quote screen; taps on
		// larger ids do nothing.
		int stockCode = (Integer)adapter.getItem(position);
		if(stockCode < 1000000){
			Intent intent = new Intent(); 
			// The refresh flag, default stock code and chart index code are all set before the
			// quote screen starts and this one finishes.
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
			intent.setClass(activity.getApplicationContext(), SnapshotQuoteActivity.class);  
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", Integer.toString(stockCode));
			AppSettings.getInstance().setDefaultStockCode(stockCode);
			ChartSettings.getInstance().setIndexCode(String.valueOf(stockCode));
			activity.startActivity(intent);		
			activity.finish();
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Always returns true, which consumes the long press so onItemClick does not also fire.
		view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		OrderRecord copyRecord = new OrderRecord();
		copyRecord.setStopLoss(true);	
		try{
			// The code must parse as an int. If it does not, the exception is caught below and no
			// screen is opened. For an id of 1000000 or more, the record is sent with only
			// stopLoss set.
			Quote quoteData = adapter.getQuote(position);
			int stockCode = Integer.parseInt(quoteData.getCode());
			if(quoteData != null && stockCode < 1000000){
				copyRecord.setOrderTime(quoteData.getName());
				copyRecord.setOrderNo(quoteData.getCode());
				copyRecord.setPrice(quoteData.getBid());
				copyRecord.setStopPrice(quoteData.getAsk());
				copyRecord.setLowestSellPrice(quoteData.getNominal());
				copyRecord.setAvgPrice(quoteData.getChange());
				copyRecord.setExecutedPrice(quoteData.getChangePercent());
				copyRecord.setStatus(quoteData.getCurrency());
				copyRecord.setPriceType(Long.toString(quoteData.getLotSize()));
				copyRecord.setOrderDate(quoteData.getSpreadTableCode());
				copyRecord.setValidity(quoteData.getLastUpdateTime());
			}
			
			Intent intent = new Intent();
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.COPY_PRICE_OBJ",copyRecord);
			intent.putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID","ITEM_ID_TRADE_PAGE_STOCK_TRADING");
			intent.setClass(activity.getApplicationContext(), SnapshotTradeActivity.class);  
			activity.startActivity(intent);
			activity.finish();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return true;
	}

}
