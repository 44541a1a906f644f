/*
 * Renders a list of order records as rows in one of three layouts. getItemViewType picks the
 * layout from OrderChecks.hasBlankFields and hasAmount, and getView both inflates and fills each
 * row from that same type. Stock names are cached in a SparseArray keyed by the integer stock code
 * and are shown whenever a row is bound. setOrders, addStockNames, updateStockNames and clear each
 * change that state and then call notifyDataSetChanged, which makes the list rebind its visible
 * rows.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.history;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderStatus;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.model.Quote;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

public class OrderStatusAdapter extends BaseAdapter {
	/**
	 * Caches the row's child views so a recycled row skips findViewById. Which fields are set
	 * depends on the view type. Type 0 leaves the stop-loss, lowest-sell and orderTime views null.
	 * Type 1 leaves the order-price, average-price and orderTime views null. Type 2 leaves
	 * orderType, the stop-loss, lowest-sell, average-price and good-till views null. Code that
	 * touches a field must first check the row type.
	 */
	private static class OrderStatusViewHolder {
		LinearLayout layout;

		AutoResizeTextView buySell;
		AutoResizeTextView market;
		AutoResizeTextView code;
		AutoResizeTextView name;
		AutoResizeTextView orderType;
		
		AutoResizeTextView labelOrderStatus;
		AutoResizeTextView orderStatus;
		AutoResizeTextView labelOrderQty;
		AutoResizeTextView orderQty;
		AutoResizeTextView labelOrderPrice;
		AutoResizeTextView orderPrice;
		AutoResizeTextView labelStopLossPrice;
		AutoResizeTextView stopLossPrice;
		AutoResizeTextView labelLowestSellPrice;
		AutoResizeTextView lowestSellPrice;
		AutoResizeTextView labelExecutedQty;
		AutoResizeTextView executedQty;
		AutoResizeTextView labelAvgExePrice;
		AutoResizeTextView avgExePrice;
		AutoResizeTextView labelRemainQty;
		AutoResizeTextView remainQty;
		AutoResizeTextView labelGoodTill;
		AutoResizeTextView goodTill;
		AutoResizeTextView orderTime;
	}

	private Activity activity = null;

	private ArrayList<OrderDetailExtended> orders = null;
	/**
	 * Maps an integer stock code to its display name. addStockNames and updateStockNames fill it,
	 * getView reads it, and clear empties it.
	 */
	private SparseArray<String> stockNames = null;

	public OrderStatusAdapter(Activity activity) {
		this.activity = activity;
		stockNames = new SparseArray<>();
		orders = new ArrayList<>();
	}

	/**
	 * SparseArray.get returns null for a code that has no cached name.
	 */
	public String getStockName(int stockCode) {
		return stockNames.get(stockCode);
	}

	@Override
	public int getCount() {
		return orders.size();
	}


	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Three layouts match the values 0, 1 and 2 from getItemViewType. ListView needs this
		// count to be larger than every type returned, so a new type must raise it.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		// The checks are ordered, so an order with blank fields gets the type 2 row even if
		// hasAmount is true.
		OrderDetailExtended order = orders.get(position);
		if (OrderChecks.hasBlankFields(order)) {
			return 2;
		} else if (order.hasAmount()) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		OrderStatusViewHolder viewHolder;
		// ListView only passes back a convertView built for the same view type, so the holder in
		// its tag always has the fields that type needs.
		if (view == null) {
			viewHolder = new OrderStatusViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				view = activity.getLayoutInflater().inflate(R.layout.layout_order_status_row, parent, false);
				viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout_order_status_row);
				
				viewHolder.buySell = (AutoResizeTextView) view.findViewById(R.id.tv_buy_sell);
				viewHolder.market = (AutoResizeTextView) view.findViewById(R.id.tv_market);
				viewHolder.code = (AutoResizeTextView) view.findViewById(R.id.tv_code);
				viewHolder.name = (AutoResizeTextView) view.findViewById(R.id.tv_name);
				
				viewHolder.orderType = (AutoResizeTextView) view.findViewById(R.id.tv_order_type);
				viewHolder.labelOrderStatus = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_status);
				viewHolder.orderStatus = (AutoResizeTextView) view.findViewById(R.id.tv_order_status);
				viewHolder.labelOrderQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_qty);
				viewHolder.orderQty = (AutoResizeTextView) view.findViewById(R.id.tv_order_qty);
				viewHolder.labelOrderPrice = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_price);
				viewHolder.orderPrice = (AutoResizeTextView) view.findViewById(R.id.tv_order_price);
				viewHolder.labelExecutedQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_executed_qty);
				viewHolder.executedQty = (AutoResizeTextView) view.findViewById(R.id.tv_executed_qty);
				viewHolder.labelAvgExePrice = (AutoResizeTextView) view.findViewById(R.id.tv_label_avg_exe_price);
				viewHolder.avgExePrice = (AutoResizeTextView) view.findViewById(R.id.tv_avg_exe_price);
				viewHolder.labelRemainQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_remain_qty);
				viewHolder.remainQty = (AutoResizeTextView) view.findViewById(R.id.tv_remain_qty);
				viewHolder.labelGoodTill = (AutoResizeTextView) view.findViewById(R.id.tv_label_good_till);
				viewHolder.goodTill = (AutoResizeTextView) view.findViewById(R.id.tv_good_till);
				break;
			case 1:
				view = activity.getLayoutInflater().inflate(R.layout.layout_stop_loss_order_status_row, parent, false);
				viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout_order_status_row);

				viewHolder.buySell = (AutoResizeTextView) view.findViewById(R.id.tv_buy_sell);
				viewHolder.market = (AutoResizeTextView) view.findViewById(R.id.tv_market);
				viewHolder.code = (AutoResizeTextView) view.findViewById(R.id.tv_code);
				viewHolder.name = (AutoResizeTextView) view.findViewById(R.id.tv_name);

				viewHolder.orderType = (AutoResizeTextView) view.findViewById(R.id.tv_order_type);
				viewHolder.labelOrderStatus = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_status);
				viewHolder.orderStatus = (AutoResizeTextView) view.findViewById(R.id.tv_order_status);
				viewHolder.labelOrderQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_qty);
				viewHolder.orderQty = (AutoResizeTextView) view.findViewById(R.id.tv_order_qty);
				viewHolder.labelStopLossPrice = (AutoResizeTextView) view.findViewById(R.id.tv_label_stop_loss_price);
				viewHolder.stopLossPrice = (AutoResizeTextView) view.findViewById(R.id.tv_stop_loss_price);
				viewHolder.labelExecutedQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_executed_qty);
				viewHolder.executedQty = (AutoResizeTextView) view.findViewById(R.id.tv_executed_qty);
				viewHolder.labelLowestSellPrice = (AutoResizeTextView) view.findViewById(R.id.tv_label_lowest_sell_price);
				viewHolder.lowestSellPrice = (AutoResizeTextView) view.findViewById(R.id.tv_lowest_sell_price);
				viewHolder.labelRemainQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_remain_qty);
				viewHolder.remainQty = (AutoResizeTextView) view.findViewById(R.id.tv_remain_qty);
				viewHolder.labelGoodTill = (AutoResizeTextView) view.findViewById(R.id.tv_label_good_till);
				viewHolder.goodTill = (AutoResizeTextView) view.findViewById(R.id.tv_good_till);
				break;
			case 2:
				view = activity.getLayoutInflater().inflate(R.layout.layout_order_status_row_old, parent, false);
				viewHolder.layout = (LinearLayout) view.findViewById(R.id.layout_order_status_row);
				
				viewHolder.buySell = (AutoResizeTextView) view.findViewById(R.id.tv_buy_sell);
				viewHolder.market = (AutoResizeTextView) view.findViewById(R.id.tv_market);
				viewHolder.code = (AutoResizeTextView) view.findViewById(R.id.tv_code);
				viewHolder.name = (AutoResizeTextView) view.findViewById(R.id.tv_name);
				
				viewHolder.labelExecutedQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_executed_qty);
				viewHolder.labelOrderPrice = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_price);
				viewHolder.labelOrderQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_qty);
				viewHolder.labelOrderStatus = (AutoResizeTextView) view.findViewById(R.id.tv_label_order_status);
				viewHolder.labelRemainQty = (AutoResizeTextView) view.findViewById(R.id.tv_label_remain_qty);
				
				viewHolder.orderQty = (AutoResizeTextView) view.findViewById(R.id.tv_order_qty);
				viewHolder.orderPrice = (AutoResizeTextView) view.findViewById(R.id.tv_order_price);
				viewHolder.executedQty = (AutoResizeTextView) view.findViewById(R.id.tv_executed_qty);
				viewHolder.remainQty = (AutoResizeTextView) view.findViewById(R.id.tv_remain_qty);
				viewHolder.orderStatus = (AutoResizeTextView) view.findViewById(R.id.tv_order_status);
				viewHolder.orderTime = (AutoResizeTextView) view.findViewById(R.id.tv_order_time);
				break;
			}

			
			view.setTag(viewHolder);
		} else {
			viewHolder = (OrderStatusViewHolder) view.getTag();
		}
		
		// Labels are set on every bind, not only on inflate, and each type sets only the labels
		// its layout has.
		switch (getItemViewType(position)) {
		case 0:
			viewHolder.labelOrderPrice.setText(activity.getString(R.string.order_status_price));
			viewHolder.labelAvgExePrice.setText(activity.getString(R.string.avg_exe_price));
			viewHolder.labelGoodTill.setText(activity.getString(R.string.good_till));
			break;
		case 1:
			viewHolder.labelStopLossPrice.setText(activity.getString(R.string.stop_loss_price));
			viewHolder.labelLowestSellPrice.setText(activity.getString(R.string.lowest_sell_price));
			viewHolder.labelGoodTill.setText(activity.getString(R.string.good_till));
			break;
		case 2:
			viewHolder.labelOrderPrice.setText(activity.getString(R.string.order_status_price));
			break;
		}
		viewHolder.labelExecutedQty.setText(activity.getString(R.string.executed_qty));
		viewHolder.labelOrderQty.setText(activity.getString(R.string.order_status_qty));
		viewHolder.labelOrderStatus.setText(activity.getString(R.string.order_status));
		viewHolder.labelRemainQty.setText(activity.getString(R.string.remain_qty));
		
		// Rows alternate colour by position, for example position 3 is odd and gets bg_row_odd.
		if (position % 2 != 0) {
			viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			viewHolder.layout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}
		
		OrderDetailExtended order = orders.get(position);

		if (order.isBuy()) {
			viewHolder.buySell.setText(activity.getString(R.string.buy));
			viewHolder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_buy));
		} else {
			viewHolder.buySell.setText(activity.getString(R.string.sell));
			viewHolder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_sell));
		}
		
		// The market tag comes from the getPrice() value, which this adapter treats as the stock
		// code. A six-digit code shows the Shanghai A label and any other code shows the Hong Kong
		// label.
		if (StockCodeChecker.isSixDigit(order.getPrice())) {
			viewHolder.market.setText(activity.getString(R.string.shanghai_a_short));
		} else {
			viewHolder.market.setText(activity.getString(R.string.hong_kong_short));
		}
		
		// Types 0 and 1 show the getAsk() value as the good-till date, while type 2 has no
		// good-till view and shows getName() as the order time. Each value is parsed with the
		// compact format and reformatted, and if parsing fails the raw string is shown instead.
		if (getItemViewType(position) != 2) {
			try {
				viewHolder.goodTill.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getAsk())));
			} catch (ParseException e) {
				viewHolder.goodTill.setText(order.getAsk());
			}
		} else {
			try {
				viewHolder.orderTime.setText(DateFormats.dateTimeFormat.format(DateFormats.compactDateTimeFormat.parse(order.getName())));
			} catch (ParseException e) {
				viewHolder.orderTime.setText(order.getName());
			}
		}

		// The stock code is read from getPrice(). The parsed int is also the key into stockNames;
		// a non-numeric code shows as raw text with no name.
		String stockName = null;
		try {
			stockName = stockNames.get(Integer.valueOf(order.getPrice()));
		} catch (NumberFormatException e) {
		}
		if (stockName != null) {
			viewHolder.name.setText(stockName);
		} else {
			viewHolder.name.setText("");
		}
		// For example "00700" parses to 700 and is passed to the stock_code_formatter resource, so
		// leading zeros are lost before formatting. A code that is not numeric is shown as it
		// came.
		try {
			viewHolder.code.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(order.getPrice())));
		} catch (NumberFormatException e) {
			viewHolder.code.setText(order.getPrice());
		}

		switch (getItemViewType(position)) {
		case 0:
			// order type "D" is shown as market price
			if ("D".equals(order.getStatus())) {
				viewHolder.orderPrice.setText(R.string.market_price);
			} else {
				// Float.valueOf parses the getQuantity() string, and the number of decimal places
				// comes from the dp_price integer resource.
				viewHolder.orderPrice.setText(NumberFormatter.formatFloatDigits(
						Float.valueOf(order.getQuantity()),
						activity.getResources().getInteger(R.integer.dp_price),
						true));
			}
			viewHolder.avgExePrice.setText(NumberFormatter.formatFloatDigits(
					Float.valueOf(order.getAccount()),
					activity.getResources().getInteger(R.integer.dp_price),
					true));

			// The order type label is looked up from the getStatus() code.
			viewHolder.orderType.setText(OrderTypeCodes.getResId(order.getStatus()));
			// A null or non-numeric getHigh() makes the BigDecimal constructor throw, and the
			// catch shows an empty quantity instead.
			try {
				viewHolder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getHigh()), 0, true));
			} catch (Exception e) {
				viewHolder.orderQty.setText("");
			}
			// The executed quantity comes from getLow() when the order has a bid-ask spread and
			// from getLot() otherwise.
			if (order.hasBidAskSpread()) {
				viewHolder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLow()), 0, true));
			} else {
				viewHolder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLot()), 0, true));
			}
			break;
		case 1:
			viewHolder.stopLossPrice.setText(NumberFormatter.formatFloatDigits(
					Float.valueOf(order.getAmount()),
					activity.getResources().getInteger(R.integer.dp_price),
					true));
			viewHolder.lowestSellPrice.setText(NumberFormatter.formatFloatDigits(
					Float.valueOf(order.getQuantity()),
					activity.getResources().getInteger(R.integer.dp_price),
					true));
			// Type 1 rows always show the fixed stop-loss order label and do not use
			// OrderTypeCodes.
			viewHolder.orderType.setText(activity.getString(R.string.stop_loss_order));
			try {
				viewHolder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getHigh()), 0, true));
			} catch (Exception e) {
				viewHolder.orderQty.setText("");
			}
			if (order.hasBidAskSpread()) {
				viewHolder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLow()), 0, true));
			} else {
				viewHolder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLot()), 0, true));
			}
			break;
		case 2:
			// The same "D" market price rule as type 0 applies here, but the order quantity below
			// comes from getMarket() rather than getHigh().
			if ("D".equals(order.getStatus())) {
				viewHolder.orderPrice.setText(R.string.market_price);
			} else {
				viewHolder.orderPrice.setText(NumberFormatter.formatFloatDigits(
						Float.valueOf(order.getQuantity()),
						activity.getResources().getInteger(R.integer.dp_price),
						true));
			}
			try {
				viewHolder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getMarket()), 0, true));
			} catch (Exception e) {
				viewHolder.orderQty.setText("");
			}
			viewHolder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLot()), 0, true));
			break;
		}
		// The remaining quantity comes from getTime() for all three row types.
		viewHolder.remainQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getTime()), 0, true));
		
		// fromLabel maps the getExpiry() text to a known status. A match shows the brief string
		// and its colour, while no match shows the raw text.
		OrderStatus orderStatus = OrderStatus.fromLabel(order.getExpiry());
		if (orderStatus != null) {
			String status = activity.getString(orderStatus.getBriefRes());
			try {
				viewHolder.orderStatus.setText(status);
			} catch (Exception e) {
				viewHolder.orderStatus.setText(order.getExpiry());
			}
			viewHolder.orderStatus.setBackgroundColor(activity.getResources().getColor(orderStatus.getColorRes()));
		} else {
			viewHolder.orderStatus.setText(order.getExpiry());
			// Clearing the background is needed because a recycled row may still carry a colour
			// from an earlier status.
			viewHolder.orderStatus.setBackgroundResource(0);
		}

		return view;
	}

	/**
	 * Names are cleared together with orders, so a later batch must send its names again.
	 */
	public void clear() {
		orders.clear();
		stockNames.clear();
		notifyDataSetChanged();
	}

	/**
	 * Merges the names into the cache, and a name for a code already present replaces the old one.
	 */
	public void addStockNames(AckMessage ackMessage) {
		for (Integer stockCode : ackMessage.getNames().keySet()) {
			stockNames.put(stockCode, ackMessage.getNames().get(stockCode));
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The adapter keeps its own list and copies the elements into it, so later changes to the
	 * caller's list do not change the rows. It is synchronized against other setOrders calls only.
	 */
	public synchronized void setOrders(ArrayList<OrderDetailExtended> orders) {
		this.orders.clear();
		this.orders.addAll(orders);
		notifyDataSetChanged();
	}

	/**
	 * Entries whose code does not parse as an integer are skipped without error, and the rest
	 * overwrite any earlier name for the same code.
	 */
	public void updateStockNames(ArrayList<Quote> stockDetails) {
		for (Quote stockDetail : stockDetails) {
			try {
				stockNames.put(Integer.valueOf(stockDetail.getCode()), stockDetail.getName());
			} catch (Exception e) {
			}
		}
		this.notifyDataSetChanged();
	}
}
