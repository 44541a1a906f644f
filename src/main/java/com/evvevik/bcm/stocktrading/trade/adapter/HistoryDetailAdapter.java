/*
 * Lists the execution breakdown of an order: three header rows for stock code, stock name and
 * order id, then one block per grouped order id. setExecutions rebuilds everything. It clears the
 * maps, groups executions by the integer in getRemarks, sums quantities per distinct price, sorts
 * the ids descending, flattens the result into string row keys and notifies the list. getView
 * reads each key to choose the row's look and, for price rows, looks the price and its total back
 * up in the maps. setOrderInfo only stores header text and does not notify the list.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.TradeOrder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.TreeMap;

public class HistoryDetailAdapter extends BaseAdapter {

	private Activity activity = null;

	private String stockName = null;
	private String orderId = null;
	private String stockCode = null;

	/**
	 * Per order id, the total quantity keyed by price. BigDecimal keys in a TreeMap compare by
	 * value, so 10.5 and 10.50 land on the same key.
	 */
	private TreeMap<Integer, TreeMap<BigDecimal, BigDecimal>> quantityByPriceByOrder = null;
	/**
	 * Per order id, the distinct prices in ascending order. The index in a price row's key points
	 * into this list.
	 */
	private TreeMap<Integer, ArrayList<BigDecimal>> pricesByOrder = null;
	private ArrayList<Integer> orderIds = null;

	/**
	 * One key per list row, in display order; rowCount caches its size for getCount.
	 */
	private ArrayList<String> rowKeys = null;
	private int rowCount = 0;

	private final int spaceHeight;
	private final int rowHeight;

	public HistoryDetailAdapter(Activity activity) {
		super();
		this.activity = activity;

		this.quantityByPriceByOrder = new TreeMap<Integer, TreeMap<BigDecimal, BigDecimal>>();
		this.pricesByOrder = new TreeMap<Integer, ArrayList<BigDecimal>>();
		this.orderIds = new ArrayList<Integer>();

		this.rowKeys = new ArrayList<String>();

		// Converted once from dp to pixels: the 25 dp height is for SPACE rows and the 55 dp
		// height for every other row.
		this.spaceHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, activity.getResources().getDisplayMetrics());
		this.rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, activity.getResources().getDisplayMetrics());
	}

	/**
	 * Appends to rowKeys without clearing, so it must follow clearData. For example, order 7 with
	 * prices 10.2 and 10.5 adds SPACE, EXECUTION_DATE:7, EXECUTION_TABLE_HEADER, 7:0 and 7:1:x.
	 */
	private void buildRows() {
		rowKeys.add("STOCK_CODE");
		rowKeys.add("STOCK_NAME");
		rowKeys.add("ORDER_ID");

		Integer id;
		StringBuffer sb = new StringBuffer();
		int orderCount = orderIds.size();
		for (int i = 0; i < orderCount; i++) {
			sb.setLength(0);

			id = orderIds.get(i);
			rowKeys.add("SPACE");
			sb.append("EXECUTION_DATE");
			sb.append(":");
			sb.append(id);
			rowKeys.add(sb.toString());
			rowKeys.add("EXECUTION_TABLE_HEADER");

			int priceCount = pricesByOrder.get(id).size();
			for (int j = 0; j < priceCount; j++) {
				sb.setLength(0);
				sb.append(id);
				sb.append(":");
				sb.append(j);

				// a third key part marks the last price row of the group
				if (j == (priceCount - 1)) {
					sb.append(":");
					sb.append("x");
				}

				rowKeys.add(sb.toString());
			}
		}

		rowCount = rowKeys.size();
	}

	/**
	 * Empties every structure so setExecutions starts from nothing. The inner collections are
	 * cleared before the outer maps drop them.
	 */
	private void clearData() {
		rowKeys.clear();

		for (Integer orderId : quantityByPriceByOrder.keySet()) {
			quantityByPriceByOrder.get(orderId).clear();
		}
		quantityByPriceByOrder.clear();

		for (Integer orderId : pricesByOrder.keySet()) {
			pricesByOrder.get(orderId).clear();
		}
		pricesByOrder.clear();

		orderIds.clear();

		rowCount = 0;
	}

	public void setOrderInfo(String stockCode, String stockName, String orderId) {
		this.stockCode = stockCode;
		this.stockName = stockName;
		this.orderId = orderId;
	}

	public void setExecutions(ArrayList<TradeOrder> executions) {
		clearData();

		Integer orderId;
		BigDecimal price;
		BigDecimal quantity;
		TreeMap<BigDecimal, BigDecimal> quantityByPrice;
		ArrayList<BigDecimal> prices;
		// For example, order 7 with executions of 10.5 x 100, 10.2 x 200 and 10.5 x 50 gives
		// totals {10.2: 200, 10.5: 150} and prices [10.2, 10.5].
		for (TradeOrder item : executions) {
			price = new BigDecimal(item.getStatus());
			quantity = new BigDecimal(item.getVenue());

			try {
				// An item whose remarks are not an integer is skipped here with its stack trace
				// printed; the remaining items still load.
				orderId = Integer.valueOf(item.getRemarks());

				if (this.quantityByPriceByOrder.containsKey(orderId)) {
					quantityByPrice = this.quantityByPriceByOrder.get(orderId);
					prices = this.pricesByOrder.get(orderId);
				} else {
					quantityByPrice = new TreeMap<BigDecimal, BigDecimal>();
					prices = new ArrayList<BigDecimal>();

					// New ids are kept in arrival order; sorting happens after the loop.
					this.orderIds.add(orderId);
				}

				if (quantityByPrice.containsKey(price)) {
					quantityByPrice.put(price, quantityByPrice.get(price).add(quantity));
				} else {
					quantityByPrice.put(price, quantity);

					prices.add(price);
				}

				// Sorted on every item so the list stays in ascending price order.
				if (prices.size() > 0) {
					Collections.sort(prices);
				}
				this.quantityByPriceByOrder.put(orderId, quantityByPrice);
				this.pricesByOrder.put(orderId, prices);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// Highest order id first.
		if (this.orderIds.size() > 1) {
			Collections.sort(this.orderIds);
			Collections.reverse(this.orderIds);
		}

		buildRows();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;

		if (convertView == null) {
			holder = new RowHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_history_detail_row, parent, false);

			holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_history_detail_row);

			holder.itemText = (TextView) convertView.findViewById(R.id.tv_item);
			holder.valueText = (TextView) convertView.findViewById(R.id.tv_value);

			convertView.setTag(holder);
		} else {
			holder = (RowHolder) convertView.getTag();
		}

		// A recycled row may carry another row's height, so the height is set on every bind.
		String rowKey = rowKeys.get(position);
		if ("SPACE".equals(rowKey))
			holder.rowLayout.getLayoutParams().height = spaceHeight;
		else
			holder.rowLayout.getLayoutParams().height = rowHeight;

		// The stock code must be integer text, because it is boxed as an Integer for the format
		// string.
		if ("STOCK_CODE".equals(rowKey)) {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.itemText.setTextAppearance(activity, R.style.tv_order_detail_bold);
			holder.valueText.setTextAppearance(activity, R.style.tv_order_detail_normal);
			holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_top);
			holder.itemText.setText(R.string.stock_code);
			holder.valueText.setText(activity.getString(R.string.stock_code_formatter, new Integer(stockCode)));
		} else if ("STOCK_NAME".equals(rowKey)) {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row);
			holder.itemText.setTextAppearance(activity, R.style.tv_order_detail_bold);
			holder.valueText.setTextAppearance(activity, R.style.tv_order_detail_normal);
			holder.itemText.setText(R.string.stock_name);
			holder.valueText.setText(stockName);
		} else if ("ORDER_ID".equals(rowKey)) {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_bottom);
			holder.itemText.setTextAppearance(activity, R.style.tv_order_detail_bold);
			holder.valueText.setTextAppearance(activity, R.style.tv_order_detail_normal);
			holder.itemText.setText(R.string.order_id);
			holder.valueText.setText(orderId);
		} else if ("SPACE".equals(rowKey)) {
			holder.itemText.setText("");
			holder.valueText.setText("");
			// SPACE rows are hidden with GONE. Every other branch sets VISIBLE again, because a
			// recycled SPACE row would otherwise stay hidden.
			holder.rowLayout.setVisibility(View.GONE);
		} else if (rowKey.contains("EXECUTION_DATE")) {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_top);
			holder.itemText.setTextAppearance(activity, R.style.tv_order_detail_bold);
			holder.valueText.setTextAppearance(activity, R.style.tv_order_detail_normal);
			holder.itemText.setText(R.string.execution_date);
			try {
				// The part after the colon is the order id. It is read through compactDateFormat
				// and shown with dateFormat; text that cannot be parsed is shown as it is.
				Date date = DateFormats.compactDateFormat.parse(rowKey.split(":")[1]);
				holder.valueText.setText(DateFormats.dateFormat.format(date));
			} catch (ParseException ex) {
				holder.valueText.setText(rowKey.split(":")[1]);
			}
		} else if ("EXECUTION_TABLE_HEADER".equals(rowKey)) {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row);
			holder.itemText.setTextAppearance(activity, R.style.tv_order_detail_bold);
			holder.valueText.setTextAppearance(activity, R.style.tv_order_detail_bold);
			holder.itemText.setText(R.string.order_breakdown_price);
			holder.valueText.setText(R.string.order_breakdown_qty);
		} else {
			holder.rowLayout.setVisibility(View.VISIBLE);
			holder.itemText.setTextAppearance(activity, R.style.tv_order_detail_normal);
			holder.valueText.setTextAppearance(activity, R.style.tv_order_detail_normal);
			String[] values = rowKey.split(":");

			// Three parts mean the ":x" suffix from buildRows, so the last price row of a block
			// gets the bottom background.
			if (values.length > 2) {
				holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_bottom);
			} else {
				holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row);
			}

			Integer orderId = Integer.valueOf(values[0]);
			Integer priceIndex = Integer.valueOf(values[1]);

			// The index from the key selects the j-th lowest price, which then keys the summed
			// quantity, shown with no decimals.
			BigDecimal price = pricesByOrder.get(orderId).get(priceIndex);
			holder.itemText.setText(NumberFormatter.formatDecimal(price, activity.getResources().getInteger(R.integer.dp_price), true));
			holder.valueText.setText(NumberFormatter.formatDecimal(quantityByPriceByOrder.get(orderId).get(price), 0, true));
		}

		return convertView;
	}

	private static class RowHolder {
		public RelativeLayout rowLayout;
		public TextView itemText;
		public TextView valueText;
	}

}
