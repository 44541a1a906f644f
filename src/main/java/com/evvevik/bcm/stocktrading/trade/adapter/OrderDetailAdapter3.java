/*
 * Shows one order as a fixed list of 20 label/value rows in an Android list view, built the same
 * way as the extended order detail screen but reading from OrderDetail. setData stores the order
 * and stock name and notifies the list. getView reuses a holder kept as the row's tag, sets the
 * row background from the position and fills the row from a switch. Fields are parsed and
 * reformatted where possible, and a value that fails parsing is shown raw or blanked depending on
 * the row.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderStatus;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;

public class OrderDetailAdapter3 extends BaseAdapter {

	private Activity activity = null;

	/**
	 * Null until setData is first called; every row that reads a field checks it first.
	 */
	private OrderDetail detail = null;
	
	private String stockName = null;

	public OrderDetailAdapter3(Activity _activity) {
		super();

		activity = _activity;
	}

	/**
	 * notifyDataSetChanged makes the list rebuild all 20 rows; row 7 shows the stockName argument,
	 * not a field of the order.
	 */
	public void setData(String stockName, OrderDetail detail) {
		this.detail = detail;
		this.stockName = stockName;
		notifyDataSetChanged();
	}

	/**
	 * Fixed at 20 rows regardless of data; must match cases 0 to 19 in getView and the
	 * bottom-background check on position 19.
	 */
	public int getCount() {
		return 20;
	}

	/**
	 * Rows come straight from the order fields, so no item object is exposed.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		OrderDetailViewHolder holder = null;

		// Only a newly inflated view looks up its children; a recycled view gets its holder back
		// from the tag.
		if (convertView == null) {

			holder = new OrderDetailViewHolder();

			convertView = activity.getLayoutInflater().inflate(
					R.layout.layout_history_detail_row, parent, false);

			holder.rowLayout = (RelativeLayout) convertView
					.findViewById(R.id.layout_history_detail_row);
			holder.labelView = (TextView) convertView
					.findViewById(R.id.tv_item);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.tv_value);

			convertView.setTag(holder);
		} else {
			holder = (OrderDetailViewHolder) convertView.getTag();
		}

		// Positions 0 and 19 take the top and bottom backgrounds so the rows form one block.
		if (position == 0) {
			holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_top);
		} else if (position == 19) {
			holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_bottom);
		} else {
			holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
		}

		// Rows 12 and 19 can turn off single-line mode and row 19 sets left gravity, so both are
		// reset on every bind before a recycled view is filled.
		holder.valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		holder.valueView.setSingleLine(true);
		
		switch (position) {
		case 0:
			holder.labelView.setText(R.string.account_number);
			if (detail != null) {
				holder.valueView.setText(detail.getSymbol());
			} else {
				holder.valueView.setText("");
			}
			break;
		case 1:
			holder.labelView.setText(R.string.order_start_date);
			if (detail != null) {
				// Parses the compact date and re-renders it in the display format; any exception
				// falls back to the raw getBid() string.
				try {
					holder.valueView
					.setText(DateFormats.dateFormat
							.format(DateFormats.compactDateFormat
									.parse(detail.getBid())));

				} catch (Exception e) {
					holder.valueView.setText(detail.getBid());
				}

			} 
			break;
		case 2:
			holder.labelView.setText(R.string.order_expiry_date);
			if (detail != null) {
				try {
					holder.valueView
					.setText(DateFormats.dateFormat
							.format(DateFormats.compactDateFormat
									.parse(detail.getAsk())));

				} catch (Exception e) {
					holder.valueView.setText(detail.getAsk());
				}

			} 
			break;
		case 3:
			holder.labelView.setText(R.string.buy_sell);
			if (detail != null) {
				if (detail.isBuy()) {
					holder.valueView.setText(R.string.buy);
				} else {
					holder.valueView.setText(R.string.sell);
				}
			} 
			break;
		case 4:
			holder.labelView.setText(R.string.order_type_2);
			if (detail != null) {
				holder.valueView.setText(R.string.stop_loss_order);
			} 
			break;
		case 5:
			holder.labelView.setText(R.string.market);
			if (detail != null) {
				// getPrice() decides the market: a value StockCodeChecker.isSixDigit accepts gives
				// shanghai_a, anything else hong_kong.
				if (StockCodeChecker.isSixDigit(detail.getPrice())) {
					holder.valueView.setText(activity
							.getString(R.string.shanghai_a));
				} else {
					holder.valueView.setText(activity
							.getString(R.string.hong_kong));
				}
			} 
			break;
		case 6:
			holder.labelView.setText(R.string.stock_code);
			if (detail != null) {
				// Parsing to Integer drops leading zeros before stock_code_formatter is applied,
				// so "00700" is passed as 700; a non-numeric code is shown unchanged.
				try {
					holder.valueView.setText(activity.getResources().getString(
							R.string.stock_code_formatter,
							Integer.valueOf(Integer.valueOf(detail.getPrice()))));
				} catch (Exception e) {
					holder.valueView.setText(detail.getPrice());
				}
			} 
			break;
		case 7:
			holder.labelView.setText(R.string.stock_name);
			if (stockName != null) {
				holder.valueView.setText(stockName);
			} else {
				holder.valueView.setText("");
			}
			break;
		case 8:
			holder.labelView.setText(R.string.order_quantity);
			if (detail != null) {
				// A null or non-numeric quantity makes new BigDecimal throw and blanks the cell;
				// otherwise it is shown with 0 decimal places.
				try{
				holder.valueView.setText(NumberFormatter.formatDecimal(
						new BigDecimal(detail.getHigh()), 0, true));
				}catch(Exception e){
					holder.valueView.setText("");
				}
			} 
			break;
		case 9:
			holder.labelView.setText(R.string.currency);
			if (detail != null) {
				holder.valueView.setText(detail.getCurrency());
			} 
			break;
		case 10:
			holder.labelView.setText(R.string.stop_loss_price);
			if (detail != null) {
				// Prices take their decimal places from the dp_price resource; an unparsable value
				// is shown as received.
				try{
				holder.valueView.setText(NumberFormatter.formatDecimal(
						new BigDecimal(detail.getAmount()), activity
								.getResources().getInteger(R.integer.dp_price),
						true));
				}catch(Exception e){
					holder.valueView.setText(detail.getAmount());
				}
			} 
			break;
		case 11:
			holder.labelView.setText(R.string.lowest_selling_price);
			if (detail != null) {
				try{
				holder.valueView.setText(NumberFormatter.formatDecimal(
						new BigDecimal(detail.getQuantity()), activity
								.getResources().getInteger(R.integer.dp_price),
						true));
				}catch(Exception e){
					holder.valueView.setText(detail.getQuantity());
				}
			} 
			break;
		case 12:
			holder.labelView.setText(R.string.order_status);
			if (detail != null) {
				// An unknown label gives null from fromLabel and the raw text is shown; a known
				// status shows its brief resource and may wrap.
				OrderStatus status = OrderStatus.fromLabel(detail.getExpiry());
				if (status != null) {
					holder.valueView.setText(status.getBriefRes());
					holder.valueView.setSingleLine(false);
				} else {
					holder.valueView.setText(detail.getExpiry());
				}
			} 
			break;
		case 13:
			holder.labelView.setText(R.string.executed_quantity);
			// As with the order quantity row, a null or non-numeric getLow() blanks the cell.
			if (detail != null) {
				try{
				holder.valueView.setText(NumberFormatter.formatDecimal(
						new BigDecimal(detail.getLow()), 0, true));
				}catch(Exception e){
					holder.valueView.setText("");
				}
			} 
			break;
		case 14:
			holder.labelView.setText(R.string.avg_executed_price);
			if (detail != null) {
				try{
				holder.valueView.setText(NumberFormatter.formatDecimal(
						new BigDecimal(detail.getAccount()), activity
								.getResources().getInteger(R.integer.dp_price),
						true));
				}catch(Exception e){
					holder.valueView.setText(detail.getAccount());
				}
			} 
			break;
		case 15:
			holder.labelView.setText(R.string.settlement_amount);
			if (detail != null) {
				// The settlement amount takes its decimal places from the dp_fee resource rather
				// than dp_price; an unparsable value is shown raw.
				try {
					holder.valueView.setText(NumberFormatter.formatDecimal(
							new BigDecimal(detail.getOrderType()), activity
									.getResources().getInteger(
											R.integer.dp_fee), true));
				} catch (Exception e) {
					holder.valueView.setText(detail.getOrderType());
				}
			} 
			break;
		case 16:
			holder.labelView.setText(R.string.order_id);
			if (detail != null) {
				holder.valueView.setText(detail.getClose());
			} 
			break;
		case 17:
			holder.labelView.setText(R.string.order_input_time);
			// The input time is shown exactly as received, with no date parsing.
			if (detail != null) {
				holder.valueView.setText(detail.getLast());
			} 
			break;
		case 18:
			holder.labelView.setText(R.string.trade_ref);
			if (detail != null) {
				holder.valueView.setText(detail.getRemark() == null ? "" : detail.getRemark());
			} else {
				holder.valueView.setText("");
			}
			break;
		case 19:
			// Only row 19 is left-aligned; the reset at the top of getView undoes this when the
			// view is reused.
			holder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			holder.labelView.setText(R.string.remark);
			if (detail != null) {
				if (detail.getDuration() == null
						|| detail.getDuration().isEmpty()) {
					holder.valueView.setText("");
				} else {
					int errorRes = -1;
					String[] split = null;
					// the first token is an error code such as "123:", mapped to a message resource
					try {
						// The colon is stripped before Integer.valueOf, so "123: text" sends 123
						// to IasiaMessages.getMessage; the words after the code are never shown.
						split = detail.getDuration().split(" ");
						errorRes = IasiaMessages.getMessage(Integer
								.valueOf(split[0].replace(":", "")));
					} catch (Exception e) {
						// unparsable code falls back to the default error text
					}

					// An all-space value splits to an empty array, so split[0] throws and the cell
					// is blanked; a code that fails to parse or maps to no message (errorRes not
					// above 0) shows iasia_default_error.
					if (split != null && split.length > 0) {
						if (errorRes > 0) {
							holder.valueView.setText(errorRes);
							holder.valueView.setSingleLine(false);
						} else {
							holder.valueView
									.setText(R.string.iasia_default_error);
							holder.valueView.setSingleLine(false);
						}
					} else {
						holder.valueView.setText("");
					}
				}
			} 
			break;
		}

		return convertView;
	}

	/**
	 * Holds the three views of one inflated row, kept as that row's tag.
	 */
	private static class OrderDetailViewHolder {

		RelativeLayout rowLayout;
		TextView labelView;
		TextView valueView;
	}

}
