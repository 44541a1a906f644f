/*
 * Shows the transfer history for one selected account, with pull-to-refresh and an account picker.
 * Selecting an account or pulling down clears the list and sends a ping. onMarketDepth caches the
 * account data, requests history for the chosen account, and fills the account and balance labels.
 * onTradeReport collects items into a TreeMap keyed by an integer taken from each item's name.
 * onOrderStatus then hands a copy of that map to the adapter and toggles the empty view.
 * onChartData empties the map and stamps the last-update label. subscribe and unsubscribe add and
 * remove these callbacks.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.auth.listener.MarketDepthListener;
import com.evvevik.bcm.auth.listener.TradeListener;
import com.evvevik.bcm.auth.AuthManager;
import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.response.AccountListResponse;
import com.evvevik.bcm.response.ItemResponse;
import com.evvevik.bcm.response.LogoutEvent;
import com.evvevik.bcm.response.NoticeResponse;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.AccountFormatter;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.ErrorCallback;
import com.evvevik.bcm.stocktrading.common.dialog.SpinnerDialog;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.DateFormats;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.fundtransfer.result.TransferHistoryAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TreeMap;

public class TransferHistoryPage implements View.OnClickListener, MarketDepthListener, TradeListener, FinishedListener, ErrorCallback {
	private BaseActivity activity = null;
	private TransferHistoryAdapter adapter = null;
	private ListView historyList = null;
	/**
	 * Created on the constructing thread, so every Runnable posted below runs on that thread's
	 * looper; this is how network callbacks reach the views.
	 */
	private Handler handler = null;
	private SwipeRefreshLayout refreshLayout = null;
	private AutoResizeTextView accountText = null;
	private AutoResizeTextView balanceText = null;
	private String selectedAccountId = null;
	private LinearLayout balanceLayout = null;
	private TextView noRecordText = null;
	private TextView lastUpdateText = null;
	/**
	 * Written by onTradeReport and cleared by onChartData. Being a TreeMap, it keeps its keys in
	 * ascending order when the adapter receives a copy.
	 */
	private TreeMap<Integer, ArrayList<ItemResponse>> recordsByDate = new TreeMap<Integer, ArrayList<ItemResponse>>();

	public TransferHistoryPage(BaseActivity activity, RelativeLayout historyMenuLayout, TabHost tabHost) {
		this.activity = activity;
		
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.layout_fund_transfer_history);
		adapter = new TransferHistoryAdapter(activity);
		
		historyList = (ListView) layout.findViewById(R.id.lv_transfer_history);
		historyList.setAdapter(adapter);
		
		handler = new Handler();
		
		balanceText = (AutoResizeTextView)layout.findViewById(R.id.tv_available_balance);
		accountText = (AutoResizeTextView)layout.findViewById(R.id.tv_account);
		// Looked up on the whole activity rather than this page's layout; TransferResultPage
		// writes to the same label.
		lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);
		
		balanceLayout = (LinearLayout)layout.findViewById(R.id.layout_available_balance);
		balanceLayout.setOnClickListener(this);
		
		refreshLayout = (SwipeRefreshLayout)layout.findViewById(R.id.sc_transfer_history);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {
				refresh(false);
			}});
		refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		
		noRecordText = (TextView) layout.findViewById(R.id.tv_no_record);
		noRecordText.setVisibility(View.GONE);
		
		historyList.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// pull-to-refresh is only enabled while the list is scrolled to the top
				int topRowVerticalPosition = 
						(view == null || view.getChildCount() == 0) ? 
						0 : view.getChildAt(0).getTop();
				refreshLayout.setEnabled(topRowVerticalPosition >= 0);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}});
	}
	
	/**
	 * true shows the full loading dialog, while false shows an undimmed progress dialog plus the
	 * swipe spinner. Either one is dismissed in onOrderStatus, or right away if the ping cannot be
	 * sent.
	 */
	private void refresh(boolean showLoadingDialog) {
		if(showLoadingDialog) {
			activity.showLoadingDialog();
		}
		else {
			activity.showProgressDialogNoDim();
			refreshLayout.setRefreshing(true);
		}
		// The list is emptied before the request, so old rows do not stay visible while new data
		// is loading.
		adapter.clear();
		
		try {
			AuthManager.getInstance().sendPing();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
			activity.dismissProgress();
			refreshLayout.setRefreshing(false);
		} 
	}
	
	public void subscribe() {
		// Both callback kinds are registered under the same byte key, and unsubscribe removes them
		// with that key.
		AuthManager.getInstance().addMarketDepthHandler((byte) 0x42, this);
		AuthManager.getInstance().addMessageHandler((byte) 0x42, this);
	}

	@Override
	public void onOrderStatus(LogoutEvent status) {
		// Data arriving after this point shows up only on the next status callback, because the
		// adapter takes a copy of the map here.
		final TreeMap<Integer, ArrayList<ItemResponse>> snapshot = new TreeMap<Integer, ArrayList<ItemResponse>>();
		for(Integer key : recordsByDate.keySet()) {
			snapshot.put(key, new ArrayList<ItemResponse>(recordsByDate.get(key)));
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				adapter.setRecords(snapshot);
				activity.dismissProgress();
				refreshLayout.setRefreshing(false);
				if(snapshot.size() == 0) {
					noRecordText.setVisibility(View.VISIBLE);
					historyList.setVisibility(View.GONE);
				}
				else {
					noRecordText.setVisibility(View.GONE);
					historyList.setVisibility(View.VISIBLE);
				}
				
				// The ack is sent only after the adapter has the new data and the progress UI is
				// gone; a send failure is only logged.
				if(SessionManager.getInstance().isUpdatePending()) {
					try {
						MessageSender.getInstance().sendAck();
					} catch (LibraryNotLoadedException e) {
						e.printStackTrace();
					}
				}
			}});
	}

	@Override
	public void onMarketDepth(AccountListResponse response) {
		FundTransferCache.getInstance().setAccountList(response.getAccountNames());
		FundTransferCache.getInstance().setAccounts(response.getAccountMap());
		FundTransferCache.getInstance().setTargets(response.getVisibleAccountNames());
		FundTransferCache.getInstance().setSources(response.getEnabledAccountNames());
		// endDate and startDate both begin as the current sequence value. Only startDate is then
		// moved back, so the request spans from three days before the sequence date up to that
		// date.
		String endDate = String.valueOf(SequenceTracker.getInstance().getSequence());
		String startDate = String.valueOf(SequenceTracker.getInstance().getSequence());
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
			// The sequence must read as yyyyMMdd. If it does not parse, the empty catch leaves
			// startDate equal to endDate, and a one-day range is requested.
			Date end = format.parse(startDate);
			Calendar c = Calendar.getInstance();
			c.setTime(end);
			// history is requested for the three days before the end date
			c.add(Calendar.DAY_OF_MONTH, -3);
			startDate = format.format(c.getTime());
		} catch (ParseException e1) { }
		// The record comes from the map that was cached just above, looked up by the account
		// picked through selectAccount or onError.
		final TransactionRecord record = FundTransferCache.getInstance().getAccounts().get(this.selectedAccountId);
		try {
			AuthManager.getInstance().sendMessage(record, startDate, endDate);
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
		this.handler.post(new Runnable(){

			@Override
			public void run() {
				accountText.setText(AccountFormatter.formatAccount(activity, record));
				// The record's getDate value is parsed as a BigDecimal and formatted to the number
				// of decimal places in the dp_fee integer resource, then getStatus is appended. A
				// non-numeric value would throw inside this Runnable.
				balanceText.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getDate()), activity.getResources().getInteger(R.integer.dp_fee), true) + record.getStatus());
			}});
	}

	@Override
	public void onTradeReport(ItemResponse item) {
		// The name must be a decimal integer, or Integer.valueOf throws. Items with names "5", "5"
		// and "7" give key 5 with two items and key 7 with one.
		Integer key = Integer.valueOf(item.getName());
		ArrayList<ItemResponse> transactions = recordsByDate.get(key);
		if(transactions == null) {
			transactions = new ArrayList<ItemResponse>();
			recordsByDate.put(key, transactions);
		}
		transactions.add(item);
	}

	@Override
	public void onChartData(final NoticeResponse notice) {
		// Each list is emptied before the map is cleared. Copies already handed to the adapter by
		// onOrderStatus are separate lists, so they are unaffected.
		for(ArrayList<ItemResponse> transactions : recordsByDate.values()) {
			transactions.clear();
		}
		recordsByDate.clear();
		
		handler.post(new Runnable(){
			@Override
			public void run() {
				try {
					// The notice is parsed with the compact format and re-rendered in the display
					// format. If that throws, the catch shows the raw notice text after the same
					// label.
					lastUpdateText.setText(activity.getString(R.string.last_update_label)+DateFormats.displayFormat.format(DateFormats.compactFormat.parse(notice.getNotice())));
				} catch (Exception e) {
					lastUpdateText.setText(activity.getString(R.string.last_update_label) + notice.getNotice());
				}
			}});
	}

	public void selectAccount(String accountId, boolean showLoadingDialog) {
		selectedAccountId = accountId;
		refresh(showLoadingDialog);
	}

	public void unsubscribe() {
		AuthManager.getInstance().removeMarketDepthHandler((byte) 0x42);
		AuthManager.getInstance().removeMessageHandler((byte) 0x42);		
	}

	@Override
	public void onError(int id, String detail) {
		// The detail string is taken as the new account id, and the history reloads with the swipe
		// spinner instead of the full dialog.
		selectedAccountId = detail;
		refresh(false);
	}

	@Override
	public void onFinished() {
		// The swipe spinner is stopped here, but the progress dialog opened by refresh is not
		// dismissed in this method.
		activity.showServerBusy();
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View v) {
		if(v.equals(balanceLayout)) {
			String selectedAccount = selectedAccountId;
			// With no account chosen yet, the first cached account name is preselected in the
			// picker.
			if(selectedAccount == null)
				selectedAccount = FundTransferCache.getInstance().getAccountList().get(0);
			
			// The picker is 90% of the screen wide and two thirds of it high; a 1080 by 1920
			// screen gives 1080 - 108 = 972 by 1920 / 1.5 = 1280. It reports its choice back
			// through this object's ErrorCallback.
			new SpinnerDialog(this.activity, 0, R.string.hint_text_transfer_from, this, 
					FundTransferCache.getInstance().getAccountList(), selectedAccount, 
					activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDisplayMetrics().widthPixels/10, (int)(activity.getResources().getDisplayMetrics().heightPixels/1.5))
				.show();
		}
	}
}
