/*
 * Fills a warrant detail panel from streamed quote data. The constructor looks up every text view
 * once and reads the price decimal places, and clear blanks them all and drops the remembered
 * quote. Ask and bid arrive separately but share one "ask/bid" text, so each setter combines its
 * new value with the other side's stored one. Changing fields flash their background when a new
 * value differs from the previous one. A single StringBuffer is reused by every method that builds
 * text.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.net.packets.QuoteDetail;

import java.util.HashMap;

public class WarrantDetailView {

	private TextView iepView = null;
	private TextView ievView = null;
	private TextView currencyView = null;
	private TextView issuerView = null;
	private TextView entitlementRatioView = null;
	private TextView strikeView = null;
	private TextView outstandingPctView = null;
	private TextView effGearingView = null;
	private TextView impVolView = null;
	private TextView deltaView = null;
	private TextView maturityView = null;
	private TextView moneynessPctView = null;
	private TextView spreadView = null;
	private TextView oneMonthHighLowView = null;

	private float askPrice = 0f;
	private float bidPrice = 0f;

	/**
	 * Decimal places for the prices and figures on this panel, read from resources.
	 */
	private int dpPrice = 0;

	/**
	 * Scratch buffer, reset with setLength(0) before each use and shared by setAskPrice,
	 * setBidPrice and updateWarrantInfo.
	 */
	private StringBuffer priceBuffer = null;

	/**
	 * Previous derivative stats, compared field by field to decide which views flash. Null means
	 * the next update is treated as the first.
	 */
	private QuoteDetail lastQuote = null;

	public WarrantDetailView(Activity activity, ScrollView container) {
		this.iepView = (TextView) container.findViewById(R.id.tv_iep);
		this.ievView = (TextView) container.findViewById(R.id.tv_iev);
		this.currencyView = (TextView) container.findViewById(R.id.tv_currency);
		this.issuerView = (TextView) container.findViewById(R.id.tv_issuer);
		this.entitlementRatioView = (TextView) container.findViewById(R.id.tv_entitlement_ratio);
		this.strikeView = (TextView) container.findViewById(R.id.tv_strike);
		this.outstandingPctView = (TextView) container.findViewById(R.id.tv_outstanding_pct);
		this.effGearingView = (TextView) container.findViewById(R.id.tv_eff_gearing);
		this.impVolView = (TextView) container.findViewById(R.id.tv_imp_vol);
		this.deltaView = (TextView) container.findViewById(R.id.tv_delta);
		this.maturityView = (TextView) container.findViewById(R.id.tv_maturity);
		this.moneynessPctView = (TextView) container.findViewById(R.id.tv_moneyness_pct);
		this.spreadView = (TextView) container.findViewById(R.id.tv_spread);
		this.oneMonthHighLowView = (TextView) container.findViewById(R.id.tv_one_month_high_low);

		this.dpPrice = activity.getResources().getInteger(R.integer.dp_price);

		this.priceBuffer = new StringBuffer();
	}

	public void clear() {
		this.iepView.setText("");
		this.ievView.setText("");
		this.currencyView.setText("");
		this.issuerView.setText("");
		this.entitlementRatioView.setText("");
		this.strikeView.setText("");
		this.outstandingPctView.setText("");
		this.effGearingView.setText("");
		this.impVolView.setText("");
		this.deltaView.setText("");
		this.maturityView.setText("");
		this.moneynessPctView.setText("");
		this.spreadView.setText("");
		this.oneMonthHighLowView.setText("");

		// Without this, the first update after clearing would flash against stale values.
		this.lastQuote = null;
	}
	
	/**
	 * Shows the new ask beside the stored bid. The flash is skipped while the stored ask is still
	 * 0, so the first price after construction never flashes. The field is assigned last because
	 * the comparison needs the old value.
	 */
	public void setAskPrice(float askPrice) {
		priceBuffer.setLength(0);
		priceBuffer.append(NumberView.formatFloat(askPrice, dpPrice, true));
		priceBuffer.append("/");
		priceBuffer.append(NumberView.formatFloat(this.bidPrice, dpPrice, true));
		this.spreadView.setText(priceBuffer.toString());
		if ((this.askPrice > 0f) && (this.askPrice != askPrice))
			ViewFlasher.flashBackground(this.spreadView);
		this.askPrice = askPrice;
	}
	
	public void setBidPrice(float bidPrice) {
		priceBuffer.setLength(0);
		priceBuffer.append(NumberView.formatFloat(this.askPrice, dpPrice, true));
		priceBuffer.append("/");
		priceBuffer.append(NumberView.formatFloat(bidPrice, dpPrice, true));
		this.spreadView.setText(priceBuffer.toString());
		if ((this.bidPrice > 0f) && (this.bidPrice != bidPrice))
			ViewFlasher.flashBackground(this.spreadView);
		this.bidPrice = bidPrice;
	}

	public void setEntitlementValues(long iev, float iep) {
		NumberView.setFloatTextIfPositiveAlt(iep, this.iepView, dpPrice, true);
		NumberView.setLongTextNonNeg(iev, this.ievView, dpPrice, true);
	}

	public void updateDerivativeStats(QuoteDetail detail) {
		NumberView.setFloatTextUnlessUnsetB(detail.getEffectiveGearing(), this.effGearingView, dpPrice, false);
		NumberView.setFloatTextUnlessMinusOne(detail.getImpliedVolatility(), this.impVolView, dpPrice, false);
		NumberView.setFloatTextUnlessUnsetB(detail.getDelta(), this.deltaView, dpPrice, false);
		NumberView.setFloatTextUnlessUnsetB(detail.getMoneyness(), this.moneynessPctView, dpPrice, false);

		// No view flashes on the first call after construction or clear.
		if (lastQuote != null) {
			if (lastQuote.getEffectiveGearing() != detail.getEffectiveGearing())
				ViewFlasher.flashBackground(this.effGearingView);
			if (lastQuote.getImpliedVolatility() != detail.getImpliedVolatility())
				ViewFlasher.flashBackground(this.impVolView);
			if (lastQuote.getDelta() != detail.getDelta())
				ViewFlasher.flashBackground(this.deltaView);
			if (lastQuote.getMoneyness() != detail.getMoneyness())
				ViewFlasher.flashBackground(this.moneynessPctView);
		}

		this.lastQuote = detail;
	}

	/**
	 * Writes the static warrant fields from a QuoteRecord. Currency comes from the translated name
	 * and issuer from the label. The entitlement ratio, strike and outstanding percent come from
	 * the record's ask, bid and open values.
	 */
	public void updateWarrantInfo(QuoteRecord detail, HashMap<Byte, PriceBand> priceBands) {
		this.currencyView.setText(NameTranslator.getInstance().translate(detail.getName()));
		
		this.issuerView.setText(detail.getLabel());
		
		NumberView.setFloatTextIfPositiveB(detail.getAsk(), this.entitlementRatioView, dpPrice, false);
		NumberView.setFloatTextIfPositiveB(detail.getBid(), this.strikeView, dpPrice, false);
		NumberView.setFloatTextIfNonNegativeB(detail.getOpen(), this.outstandingPctView, dpPrice, false);
		
		// maturity is stored as yyyyMMdd and shown as yyyy-MM-dd
		priceBuffer.setLength(0);
		// A zero or negative value leaves the view empty. The value divided by 10000 gives the
		// leading part. The next two parts give the middle and last two digits, each zero-padded
		// to two places.
		if (detail.getVolume() > 0) {
			priceBuffer.append(detail.getVolume() / 10000);
			priceBuffer.append("-");
			priceBuffer.append(String.format("%02d", (detail.getVolume() / 100) % 100));
			priceBuffer.append("-");
			priceBuffer.append(String.format("%02d", (detail.getVolume() % 100)));
		}
		this.maturityView.setText(priceBuffer.toString());

		// Only the band stored under key 3 feeds the one-month high/low. Without that band, the
		// view shows just the separator.
		PriceBand band = priceBands.get((byte) 3);
		if (band != null) {
			priceBuffer.setLength(0);
			// Shown as ceiling/floor, each to dpPrice decimal places.
			priceBuffer.append(NumberView.formatNonNegative(band.getCeiling(), dpPrice, true));
			priceBuffer.append("/");
			priceBuffer.append(NumberView.formatNonNegative(band.getFloor(), dpPrice, true));
			this.oneMonthHighLowView.setText(priceBuffer.toString());
		} else {
			this.oneMonthHighLowView.setText("/");
		}
	}

}
