/*
 * A list adapter over the recent-search codes kept by the AppSettings singleton, shown in reverse
 * of their stored order. The list is read from settings on each call rather than copied, so the
 * count and rows follow whatever settings hold. Names come from quotes merged in through
 * addStockInfos and keyed by the code string. Rows are reused through a ViewHolder, with
 * alternating backgrounds.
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
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.model.Quote;

import java.util.HashMap;

public class StockSearchAdapter extends BaseAdapter {
	private Activity activity = null;
	/**
	 * Quotes keyed by code string; each call to addStockInfos adds to them and nothing here
	 * removes entries.
	 */
	private HashMap<String, Quote> stockInfoMap = new HashMap<String, Quote>();
	
	@SuppressLint("UseSparseArrays")
	public StockSearchAdapter(Activity activity) {
		this.activity = activity;
	}
	
	public void addStockInfos(HashMap<String, Quote> stockInfoCaches) {
		this.stockInfoMap.putAll(stockInfoCaches);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Refreshes of the list happen only when addStockInfos calls notifyDataSetChanged.
		return AppSettings.getInstance().getRecentSearches().size();
	}

	// Items are shown in reverse order of the stored list
	@Override
	public Object getItem(int index) {
		// With 5 stored entries, index 0 maps to element 4 and index 4 maps to element 0.
		return AppSettings.getInstance().getRecentSearches().get(getCount() - (index + 1));
	}

	@Override
	public long getItemId(int index) {
		// Each entry is cast to String and parsed, so a non-numeric entry throws
		// NumberFormatException.
		return Long.valueOf((String) AppSettings.getInstance().getRecentSearches().get(getCount() - (index + 1)));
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

		if(index % 2 != 0) {
			viewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			viewHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}
		
		String code = (String) AppSettings.getInstance().getRecentSearches().get(getCount() - (index + 1));
		// The code string is parsed to an Integer for the format resource, e.g. "5" is passed as
		// 5.
		viewHolder.codeView.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(code)));
		// With no quote for the code, the name is blanked so that a reused row shows no stale
		// name.
		if(stockInfoMap.containsKey(code)) {
			viewHolder.nameView.setText(stockInfoMap.get(code).getName());
		} else {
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
