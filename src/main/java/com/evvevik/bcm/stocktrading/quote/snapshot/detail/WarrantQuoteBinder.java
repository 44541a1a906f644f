/*
 * Binds one quote to the warrant detail screen in the same way as the equity binder: the views are
 * looked up once, and bind overwrites them all from a quote. Numeric fields each use a NumberView
 * helper picked per field, with one price decimal count from resources. Currency, issuer and
 * maturity are copied as text. Spread and one-month high/low are joined as "first/second" through
 * a shared buffer. Call bind on the UI thread. A view id missing from the parent leaves a null
 * field, and bind then throws.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.model.Quote;

public class WarrantQuoteBinder {

	private TextView indicativePrice = null;
	private TextView indicativeVolume = null;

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
	private TextView spread = null;
	private TextView oneMonthHighLow = null;

	/**
	 * One decimal count, from dp_price, is used for every number here, including ratios,
	 * percentages, gearing and delta.
	 */
	private int priceDecimals = 0;
	/**
	 * Reused for both joined fields on every bind so no new buffer is made per quote.
	 */
	private StringBuffer textBuilder = null;

	public WarrantQuoteBinder(Activity activity, ScrollView parent) {
		indicativePrice = (TextView) parent.findViewById(R.id.tv_iep);
		indicativeVolume = (TextView) parent.findViewById(R.id.tv_iev);

		currency = (TextView) parent.findViewById(R.id.tv_currency);
		issuer = (TextView) parent.findViewById(R.id.tv_issuer);
		entitlementRatio = (TextView) parent.findViewById(R.id.tv_entitlement_ratio);
		strike = (TextView) parent.findViewById(R.id.tv_strike);
		outstandingPct = (TextView) parent.findViewById(R.id.tv_outstanding_pct);
		effGearing = (TextView) parent.findViewById(R.id.tv_eff_gearing);
		impliedVol = (TextView) parent.findViewById(R.id.tv_imp_vol);
		delta = (TextView) parent.findViewById(R.id.tv_delta);
		maturity = (TextView) parent.findViewById(R.id.tv_maturity);
		moneynessPct = (TextView) parent.findViewById(R.id.tv_moneyness_pct);
		spread = (TextView) parent.findViewById(R.id.tv_spread);
		oneMonthHighLow = (TextView) parent.findViewById(R.id.tv_one_month_high_low);

		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);
		textBuilder = new StringBuffer();
	}

	/**
	 * The trailing flag is true for indicative price and volume and for the joined fields, and
	 * false for the warrant-specific figures.
	 */
	public void bind(Quote quote) {
		NumberView.setFloatTextIfPositiveAlt(quote.getIndicativePrice(), indicativePrice, priceDecimals, true);
		NumberView.setFloatTextNonNeg(quote.getIndicativeVolume(), indicativeVolume, priceDecimals, true);
		currency.setText(quote.getCurrency());
		issuer.setText(quote.getIssuer());
		// Each warrant figure uses its own helper, picked per field, so the helper decides when a
		// value shows and when it does not; to change that behaviour, change the helper chosen
		// here.
		NumberView.setFloatTextIfPositiveB(quote.getEntitlementRatio(), entitlementRatio, priceDecimals, false);
		NumberView.setFloatTextIfPositiveB(quote.getStrike(), strike, priceDecimals, false);
		NumberView.setFloatTextIfNonNegativeB(quote.getOutstandingPct(), outstandingPct, priceDecimals, false);
		NumberView.setFloatTextUnlessUnsetB(quote.getEffectiveGearing(), effGearing, priceDecimals, false);
		NumberView.setFloatTextUnlessMinusOne(quote.getImpliedVolatility(), impliedVol, priceDecimals, false);
		NumberView.setFloatTextUnlessUnsetB(quote.getDelta(), delta, priceDecimals, false);
		// Maturity is already a string on the quote and is shown exactly as given, with no date
		// formatting here.
		maturity.setText(quote.getMaturity());
		NumberView.setFloatTextUnlessUnsetB(quote.getMoneynessPct(), moneynessPct, priceDecimals, false);
		// Reset before each joined field so that leftover text is not carried over. Halves that
		// format as A and B give "A/B".
		textBuilder.setLength(0);
		textBuilder.append(NumberView.formatFloat(quote.getBidSpread(), priceDecimals, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatFloat(quote.getAskSpread(), priceDecimals, true));
		spread.setText(textBuilder.toString());
		textBuilder.setLength(0);
		textBuilder.append(NumberView.formatNonNegative(quote.getOneMonthHigh(), priceDecimals, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatNonNegative(quote.getOneMonthLow(), priceDecimals, true));
		oneMonthHighLow.setText(textBuilder.toString());
	}

}
