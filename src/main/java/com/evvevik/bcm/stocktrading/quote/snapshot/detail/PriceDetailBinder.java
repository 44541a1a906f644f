/*
 * Fills the price section of a quote snapshot and runs a separate panel showing free and
 * chargeable quote counts. The constructor caches every view from the parent layout, sets the two
 * fixed panel labels and reads the price decimal count. bind writes one quote's price fields and
 * leaves the count panel alone. The count panel is changed only through clearQuoteCounts,
 * setQuoteCounts and setPanelVisibility, so callers can update the counts and the prices in any
 * order.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.model.Quote;

public class PriceDetailBinder {

	private TextView openPrice = null;
	private TextView prevClose = null;
	private TextView avgPrice = null;
	private TextView dayHigh = null;
	private TextView dayLow = null;
	private TextView volume = null;
	private TextView turnover = null;
	private TextView yearHigh = null;
	private TextView yearLow = null;

	private TextView peRatio = null;
	private TextView yieldPct = null;
	private TextView lotSize = null;
	private TextView currency = null;
	
	/**
	 * The two layouts form the quote-count panel, and setPanelVisibility always shows or hides
	 * both of them together.
	 */
	private LinearLayout freeQuoteLayout = null;
	private LinearLayout chargeableQuoteLayout = null;
	private AutoResizeTextView freeQuoteText = null;
	private AutoResizeTextView chargeableQuoteText = null;
	private AutoResizeTextView freeQuoteLabel = null;
	private AutoResizeTextView chargeableQuoteLabel = null;
	
	private int priceDecimals = 0;
	
	public PriceDetailBinder(Activity activity, LinearLayout parent) {
		this.openPrice = (TextView) parent.findViewById(R.id.tv_open);
		this.prevClose = (TextView) parent.findViewById(R.id.tv_prev);
		this.avgPrice = (TextView) parent.findViewById(R.id.tv_avg);
		this.dayHigh = (TextView) parent.findViewById(R.id.tv_day_high);
		this.dayLow = (TextView) parent.findViewById(R.id.tv_day_low);
		this.volume = (TextView) parent.findViewById(R.id.tv_vol);
		this.turnover = (TextView) parent.findViewById(R.id.tv_turnover);
		this.yearHigh = (TextView) parent.findViewById(R.id.tv_year_high);
		this.yearLow = (TextView) parent.findViewById(R.id.tv_year_low);
		this.peRatio = (TextView) parent.findViewById(R.id.tv_pe);
		this.yieldPct = (TextView) parent.findViewById(R.id.tv_yield_pct);
		this.lotSize = (TextView) parent.findViewById(R.id.tv_lot);
		this.currency = (TextView) parent.findViewById(R.id.tv_currency);
		this.freeQuoteLayout = (LinearLayout) parent.findViewById(R.id.layout_free_quote);
		this.chargeableQuoteLayout = (LinearLayout) parent.findViewById(R.id.layout_chargeable_quote);
		this.freeQuoteText = (AutoResizeTextView) parent.findViewById(R.id.tv_free_quote);
		this.chargeableQuoteText = (AutoResizeTextView) parent.findViewById(R.id.tv_chargeable_quote);
		this.freeQuoteLabel = (AutoResizeTextView) parent.findViewById(R.id.tv_label_free_quote);
		// The labels do not depend on any quote, so they are set once here and never touched
		// again.
		this.freeQuoteLabel.setText(activity.getString(R.string.free_quotes_remaining));
		this.chargeableQuoteLabel = (AutoResizeTextView) parent.findViewById(R.id.tv_label_chargeable_quote);
		this.chargeableQuoteLabel.setText(activity.getString(R.string.chargeable_quotes));
		
		this.priceDecimals = activity.getResources().getInteger(R.integer.dp_price);
	}
	
	/**
	 * Blanks only the two numbers; the panel stays as visible as it was.
	 */
	public void clearQuoteCounts() {
		freeQuoteText.setText("");
		chargeableQuoteText.setText("");
	}
	
	/**
	 * Expects a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to both
	 * layouts, so they never end up in different states.
	 */
	public void setPanelVisibility(int visibility) {
		freeQuoteLayout.setVisibility(visibility);
		chargeableQuoteLayout.setVisibility(visibility);
	}
	
	/**
	 * Counts are shown as plain decimal strings with no NumberView formatting; for example, 25 and
	 * 0 display as "25" and "0".
	 */
	public void setQuoteCounts(long freeQuoteCount, long chargeableQuoteCount) {
		freeQuoteText.setText(String.valueOf(freeQuoteCount));
		chargeableQuoteText.setText(String.valueOf(chargeableQuoteCount));
	}
	
	/**
	 * Every field is rewritten on each call, so a reused binder keeps no value from the previous
	 * quote. The final flag is false for price-like fields and true only for volume and turnover.
	 * Lot size is passed to setLongText with no decimal count.
	 */
	public void bind(Quote quote) {
		NumberView.setFloatText(quote.getOpen(), openPrice, priceDecimals, false);
		NumberView.setFloatText(quote.getPrevClose(), prevClose, priceDecimals, false);
		NumberView.setFloatTextNonNeg(quote.getAveragePrice(), avgPrice, priceDecimals, false);
		NumberView.setFloatText(quote.getHigh(), dayHigh, priceDecimals, false);
		NumberView.setFloatText(quote.getLow(), dayLow, priceDecimals, false);
		NumberView.setFloatText(quote.getVolume(), volume, priceDecimals, true);
		// Turnover is narrowed to float to fit setFloatText's parameter before it is formatted.
		NumberView.setFloatText((float) quote.getTurnover(), turnover, priceDecimals, true);
		NumberView.setFloatTextNonNeg(quote.getYearHigh(), yearHigh, priceDecimals, false);
		NumberView.setFloatTextNonNeg(quote.getYearLow(), yearLow, priceDecimals, false);
		NumberView.setFloatTextNonNegC(quote.getPeRatio(), peRatio, priceDecimals, false);
		NumberView.setFloatTextNonNegC(quote.getYieldPct(), yieldPct, priceDecimals, false);
		NumberView.setLongText(quote.getLotSize(), lotSize);
		currency.setText(quote.getCurrency());
	}

}
