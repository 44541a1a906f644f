/*
 * Shows a quote's technical indicator values in a fixed set of text views inside a scroll view.
 * The constructor looks up thirteen text views once and reads the price digit count from
 * resources. After that, updateIndicators can be called any number of times; each call rewrites
 * every view from the given quote through the NumberView helpers.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.model.Quote;

public class IndicatorPanel {
	
	private TextView sma10Text = null;
	private TextView sma20Text = null;
	private TextView sma50Text = null;
	private TextView sma100Text = null;
	private TextView sma250Text = null;
	private TextView macd817Text = null;
	private TextView macd1225Text = null;
	private TextView rsi10Text = null;
	private TextView rsi14Text = null;
	private TextView rsi20Text = null;
	private TextView stc10Text = null;
	private TextView stc14Text = null;
	private TextView stc20Text = null;
	
	/**
	 * Read once from the dp_price integer resource. Every value written by updateIndicators uses
	 * it, whatever the indicator.
	 */
	private int decimalPlaces = 0;
	
	/**
	 * The activity is used only for its resources; the views are looked up in layout. findViewById
	 * returns null for an id that is not in that layout, which would leave the matching field
	 * null.
	 */
	public IndicatorPanel(Activity activity, ScrollView layout) {
		
		this.sma10Text = (TextView)layout.findViewById(R.id.tv_sma_10);
		this.sma20Text = (TextView)layout.findViewById(R.id.tv_sma_20);
		this.sma50Text = (TextView)layout.findViewById(R.id.tv_sma_50);
		this.sma100Text = (TextView)layout.findViewById(R.id.tv_sma_100);
		this.sma250Text = (TextView)layout.findViewById(R.id.tv_sma_250);
		this.macd817Text = (TextView)layout.findViewById(R.id.tv_macd_8_17);
		this.macd1225Text = (TextView)layout.findViewById(R.id.tv_macd_12_25);
		this.rsi10Text = (TextView)layout.findViewById(R.id.tv_rsi_10);
		this.rsi14Text = (TextView)layout.findViewById(R.id.tv_rsi_14);
		this.rsi20Text = (TextView)layout.findViewById(R.id.tv_rsi_20);
		this.stc10Text = (TextView)layout.findViewById(R.id.tv_stc_10);
		this.stc14Text = (TextView)layout.findViewById(R.id.tv_stc_14);
		this.stc20Text = (TextView)layout.findViewById(R.id.tv_stc_20);
		
		this.decimalPlaces = activity.getResources().getInteger(R.integer.dp_price);
	}
	
	/**
	 * Each indicator has a fixed helper and a fixed final flag. Adding a row therefore means a new
	 * field, a lookup in the constructor and a line here. The quote must not be null, since its
	 * getters are called directly.
	 */
	public void updateIndicators(Quote quote) {
		
		// The five moving averages use the if-positive helper with the flag true. The RSI and STC
		// rows below use the same helper with false.
		NumberView.setFloatTextIfPositive(quote.getSma10(), sma10Text, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quote.getSma20(), sma20Text, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quote.getSma50(), sma50Text, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quote.getSma100(), sma100Text, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quote.getSma250(), sma250Text, decimalPlaces, true);
		// Only the two MACD rows go through setFloatTextUnlessUnset instead of the if-positive
		// helper. Which values it writes is decided inside NumberView.
		NumberView.setFloatTextUnlessUnset(quote.getMacd817(), macd817Text, decimalPlaces, false);
		NumberView.setFloatTextUnlessUnset(quote.getMacd1225(), macd1225Text, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quote.getRsi10(), rsi10Text, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quote.getRsi14(), rsi14Text, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quote.getRsi20(), rsi20Text, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quote.getStc10(), stc10Text, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quote.getStc14(), stc14Text, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quote.getStc20(), stc20Text, decimalPlaces, false);
	
	}
}
