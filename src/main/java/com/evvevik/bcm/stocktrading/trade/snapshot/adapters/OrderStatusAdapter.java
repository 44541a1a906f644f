/*
 * Shows order-status rows in three layouts chosen per order: a standard row, a stop-loss row for
 * orders that have an amount, and a compact row for orders with blank fields. setOrders replaces
 * the order list and updateQuotes merges quotes keyed by integer stock code, and each call
 * triggers a redraw. getView joins each order with its cached quote to fill the stock name, using
 * the integer parsed from the order's getPrice value as the key. getItemViewType decides both
 * which layout is inflated and which holder fields are filled, so the three bindView methods and
 * the three render branches in getView must stay in step.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.adapters;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderStatus;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.model.Quote;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Adapter for showing order status.
 * 
 */
public class OrderStatusAdapter extends BaseAdapter {

	private Activity activity = null;
	private ArrayList<OrderDetailExtended> orders = null;
	/**
	 * Quotes keyed by integer stock code; getView and getStockName read them with the same kind of
	 * key that updateQuotes writes.
	 */
	private SparseArray<Quote> quotes = null;

	/**
	 * Static, so every instance of this adapter synchronises on the same two monitors: quoteLock
	 * around quote merges and itemsLock around replacing or clearing the order list.
	 */
	private static final Object quoteLock = new Object();
	private static final Object itemsLock = new Object();

	public OrderStatusAdapter(Activity activity) {
		this.activity = activity;
		this.quotes = new SparseArray<Quote>();
		this.orders = new ArrayList<OrderDetailExtended>();
	}

	/**
	 * Returns the name of the cached quote for code. It returns null when no quote is cached,
	 * because dereferencing the missing quote throws and the exception is swallowed, or when the
	 * name lookup itself fails.
	 */
	public String getStockName(int code) {
		String result = null;
		try {
			Quote q = this.quotes.get(code);
			result = q.getName();
		} catch (Exception e) {
			
		}
		return result;
	}

	public void clear() {
		synchronized (itemsLock) {
			this.orders.clear();
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The element references are added to the adapter's own list, so later changes to the caller's
	 * list are not seen until setOrders is called again.
	 */
	public void setOrders(ArrayList<OrderDetailExtended> orders) {
		synchronized (itemsLock) {
			this.orders.clear();
			this.orders.addAll(orders);
			this.notifyDataSetChanged();
		}
	}

	public void updateQuotes(ArrayList<Quote> quoteList) {
		synchronized (quoteLock) {
			// A quote whose code cannot be turned into an Integer key is skipped without stopping
			// the loop. A quote whose code is already cached replaces the older one.
			for (Quote q : quoteList) {
				try {
					this.quotes.put(Integer.valueOf(q.getCode()), q);
				} catch (Exception ex) {
				}
			}
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return this.orders.size();
	}

	@Override
	public Object getItem(int location) {
		return this.orders.get(location);
	}

	@Override
	public long getItemId(int location) {
		return location;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three values getItemViewType returns, so the list only recycles a row
		// into a row of the same layout.
		return 3;
	}

	@Override
	public int getItemViewType(int location) {
		OrderDetailExtended order = orders.get(location);
		// The blank-field check is made first, so an order with blank fields uses the compact
		// layout even when it also has an amount.
		if (OrderChecks.hasBlankFields(order)) {
			return 2;
		}

		if (order.hasAmount()) {
			return 1;
		} else {
			return 0;
		}

	}

	@Override
	public View getView(final int position, View itemLayout,
			final ViewGroup parent) {

		OrderStatusViewHolder holder;

		// A recycled row carries its holder in the tag. Because the list only passes back a view
		// of the same view type, that holder's fields match this row's layout.
		if (itemLayout == null) {
			holder = new OrderStatusViewHolder();
			switch (getItemViewType(position)) {
			case 0:
				itemLayout = this.activity.getLayoutInflater().inflate(
						R.layout.layout_order_status_row, parent, false);
				bindView0(itemLayout, holder);
				break;
			case 1:
				itemLayout = this.activity.getLayoutInflater().inflate(
						R.layout.layout_stop_loss_order_status_row, parent,
						false);
				bindView1(itemLayout, holder);
				break;

			case 2:
				itemLayout = this.activity.getLayoutInflater().inflate(
						R.layout.layout_order_status_row_old, parent, false);
				bindView2(itemLayout, holder);
			}

			itemLayout.setTag(holder);
		} else {
			holder = (OrderStatusViewHolder) itemLayout.getTag();
		}

		// Set the text with locale strings.
		switch (getItemViewType(position)) {
		case 0:
			// Labels are set again on every bind, not only when the row is inflated. Type 2 has no
			// average-price or good-till labels, so only its price label is set.
			holder.labelOrderPrice.setText(this.activity
					.getString(R.string.order_status_price));
			holder.labelAvgExePrice.setText(this.activity
					.getString(R.string.avg_exe_price));
			holder.labelGoodTill.setText(this.activity
					.getString(R.string.good_till));
			break;
		case 1:
			holder.labelStopLossPrice.setText(this.activity
					.getString(R.string.stop_loss_price));
			holder.labelLowestSellPrice.setText(this.activity
					.getString(R.string.lowest_sell_price));
			holder.labelGoodTill.setText(this.activity
					.getString(R.string.good_till));
			break;
		case 2:
			holder.labelOrderPrice.setText(this.activity
					.getString(R.string.order_status_price));
			break;
		}

		// These four labels exist in all three layouts.
		holder.labelExecutedQty.setText(this.activity
				.getString(R.string.executed_qty));
		holder.labelOrderQty.setText(this.activity
				.getString(R.string.order_status_qty));
		holder.labelOrderStatus.setText(this.activity
				.getString(R.string.order_status));
		holder.labelRemainQty.setText(this.activity
				.getString(R.string.remain_qty));

		// Render the row layout.
		if (position % 2 != 0) {
			// Odd positions get the odd colour, so position 0 uses the even colour and the colours
			// alternate from the top.
			holder.layout.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.bg_row_odd));
		} else {
			holder.layout.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.bg_row_even));
		}

