/*
 * Shows one settled trade as a fixed list of 12 label/value rows in an Android list view. setData
 * stores the TradeRecord and a separately supplied stock name, then notifies the list. getView
 * reuses a holder kept as the row's tag, sets a top, middle or bottom background from the position
 * and fills the row from a switch on it. Values that fail to parse are shown as received or
 * blanked, row by row.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;

public class SettledTradeDetailAdapter extends BaseAdapter {
	private Activity activity = null;

	/**
	 * Null until setData is first called; every row except 0 and 6 checks it before reading.
	 */
	private TradeRecord record = null;
	
	private String stockName = null;
	
	public SettledTradeDetailAdapter(Activity _activity) {
		super();

		activity = _activity;
	}
	
	/**
	 * notifyDataSetChanged makes the list rebind all 12 rows; row 6 shows the stockName argument,
	 * not a field of the record.
	 */
	public void setData(String stockName, TradeRecord _record) {
		record = _record;
		this.stockName = stockName;
		notifyDataSetChanged();
	}

	/**
	 * Fixed at 12 rows; must match cases 0 to 11 in getView and the bottom-background check on
	 * position 11.
	 */
	public int getCount() {
		return 12;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
	
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SettledTradeViewHolder holder = null;

		
		if (convertView == null) {
			
			holder = new SettledTradeViewHolder();
			
			
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_history_detail_row, parent, false);
			
			
			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_history_detail_row);
			holder.labelView = (TextView) convertView.findViewById(R.id.tv_item);
			holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
			
			convertView.setTag(holder);
		} else {
			holder = (SettledTradeViewHolder) convertView.getTag();
		}
		
		// No row here changes gravity or line mode, so nothing is reset before a recycled view is
		// filled.
		if (position == 0) {
			holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_top);
		} else if (position == 11 ) {
			holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_bottom);
		} else {
			holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
		}
				
		
		switch (position) {
		case 0:
			holder.labelView.setText(R.string.account_number);
			// The account row reads the broker code from the SessionConfig singleton, so it is
			// filled even before a record is set.
			holder.valueView.setText(SessionConfig.getInstance().getBrokerCode());
			break;
		case 1:
			holder.labelView.setText(R.string.trade_date);
			if (record != null) {
				try {
					// Trade and settle dates are parsed with compactDateFormatAlt2 and re-rendered
					// in the display format; a failed trade date shows the raw text, while a
					// failed settle date blanks the cell.
					holder.valueView.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(record.getVenue())));
				} catch (Exception e) {
					holder.valueView.setText(record.getVenue());
				}
			} 
			break;
		case 2:
			holder.labelView.setText(R.string.settle_date);
			if (record != null) {
				try {
					holder.valueView.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(record.getStatus())));
				} catch (Exception e) {
					holder.valueView.setText("");
				}
			} 
			break;
		case 3:
			holder.labelView.setText(R.string.buy_sell);
			if (record != null) {
				if (record.isBuy()) {
					holder.valueView.setText(R.string.buy);
				} else {
					holder.valueView.setText(R.string.sell);
				}
			} 
			break;
		case 4:
			holder.labelView.setText(R.string.market);
			if (record != null) {
				// getAccount() decides the market: a value StockCodeChecker.isSixDigit accepts
				// gives shanghai_a, anything else hong_kong.
				if(StockCodeChecker.isSixDigit(record.getAccount())){
					holder.valueView.setText(activity.getString(R.string.shanghai_a));
				}
				else{
					holder.valueView.setText(activity.getString(R.string.hong_kong));
				}
			}
			else{
				holder.valueView.setText("");
			}
			break;
		case 5:
			holder.labelView.setText(R.string.stock_code_2);
			if (record != null) {
				try{
					// getAccount() is parsed to an Integer, dropping leading zeros before
					// stock_code_formatter runs ("00700" goes in as 700); a non-numeric code is
					// shown unchanged.
					holder.valueView.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(record.getAccount()))));
				} catch (Exception e) {
					holder.valueView.setText(record.getAccount());
				}
			} 
			break;
		case 6:
			holder.labelView.setText(R.string.stock_name);
			if (stockName != null) {
				holder.valueView.setText(stockName);
			}
			else{
				holder.valueView.setText("");
			}
			break;
		case 7:
			holder.labelView.setText(R.string.executed_quantity);
			if (record != null) {
				// A null or non-numeric quantity is shown as received.
				try{
					holder.valueView.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getQuantity()),0, true));
				} catch(Exception e){
					holder.valueView.setText(record.getQuantity());
				}
			} 
			break;
		case 8:
			holder.labelView.setText(R.string.currency);
			if (record != null) {
				// The currency row shows getOrderId() as received, with no formatting.
				holder.valueView.setText(record.getOrderId());
			} 
			break;
		case 9:
			holder.labelView.setText(R.string.avg_executed_price);
			if(record != null){
				try{
					// The price takes its decimal places from dp_price, and the settlement amount
					// below takes them from dp_fee; an unparsable value is shown raw.
					holder.valueView.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getPrice()), activity.getResources().getInteger(R.integer.dp_price), true));
				} catch(Exception e){
					holder.valueView.setText(record.getPrice());
				}
			} 
			break;
		case 10:
			holder.labelView.setText(R.string.settlement_amount);
			if(record != null){
				try{
					holder.valueView.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getExchange()), activity.getResources().getInteger(R.integer.dp_fee), true));
				} catch(Exception e){
					holder.valueView.setText(record.getExchange());
				}
			} 
			break;
		case 11:
			holder.labelView.setText(R.string.trade_ref);
			// Row 11 always writes a value, empty when there is no record or no note.
			if (record != null && record.getNote() != null) {
				holder.valueView.setText(record.getNote());
			} else {
				holder.valueView.setText("");
			}
			break;
		}
		
		return convertView;
	}
	
	/**
	 * Holds the three views of one inflated row, kept as that row's tag.
	 */
	private static class SettledTradeViewHolder {
		RelativeLayout rowLayout;
		TextView labelView;
		TextView valueView;
	}

}
