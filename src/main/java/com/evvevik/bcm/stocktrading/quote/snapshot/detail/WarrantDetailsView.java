/*
 * Fills a scrollable panel of warrant figures from a Quote: indicative price and volume, issuer
 * terms, risk measures, call level, spread and one-month range. The constructor caches every
 * TextView and the decimal count. bindWarrant then rewrites all fields on each call, passing each
 * numeric value through the NumberView helper paired with that field. The two paired fields are
 * composed in a shared buffer.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.model.Quote;

public class WarrantDetailsView {
	private TextView iep = null;
	private TextView iev = null;
	private TextView currency = null;
	private TextView issuer = null;
	private TextView entitlementRatio = null;
	private TextView strike = null;
	private TextView outstandingPct = null;
	private TextView effGearing = null;
	private TextView impliedVol = null;
	private TextView delta = null;
	private TextView maturity = null;
	private TextView moneynessPct = null;
	private TextView callLevel = null;
	private TextView pctToCall = null;
	private TextView spread = null;
	private TextView oneMonthHighLow = null;	
	/**
	 * Decimal places for every numeric field here, read from the same dp_price resource that
	 * QuoteDetailsView uses for prices.
	 */
	private int decimalPlaces = 0;
	private StringBuffer textBuilder = null;
	
	/**
	 * The activity is used only to read the decimal resource and is not kept. Every id must exist
	 * in the scroll view, or a later setText call fails.
	 */
	public WarrantDetailsView(Activity activity, ScrollView view) {
		iep = (TextView) view.findViewById(R.id.tv_iep);
		iev = (TextView) view.findViewById(R.id.tv_iev);
		currency = (TextView) view.findViewById(R.id.tv_currency);
		issuer = (TextView) view.findViewById(R.id.tv_issuer);
		entitlementRatio = (TextView) view.findViewById(R.id.tv_entitlement_ratio);
		strike = (TextView) view.findViewById(R.id.tv_strike);
		outstandingPct = (TextView) view.findViewById(R.id.tv_outstanding_pct);
		effGearing = (TextView) view.findViewById(R.id.tv_eff_gearing);
		impliedVol = (TextView) view.findViewById(R.id.tv_imp_vol);
		delta = (TextView) view.findViewById(R.id.tv_delta);
		maturity = (TextView) view.findViewById(R.id.tv_maturity);
		moneynessPct = (TextView) view.findViewById(R.id.tv_moneyness_pct);
		callLevel = (TextView) view.findViewById(R.id.tv_call_level);
		pctToCall = (TextView) view.findViewById(R.id.tv_pct_to_call);
		spread = (TextView) view.findViewById(R.id.tv_spread);
		oneMonthHighLow = (TextView) view.findViewById(R.id.tv_one_month_high_low);
		decimalPlaces = activity.getResources().getInteger(R.integer.dp_price);
		textBuilder = new StringBuffer();
	}
		
	public void bindWarrant(Quote quote) {
		// Every numeric field uses decimalPlaces. The final flag passed to the helpers is true
		// only for the indicative price and volume here, and for the spread and one-month parts
		// below.
		NumberView.setFloatTextIfPositiveAlt(quote.getIndicativePrice(), iep, decimalPlaces, true);
		NumberView.setFloatTextNonNeg(quote.getIndicativeVolume(), iev, decimalPlaces, true);
		currency.setText(quote.getCurrency());
		issuer.setText(quote.getIssuer());
		NumberView.setFloatTextIfPositiveB(quote.getEntitlementRatio(), entitlementRatio, decimalPlaces, false);
		NumberView.setFloatTextIfPositiveB(quote.getStrike(), strike, decimalPlaces, false);
		NumberView.setFloatTextIfNonNegativeB(quote.getOutstandingPct(), outstandingPct, decimalPlaces, false);
		NumberView.setFloatTextUnlessUnsetB(quote.getEffectiveGearing(), effGearing, decimalPlaces, false);
		NumberView.setFloatTextUnlessMinusOne(quote.getImpliedVolatility(), impliedVol, decimalPlaces, false);
		NumberView.setFloatTextUnlessUnsetB(quote.getDelta(), delta, decimalPlaces, false);
		maturity.setText(quote.getMaturity());
		NumberView.setFloatTextUnlessUnsetB(quote.getMoneynessPct(), moneynessPct, decimalPlaces, false);
		NumberView.setFloatTextIfPositiveB(quote.getCallLevel(), callLevel, decimalPlaces, false);
		// This call receives the shared buffer, which is why the buffer is emptied before each
		// composed field below.
		NumberView.setPercentTextAlt(quote.getPctToCall(), pctToCall, decimalPlaces, false, textBuilder);
		
		// Drops whatever the percent call left in the buffer; otherwise the spread text would be
		// appended after it.
		textBuilder.setLength(0);
		// The spread reads bid first, then a slash, then ask.
		textBuilder.append(NumberView.formatFloat(quote.getBidSpread(), decimalPlaces, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatFloat(quote.getAskSpread(), decimalPlaces, true));
		
		spread.setText(textBuilder.toString());
		
		// Cleared again so the one-month text does not start with the spread; the high comes
		// before the low.
		textBuilder.setLength(0);
		textBuilder.append(NumberView.formatNonNegative(quote.getOneMonthHigh(), decimalPlaces, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatNonNegative(quote.getOneMonthLow(), decimalPlaces, true));

		oneMonthHighLow.setText(textBuilder.toString());
	}
}
