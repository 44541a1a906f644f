/*
 * Shows thirteen indicator fields from a QuoteDetail, identified by their view ids: five SMA, two
 * MACD, three RSI and three STC. updateIndicators writes every field through NumberView using a
 * precision read once from the dp_price resource. It then flashes each field whose value differs
 * from the previous update. clearIndicators blanks all fields and drops the stored update, so the
 * next update flashes nothing.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.net.packets.QuoteDetail;

public class TechnicalIndicatorsView {
	private TextView tvSma10 = null;
	private TextView tvSma20 = null;
	private TextView tvSma50 = null;
	private TextView tvSma100 = null;
	private TextView tvSma250 = null;
	private TextView tvMacd817 = null;
	private TextView tvMacd1225 = null;
	private TextView tvRsi10 = null;
	private TextView tvRsi14 = null;
	private TextView tvRsi20 = null;
	private TextView tvStc10 = null;
	private TextView tvStc14 = null;
	private TextView tvStc20 = null;
	/**
	 * Decimal places passed to every NumberView call; read from resources once in the constructor.
	 */
	private int decimalPlaces = 0;
	
	/**
	 * The previous update, kept only to decide which fields to flash; it is null after
	 * construction and after clearIndicators.
	 */
	private QuoteDetail lastQuote = null;

	public TechnicalIndicatorsView (Activity activity, ScrollView scrollView){
		tvSma10 = (TextView) scrollView.findViewById(R.id.tv_sma_10);
		tvSma20 = (TextView) scrollView.findViewById(R.id.tv_sma_20);
		tvSma50 = (TextView) scrollView.findViewById(R.id.tv_sma_50);
		tvSma100 = (TextView) scrollView.findViewById(R.id.tv_sma_100);
		tvSma250 = (TextView) scrollView.findViewById(R.id.tv_sma_250);
		tvMacd817 = (TextView) scrollView.findViewById(R.id.tv_macd_8_17);
		tvMacd1225 = (TextView) scrollView.findViewById(R.id.tv_macd_12_25);
		tvRsi10 = (TextView) scrollView.findViewById(R.id.tv_rsi_10);
		tvRsi14 = (TextView) scrollView.findViewById(R.id.tv_rsi_14);
		tvRsi20 = (TextView) scrollView.findViewById(R.id.tv_rsi_20);
		tvStc10 = (TextView) scrollView.findViewById(R.id.tv_stc_10);
		tvStc14 = (TextView) scrollView.findViewById(R.id.tv_stc_14);
		tvStc20 = (TextView) scrollView.findViewById(R.id.tv_stc_20);
		decimalPlaces = activity.getResources().getInteger(R.integer.dp_price);
	}


	public void clearIndicators() {
		tvSma10.setText("");
		tvSma20.setText("");
		tvSma50.setText("");
		tvSma100.setText("");
		tvSma250.setText("");
		tvMacd817.setText("");
		tvMacd1225.setText("");
		tvRsi10.setText("");
		tvRsi14.setText("");
		tvRsi20.setText("");
		tvStc10.setText("");
		tvStc14.setText("");
		tvStc20.setText("");
		lastQuote = null;
	}
	
	public void updateIndicators(QuoteDetail quoteDetail) {
		// The first five calls pass true as the last argument and the rest pass false. The two
		// MACD fields go through setFloatTextUnlessUnset, and all the others go through
		// setFloatTextIfPositive.
		NumberView.setFloatTextIfPositive(quoteDetail.s(), tvSma10, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quoteDetail.t(), tvSma20, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quoteDetail.u(), tvSma50, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quoteDetail.v(), tvSma100, decimalPlaces, true);
		NumberView.setFloatTextIfPositive(quoteDetail.w(), tvSma250, decimalPlaces, true);
		NumberView.setFloatTextUnlessUnset(quoteDetail.q(), tvMacd817, decimalPlaces, false);
		NumberView.setFloatTextUnlessUnset(quoteDetail.r(), tvMacd1225, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quoteDetail.x(), tvRsi10, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quoteDetail.y(), tvRsi14, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quoteDetail.z(), tvRsi20, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quoteDetail.n(), tvStc10, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quoteDetail.o(), tvStc14, decimalPlaces, false);
		NumberView.setFloatTextIfPositive(quoteDetail.p(), tvStc20, decimalPlaces, false);
		
		// Flash the fields whose value changed since the previous update
		if (lastQuote != null) {
			if (lastQuote.s() != quoteDetail.s()) {
				ViewFlasher.flashBackground(tvSma10);
			}
			if (lastQuote.t() != quoteDetail.t()) {
				ViewFlasher.flashBackground(tvSma20);
			}
			if (lastQuote.u() != quoteDetail.u()) {
				ViewFlasher.flashBackground(tvSma50);
			}
			if (lastQuote.v() != quoteDetail.v()) {
				ViewFlasher.flashBackground(tvSma100);
			}
			if (lastQuote.w() != quoteDetail.w()) {
				ViewFlasher.flashBackground(tvSma250);
			}
			if (lastQuote.q() != quoteDetail.q()) {
				ViewFlasher.flashBackground(tvMacd817);
			}
			if (lastQuote.r() != quoteDetail.r()) {
				ViewFlasher.flashBackground(tvMacd1225);
			}
			if (lastQuote.x() != quoteDetail.x()) {
				ViewFlasher.flashBackground(tvRsi10);
			}
			if (lastQuote.y() != quoteDetail.y()) {
				ViewFlasher.flashBackground(tvRsi14);
			}
			if (lastQuote.z() != quoteDetail.z()) {
				ViewFlasher.flashBackground(tvRsi20);
			}
			if (lastQuote.n() != quoteDetail.n()) {
				ViewFlasher.flashBackground(tvStc10);
			}
			if (lastQuote.o() != quoteDetail.o()) {
				ViewFlasher.flashBackground(tvStc14);
			}
			if (lastQuote.p() != quoteDetail.p()) {
				ViewFlasher.flashBackground(tvStc20);
			}
		}
		
		// Stored only after the comparisons, so the next update is compared against this one.
		lastQuote = quoteDetail;
	}
}
