/*
 * Shows world index rows with a name, a change line and a nominal value, using decimal counts read
 * once from resources in the constructor. The language setting picks which field supplies the
 * name. The sign of getHigh picks the change format and its colour, and the style setting picks
 * the colour set.
 */
package com.evvevik.bcm.stocktrading.quote.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.model.QuoteDetail;

import java.util.ArrayList;

public class WorldIndexAdapter extends BaseAdapter{
	
	/**
	 * Size of the last list passed to setRows; getCount returns this value instead of asking the
	 * list.
	 */
	private int count;
	
	private int valueDecimals;
	
	private int changeDecimals;
	
	private int pctChangeDecimals;
	
	private static class WorldIndexRowHolder {
		LinearLayout rowLayout;
		TextView nameView;
		TextView changeView;
		TextView nominalView;
	}
	
	private Activity activity = null;
	
	private ArrayList<QuoteDetail> rows = null;
	
	public WorldIndexAdapter(Activity activity) {
		this.activity = activity;
		
		valueDecimals = activity.getResources().getInteger(R.integer.dp_index);
		changeDecimals = activity.getResources().getInteger(R.integer.dp_index_chg);
		pctChangeDecimals = activity.getResources().getInteger(R.integer.dp_index_pct_chg);
	}
	
	/**
	 * rows must not be null, since its size is read at once. The list is kept as given, and the
	 * cached count is only updated here.
	 */
	public void setRows(ArrayList<QuoteDetail> rows) {
		this.rows = rows;
		this.count = rows.size();
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.count;
	}

	@Override
	public Object getItem(int position) {
		return this.rows.get(position);
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorldIndexRowHolder holder = null;
		
		if (convertView == null) {
			holder = new WorldIndexRowHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_world_index_row, parent, false);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_world_index_row);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
			holder.changeView = (TextView) convertView.findViewById(R.id.tv_chg);
			holder.nominalView = (TextView) convertView.findViewById(R.id.tv_nominal);
			
			convertView.setTag(holder);
		}
		else {
			holder = (WorldIndexRowHolder) convertView.getTag();
		}
		
		if (position % 2 != 0) {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}
		
		if (rows != null) {
			QuoteDetail index = rows.get(position);
			
			// en shows getName, tc shows getExchange and sc shows getCurrency; any other language
			// leaves the recycled view's previous text.
			if ("en".equals(AppSettings.getInstance().getLanguage2())) {
				holder.nameView.setText(index.getName());
			} else if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
				holder.nameView.setText(index.getExchange());
			} else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
				holder.nameView.setText(index.getCurrency());
			}
			
			String changeText = null;
			String change = null;
			String pctChange = null;
			
			int valueColor = 0;
			
			// getHigh supplies the change and getLow the percentage. For 12.5 this branch runs
			// with the rise formatter; for -3 the next branch runs, and for 0 the last, with the
			// default colour.
			if (index.getHigh() > 0) {
				change = NumberFormatter.formatFloatDigits(index.getHigh(), changeDecimals, false);
				pctChange = NumberFormatter.formatFloatDigits(index.getLow(), pctChangeDecimals, false);
				changeText = activity.getResources().getString(R.string.price_chg_formatter_rise, change, pctChange);
				
				// Style 2 uses the _hk rise and drop colours; any other style uses the _cn ones.
				if (AppSettings.getInstance().getStyle() == 2) {
					valueColor = activity.getResources().getColor(R.color.chg_text_rise_hk);
				} else {
					valueColor = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			} else if (index.getHigh() < 0) {
				change = NumberFormatter.formatFloatDigits(index.getHigh(), changeDecimals, false);
				pctChange = NumberFormatter.formatFloatDigits(index.getLow(), pctChangeDecimals, false);
				changeText = activity.getResources().getString(R.string.price_chg_formatter, change, pctChange);
				
				if (AppSettings.getInstance().getStyle() == 2) {
					valueColor = activity.getResources().getColor(R.color.chg_text_drop_hk);
				} else {
					valueColor = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else {
				change = NumberFormatter.formatFloatDigits(index.getHigh(), changeDecimals, false);
				pctChange = NumberFormatter.formatFloatDigits(index.getLow(), pctChangeDecimals, false);
				changeText = activity.getResources().getString(R.string.price_chg_formatter, change, pctChange);
				
				valueColor = activity.getResources().getColor(R.color.chg_text_default);
			}
			
			holder.changeView.setText(changeText);
			holder.changeView.setTextColor(valueColor);
			
			// The nominal value comes from getOpen, formatted with valueDecimals.
			holder.nominalView.setText(NumberFormatter.formatFloatDigits(index.getOpen(), valueDecimals, false));
					
		}
		
		return convertView;
	}

}
