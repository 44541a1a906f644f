/*
 * Feeds a list view with order history from one of two sources: a list of OrderDetail records and
 * a list of OrderDetailExtended records, chosen on every call by OrderChecks.isSessionMissing().
 * Callers pass the lists with setOrders or setOldOrders, and stock names with loadStockNames or
 * addStockNames, into a map keyed by integer code that rows read for the name column; each of
 * these ends with notifyDataSetChanged. getItemViewType splits rows into three layouts,
 * getViewTypeCount declares them so recycled rows only come back to the same layout, and getView
 * inflates and caches per type, then binds only the fields that layout has.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.history;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.order.model.OrderDetail;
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
import com.evvevik.net.packets.AckMessage;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * Read whenever isSessionMissing() is true. It is null until setOldOrders is called and null
	 * again after clear().
	 */
	private ArrayList<OrderDetailExtended> oldOrders = null;
	/**
	 * Read whenever isSessionMissing() is false, with the same null lifecycle as oldOrders.
	 */
	private ArrayList<OrderDetail> orders = null;
	//	stock code , stock name
	private SparseArray<String> stockNames = null;
	
	/**
	 * Both order lists start null, so getCount reports 0 until a setter runs; only the name map is
	 * created here.
	 */
	public OrderHistoryAdapter(Activity activity) {
		this.activity = activity;
		stockNames = new SparseArray<String>();
	}
	
	/**
	 * Returns null when no name is stored for the code.
	 */
	public String getStockName(int code) {
		return stockNames.get(code);
	}
	
	/**
	 * The setters keep the caller's lists themselves, so clearing them here also empties those
	 * list objects before the references are dropped. Unlike the other adapter, names are wiped
	 * too.
	 */
	public void clear() {
		if (oldOrders != null) {
			oldOrders.clear();
			oldOrders = null;
		}
		if (orders != null) {
			orders.clear();
			orders = null;
		}
		
		//clear stock names
		stockNames.clear();
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Copies each code-to-name entry from the message. A code already present gets the new name,
	 * and other names are kept.
	 */
	public void loadStockNames(AckMessage message) {
		for (Integer code : message.getNames().keySet()) {
			stockNames.put(code, message.getNames().get(code));
		}
		
		this.notifyDataSetChanged();
	}
	
	public void setOldOrders(ArrayList<OrderDetailExtended> oldOrders) {
		// Stores the caller's list itself, not a copy.
		this.oldOrders = oldOrders;
		
		this.notifyDataSetChanged();
	}
	
	public void setOrders(ArrayList<OrderDetail> orders) {
		// Stores the caller's list itself, like setOldOrders.
		this.orders = orders;
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Each quote's code is parsed to an int key, so "00005" becomes 5. A quote whose code fails to
	 * parse is skipped without stopping the loop.
	 */
	public void addStockNames(ArrayList<Quote> stockNames) {
		for (Quote stockName : stockNames) {
			try {
				this.stockNames.put(Integer.valueOf(stockName.getCode()), stockName.getName());
			} catch (Exception e) {
				
			}
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		int size = 0;
		// The list is chosen on each call, so the count follows whichever list isSessionMissing()
		// selects at that moment. A null list counts as 0 rows.
		if (OrderChecks.isSessionMissing()) {
			if (oldOrders != null) {
				size = oldOrders.size();
			}
		} else {
			if (orders != null) {
				size = orders.size();
			}
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		// Uses the same list choice as getCount. That list must be set, since getCount reports 0
		// rows when it is null.
		Object o = null;
		if (OrderChecks.isSessionMissing()) {
			o = oldOrders.get(position);
		} else {
			o = orders.get(position);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	//	0: order row, 1: stop loss order row, 2: old layout row
	@Override
	public int getItemViewType(int position) {
		// Type 2 is used for the OrderDetailExtended list. Otherwise type 1 is used for orders
		// where hasAmount() is true and type 0 for the rest. Example: with the session check false
		// and hasAmount() true, the row uses the stop-loss layout.
		int type = 0;
		
		if (OrderChecks.isSessionMissing()) {
			return 2;
		} else {
			final OrderDetail detail = orders.get(position);
			
			if (detail.hasAmount()) {
				type = 1;
			} else {
				type = 0;
			}
		}
		return type;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover the types 0, 1 and 2 returned above. The list view then hands back only
		// convertViews of the same type, so a recycled holder always has the fields its layout
		// needs.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		OrderRowHolder holder = null;
		
		// Every layout binds rowLayout from the same view id. Each case fills only its own subset
		// of holder fields and leaves the rest null.
		if (view == null) {
			holder = new OrderRowHolder();
			switch (getItemViewType(position)) {
			case 0:
				view = activity.getLayoutInflater().inflate(R.layout.layout_order_history_row, parent, false);
				holder.rowLayout = (LinearLayout)view.findViewById(R.id.layout_order_history_row);
				
				// Headers
				holder.labelOrderStatus = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_status);
				holder.labelOrderQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_qty);
				holder.labelOrderPrice = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_price);
				holder.labelExecutedQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_executed_qty);
				holder.labelAvgExePrice = (AutoResizeTextView)view.findViewById(R.id.tv_label_avg_exe_price);
				holder.labelGoodTill = (AutoResizeTextView)view.findViewById(R.id.tv_label_good_till);
				
				// Content
				holder.buySell = (AutoResizeTextView)view.findViewById(R.id.tv_buy_sell);
				holder.market = (AutoResizeTextView)view.findViewById(R.id.tv_market);
				holder.code = (AutoResizeTextView)view.findViewById(R.id.tv_code);
				holder.name = (AutoResizeTextView)view.findViewById(R.id.tv_name);
				holder.orderQty = (AutoResizeTextView)view.findViewById(R.id.tv_order_qty);
				holder.orderPrice = (AutoResizeTextView)view.findViewById(R.id.tv_order_price);
				holder.executedQty = (AutoResizeTextView)view.findViewById(R.id.tv_executed_qty);
				holder.orderType = (AutoResizeTextView)view.findViewById(R.id.tv_order_type);
				holder.orderStatus = (AutoResizeTextView)view.findViewById(R.id.tv_order_status);
				holder.orderDate = (AutoResizeTextView)view.findViewById(R.id.tv_order_date);
				holder.avgExePrice = (AutoResizeTextView)view.findViewById(R.id.tv_avg_exe_price);
				holder.goodTill = (AutoResizeTextView)view.findViewById(R.id.tv_good_till);
				break;
			case 1:
				// Type 1 binds stop-loss and lowest-sell-price fields in place of the order price
				// and average price.
				view = activity.getLayoutInflater().inflate(R.layout.layout_stop_loss_order_history_row, parent, false);
				holder.rowLayout = (LinearLayout)view.findViewById(R.id.layout_order_history_row);
				
				//	Headers
				holder.labelOrderStatus = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_status);
				holder.labelOrderQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_qty);
				holder.labelStopLossPrice = (AutoResizeTextView)view.findViewById(R.id.tv_label_stop_loss_price);
				holder.labelExecutedQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_executed_qty);
				holder.labelLowestSellPrice = (AutoResizeTextView)view.findViewById(R.id.tv_label_lowest_sell_price);
				holder.labelGoodTill = (AutoResizeTextView)view.findViewById(R.id.tv_label_good_till);
				
				//	Content
				holder.buySell = (AutoResizeTextView)view.findViewById(R.id.tv_buy_sell);
				holder.market = (AutoResizeTextView)view.findViewById(R.id.tv_market);
				holder.code = (AutoResizeTextView)view.findViewById(R.id.tv_code);
				holder.name = (AutoResizeTextView)view.findViewById(R.id.tv_name);
				holder.orderQty = (AutoResizeTextView)view.findViewById(R.id.tv_order_qty);
				holder.stopLossPrice = (AutoResizeTextView)view.findViewById(R.id.tv_stop_loss_price);
				holder.executedQty = (AutoResizeTextView)view.findViewById(R.id.tv_executed_qty);
				holder.orderType = (AutoResizeTextView)view.findViewById(R.id.tv_order_type);
				holder.orderStatus = (AutoResizeTextView)view.findViewById(R.id.tv_order_status);
				holder.orderDate = (AutoResizeTextView)view.findViewById(R.id.tv_order_date);
				holder.lowestSellPrice = (AutoResizeTextView)view.findViewById(R.id.tv_lowest_sell_price);
				holder.goodTill = (AutoResizeTextView)view.findViewById(R.id.tv_good_till);
				break;
			case 2:
				// The old layout has order-date and order-type headers but no market, good-till or
				// average-price views. The binding below therefore keeps type 2 on a separate
				// branch.
				view = activity.getLayoutInflater().inflate(R.layout.layout_order_history_row_old, parent, false);
				holder.rowLayout = (LinearLayout)view.findViewById(R.id.layout_order_history_row);
				
				//	Headers
				holder.labelOrderDate = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_date);
				holder.labelOrderStatus = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_status);
				holder.labelOrderQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_qty);
				holder.labelOrderPrice = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_price);
				holder.labelExecutedQty = (AutoResizeTextView)view.findViewById(R.id.tv_label_executed_qty);
				holder.labelOrderType = (AutoResizeTextView)view.findViewById(R.id.tv_label_order_type);
				
				//	Content
				holder.buySell = (AutoResizeTextView)view.findViewById(R.id.tv_buy_sell);
				holder.code = (AutoResizeTextView)view.findViewById(R.id.tv_code);
				holder.name = (AutoResizeTextView)view.findViewById(R.id.tv_name);
				holder.orderQty = (AutoResizeTextView)view.findViewById(R.id.tv_order_qty);
				holder.orderPrice = (AutoResizeTextView)view.findViewById(R.id.tv_order_price);
				holder.executedQty = (AutoResizeTextView)view.findViewById(R.id.tv_executed_qty);
				holder.orderType = (AutoResizeTextView)view.findViewById(R.id.tv_order_type);
				holder.orderStatus = (AutoResizeTextView)view.findViewById(R.id.tv_order_status);
				holder.orderDate = (AutoResizeTextView)view.findViewById(R.id.tv_order_date);
				break;
			default:
				break;
			}

			view.setTag(holder);
		} else {
			holder = (OrderRowHolder)view.getTag();
		}
		
		//	Set background color
		if (position % 2 != 0) {
			// Odd positions get bg_row_odd and even ones bg_row_even. For example, position 3 is
			// odd.
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.bg_row_odd));
		} else {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(
					R.color.bg_row_even));
		}
		
		//	Set header label
		holder.labelOrderStatus.setText(activity.getString(R.string.order_status));
		// These three header labels exist in all three layouts, so they are set before the
		// per-type branch.
		holder.labelOrderQty.setText(activity.getString(R.string.order_status_qty));
		holder.labelExecutedQty.setText(activity.getString(R.string.executed_qty));
				
		OrderDetailExtended oldOrder = null;
		OrderDetail order = null;
		
		switch (getItemViewType(position)) {
		case 0:
			order = orders.get(position);
	
			holder.labelGoodTill.setText(activity.getString(R.string.good_till));
			holder.labelOrderPrice.setText(activity.getString(R.string.order_status_price));
			holder.labelAvgExePrice.setText(activity.getString(R.string.avg_exe_price));
			// The average executed price comes from getAccount(), parsed as a float and shown with
			// dp_price decimal places.
			holder.avgExePrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order.getAccount()), activity.getResources().getInteger(R.integer.dp_price), true));
			
			if ("D".equals(order.getStatus())) {
				// A status of "D" shows the market_price text instead of a number. Any other
				// status formats getQuantity() as the price.
				holder.orderPrice.setText(R.string.market_price);
			} else {
				holder.orderPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
			}
			
			// OrderTypeCodes maps the status code to a string resource for the type column.
			holder.orderType.setText(activity.getString(OrderTypeCodes.getResId(order.getStatus())));
			break;
			
		case 1:
			order = orders.get(position);
			
			holder.labelGoodTill.setText(activity.getString(R.string.good_till));
			holder.labelStopLossPrice.setText(activity.getString(R.string.stop_loss_price));
			holder.labelLowestSellPrice.setText(activity.getString(R.string.lowest_sell_price));
			// For stop-loss rows, getAmount() gives the stop-loss price and getQuantity() the
			// lowest sell price, both with dp_price decimal places.
			holder.stopLossPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order.getAmount()), activity.getResources().getInteger(R.integer.dp_price), true));
			holder.lowestSellPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
			
			holder.orderType.setText(activity.getString(R.string.stop_loss_order));
			break;
			
		case 2:
			// Only type 2 reads from oldOrders. Types 0 and 1 set order, so exactly one of order
			// and oldOrder is non-null below.
			oldOrder = oldOrders.get(position);
			
			holder.labelOrderDate.setText(activity.getString(R.string.order_date_old_layout));
			holder.labelOrderPrice.setText(activity.getString(R.string.order_status_price));
			holder.labelOrderType.setText(activity.getString(R.string.order_type));
			
			if ("D".equals(oldOrder.getStatus())) {
				holder.orderPrice.setText(R.string.market_price);
			} else {
				holder.orderPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(oldOrder.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
			}
			
			holder.orderType.setText(activity.getString(OrderTypeCodes.getResId(oldOrder.getStatus())));
			break;
		default:
			break;
		}
		
		// Types 0 and 1 share this binding because both layouts have market and good-till views.
		// Type 2 takes the else branch, which never touches them.
		if (getItemViewType(position) != 2) {
			if (order.isBuy()) {
				//	Buy
				holder.buySell.setText(activity.getString(R.string.buy));
				holder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_buy));
			} else {
				//	Sell
				holder.buySell.setText(activity.getString(R.string.sell));
				holder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_sell));
			}
			
			//	Market
			if (StockCodeChecker.isSixDigit(order.getPrice())) {
				// getPrice() supplies the stock code here: the market, the name lookup and the
				// code column all read it.
				holder.market.setText(activity.getString(R.string.shanghai_a_short));
			} else {
				holder.market.setText(activity.getString(R.string.hong_kong_short));
			}
			
			// Good Till
			try {
				// getAsk() is parsed with compactDateFormat and shown in dateFormat. If parsing
				// fails, the raw text is shown.
				holder.goodTill.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getAsk())));
			} catch (Exception e) {
				holder.goodTill.setText(order.getAsk());
			}
			
			try {
				// On any failure the order date is blanked rather than showing the raw value, so a
				// recycled row keeps no old date.
				holder.orderDate.setText(DateFormats.dateTimeFormat.format(DateFormats.dateTimeFormatAlt.parse(order.getLast())));
			} catch (Exception e) {
				holder.orderDate.setText("");
			}
	
			// Executed and ordered quantities come from getLow() and getHigh(), shown with 0
			// decimal places. Only the ordered quantity is guarded and falls back to empty.
			holder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLow()), 0, true));
			
			try {
				holder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getHigh()), 0, true));
			} catch (Exception e) {
				holder.orderQty.setText("");
			}
			
			// A known status label shows its brief string on the status colour. An unknown one
			// shows the raw getExpiry() text.
			OrderStatus status = OrderStatus.fromLabel(order.getExpiry());
			
			if (status != null) {
				String label = activity.getString(status.getBriefRes());
				
				try {
					holder.orderStatus.setText(label);
				} catch (Exception e) {
					holder.orderStatus.setText(order.getExpiry());
				}
				holder.orderStatus.setBackgroundColor(activity.getResources().getColor(status.getColorRes()));
			} else {
				holder.orderStatus.setText(order.getExpiry());
				// Resource 0 removes the background, so a recycled row does not keep the previous
				// row's status colour.
				holder.orderStatus.setBackgroundResource(0);
			}
	
			String stockName = null;
			try {
				// The name lookup parses the code the same way the name map's keys were parsed, so
				// leading zeros do not matter. A non-numeric code leaves the name empty.
				stockName = stockNames.get(Integer.valueOf(order.getPrice()));
			} catch (NumberFormatException e) {
			}
			
			if (stockName != null) {
				holder.name.setText(stockName);
			} else {
				holder.name.setText("");
			}
	
			try {
				// A parsable code goes through stock_code_formatter. Otherwise the raw getPrice()
				// text is shown.
				holder.code.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(order.getPrice())));
			} catch (NumberFormatException e) {
				holder.code.setText(order.getPrice());
			}
		} else {
			// The old layout uses bg_tv_bid and bg_tv_ask drawables for the side, where types 0
			// and 1 use plain colours.
			if (oldOrder.isBuy()) {
				//	Buy
				holder.buySell.setText(activity.getString(R.string.buy));
				holder.buySell.setBackgroundResource(R.drawable.bg_tv_bid);
			} else {
				//	Sell
				holder.buySell.setText(activity.getString(R.string.sell));
				holder.buySell.setBackgroundResource(R.drawable.bg_tv_ask);
			}
			
			try {
				// getName() holds a compact date-time that is shown as a date only. If parsing
				// fails, the raw text is shown.
				holder.orderDate.setText(DateFormats.dateFormat.format(DateFormats.compactDateTimeFormat.parse(oldOrder.getName())));
			} catch (Exception e) {
				holder.orderDate.setText(oldOrder.getName());
			}
	
			// In this layout, getLot() gives the executed quantity and getMarket() the ordered
			// quantity.
			holder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(oldOrder.getLot()), 0, true));
			
			try {
				holder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(oldOrder.getMarket()), 0, true));
			} catch (Exception e) {
				holder.orderQty.setText("");
			}
			
			// Status binding matches the newer rows, including clearing the background for unknown
			// labels.
			OrderStatus status = OrderStatus.fromLabel(oldOrder.getExpiry());
			
			if (status != null) {
				String label = activity.getString(status.getBriefRes());
				
				try {
					holder.orderStatus.setText(label);
				} catch (Exception e) {
					holder.orderStatus.setText(oldOrder.getExpiry());
				}
				holder.orderStatus.setBackgroundColor(activity.getResources().getColor(status.getColorRes()));
			} else {
				holder.orderStatus.setText(oldOrder.getExpiry());
				holder.orderStatus.setBackgroundResource(0);
			}
	
			String stockName = null;
			try {
				stockName = stockNames.get(Integer.valueOf(oldOrder.getPrice()));
			} catch (NumberFormatException e) {
			}
			
			if (stockName != null) {
				holder.name.setText(stockName);
			} else {
				holder.name.setText("");
			}
	
			try {
				holder.code.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(oldOrder.getPrice())));
			} catch (NumberFormatException e) {
				holder.code.setText(oldOrder.getPrice());
			}
		}
		
		return view;
	}
	
	/**
	 * Holds fields for all three layouts together. Each type fills only its own subset, and
	 * getView touches only that subset for the row's type.
	 */
	private static class OrderRowHolder {
		LinearLayout rowLayout;
		AutoResizeTextView labelOrderDate;
		AutoResizeTextView labelOrderStatus;
		AutoResizeTextView labelExecutedQty;
		AutoResizeTextView labelOrderQty;
		AutoResizeTextView labelOrderPrice;
		AutoResizeTextView labelAvgExePrice;
		AutoResizeTextView labelStopLossPrice;
		AutoResizeTextView labelLowestSellPrice;
		AutoResizeTextView labelGoodTill;
		AutoResizeTextView orderDate;
		AutoResizeTextView buySell;
		AutoResizeTextView market;
		AutoResizeTextView code;
		AutoResizeTextView name;
		AutoResizeTextView orderStatus;
		AutoResizeTextView executedQty;
		AutoResizeTextView orderQty;
		AutoResizeTextView orderPrice;
		AutoResizeTextView orderType;
		AutoResizeTextView avgExePrice;
		AutoResizeTextView stopLossPrice;
		AutoResizeTextView lowestSellPrice;
		AutoResizeTextView goodTill;
		AutoResizeTextView labelOrderType;
	}
}
