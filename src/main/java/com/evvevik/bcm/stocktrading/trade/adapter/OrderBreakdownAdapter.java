/*
 * Lists an order's fills grouped by price. Three header rows show stock code, name and order id,
 * followed by a hidden spacer row, a column-title row and then one row per distinct price with its
 * summed quantity. setOrder stores the header values. setBreakdown rebuilds the price-to-quantity
 * map and a sorted price list, which getView indexes by position minus five. Because rows are
 * reused, getView sets height, visibility, text styles and background on every bind before filling
 * the text.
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
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeMap;

public class OrderBreakdownAdapter extends BaseAdapter {
    private Activity activity = null;
    private String stockName = null;
    private String orderId = null;
    private String stockCode = null;
    /**
     * Sums quantity per price. TreeMap compares BigDecimal keys with compareTo, so 10.5 and 10.50
     * count as the same price.
     */
    private TreeMap<BigDecimal, BigDecimal> quantityByPrice = null;
    /**
     * Holds the distinct prices in ascending order for position-based lookup from row 5 on; each
     * key in quantityByPrice appears here exactly once.
     */
    private ArrayList<BigDecimal> prices = null;

    private final int spacerHeight;
    private final int rowHeight;

    public OrderBreakdownAdapter(Activity activity) {
        this.activity = activity;
        this.quantityByPrice = new TreeMap<BigDecimal, BigDecimal>();
        this.prices = new ArrayList<BigDecimal>();
        // Converts 25dp and 55dp to pixels for the screen density and truncates the result; at
        // density 2.0 these give 50 and 110 pixels.
        spacerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25.0f, activity.getResources().getDisplayMetrics());
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55.0f, activity.getResources().getDisplayMetrics());
    }

    /**
     * Only stores the header values and does not notify the list, so they appear the next time
     * rows are bound, for example after setBreakdown.
     */
    public void setOrder(String stockCode, String stockName, String orderId) {
        this.stockCode = stockCode;
        this.stockName = stockName;
        this.orderId = orderId;
    }

    /**
     * Each item's getStatus() and getVenue() must be numeric strings, because the BigDecimal
     * parsing here has no fallback. For example, items priced 10.5, 10.50 and 10.4 with quantities
     * 100, 200 and 50 give prices [10.4, 10.5], quantities 50 and 300, and a getCount of 7.
     */
    public void setBreakdown(ArrayList<TradeOrder> items) {

        // Both collections are cleared first, so a repeated call replaces the breakdown instead of
        // adding to it.
        prices.clear();
        quantityByPrice.clear();

        for (TradeOrder order : items) {
            BigDecimal price = new BigDecimal(order.getStatus());
            BigDecimal quantity = new BigDecimal(order.getVenue());

            if (quantityByPrice.containsKey(price)) {
                BigDecimal previousQuantity = quantityByPrice.get(price);
                quantityByPrice.put(price, previousQuantity.add(quantity));
            }
            else {
                quantityByPrice.put(price, quantity);
                // A price enters the list only the first time it is seen, which keeps the list
                // free of duplicates.
                prices.add(price);
            }
        }
        if (prices.size() > 0) {
            Collections.sort(prices);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Five fixed rows come before the price rows, so an empty breakdown still shows the
        // headers and the column titles.
        return 5 + prices.size();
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

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_history_detail_row, parent, false);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_history_detail_row);
            holder.itemView = (TextView) convertView.findViewById(R.id.tv_item);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // set row height
        if (position == 3) {
            // Row 3 gets the short spacer height. Every other row is set back to full height,
            // because a reused view keeps the height an earlier position gave it.
            holder.rowLayout.getLayoutParams().height = spacerHeight;
        }
        else {
            holder.rowLayout.getLayoutParams().height = rowHeight;
        }


        // rows 0-2: order info, row 3: hidden spacer, row 4: column titles, rows 5+: price and quantity
        if (position == 3) {
            // Row 3 is hidden with GONE. Every other branch sets VISIBLE, because a reused row-3
            // view would otherwise stay hidden.
            holder.rowLayout.setVisibility(View.GONE);
        }
        else if (position == 0) {
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.itemView.setTextAppearance(activity, R.style.tv_order_detail_bold);
            holder.valueView.setTextAppearance(activity, R.style.tv_order_detail_normal);
            holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_top);
        }
        else if (position == 4) {
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_top);
            holder.itemView.setTextAppearance(activity, R.style.tv_order_detail_bold);
            holder.valueView.setTextAppearance(activity, R.style.tv_order_detail_bold);
        }
        else if (position == 1 || position != prices.size() + 4 && position != 2) { // middle rows; row 2 and the last row use the bottom background
            if (position == 1) {
                holder.itemView.setTextAppearance(activity, R.style.tv_order_detail_bold);
                holder.valueView.setTextAppearance(activity, R.style.tv_order_detail_normal);
            }
            else  {
                holder.itemView.setTextAppearance(activity, R.style.tv_order_detail_normal);
                holder.valueView.setTextAppearance(activity, R.style.tv_order_detail_normal);
            }
            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row);

        }
        else {

            if (position == 2) {
                holder.itemView.setTextAppearance(activity, R.style.tv_order_detail_bold);
                holder.valueView.setTextAppearance(activity, R.style.tv_order_detail_normal);
            }
            else {
                holder.itemView.setTextAppearance(activity, R.style.tv_order_detail_normal);
                holder.valueView.setTextAppearance(activity, R.style.tv_order_detail_normal);
            }

            holder.rowLayout.setVisibility(View.VISIBLE);
            holder.rowLayout.setBackgroundResource(R.drawable.bg_order_breakdown_row_bottom);

        }

        switch (position) {
            case 0:
                holder.itemView.setText(R.string.stock_code);
                // stockCode must be a numeric string here, because this integer parsing has no
                // fallback. Leading zeros are dropped before the format string is applied.
                holder.valueView.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(stockCode))));
                break;
            case 1:
                holder.itemView.setText(R.string.stock_name);
                holder.valueView.setText(stockName);
                break;
            case 2:
                holder.itemView.setText(R.string.order_id);
                holder.valueView.setText(orderId);
                break;
            case 3:
                holder.itemView.setText("");
                holder.valueView.setText("");
                break;
            case 4:
                holder.itemView.setText(R.string.order_breakdown_price);
                holder.valueView.setText(R.string.order_breakdown_qty);
                break;
            default: // price rows
                // Row p shows prices.get(p - 5) with dp_price decimals and its summed quantity
                // with no decimals.
                holder.itemView.setText(NumberFormatter.formatDecimal(prices.get(position - 5), activity.getResources().getInteger(R.integer.dp_price), true));
                holder.valueView.setText(NumberFormatter.formatDecimal(quantityByPrice.get(prices.get(position - 5)), 0, true));
                break;
        }

        return convertView;
    }

    private static class ViewHolder {
        RelativeLayout rowLayout;
        TextView itemView;
        TextView valueView;
    }
}
