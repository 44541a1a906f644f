/*
 * Binds one quote's trading figures into TextViews that are looked up once from a layout: open,
 * previous close, average, day range, volume, turnover, lot, currency, premium, gearing and
 * related security. It also drives the free and chargeable quote counters. The constructor caches
 * every view and reads the decimal counts from integer resources, and bindQuote can then be called
 * on each update. Counter text and visibility are set separately from the quote fields.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.model.Quote;

public class QuoteDetailsView implements OnClickListener {
	private TextView open = null;
	private TextView prevClose = null;
	private TextView average = null;
	private TextView dayHigh = null;
	private TextView dayLow = null;
	private TextView volume = null;
	private TextView turnover = null;
	private TextView pm = null;
	private TextView gear = null;
	private TextView lot = null;
	private TextView currency = null;
	private TextView relatedSecurity = null;
	
	private LinearLayout freeQuoteLayout = null;
	private LinearLayout chargeableQuoteLayout = null;
	private AutoResizeTextView freeQuoteCount = null;
	private AutoResizeTextView chargeableQuoteCount = null;
	private AutoResizeTextView freeQuoteLabel = null;
	private AutoResizeTextView chargeableQuoteLabel = null;
	
	/**
	 * Decimal places for price-like fields; technicalDecimals is used for premium and gearing.
	 * Both are read once in the constructor.
	 */
	private int priceDecimals = 0;
	private int technicalDecimals = 0;
	/**
	 * One scratch buffer that is handed to both the premium and the gearing formatting calls on
	 * every bind.
	 */
	private StringBuffer textBuilder = null;
	private Activity activity = null;
	
	/**
	 * The activity must be a SnapshotQuoteActivity, because onClick casts it to one. The layout
	 * must contain every id looked up here, or a later setText call fails on a null view.
	 */
	public QuoteDetailsView(Activity activity, LinearLayout view) {
		this.activity = activity;
		
		open = (TextView) view.findViewById(R.id.tv_open);
		prevClose = (TextView) view.findViewById(R.id.tv_prev);
		average = (TextView) view.findViewById(R.id.tv_avg);
		dayHigh = (TextView) view.findViewById(R.id.tv_day_high);
		dayLow = (TextView) view.findViewById(R.id.tv_day_low);
		volume = (TextView) view.findViewById(R.id.tv_vol);
		turnover = (TextView) view.findViewById(R.id.tv_turnover);
		gear = (TextView) view.findViewById(R.id.tv_gear);
		pm = (TextView) view.findViewById(R.id.tv_pm);
		lot = (TextView) view.findViewById(R.id.tv_lot);
		currency = (TextView) view.findViewById(R.id.tv_currency);
		relatedSecurity = (TextView) view.findViewById(R.id.tv_related_sec);
		// Only this view gets the listener, so onClick only ever receives related-security taps.
		relatedSecurity.setOnClickListener(this);
		
		freeQuoteLayout = (LinearLayout) view.findViewById(R.id.layout_free_quote);
		chargeableQuoteLayout = (LinearLayout) view.findViewById(R.id.layout_chargeable_quote);
		freeQuoteCount = (AutoResizeTextView) view.findViewById(R.id.tv_free_quote);
		chargeableQuoteCount = (AutoResizeTextView) view.findViewById(R.id.tv_chargeable_quote);
		freeQuoteLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_free_quote);
		freeQuoteLabel.setText(activity.getString(R.string.free_quotes_remaining));
		chargeableQuoteLabel = (AutoResizeTextView) view.findViewById(R.id.tv_label_chargeable_quote);
		chargeableQuoteLabel.setText(activity.getString(R.string.chargeable_quotes));
		
		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);
		technicalDecimals = activity.getResources().getInteger(R.integer.dp_warrant_technical);
		textBuilder = new StringBuffer();
	}
	
	/**
	 * Blanks the counter numbers but leaves their rows and labels visible; use setQuotesVisibility
	 * to hide them.
	 */
	public void clearQuoteCounts() {
		freeQuoteCount.setText("");
		chargeableQuoteCount.setText("");
	}
	
	/**
	 * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to both
	 * counter rows together.
	 */
	public void setQuotesVisibility(int visibility) {
		freeQuoteLayout.setVisibility(visibility);
		chargeableQuoteLayout.setVisibility(visibility);
	}
	
	/**
	 * Writes the counts as plain decimals, so free 12 and chargeable 0 show "12" and "0".
	 */
	public void setQuoteCounts(long free, long chargeable) {
		freeQuoteCount.setText(String.valueOf(free));
		chargeableQuoteCount.setText(String.valueOf(chargeable));
	}
	
	/**
	 * Overwrites every field on each call, so nothing from a previously bound quote remains.
	 */
	public void bindQuote(Quote quote) {
		NumberView.setFloatText(quote.getOpen(), open, priceDecimals, false);
		NumberView.setFloatText(quote.getPrevClose(), prevClose, priceDecimals, false);
		NumberView.setFloatTextNonNeg(quote.getAveragePrice(), average, priceDecimals, false);
		NumberView.setFloatText(quote.getHigh(), dayHigh, priceDecimals, false);
		NumberView.setFloatText(quote.getLow(), dayLow, priceDecimals, false);
		NumberView.setFloatText(quote.getVolume(), volume, priceDecimals, true);
		NumberView.setFloatText((float) quote.getTurnover(), turnover, priceDecimals, true);
		NumberView.setLongText(quote.getLotSize(), lot);
		currency.setText(quote.getCurrency());
		NumberView.setPercentText(quote.getPremium(), pm, technicalDecimals, false, textBuilder);
		NumberView.setMultipleText(quote.getGearing(), gear, technicalDecimals, false, textBuilder);
		relatedSecurity.setText(quote.getRelatedSecurity());
	}

	@Override
	public void onClick(View v) {
		if (v.equals(relatedSecurity)) {
			// The activity cast below relies on the constructor's precondition.
			if (!TextChecks.isEmpty(relatedSecurity)) {
				((SnapshotQuoteActivity)activity).getPendingStockCode();
			}
		}
	}
}
