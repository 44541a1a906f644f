/*
 * A list adapter that shows stock codes with their names in ascending code order. The TreeMap of
 * names supplies the sorted keys, which are copied into a list so that a row position maps
 * straight to a code. Rows are inflated once and reused through a ViewHolder, with alternating
 * backgrounds and a blank name when none is known.
 */
package com.evvevik.bcm.stocktrading.ui.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;

import java.util.ArrayList;
import java.util.TreeMap;

public class StockCodeAdapter extends BaseAdapter {
	private Activity activity = null;
	/**
	 * Names by code; its sorted keys define the row order.
	 */
	private TreeMap<Integer, String> names = new TreeMap<Integer, String>();
	/**
	 * Copy of the keys of names, indexed by row position.
	 */
	private ArrayList<Integer> codes = new ArrayList<Integer>();
	
	@SuppressLint("UseSparseArrays")
	public StockCodeAdapter(Activity activity) {
		this.activity = activity;
	}
	
	public void clear() {
		codes.clear();
		names.clear();
		notifyDataSetChanged();
	}
	
	public void setItems(TreeMap<Integer, String> stockInfoCaches) {
		codes.clear();
		// Names are merged into those already held rather than replacing them, so codes from
		// earlier calls stay listed; only clear() empties both.
		names.putAll(stockInfoCaches);
		for(Integer code : names.keySet()) {
			codes.add(code);
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return codes.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the code as a String, while getItemId returns it as a number.
		return codes.get(index).toString();
	}

	@Override
	public long getItemId(int index) {
		return codes.get(index);
	}
	
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
			// Picks one of two row layouts by screen height in pixels.
			if(metrics.heightPixels <= 853) {
				convertView = activity.getLayoutInflater().inflate(R.layout.layout_stock_search_row_800, parent, false);
			} else {
				convertView = activity.getLayoutInflater().inflate(R.layout.layout_stock_search_row, parent, false);
			}
			viewHolder.nameView = (AutoResizeTextView)convertView.findViewById(R.id.tv_name);
			viewHolder.codeView = (AutoResizeTextView)convertView.findViewById(R.id.tv_code);
			viewHolder.rowLayout = (LinearLayout)convertView.findViewById(R.id.layout_stock_search_row);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Odd and even positions get different backgrounds, set on every call because reused rows
		// keep their old colour.
		if(index % 2 != 0) {
			viewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			viewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}
		
		Integer code = codes.get(index);
		viewHolder.codeView.setText(activity.getString(R.string.stock_code_formatter,code));
		if(names.containsKey(code)) {
			viewHolder.nameView.setText(names.get(code));
		} else {
			// Cleared explicitly so that a reused row does not keep another stock's name.
			viewHolder.nameView.setText("");
		}
		return convertView;
	}

	private static class ViewHolder {
		LinearLayout rowLayout;
		AutoResizeTextView nameView;
		AutoResizeTextView codeView;
	}
	
}
