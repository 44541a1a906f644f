/*
 * Fills the warrant detail labels: indicative price and volume, static terms, risk metrics,
 * spread, maturity, one-month high/low, and percentage to call. The spread label joins two sides
 * that arrive separately, and each spread method rewrites the whole "left/right" text using the
 * stored value of the other side. updateDetails stores the value that updatePctToCall measures
 * from, so that label stays blank until updateDetails has supplied a positive value. clear resets
 * the stored values and labels, so the next first update of each field does not flash.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.net.packets.QuoteDetail;

import java.util.HashMap;

public class WarrantDetailsPanel {

	private TextView iepText = null;
	private TextView ievText = null;
	
	private TextView currencyText = null;
	private TextView issuerText = null;
	private TextView entitlementRatioText = null;
	private TextView strikeText = null;
	private TextView outstandingPctText = null;
	
	private TextView effGearingText = null;
	private TextView impVolText = null;
	private TextView deltaText = null;
	private TextView maturityText = null;
	private TextView moneynessPctText = null;
	
	private TextView callLevelText = null;
	private TextView pctToCallText = null;
	
	private TextView spreadText = null;
	private TextView oneMonthHighLowText = null;
	
	/**
	 * Stored spread sides and reference price; zero means nothing has been received, which
	 * suppresses flashing and, for underlyingPrice, the percentage-to-call calculation.
	 */
	private float leftSpread = 0;
	private float rightSpread = 0;
	private float underlyingPrice = 0;
	private int priceDecimals = 0;
	private StringBuffer textBuilder = null;
	private QuoteDetail lastWarrant = null;
	
	public WarrantDetailsPanel(Activity context, ScrollView panel) {
		iepText = (TextView)panel.findViewById(R.id.tv_iep);
		ievText = (TextView)panel.findViewById(R.id.tv_iev);
		currencyText = (TextView)panel.findViewById(R.id.tv_currency);
		issuerText = (TextView)panel.findViewById(R.id.tv_issuer);
		entitlementRatioText = (TextView)panel.findViewById(R.id.tv_entitlement_ratio);
		strikeText = (TextView)panel.findViewById(R.id.tv_strike);
		outstandingPctText = (TextView)panel.findViewById(R.id.tv_outstanding_pct);
		effGearingText = (TextView)panel.findViewById(R.id.tv_eff_gearing);
		impVolText = (TextView)panel.findViewById(R.id.tv_imp_vol);
		deltaText = (TextView)panel.findViewById(R.id.tv_delta);
		maturityText = (TextView)panel.findViewById(R.id.tv_maturity);
		moneynessPctText = (TextView)panel.findViewById(R.id.tv_moneyness_pct);
		callLevelText = (TextView)panel.findViewById(R.id.tv_call_level);
		pctToCallText = (TextView)panel.findViewById(R.id.tv_pct_to_call);
		spreadText = (TextView)panel.findViewById(R.id.tv_spread);
		oneMonthHighLowText = (TextView)panel.findViewById(R.id.tv_one_month_high_low);
		priceDecimals = context.getResources().getInteger(R.integer.dp_price);
		textBuilder = new StringBuffer();
	}
	
	public void clear() {
		
		leftSpread = 0;
		rightSpread = 0;
		underlyingPrice = 0;
		iepText.setText("");
		ievText.setText("");
		currencyText.setText("");
		issuerText.setText("");
		entitlementRatioText.setText("");
		strikeText.setText("");
		outstandingPctText.setText("");
		effGearingText.setText("");
		impVolText.setText("");
		deltaText.setText("");
		maturityText.setText("");
		moneynessPctText.setText("");
		callLevelText.setText("");
		pctToCallText.setText("");
		spreadText.setText("");
		oneMonthHighLowText.setText("");
		lastWarrant = null;
	}
	
	/**
	 * Until the right side arrives, the second half of the text is formatted from its initial
	 * value of zero.
	 */
	public void updateLeftSpread(float bid) {		
		textBuilder.setLength(0);
		textBuilder.append(NumberView.formatFloat(bid, priceDecimals, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatFloat(rightSpread, priceDecimals, true));
		spreadText.setText(textBuilder.toString());
		// Flashes only when there was a previous positive value and the new one differs from it.
		if (leftSpread > 0 && leftSpread != bid) {
			ViewFlasher.flashBackground(spreadText);
		}
		leftSpread = bid;
	}
	
	public void updateEntitlement(long iev, float iep) {
		NumberView.setFloatTextIfPositiveAlt(iep, iepText, priceDecimals, true);
		NumberView.setLongTextNonNeg(iev, ievText, priceDecimals, true);
	}
	
	/**
	 * Each metric uses its own NumberView rule for when to leave the label blank, while flashing
	 * compares the raw values with the previous QuoteDetail rather than the displayed text.
	 */
	public void updateRiskMetrics(QuoteDetail technical) {
		NumberView.setFloatTextUnlessUnsetB(technical.getEffectiveGearing(), effGearingText, priceDecimals, false);
		NumberView.setFloatTextUnlessMinusOne(technical.getImpliedVolatility(), impVolText, priceDecimals, false);
		NumberView.setFloatTextUnlessUnsetB(technical.getDelta(), deltaText, priceDecimals, false);
		NumberView.setFloatTextUnlessUnsetB(technical.getMoneyness(), moneynessPctText, priceDecimals, false);
		if (lastWarrant != null ) {
			if (lastWarrant.getEffectiveGearing() != technical.getEffectiveGearing()) {
				ViewFlasher.flashBackground(effGearingText);
			}
			if (lastWarrant.getImpliedVolatility() != technical.getImpliedVolatility()) {
				ViewFlasher.flashBackground(impVolText);
			}
			if (lastWarrant.getDelta() != technical.getDelta()) {
				ViewFlasher.flashBackground(deltaText);
			}
			if (lastWarrant.getMoneyness() != technical.getMoneyness()) {
				ViewFlasher.flashBackground(moneynessPctText);
			}
		}
		lastWarrant = technical;
	}
	
	public void updateDetails(QuoteRecord quote, HashMap<Byte, PriceBand> priceBands) {
		
		// getHigh() is saved for updatePctToCall and also shown in the call-level label.
		underlyingPrice = quote.getHigh();
		NumberView.setFloatTextIfPositiveB(quote.getHigh(), callLevelText, priceDecimals, false);
		currencyText.setText(NameTranslator.getInstance().translate(quote.getName()));
		issuerText.setText(quote.getLabel());
		NumberView.setFloatTextIfPositiveB(quote.getAsk(), entitlementRatioText, priceDecimals, false);
		NumberView.setFloatTextIfPositiveB(quote.getBid(), strikeText, priceDecimals, false);
		NumberView.setFloatTextIfNonNegativeB(quote.getOpen(), outstandingPctText, priceDecimals, false);
		textBuilder.setLength(0);
		// Maturity date is stored as yyyyMMdd
		if (quote.getVolume() > 0) {
			textBuilder.append(quote.getVolume()/ 10000);
			textBuilder.append("-");
			textBuilder.append(String.format("%02d", quote.getVolume() / 100 % 100));
			textBuilder.append("-");
			textBuilder.append(String.format("%02d", quote.getVolume() % 100));
		}
		maturityText.setText(textBuilder.toString());
		
		// Reads the band stored under key 3; when it is missing, the label shows a lone "/" rather
		// than being blank.
		PriceBand record = priceBands.get((Byte) (byte) 3);
		if (record != null) {
			textBuilder.setLength(0);
			textBuilder.append(NumberView.formatNonNegative(record.getCeiling(), priceDecimals, true));
			textBuilder.append("/");
			textBuilder.append(NumberView.formatNonNegative(record.getFloor(), priceDecimals, true));
			oneMonthHighLowText.setText(textBuilder.toString());
		}
		else {
			oneMonthHighLowText.setText("/");
		}
	}
	
	/**
	 * Mirrors updateLeftSpread: it reuses the stored left side and flashes only after a previous
	 * positive ask.
	 */
	public void updateRightSpread(float ask) {		
		textBuilder.setLength(0);
		textBuilder.append(NumberView.formatFloat(leftSpread, priceDecimals, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatFloat(ask, priceDecimals, true));
		spreadText.setText(textBuilder.toString());
		if (rightSpread > 0 && rightSpread != ask) {
			ViewFlasher.flashBackground(spreadText);
		}
		rightSpread = ask;
	}
	
	/**
	 * The value is the absolute percentage distance of the stored price from the call; for
	 * example, a stored 12 against a call of 10 gives |12 − 10| / 10 × 100 = 20.
	 */
	public void updatePctToCall(float call) {
		if (call > 0 && underlyingPrice > 0) {
			String temp = pctToCallText.getText().toString();
			textBuilder.setLength(0);
			// The buffer is cleared before the call and read afterwards to compare the new text
			// with the previous label text, which decides whether to flash.
			NumberView.setPercentTextAlt(Math.abs((underlyingPrice - call) / call * 100), pctToCallText, priceDecimals, false, textBuilder);
			if (!temp.isEmpty() && !temp.equals(textBuilder.toString())) {
				ViewFlasher.flashBackground(pctToCallText);
			}
		}
		else {
			pctToCallText.setText("");
		}
	}
}
