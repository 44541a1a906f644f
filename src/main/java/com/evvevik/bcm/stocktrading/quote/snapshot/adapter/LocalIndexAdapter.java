/*
 * Backs a list of order records with one row each, pairing every record with a Quote slot and an
 * optional chart bitmap held at the same position. setItems must run first: it fixes the row
 * count, filters one symbol by quote permission, builds the symbol-to-position map and resets
 * quotes and charts. updateIndexes then drops incoming quotes into their slots by that map, and
 * setChart attaches a bitmap to the first row whose symbol matches. Each of these calls
 * notifyDataSetChanged, so getView rebinds rows from the three position-aligned collections.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.QuotePermissions;
import com.evvevik.model.OrderRecord;
import com.evvevik.model.Quote;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class LocalIndexAdapter extends BaseAdapter {

	private Activity activity = null;
	/**
	 * The list passed to setItems, kept by reference; itemCount tracks its size, including the one
	 * removal setItems may make.
	 */
	private ArrayList<OrderRecord> items = null;

	/**
	 * One Quote per row, index-aligned with items; holds blank Quote objects until updateIndexes
	 * fills them.
	 */
	private ArrayList<Quote> indexes = null;

	/**
	 * Maps a symbol to its row so updateIndexes can place a quote without scanning items; a
	 * repeated symbol keeps only its last row, because put overwrites.
	 */
	private ConcurrentHashMap<String, Integer> codeToPosition = null;
	/**
	 * Chart drawable per row position; rows without an entry get a null chart background.
	 */
	private ConcurrentHashMap<Integer, BitmapDrawable> chartDrawables = null;

	/**
	 * Decimal places read once from integer resources and passed to NumberFormatter for index
	 * level, change, percent change and turnover.
	 */
	private int dpIndex;
	private int dpIndexChg;
	private int dpIndexPctChg;
	private int dpPrice;

	private int itemCount;

	private View.OnTouchListener touchListener = null;

	@SuppressLint("UseSparseArrays")
	public LocalIndexAdapter(Activity act) {

		super();

		activity = act;

		dpIndex = activity.getResources().getInteger(R.integer.dp_index);
		dpIndexChg = activity.getResources().getInteger(R.integer.dp_index_chg);
		dpIndexPctChg = activity.getResources().getInteger(
				R.integer.dp_index_pct_chg);
		dpPrice = activity.getResources().getInteger(R.integer.dp_price);

		indexes = new ArrayList<Quote>();
		codeToPosition = new ConcurrentHashMap<String, Integer>();

		chartDrawables = new ConcurrentHashMap<Integer, BitmapDrawable>();

		// consumes all touches so the row cannot be selected
		touchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}

	/**
	 * Scans items in order and stops at the first record whose symbol equals itemCode, so a symbol
	 * listed twice only gets a chart on its first row. The new drawable is stored before the old
	 * one is detached and its bitmap recycled, so the map never holds a recycled bitmap. The list
	 * is refreshed even when no symbol matched.
	 */
	public void setChart(String itemCode, Bitmap bmp) {

		BitmapDrawable old;
		for (int i = 0; i < itemCount; i++) {
			if (items.get(i).getSymbol().equals(itemCode)) {
				old = chartDrawables.get(i);
				chartDrawables.put(i,
						new BitmapDrawable(activity.getResources(), bmp));
				if (old != null) {
					old.setCallback(null);
					old.getBitmap().recycle();
				}
				break;
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Keeps recList itself, so removing the filtered symbol below also removes it from the
	 * caller's list. Only the first record with that symbol is checked; the loop breaks whether or
	 * not it was removed, and itemCount is decremented to stay equal to the list size.
	 */
	public void setItems(ArrayList<OrderRecord> recList) {

		items = recList;
		itemCount = recList.size();

		for (int i = 0; i < itemCount; i++) {
			if ("HSIF1".equals(recList.get(i).getSymbol())) {
				if (!QuotePermissions.hasFuturesQuoteAccess()) {
					items.remove(recList.get(i));
					itemCount--;
				}
				break;
			}
		}

		// Old quotes, positions and charts belong to the previous list, so they are dropped before
		// rebuilding; for example 4 records give positions 0 to 3, each mapped from its symbol and
		// paired with an empty Quote.
		indexes.clear();
		codeToPosition.clear();
		chartDrawables.clear();

		for (int i = 0; i < itemCount; i++) {
			OrderRecord rec = recList.get(i);
			codeToPosition.put(rec.getSymbol(), i);
			indexes.add(new Quote());
		}
		notifyDataSetChanged();
	}

	/**
	 * Codes with no row are ignored, and the list is refreshed only when at least one quote landed
	 * in a slot, so updates for unrelated codes cause no rebind.
	 */
	public void updateIndexes(HashMap<String, Quote> quotes) {

		boolean found = false;
		Integer position;

		for (String code : quotes.keySet()) {
			position = codeToPosition.get(code);
			if (position != null) {
				indexes.set(position, quotes.get(code));
				found = true;
			}
		}
		if (found) {
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the records' order ids rather than positions; the constituent icon passes
		// this id on to the item click listener.
		return items.get(position).getOrderId();
	}

	private static class ViewHolder {
		/**
		 * Rewritten on every bind so the icon's click listener, created once per inflated row,
		 * reports the row's current position after the view is recycled.
		 */
		int position;

		TextView name;
		TextView change;
		TextView nominal;
		TextView turnover;
		LinearLayout layout;
		ImageView chart;
		ImageView constituentIcon;
	}

	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			// compact row layout for short screens
			if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.layout_local_index_row_800, parent, false);
			} else {
				convertView = activity.getLayoutInflater().inflate(
						R.layout.layout_local_index_row, parent, false);
			}
			vh.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_local_index_row);
			vh.chart = (ImageView) convertView.findViewById(R.id.iv_chart);
			vh.name = (TextView) convertView.findViewById(R.id.tv_name);
			vh.change = (TextView) convertView.findViewById(R.id.tv_chg);
			vh.nominal = (TextView) convertView.findViewById(R.id.tv_nominal);
			vh.turnover = (TextView) convertView.findViewById(R.id.tv_turnover);
			vh.constituentIcon = (ImageView) convertView
					.findViewById(R.id.iv_index_constituent);
			final ViewHolder clickHolder = vh;
			// Forwards an icon tap as an item click on the parent list with a null view; parent
			// must be a ListView that has an item click listener set.
			vh.constituentIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ListView) parent).getOnItemClickListener().onItemClick(
							(ListView) parent, null, clickHolder.position, getItemId(clickHolder.position));
				}
			});
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.position = position;

		// Background colours alternate by position and are reapplied on each bind, since a
		// recycled view keeps the previous row's colour.
		if (position % 2 != 0) {
			vh.layout.setBackgroundColor(activity.getResources().getColor(
					R.color.bg_row_odd));
		} else {
			vh.layout.setBackgroundColor(activity.getResources().getColor(
					R.color.bg_row_even));
		}

		if (items != null) {

			OrderRecord rec = items.get(position);
			Quote idx = indexes.get(position);

			// Records with status "2" get a listener that consumes every touch; others clear it,
			// because a recycled row may still carry the listener from an earlier record.
			if ("2".equals(rec.getStatus())) {
				vh.layout.setOnTouchListener(touchListener);
			} else {
				vh.layout.setOnTouchListener(null);
			}

			// The row's title text comes from the record's side; the constituent icon is hidden
			// for unfilled records but keeps its space in the layout.
			vh.name.setText(rec.getSide());
			if (rec.isFilled()) {
				vh.constituentIcon.setVisibility(View.VISIBLE);
			} else {
				vh.constituentIcon.setVisibility(View.INVISIBLE);
			}

			// Quotes not yet delivered by updateIndexes stay invalid and leave every field and the
			// chart blank.
			if (idx.isValid()) {

				String chgStr;
				int color;

				// A NaN change fails both comparisons and reaches the last branch, which shows no
				// text for it; an exact zero is formatted with the plain formatter and the default
				// colour.
				if (idx.getChange() > (float) 0.0) {

					chgStr = activity.getResources().getString(
							R.string.price_chg_formatter_rise,
							NumberFormatter.formatFloatDigits(idx.getChange(),
									dpIndexChg, false),
							NumberFormatter.formatFloatDigits(idx.getChangePercent(),
									dpIndexPctChg, false));

					// style 2 uses the Hong Kong colour scheme
					if (AppSettings.getInstance().getStyle() == 2) {
						color = activity.getResources().getColor(
								R.color.chg_text_rise_hk);
					} else {
						color = activity.getResources().getColor(
								R.color.chg_text_rise_cn);
					}
				} else if (idx.getChange() < (float) 0.0) {

					chgStr = activity.getResources().getString(
							R.string.price_chg_formatter,
							NumberFormatter.formatFloatDigits(idx.getChange(),
									dpIndexChg, false),
							NumberFormatter.formatFloatDigits(idx.getChangePercent(),
									dpIndexPctChg, false));

					if (AppSettings.getInstance().getStyle() == 2) {
						color = activity.getResources().getColor(
								R.color.chg_text_drop_hk);
					} else {
						color = activity.getResources().getColor(
								R.color.chg_text_drop_cn);
					}
				} else {
					if (Float.isNaN(idx.getChange())) {
						chgStr = "";
					} else {
						chgStr = activity.getResources().getString(
								R.string.price_chg_formatter,
								NumberFormatter.formatFloatDigits(idx.getChange(),
										dpIndexChg, false),
								NumberFormatter.formatFloatDigits(idx.getChangePercent(),
										dpIndexPctChg, false));
					}

					color = activity.getResources().getColor(
							R.color.chg_text_default);
				}
				vh.change.setText(chgStr);
				vh.change.setTextColor(color);

				vh.nominal.setText(NumberFormatter.formatWithDigits(idx.getNominal(),
						dpIndex, false));

				// Turnover appears only for the quote coded "HSI" and only when positive; zero or
				// a negative value leaves the field empty.
				if ("HSI".equals(idx.getCode()) && idx.getTurnover() > 0) {
					vh.turnover.setText(NumberFormatter.formatDoubleAuto(
							idx.getTurnover(), dpPrice, false));
				} else {
					vh.turnover.setText("");
				}

				// setBackground exists from API 16, so older devices use setBackgroundDrawable; a
				// missing chart entry yields null and clears any image left from a recycled row.
				if (Build.VERSION.SDK_INT >= 16) {
					vh.chart.setBackground(chartDrawables.get(position));
				} else {
					vh.chart.setBackgroundDrawable(chartDrawables.get(position));
				}
			} else {
				vh.change.setText("");
				vh.nominal.setText("");
				vh.turnover.setText("");
				if (Build.VERSION.SDK_INT >= 16) {
					vh.chart.setBackground(null);
				} else {
					vh.chart.setBackgroundDrawable(null);
				}
			}
		}

		return convertView;
	}
}
