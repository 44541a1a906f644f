/*
 * Backs the list of local indices. setIndices sets the rows and the set of subscribed ids, and
 * each row shows the index name, a nominal value, a change against a reference price, turnover and
 * a chart image. Incoming packets are stored per symbol id only if that id is subscribed, and each
 * store triggers a redraw. Chart bitmaps are cached by row position, and the old bitmap is
 * recycled when it is replaced. getView reads the latest packet of each kind for the row's id and
 * leaves the value fields blank until a trade packet has arrived for that id. Call setIndices
 * before the others, because setChartBitmap and getItem read the list directly.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.adapter;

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
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.net.message.SymbolInfo;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class LocalIndexAdapter extends BaseAdapter {
	
	/**
	 * position is updated on every getView, so the click listener on a recycled row reports the
	 * row it shows now, not the one it was built for.
	 */
	private static class RowHolder {
		int position;
		LinearLayout rowLayout;
		TextView nameText;
		TextView changeText;
		TextView nominalText;
		TextView turnoverText;
		ImageView chartView;
		ImageView constituentIcon;
	}
	
	private Activity activity = null;
	
	private ArrayList<SymbolInfo> indices = null;
	
	/**
	 * Keyed by the packet's beforeRead() value, which is compared with SymbolInfo ids.
	 */
	private ConcurrentHashMap<Integer, QuotePacket> indexQuotes = null;
	private ConcurrentHashMap<Integer, TradePacket> stockQuotes = null;
	/**
	 * Receives the replaced trade packet whenever a newer one comes in for the same id. getView
	 * does not read it.
	 */
	private ConcurrentHashMap<Integer, TradePacket> previousQuotes = null;
	private HashSet<Integer> subscribedIds = null;
	/**
	 * Keyed by row position, not by symbol id, so it is only valid for the current indices list;
	 * setIndices clears it.
	 */
	private ConcurrentHashMap<Integer, BitmapDrawable> chartCache = null;
	
	private View.OnTouchListener touchListener = null;
	
	private int indexDecimals;
	private int changeDecimals;
	private int pctChangeDecimals;
	private int priceDecimals;
	
	/**
	 * Mirrors indices.size() from the last setIndices call and stays 0 before the first one.
	 */
	private int count;
	
	/**
	 * The decimal counts are read once here: index value, change and percent change each have
	 * their own resource, and turnover uses the price decimal count.
	 */
	@SuppressLint("UseSparseArrays")
	public LocalIndexAdapter(Activity activity) {
		this.activity = activity;
		
		indexDecimals = activity.getResources().getInteger(R.integer.dp_index);
		changeDecimals = activity.getResources().getInteger(R.integer.dp_index_chg);
		pctChangeDecimals = activity.getResources().getInteger(R.integer.dp_index_pct_chg);
		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);
		
		indexQuotes = new ConcurrentHashMap<Integer, QuotePacket>();
		stockQuotes = new ConcurrentHashMap<Integer, TradePacket>();
		previousQuotes = new ConcurrentHashMap<Integer, TradePacket>();
		
		chartCache = new ConcurrentHashMap<Integer, BitmapDrawable>();
		
		subscribedIds = new HashSet<Integer>();
		
		// consumes every touch on the row it is attached to
		touchListener = new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		};
	}
	
	/**
	 * Packets for ids outside the current indices are dropped without a redraw.
	 */
	public void updateIndexQuote(QuotePacket quote) {
		if (subscribedIds.contains(quote.beforeRead())) {
			indexQuotes.put(quote.beforeRead(), quote);
			notifyDataSetChanged();
		}
	}
	public void updateStockQuote(TradePacket quote) {
		if (subscribedIds.contains(quote.beforeRead())) {
			// The current packet is kept as the previous one before it is overwritten, so the
			// one-step history survives each update.
			if (stockQuotes.get(quote.beforeRead()) != null) {
				previousQuotes.put(quote.beforeRead(), stockQuotes.get(quote.beforeRead()));
			}
			stockQuotes.put(quote.beforeRead(), quote);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Only the first index whose name matches gets the bitmap. If no name matches, the bitmap is
	 * not cached, although the list still redraws.
	 */
	public void setChartBitmap(String indexName, Bitmap bm) {
		for (int i = 0; i < count; ++i) {
			if (indices.get(i).getName().equals(indexName)) {
				BitmapDrawable oldBD = chartCache.get(i);
				BitmapDrawable newBD = new BitmapDrawable(activity.getResources(), bm);
				chartCache.put(i, newBD);
				if (oldBD != null) {
					// The old drawable is detached and its bitmap recycled only after the new one
					// is in the cache, so getView never picks up a recycled bitmap from the map.
					oldBD.setCallback(null);
					oldBD.getBitmap().recycle();
				}
				break;
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Replaces the whole row set. Quotes, charts and subscriptions for the old list are cleared,
	 * so packets for removed ids are ignored from now on.
	 */
	public void setIndices(ArrayList<SymbolInfo> indices) {
		this.indices = indices;
		count = indices.size();
		
		indexQuotes.clear();
		stockQuotes.clear();
		chartCache.clear();
		
		subscribedIds.clear();
		for (int i = 0; i < indices.size(); ++i) {
			subscribedIds.add(indices.get(i).getId());
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return indices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return indices.get(position).getId();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		RowHolder holder = null;

		if (convertView == null) {
			final RowHolder newHolder = new RowHolder();
			holder = newHolder;
			View layout = null;
			// Screens 853 pixels tall or less get the alternative row layout; the choice is made
			// only when a row is first inflated.
			if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
				layout = activity.getLayoutInflater().inflate(R.layout.layout_local_index_row_800, parent, false);
			} else {
				layout = activity.getLayoutInflater().inflate(R.layout.layout_local_index_row, parent, false);
			}
			holder.rowLayout = (LinearLayout) layout.findViewById(R.id.layout_local_index_row);
			holder.chartView = (ImageView) layout.findViewById(R.id.iv_chart);
			holder.nameText = (TextView) layout.findViewById(R.id.tv_name);
			holder.changeText = (TextView) layout.findViewById(R.id.tv_chg);
			holder.nominalText = (TextView) layout.findViewById(R.id.tv_nominal);
			holder.turnoverText = (TextView) layout.findViewById(R.id.tv_turnover);
			holder.constituentIcon = (ImageView) layout.findViewById(R.id.iv_index_constituent);
			// Forwards icon clicks to the ListView's item click listener as a row click. This
			// requires the parent to be a ListView with such a listener set.
			holder.constituentIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((ListView) parent).getOnItemClickListener().onItemClick((ListView) parent, null, newHolder.position, getItemId(newHolder.position));
				}
			});
			layout.setTag(holder);
			convertView = layout;
		} else {
			holder = (RowHolder) convertView.getTag();
		}
		
		holder.position = position;
		
		// The flash drawable is reapplied on every bind, alternating between even and odd variants
		// by position.
		int flashBg = R.drawable.bg_row_flash_even_blue;
		
		if (position % 2 != 0) {
			flashBg = R.drawable.bg_row_flash_odd_blue;
		}
		holder.rowLayout.setBackgroundResource(flashBg);
		
		if (indices != null) {
			SymbolInfo info = indices.get(position);
			TradePacket stockQuote = stockQuotes.get(info.getId());
			
			// Set or cleared on every bind so that a recycled row never keeps the listener from an
			// active index.
			if (info.isActive()) {
				holder.rowLayout.setOnTouchListener(touchListener);
			} else {
				holder.rowLayout.setOnTouchListener(null);
			}
			
			// The label is chosen by the language code parsed from the app's language setting.
			holder.nameText.setText((CharSequence) info.getLabels().get(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2())));
			if (info.isEnabled()) {
				holder.constituentIcon.setVisibility(View.VISIBLE);
			} else {
				holder.constituentIcon.setVisibility(View.INVISIBLE);
			}
			
			if (stockQuote != null) {
				// The nominal value shown is the trade packet's getLow(), formatted with the index
				// decimal count.
				String nominalText = NumberFormatter.formatFloatDigits(stockQuote.getLow(), indexDecimals, false);
				
				holder.nominalText.setText(nominalText);
				
				QuotePacket indexQuote = indexQuotes.get(info.getId());
				// Needs both packets and both values positive. With getLow() at 105 and
				// afterRead() at 100, chg is 5 and pctChg is 5, so the rise branch is used.
				if (indexQuote != null && stockQuote.getLow() > 0.00f && indexQuote.afterRead() > 0.00f) {
					float chg = stockQuote.getLow() - indexQuote.afterRead();
					float pctChg = (chg / indexQuote.afterRead()) * 100.0f;
					
					String chgText = null;
					int color = 0;
					
					if (chg > 0.00f) {
						chgText = activity.getResources().getString(R.string.price_chg_formatter_rise, NumberFormatter.formatFloatDigits(chg, changeDecimals, false), NumberFormatter.formatFloatDigits(pctChg, pctChangeDecimals, false));
						// Style 2 picks one colour pair and any other style picks the other; an
						// unchanged value always uses the default colour.
						if (AppSettings.getInstance().getStyle() == 2) {
							color = activity.getResources().getColor(R.color.chg_text_rise_hk);
						} else {
							color = activity.getResources().getColor(R.color.chg_text_rise_cn);
						}
					} else if (chg < 0.00f) {
						chgText = activity.getResources().getString(R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(chg, changeDecimals, false), NumberFormatter.formatFloatDigits(pctChg, pctChangeDecimals, false));
						if (AppSettings.getInstance().getStyle() == 2) {
							color = activity.getResources().getColor(R.color.chg_text_drop_hk);
						} else {
							color = activity.getResources().getColor(R.color.chg_text_drop_cn);
						}
					} else {
						chgText = activity.getResources().getString(R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(chg, changeDecimals, false), NumberFormatter.formatFloatDigits(pctChg, pctChangeDecimals, false));
						color = activity.getResources().getColor(R.color.chg_text_default);
					}

					holder.changeText.setText(chgText);
					holder.changeText.setTextColor(color);
				} else {
					holder.changeText.setText("");
					holder.changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_default));
				}
				
				// Turnover is shown only for the packet whose beforeRead() equals 1000000, and
				// only when the turnover is positive.
				if (1000000 == stockQuote.beforeRead() && stockQuote.getTurnover() > 0) {
					holder.turnoverText.setText(NumberFormatter.formatLongCompact(stockQuote.getTurnover(), priceDecimals, false));
				} else {
					holder.turnoverText.setText("");
				}
				
				// setBackground exists from API 16 on; older versions use the deprecated
				// setBackgroundDrawable. A missing cache entry clears the chart.
				if (Build.VERSION.SDK_INT >= 16) {
					holder.chartView.setBackground(chartCache.get(position));
				} else {
					holder.chartView.setBackgroundDrawable(chartCache.get(position));
				}
			} else {
				holder.nominalText.setText("");
				holder.changeText.setText("");
				holder.changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_default));
				holder.turnoverText.setText("");
				if (Build.VERSION.SDK_INT >= 16) {
					holder.chartView.setBackground(null);
				} else {
					holder.chartView.setBackgroundDrawable(null);
				}
			}
		}
		
		return convertView;
	}

}
