/*
 * Feeds a list view with executed trade records, one row per record, showing side, market, code,
 * stock name, prices, quantity, amount and two dates. setTransactions copies the records into the
 * adapter's own list, and addStockNames fills a map of quotes keyed by integer stock code, which
 * getView reads to fill the name column; each call ends with notifyDataSetChanged so the list
 * redraws. getView inflates a row layout once, keeps its text views in a holder stored as the view
 * tag, and then rebinds every field on each call. Names and records can arrive in either order:
 * until a matching quote is added, a row shows an empty name.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.model.Quote;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

public class TransactionHistoryAdapter extends BaseAdapter {

	private Activity activity = null;
	// 	stock code , stock name
	private SparseArray<Quote> stockNames = null;
	/**
	 * Static, so one lock object is shared by every instance of the adapter; only addStockNames
	 * synchronizes on it.
	 */
	private static final Object lock = new Object();
	/**
	 * Created in the constructor and only cleared or refilled afterwards, so getCount and getView
	 * never see it as null.
	 */
	private ArrayList<TradeRecord> transactions = null;
	
	public TransactionHistoryAdapter(Activity activity) {
		this.activity = activity;
		stockNames = new SparseArray<Quote>();
		transactions = new ArrayList<TradeRecord>();
	}
	
	/**
	 * Returns null for an unknown code: SparseArray.get gives null, the getName call on it throws,
	 * and the empty catch swallows that.
	 */
	public String getStockName(int code) {
		String stockName = null;
		
		try {
			stockName = stockNames.get(code).getName();
		} catch (Exception e) {
			
		}
		return stockName;
	}
	
	/**
	 * Keeps the list object and only empties it, so later setTransactions calls still have a list
	 * to fill.
	 */
	public void clear() {
		if (transactions != null) {
			transactions.clear();
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Copies the given records instead of keeping the caller's list, so later changes to that list
	 * do not reach the adapter until this is called again.
	 */
	public void setTransactions(ArrayList<TradeRecord> transactions) {
		this.transactions.clear();
		this.transactions.addAll(transactions);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Adds quotes or replaces quotes with the same code; names added earlier stay, since this
	 * never removes entries.
	 */
	public void addStockNames(ArrayList<Quote> stockNames) {
		synchronized (lock) {
			for (Quote stockName : stockNames) {
				try {
					// The code string is parsed to an int key, so "00005" and "5" both land on key
					// 5. A code that fails to parse only skips that quote.
					this.stockNames.put(Integer.valueOf(stockName.getCode()), stockName);
				} catch (Exception e) {
					
				}
			}
			this.notifyDataSetChanged();
		}		
	}
	
	
	@Override
	public int getCount() {
		int size = 0;
		
		// The row count is the size of the copied record list, which is 0 before any
		// setTransactions call.
		size = transactions.size();
		
		return size;
	}

	@Override
	public Object getItem(int position) {
		return transactions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across a setTransactions call.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		TransactionRowHolder holder = null;
		
		// A null convertView means no row is free to reuse, so a new row is inflated and its views
		// are looked up once. A recycled row gets its views back from the holder in its tag.
		if (view == null) {
			holder = new TransactionRowHolder();
			view = activity.getLayoutInflater().inflate(R.layout.layout_transaction_history_row, parent, false);
			
			holder.labelAvgExePrice = (AutoResizeTextView)view.findViewById(R.id.tv_label_avg_exe_price);
			holder.labelCurrency = (AutoResizeTextView)view.findViewById(R.id.tv_label_currency);
			holder.labelExecutedQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_executed_qty);
			holder.labelSettleAmt = (AutoResizeTextView)view.findViewById(R.id.tv_label_settle_amt);
			holder.labelSettleDate = (AutoResizeTextView)view.findViewById(R.id.tv_label_settle_date);
			holder.labelTradeDate = (AutoResizeTextView)view.findViewById(R.id.tv_label_trade_date);
			
			holder.rowLayout = (LinearLayout)view.findViewById(R.id.layout_transaction_history_row);
			holder.buySell = (AutoResizeTextView)view.findViewById(R.id.tv_buy_sell);
			holder.market = (AutoResizeTextView)view.findViewById(R.id.tv_market);
			holder.code = (AutoResizeTextView)view.findViewById(R.id.tv_code);
			holder.name = (AutoResizeTextView)view.findViewById(R.id.tv_name);
			holder.avgExePrice = (AutoResizeTextView)view.findViewById(R.id.tv_avg_exe_price);
			holder.settleDate = (AutoResizeTextView)view.findViewById(R.id.tv_settle_date);
			holder.executedQty = (AutoResizeTextView)view.findViewById(R.id.tv_executed_qty);
			holder.tradeDate = (AutoResizeTextView)view.findViewById(R.id.tv_trade_date);
			holder.settleAmt = (AutoResizeTextView)view.findViewById(R.id.tv_settle_amt);
			holder.currency = (AutoResizeTextView)view.findViewById(R.id.tv_currency);
			
			view.setTag(holder);
		} else {
			holder = (TransactionRowHolder)view.getTag();
		}
		
		// Header labels are rewritten on every bind, including for recycled rows that already show
		// them.
		holder.labelAvgExePrice.setText(activity.getString(R.string.avg_exe_price));
		holder.labelCurrency.setText(activity.getString(R.string.currency));
		holder.labelExecutedQty.setText(activity.getString(R.string.executed_qty));
		holder.labelSettleAmt.setText(activity.getString(R.string.settle_amt));
		holder.labelSettleDate.setText(activity.getString(R.string.settle_date));
		holder.labelTradeDate.setText(activity.getString(R.string.trade_date));
		
		if (position % 2 != 0) {
			// Rows alternate colour by position: position 0 uses bg_row_even, position 1 uses
			// bg_row_odd.
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.bg_row_odd));
		} else {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.bg_row_even));
		}
		
		// getAccount() of the record supplies the value used below for the market label, the code
		// column and the name lookup.
		TradeRecord record = transactions.get(position);
		
		if (record.isBuy()) {
			holder.buySell.setText(activity.getString(R.string.buy));
			holder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_buy));
		} else {
			holder.buySell.setText(activity.getString(R.string.sell));
			holder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_sell));
		}
		
		// When StockCodeChecker.isSixDigit accepts the value, the market reads shanghai_a_short;
		// otherwise it reads hong_kong_short.
		if (StockCodeChecker.isSixDigit(record.getAccount())) {
			holder.market.setText(activity.getString(R.string.shanghai_a_short));
		} else {
			holder.market.setText(activity.getString(R.string.hong_kong_short));
		}
		
		try {
			// A value that parses as an integer goes through the stock_code_formatter string. Any
			// failure shows the raw text instead.
			holder.code.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(record.getAccount())));
		} catch (Exception e) {
			holder.code.setText(record.getAccount());
		}
		
		Quote stockName = null;
		try {
			// The lookup uses the same int parsing as addStockNames, so "00700" finds a quote
			// stored under "700". A non-numeric value leaves stockName null.
			stockName = stockNames.get(Integer.valueOf(record.getAccount()));
		} catch (NumberFormatException e) {
			
		}
		
		if (stockName != null) {
			holder.name.setText(stockName.getName());
		} else {
			// The name is cleared so that a recycled row does not keep the previous record's name.
			holder.name.setText("");
		}
		
		// Price and amount use the decimal places held in the dp_price and dp_fee integer
		// resources, while the quantity is formatted with 0 decimal places.
		holder.avgExePrice.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getPrice()), activity.getResources().getInteger(R.integer.dp_price), true));
		holder.currency.setText(record.getOrderId());
		holder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getQuantity()), 0, true));
		holder.settleAmt.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getExchange()), activity.getResources().getInteger(R.integer.dp_fee), true));
		
		try {
			// getStatus() is parsed with compactDateFormatAlt2 and shown in dateFormat. On a parse
			// failure the field is blanked so a recycled row keeps no old date.
			holder.settleDate.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(record.getStatus())));
		} catch (ParseException e) {
			holder.settleDate.setText("");
			e.printStackTrace();
		}

		try {
			// The trade date takes the same parse, format and blank-on-failure path as the
			// settlement date, using getVenue().
			holder.tradeDate.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(record.getVenue())));
		} catch (ParseException e) {
			holder.tradeDate.setText("");
			e.printStackTrace();
		}
		return view;
	}

	/**
	 * Caches the text views of one inflated row so that rebinding it needs no further findViewById
	 * calls.
	 */
	private static class TransactionRowHolder {
		LinearLayout rowLayout;
		AutoResizeTextView buySell;
		AutoResizeTextView market;
		AutoResizeTextView code;
		AutoResizeTextView name;
		AutoResizeTextView labelTradeDate;
		AutoResizeTextView labelSettleDate;
		AutoResizeTextView labelExecutedQty;
		AutoResizeTextView labelAvgExePrice;
		AutoResizeTextView labelSettleAmt;
		AutoResizeTextView labelCurrency;
		AutoResizeTextView tradeDate;
		AutoResizeTextView settleDate;
		AutoResizeTextView executedQty;
		AutoResizeTextView avgExePrice;
		AutoResizeTextView settleAmt;
		AutoResizeTextView currency;
	}
}