		// Data rendering.
		OrderDetailExtended order = this.orders.get(position);

		if (order.isBuy()) {
			holder.buySell.setText(this.activity.getString(R.string.buy));
			holder.buySell.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.bg_buy));
		} else {
			holder.buySell.setText(this.activity.getString(R.string.sell));
			holder.buySell.setBackgroundColor(this.activity.getResources()
					.getColor(R.color.bg_sell));
		}

		// if the stock code is 6 digit, which is in shanghai market
		// set the market name shanghai A
		// if 5-digit, set the market name hong kong
		if (holder.market != null) {
			// The six-digit check is made on the value from getPrice, which this adapter uses as
			// the stock code throughout. The null check skips type 2 rows, whose layout binds no
			// market view.
			if (StockCodeChecker.isSixDigit(order.getPrice())) {
				holder.market
						.setText(this.activity
								.getString(R.string.shanghai_a_short));
			} else {
				holder.market.setText(this.activity
						.getString(R.string.hong_kong_short));
			}
		}

		try {
			// Example: "00005" parses to 5 and is shown through the stock_code_formatter resource.
			// A value that is not an integer falls into the catch and is shown as given.
			holder.code.setText(this.activity.getString(
					R.string.stock_code_formatter,
					Integer.valueOf(order.getPrice()).intValue()));
		} catch (Exception e) {
			holder.code.setText(order.getPrice());
		}

		Quote quote = null;
		try {
			// Uses the same integer key as updateQuotes, so a quote matches only when both codes
			// parse to the same number. A non-numeric code leaves quote null.
			quote = quotes
					.get(Integer.valueOf(order.getPrice()).intValue());
		} catch (NumberFormatException e) {
		}
		if (quote != null) {
			holder.name.setText(quote.getName());
		} else {
			// The name is cleared rather than left unchanged, so a recycled row does not keep the
			// previous stock's name.
			holder.name.setText("");
		}

		if (getItemViewType(position) != 2) {
			try {
				// Types 0 and 1 show a good-till date from getAsk. It is parsed with the compact
				// date format and shown in the full one; text that does not parse is shown
				// unchanged.
				holder.goodTill
						.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormat
								.parse(order.getAsk())));
			} catch (ParseException e) {
				holder.goodTill.setText(order.getAsk());
			}

		} else {
			// Old order.
			try {
				// Type 2 rows instead show an order time from getName. It is parsed with the
				// compact date-time format and shown in the full date-time format, or shown raw
				// when it does not parse.
				holder.orderTime
						.setText(DateFormats.dateTimeFormat.format(DateFormats.compactDateTimeFormat
								.parse(order.getName())));
			} catch (ParseException e) {
				holder.orderTime.setText(order.getName());
			}
		}

		switch (getItemViewType(position)) {
		case 0:
			// Order price.
			if ("D".equals(order.getStatus())) {
				// Status code "D" shows the market-price text instead of a number. Any other
				// status formats getQuantity as a float with dp_price decimal places; the average
				// price from getAccount is formatted the same way.
				holder.orderPrice.setText(R.string.market_price);
			} else {
				holder.orderPrice.setText(NumberFormatter.formatFloatDigits(
						Float.valueOf(order.getQuantity()).floatValue(),
						this.activity.getResources().getInteger(
								R.integer.dp_price), true));
			}
			// Average execute price.
			holder.avgExePrice.setText(NumberFormatter
					.formatFloatDigits(Float.valueOf(order.getAccount()).floatValue(),
							this.activity.getResources().getInteger(
									R.integer.dp_price), true));
			// Order type.
			holder.orderType.setText(OrderTypeCodes.getResId(order.getStatus()));
			// Executed and order quantity.
			if (order.hasBidAskSpread()) {
				// Executed quantity comes from getLow when hasBidAskSpread is true, otherwise from
				// getLot, and is shown with zero decimal places.
				holder.executedQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getLow()), 0, true));
			} else {
				holder.executedQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getLot()), 0, true));
			}
			try {
				// Any failure while building or formatting the order quantity from getHigh, such
				// as a non-numeric value, blanks the field instead of breaking the row.
				holder.orderQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getHigh()),
						0, true));
			} catch (Exception e) {
				holder.orderQty.setText("");
			}
			break;

		case 1:
			// Stop-loss rows take the stop-loss price from getAmount and the lowest sell price
			// from getQuantity, both with dp_price decimal places. The order type is a fixed text
			// rather than a lookup by status.
			holder.stopLossPrice.setText(NumberFormatter.formatFloatDigits(
					Float.valueOf(order.getAmount()).floatValue(), this.activity
							.getResources().getInteger(R.integer.dp_price),
					true));
			// Order price.
			holder.lowestSellPrice.setText(NumberFormatter.formatFloatDigits(
					Float.valueOf(order.getQuantity()).floatValue(), this.activity
							.getResources().getInteger(R.integer.dp_price),
					true));
			// Order type.
			holder.orderType
					.setText(this.activity.getString(R.string.stop_loss_order));
			// Executed and order quantity.
			if (order.hasBidAskSpread()) {
				// Same executed-quantity choice as type 0: getLow when there is a bid/ask spread,
				// otherwise getLot.
				holder.executedQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getLow()), 0, true));
			} else {
				holder.executedQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getLot()), 0, true));
			}
			try {
				holder.orderQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getHigh()), 0, true));
			} catch (Exception e) {
				holder.orderQty.setText("");
			}
			break;
		case 2:
			// Compact rows use the same market-price rule as type 0 for the order price.
			if ("D".equals(order.getStatus())) {
				holder.orderPrice.setText(R.string.market_price);
			} else {
				holder.orderPrice.setText(NumberFormatter.formatFloatDigits(
						Float.valueOf(order.getQuantity()).floatValue(),
						this.activity.getResources().getInteger(
								R.integer.dp_price), true));
			}
			// Compact rows always take executed quantity from getLot, with no spread check, and
			// take order quantity from getMarket rather than getHigh.
			holder.executedQty.setText(NumberFormatter.formatDecimal(
					new BigDecimal(order.getLot()), 0, true));
			try {
				holder.orderQty.setText(NumberFormatter.formatDecimal(
						new BigDecimal(order.getMarket()), 0, true));
			} catch (Exception e) {
				holder.orderQty.setText("");
			}
			break;
		}
		

		// Remaining quantity from getTime is shown for every view type, with zero decimal places.
		holder.remainQty.setText(NumberFormatter.formatDecimal(
				new BigDecimal(order.getTime()), 0, true));
		// New order status codes.
		OrderStatus os = OrderStatus.fromLabel(order.getExpiry());
		// Known status labels get their brief text and colour. An unknown label is shown verbatim
		// with no background.
		if (os != null) {
			String orderStatus = this.activity.getString(os.getBriefRes());
			try {
				holder.orderStatus.setText(orderStatus);
			} catch (Exception e) {
				holder.orderStatus.setText(order.getExpiry());
			}
			holder.orderStatus.setBackgroundColor(this.activity.getResources()
					.getColor(os.getColorRes()));
		} else {
			holder.orderStatus.setText(order.getExpiry());
			// Clearing the background matters because a recycled view may still carry the colour
			// of a previously shown known status.
			holder.orderStatus.setBackgroundResource(0);
		}

		return itemLayout;
	}

	private void bindView0(View itemLayout, OrderStatusViewHolder holder) {

		// Finds each view of the standard layout. The stop-loss, lowest-sell and order-time fields
		// stay null for this type, and getView never touches them for type 0.
		holder.layout = (LinearLayout) itemLayout
				.findViewById(R.id.layout_order_status_row);
		holder.buySell = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_buy_sell);
		holder.market = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_market);
		holder.code = (AutoResizeTextView) itemLayout.findViewById(R.id.tv_code);
		holder.name = (AutoResizeTextView) itemLayout.findViewById(R.id.tv_name);
		holder.orderType = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_type);
		holder.labelOrderStatus = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_status);
		holder.orderStatus = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_status);

		// Quantity.
		holder.labelOrderQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_qty);
		holder.orderQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_qty);
		holder.labelOrderPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_price);
		holder.orderPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_price);
		holder.labelExecutedQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_executed_qty);
		holder.executedQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_executed_qty);
		// Price.
		holder.labelAvgExePrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_avg_exe_price);
		holder.avgExePrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_avg_exe_price);
		holder.labelRemainQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_remain_qty);
		holder.remainQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_remain_qty);
		// Good till.
		holder.labelGoodTill = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_good_till);
		holder.goodTill = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_good_till);
	}

	private void bindView1(View itemLayout, OrderStatusViewHolder holder) {

		// The stop-loss layout binds stop-loss and lowest-sell views in place of the order-price
		// and average-price views. Those fields and orderTime stay null for type 1.
		holder.layout = (LinearLayout) itemLayout
				.findViewById(R.id.layout_order_status_row);
		holder.buySell = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_buy_sell);
		holder.market = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_market);
		holder.code = (AutoResizeTextView) itemLayout.findViewById(R.id.tv_code);
		holder.name = (AutoResizeTextView) itemLayout.findViewById(R.id.tv_name);
		holder.orderType = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_type);
		holder.labelOrderStatus = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_status);
		holder.orderStatus = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_status);

		// Quantity.
		holder.labelOrderQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_qty);
		holder.orderQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_qty);
		// Price - Stop loss and sell.
		holder.labelStopLossPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_stop_loss_price);
		holder.stopLossPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_stop_loss_price);
		holder.labelExecutedQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_executed_qty);
		holder.executedQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_executed_qty);
		holder.labelLowestSellPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_lowest_sell_price);
		holder.lowestSellPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_lowest_sell_price);
		holder.labelRemainQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_remain_qty);
		holder.remainQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_remain_qty);
		// Good till.
		holder.labelGoodTill = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_good_till);
		holder.goodTill = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_good_till);
	}

	private void bindView2(View itemLayout, OrderStatusViewHolder holder) {

		// The compact layout binds no market, order-type, good-till or average-price views. That
		// is why getView null-checks market and skips good-till and order type for type 2.
		// orderTime is bound only here.
		holder.layout = (LinearLayout) itemLayout
				.findViewById(R.id.layout_order_status_row);

		holder.buySell = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_buy_sell);
		holder.code = (AutoResizeTextView) itemLayout.findViewById(R.id.tv_code);
		holder.name = (AutoResizeTextView) itemLayout.findViewById(R.id.tv_name);

		holder.labelExecutedQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_executed_qty);
		holder.labelOrderPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_price);
		holder.labelOrderQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_qty);
		holder.labelOrderStatus = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_order_status);
		holder.labelRemainQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_label_remain_qty);

		holder.orderQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_qty);
		holder.orderPrice = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_price);
		holder.executedQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_executed_qty);
		holder.remainQty = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_remain_qty);
		holder.orderStatus = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_status); 
		holder.orderTime = (AutoResizeTextView) itemLayout
				.findViewById(R.id.tv_order_time); 
	}

	/**
	 * Holds the union of the views from all three layouts. Each bindView fills only the fields its
	 * layout has, and the rest stay null for that row.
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
}
