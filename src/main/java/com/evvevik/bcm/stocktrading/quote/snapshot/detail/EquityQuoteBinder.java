/*
 * Binds one quote to the equity detail screen: it looks up the text views once from the scroll
 * view it is given, then writes every field of a quote into them on each bind call. Most numeric
 * fields go through a NumberView helper chosen per field, and all of them use the single price
 * decimal count read from resources. Spread and one-month high/low are each joined as
 * "first/second" in a reused buffer. Build one binder per inflated layout and call bind on the UI
 * thread for each quote. If an id is missing from the parent, that field stays null and bind
 * throws.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.model.Quote;

public class EquityQuoteBinder {

	private TextView indicativePrice = null;
	private TextView indicativeVolume = null;
	private TextView volatility = null;

	private TextView currency = null;
	private TextView eps = null;
	private TextView dps = null;
	private TextView spread = null;
	private TextView oneMonthHighLow = null;
	private TextView authCap = null;
	private TextView sharesIssued = null;
	private TextView marketCap = null;
	private TextView nav = null;

	/**
	 * Read once from the dp_price integer resource and used for every numeric field here,
	 * including volumes and capital figures, not only prices.
	 */
	private int priceDecimals = 0;
	/**
	 * Scratch buffer shared by both joined fields and reused across bind calls, so it needs no
	 * allocation per quote.
	 */
	private StringBuffer textBuilder = null;

	public EquityQuoteBinder(Activity activity, ScrollView parent) {
		indicativePrice = (TextView) parent.findViewById(R.id.tv_iep);
		indicativeVolume = (TextView) parent.findViewById(R.id.tv_iev);
		volatility = (TextView) parent.findViewById(R.id.tv_volatility);

		currency = (TextView) parent.findViewById(R.id.tv_currency);
		eps = (TextView) parent.findViewById(R.id.tv_eps);
		dps = (TextView) parent.findViewById(R.id.tv_dps);
		spread = (TextView) parent.findViewById(R.id.tv_spread);
		oneMonthHighLow = (TextView) parent.findViewById(R.id.tv_one_month_high_low);
		authCap = (TextView) parent.findViewById(R.id.tv_auth_cap);
		sharesIssued = (TextView) parent.findViewById(R.id.tv_shares_issued);
		marketCap = (TextView) parent.findViewById(R.id.tv_market_cap);
		nav = (TextView) parent.findViewById(R.id.tv_nav);

		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);
		textBuilder = new StringBuffer();
	}

	public void bind(Quote quote) {
		NumberView.setFloatTextIfPositiveAlt(quote.getIndicativePrice(), indicativePrice, priceDecimals, true);
		NumberView.setFloatTextNonNeg(quote.getIndicativeVolume(), indicativeVolume, priceDecimals, true);
		NumberView.setFloatTextIfPositive(quote.getVolatility(), volatility, priceDecimals, true);
		currency.setText(quote.getCurrency());
		NumberView.setFloatTextUnlessNoValue(quote.getEps(), eps, priceDecimals, true);
		NumberView.setFloatTextIfNonNegative(quote.getDps(), dps, priceDecimals, true);
		// Must be cleared before each joined field, or the new text is appended to the previous
		// one. If the bid half formats as A and the ask half as B, the view shows "A/B".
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
		// The value is widened to double to match the helper's parameter type, and the same is
		// done for shares issued.
		NumberView.setDoubleTextNonNeg((double) quote.getAuthorizedCapital(), authCap, priceDecimals, true);
		NumberView.setDoubleTextNonNeg((double) quote.getSharesIssued(), sharesIssued, priceDecimals, true);
		NumberView.setFloatTextNonNeg(quote.getMarketCap(), marketCap, priceDecimals, true);
		NumberView.setFloatTextIfPositive(quote.getNav(), nav, priceDecimals, true);
	}
	

}
