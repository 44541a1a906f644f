/*
 * Feeds a list view with order-history rows taken from one of two lists, chosen on each call by
 * OrderChecks.isSessionMissing. When that returns true the rows come from oldOrders and use the
 * third layout; otherwise they come from orders and use one of two layouts picked by hasAmount.
 * Stock names come from stockInfos, a quote table keyed by the numeric stock code, which
 * addStockInfos fills and getView reads while binding rows. setOldOrders, setOrders, addStockInfos
 * and clear each call notifyDataSetChanged so the view redraws.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.adapters;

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

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderHistoryAdapter extends BaseAdapter {

	/**
	 * Static, so one lock serves every adapter instance. Only addStockInfos takes it, so getView
	 * and getStockName read stockInfos without it.
	 */
	private static final Object LOCK = new Object();
	
	private Activity activity = null;
	/**
	 * Rows shown when isSessionMissing returns true. The caller's list is kept by reference.
	 */
	private ArrayList<OrderDetailExtended> oldOrders = null;
	private ArrayList<OrderDetail> orders = null;
	/**
	 * Keyed by the stock code parsed as an int, so "00700" becomes key 700, and codes that differ
	 * only in leading zeros share one entry.
	 */
	private SparseArray<Quote> stockInfos = null;
	
	public OrderHistoryAdapter(Activity activity) {
		this.activity = activity;
		this.stockInfos = new SparseArray<Quote>();
	}
	
	/**
	 * Returns null when no quote is stored for the code: get returns null, calling getName on it
	 * throws, and the catch leaves ret as null.
	 */
	public String getStockName(int stockCode){
		String ret = null;
		try{
			ret = stockInfos.get(stockCode).getName();
		}catch(Exception ex){
		}
		return ret;
	}
	
	/**
	 * Empties the stored lists themselves, so the lists the caller passed to setOrders or
	 * setOldOrders are emptied too. It then drops the references so getCount reports 0. stockInfos
	 * is cleared but kept, so addStockInfos still works afterwards.
	 */
	public void clear() {
		if(oldOrders != null) {
			oldOrders.clear();
			oldOrders = null;
		}
		
		if(orders != null) {
			orders.clear();
			orders = null;
		}
		
		if(stockInfos != null) {
			stockInfos.clear();
		}
		
		notifyDataSetChanged();
	}
	
	public void setOldOrders(ArrayList<OrderDetailExtended> orders) {
		this.oldOrders = orders;
		notifyDataSetChanged();
	}

	public void setOrders(ArrayList<OrderDetail> orders) {
		this.orders = orders;
		notifyDataSetChanged();
	}
	
	/**
	 * A quote whose code does not parse as an int, or a null quote, throws inside the loop and is
	 * skipped. A later quote with the same parsed code replaces the earlier one. A null list
	 * argument throws at the loop and is not caught.
	 */
	public void addStockInfos(ArrayList<Quote> stockInfos) {
		synchronized(LOCK) {
			for(Quote eachQuote : stockInfos) {
				try{
					this.stockInfos.put(Integer.valueOf(eachQuote.getCode()), eachQuote);
				}catch(Exception ex){
				}
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		int count = 0;
		// The same check picks the list in getItem, getItemViewType and getView, so its answer has
		// to hold between counting and drawing the rows. A null list counts as 0 rows.
		if(OrderChecks.isSessionMissing()) {
			if(oldOrders != null) {
				count = oldOrders.size();
			}
		}else {
			if(orders != null) {
				count = orders.size();
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// There is no null check here; callers have to stay below getCount, which is 0 when the
		// chosen list is null.
		if(OrderChecks.isSessionMissing()) {
			return oldOrders.get(position);
		}else {
			return orders.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the order, when the data
		// changes.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
    	// Type 2 is the old-order layout. Among current orders, one with hasAmount true gets the
    	// stop-loss layout, type 1, and any other gets type 0.
    	if(OrderChecks.isSessionMissing()) {
    		return 2;
    	}
    	
    	if(orders.get(position).hasAmount()) {
    		return 1;
    	}
    	return 0;
    }

	@Override
	public int getViewTypeCount() {
		// Must cover every type getItemViewType returns (0, 1 and 2), because the list view keeps
		// one recycle pool per type.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		// A recycled view only comes back for the same type, so its tag holds a ViewHolder built
		// for this layout. Holder fields that the layout does not set stay null, and the binding
		// code below does not touch them for that type.
		if(convertView == null) {
			holder = new ViewHolder();
			
			switch(getItemViewType(position)) {
			case 0: 
				convertView = activity.getLayoutInflater().inflate(R.layout.layout_order_history_row, parent, false);
				holder.layoutRow = (LinearLayout) convertView.findViewById(R.id.layout_order_history_row);
				holder.labelOrderStatus = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_status);
				holder.labelOrderQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_qty);
				holder.labelOrderPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_price);
				holder.labelExecutedQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_executed_qty);
				holder.labelAvgExePrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_avg_exe_price);
				holder.labelGoodTill = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_good_till);
				
				holder.buySell = (AutoResizeTextView) convertView.findViewById(R.id.tv_buy_sell);
				holder.market = (AutoResizeTextView) convertView.findViewById(R.id.tv_market);
				holder.code = (AutoResizeTextView) convertView.findViewById(R.id.tv_code);
				holder.name = (AutoResizeTextView) convertView.findViewById(R.id.tv_name);
				holder.orderQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_qty);
				holder.orderPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_price);
				holder.executedQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_executed_qty);
				holder.orderType = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_type);
				holder.orderStatus = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_status);
				holder.orderDate = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_date);
				holder.avgExePrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_avg_exe_price);
				holder.goodTill = (AutoResizeTextView) convertView.findViewById(R.id.tv_good_till);
				break;
			case 1:
				convertView = activity.getLayoutInflater().inflate(R.layout.layout_stop_loss_order_history_row, parent, false);
				holder.layoutRow = (LinearLayout) convertView.findViewById(R.id.layout_order_history_row);
				holder.labelOrderStatus = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_status);
				holder.labelOrderQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_qty);
				holder.labelStopLossPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_stop_loss_price);
				holder.labelExecutedQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_executed_qty);
				holder.labelLowestSellPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_lowest_sell_price);
				holder.labelGoodTill = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_good_till);
				
				holder.buySell = (AutoResizeTextView) convertView.findViewById(R.id.tv_buy_sell);
				holder.market = (AutoResizeTextView) convertView.findViewById(R.id.tv_market);
				holder.code = (AutoResizeTextView) convertView.findViewById(R.id.tv_code);
				holder.name = (AutoResizeTextView) convertView.findViewById(R.id.tv_name);
				holder.orderQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_qty);
				holder.stopLossPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_stop_loss_price);
				holder.executedQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_executed_qty);
				holder.orderType = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_type);
				holder.orderStatus = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_status);
				holder.orderDate = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_date);
				holder.lowestSellPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_lowest_sell_price);
				holder.goodTill = (AutoResizeTextView) convertView.findViewById(R.id.tv_good_till);
				break;
			case 2:
				convertView = activity.getLayoutInflater().inflate(R.layout.layout_order_history_row_old, parent, false);
				holder.layoutRow = (LinearLayout) convertView.findViewById(R.id.layout_order_history_row);
				holder.labelOrderDate = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_date);
				
				holder.labelOrderStatus = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_status);
				holder.labelOrderQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_qty);
				holder.labelOrderPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_price);
				holder.labelExecutedQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_executed_qty);
				holder.labelOrderType = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_order_type);
				
				holder.buySell = (AutoResizeTextView) convertView.findViewById(R.id.tv_buy_sell);
				holder.code = (AutoResizeTextView) convertView.findViewById(R.id.tv_code);
				holder.name = (AutoResizeTextView) convertView.findViewById(R.id.tv_name);
				holder.orderQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_qty);
				holder.orderPrice = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_price);
				holder.executedQty = (AutoResizeTextView) convertView.findViewById(R.id.tv_executed_qty);
				holder.orderType = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_type);
				holder.orderStatus = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_status);
				holder.orderDate = (AutoResizeTextView) convertView.findViewById(R.id.tv_order_date);
				break;
			}
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Alternates row colours by position: position 3 gives 3 % 2 = 1 and takes bg_row_odd,
		// while position 0 takes bg_row_even.
		if (position % 2 != 0) {
			holder.layoutRow.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			holder.layoutRow.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}
		
		// fixed text
		holder.labelOrderStatus.setText(activity.getString(R.string.order_status));
    	holder.labelOrderQty.setText(activity.getString(R.string.order_status_qty));
    	holder.labelExecutedQty.setText(activity.getString(R.string.executed_qty));
    	
    	// The switch below sets exactly one of these, order2 for types 0 and 1 and order for type
    	// 2, and the later branch on the type reads the matching one.
    	OrderDetailExtended order = null;
    	OrderDetail order2 = null;
    	
    	switch(getItemViewType(position)) {
    	case 0:
    		order2 = orders.get(position);
    		holder.labelGoodTill.setText(activity.getString(R.string.good_till));
    		holder.labelOrderPrice.setText(activity.getString(R.string.order_status_price));
    		holder.labelAvgExePrice.setText(activity.getString(R.string.avg_exe_price));
    		// The average executed price comes from getAccount and is shown with the number of
    		// decimals given by the dp_price integer resource.
    		holder.avgExePrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order2.getAccount()), activity.getResources().getInteger(R.integer.dp_price), true));
    		// Status "D" shows the market-price text instead of a number; any other status formats
    		// getQuantity as the price.
    		if("D".equals(order2.getStatus())) {
    			holder.orderPrice.setText(R.string.market_price);
    		}else {
    			holder.orderPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order2.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
    		}
    		holder.orderType.setText(activity.getString(OrderTypeCodes.getResId(order2.getStatus())));
    		break;
    		
    	case 1:
    		order2 = orders.get(position);
    		holder.labelGoodTill.setText(activity.getString(R.string.good_till));
    		holder.labelStopLossPrice.setText(activity.getString(R.string.stop_loss_price));
    		holder.labelLowestSellPrice.setText(activity.getString(R.string.lowest_sell_price));
    		// The stop-loss layout has no order or average price: getAmount fills the stop-loss
    		// price and getQuantity the lowest sell price.
    		holder.stopLossPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order2.getAmount()), activity.getResources().getInteger(R.integer.dp_price), true));
    		holder.lowestSellPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order2.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
    		holder.orderType.setText(activity.getString(R.string.stop_loss_order));
    		break;
    	case 2:
    		// Old orders take the price from getQuantity and the order type from getStatus, as
    		// type 0 does, with the same "D" rule.
    		order = oldOrders.get(position);
    		holder.labelOrderDate.setText(activity.getString(R.string.order_date_old_layout));
    		holder.labelOrderPrice.setText(activity.getString(R.string.order_status_price));
    		holder.labelOrderType.setText(activity.getString(R.string.order_type));
    		
    		if("D".equals(order.getStatus())) {
    			holder.orderPrice.setText(R.string.market_price);
    		}else {
    			holder.orderPrice.setText(NumberFormatter.formatFloatDigits(Float.valueOf(order.getQuantity()), activity.getResources().getInteger(R.integer.dp_price), true));
    		}
    		holder.orderType.setText(activity.getString(OrderTypeCodes.getResId(order.getStatus())));
    		break;
    	}
    	
		if(getItemViewType(position) != 2) { //Layout 1 & 2
			if(order2.isBuy()) {
				holder.buySell.setText(activity.getString(R.string.buy));
				holder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_buy));
			}else {
				holder.buySell.setText(activity.getString(R.string.sell));
				holder.buySell.setBackgroundColor(activity.getResources().getColor(R.color.bg_sell));
			}
			  
			// A code that passes isSixDigit gets the Shanghai A short name; any other code gets
			// the Hong Kong short name.
			if(StockCodeChecker.isSixDigit(order2.getPrice())) {
				holder.market.setText(activity.getString(R.string.shanghai_a_short));
			}else {
				holder.market.setText(activity.getString(R.string.hong_kong_short));
			}
			
			// The good-till date is parsed from its compact form and shown through dateFormat. If
			// parsing fails, the raw text is shown.
			try {
				holder.goodTill.setText(
						DateFormats.dateFormat.format(
							DateFormats.compactDateFormat.parse(order2.getAsk())));
			}catch(Exception ex) {
				holder.goodTill.setText(order2.getAsk());
			}
			
			// Unlike good-till, an order time that fails to parse leaves the field empty rather
			// than showing the raw value.
			try {
				holder.orderDate.setText(
						DateFormats.dateTimeFormat.format(
								DateFormats.dateTimeFormatAlt.parse(order2.getLast())));
			}catch(Exception ex) {
				holder.orderDate.setText("");
			}
			
			// The executed quantity comes from getLow and the order quantity from getHigh, both
			// with 0 decimals. If the order quantity fails, the field is left empty.
			holder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order2.getLow()), 0, true));
			
			try {
				holder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order2.getHigh()), 0, true));
			}catch (Exception ex) {
				holder.orderQty.setText("");
			}
			
			// A label OrderStatus does not know is shown as raw text with no background
			// colour.
			OrderStatus orderStatusEnum = OrderStatus.fromLabel(order2.getExpiry());
			if(orderStatusEnum != null) {
				
				String orderStatusStr = activity.getString(orderStatusEnum.getBriefRes());
				try {
					holder.orderStatus.setText(orderStatusStr);
				}catch(Exception ex) {
					holder.orderStatus.setText(order2.getExpiry());
				}
				holder.orderStatus.setBackgroundColor(activity.getResources().getColor(orderStatusEnum.getColorRes()));
				
			}else {
				holder.orderStatus.setText(order2.getExpiry());
				// Clearing the background matters because a recycled row may still carry the
				// colour of an earlier row's known status.
				holder.orderStatus.setBackgroundResource(0);
			}
			
			// The code goes into the stock_code_formatter string as an int; if it does not parse,
			// the raw string is shown instead.
			try {
				holder.code.setText(activity.getString(R.string.stock_code_formatter, 
						Integer.valueOf(Integer.valueOf(order2.getPrice()))));
			}catch(Exception ex) {
				holder.code.setText(order2.getPrice());
			}
			
			Quote quote = null;
			try {
				quote = stockInfos.get(Integer.valueOf(order2.getPrice()));
			}catch(NumberFormatException ex) {
			}
			// The name is set on both paths because a recycled row would otherwise keep the
			// previous stock's name. A code with no loaded quote shows an empty name until
			// addStockInfos supplies one and notifies the view.
			if(quote != null) {
				holder.name.setText(quote.getName());
			}else {
				holder.name.setText("");
			}
		}else { //Layout 3
			// Old-order rows mark buy and sell with drawables rather than the colours used in the
			// other two layouts.
			if(order.isBuy()) {
				holder.buySell.setText(activity.getString(R.string.buy));
				holder.buySell.setBackgroundResource(R.drawable.bg_tv_bid);
			}else {
				holder.buySell.setText(activity.getString(R.string.sell));
				holder.buySell.setBackgroundResource(R.drawable.bg_tv_ask);
			}
			
			// The order date comes from getName in compact date-time form and is reformatted with
			// dateFormat; text that fails to parse is shown as is.
			try {
				holder.orderDate.setText(
						DateFormats.dateFormat.format(
								DateFormats.compactDateTimeFormat.parse(order.getName())));
			}catch(Exception ex) {
				holder.orderDate.setText(order.getName());
			}
			
			// Old orders take the executed quantity from getLot and the order quantity from
			// getMarket, both with 0 decimals.
			holder.executedQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getLot()), 0, true));

			try {
				holder.orderQty.setText(NumberFormatter.formatDecimal(new BigDecimal(order.getMarket()), 0, true));
			}catch (Exception ex) {
				holder.orderQty.setText("");
			}
			
			// Status is handled as for current orders: a known label gets its brief text and
			// colour, and any other label shows raw text with the background cleared.
			OrderStatus orderStatusEnum = OrderStatus.fromLabel(order.getExpiry());
			if(orderStatusEnum != null) {
				
				String orderStatusStr = activity.getString(orderStatusEnum.getBriefRes());
				try {
					holder.orderStatus.setText(orderStatusStr);
				}catch(Exception ex) {
					holder.orderStatus.setText(order.getExpiry());
				}
				holder.orderStatus.setBackgroundColor(activity.getResources().getColor(orderStatusEnum.getColorRes()));
				
			}else {
				holder.orderStatus.setText(order.getExpiry());
				holder.orderStatus.setBackgroundResource(0);
			}
			
			try {
				holder.code.setText(activity.getString(R.string.stock_code_formatter, 
						Integer.valueOf(Integer.valueOf(order.getPrice()))));
			}catch(Exception ex) {
				holder.code.setText(order.getPrice());
			}
			
			// Same lookup as for current orders: a non-numeric code leaves quote null, so the name
			// is empty.
			Quote quote = null;
			try {
				quote = stockInfos.get(Integer.valueOf(order.getPrice()));
			}catch(NumberFormatException ex) {
			}
			if(quote != null) {
				holder.name.setText(quote.getName());
			}else {
				holder.name.setText("");
			}
		}
    	
		return convertView;
	}
	
	/**
	 * Keeps a row's views in its tag so rebinding skips findViewById. One class serves all three
	 * layouts, and each layout fills only its own subset of fields.
	 */
	private static class ViewHolder {
		LinearLayout layoutRow;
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
