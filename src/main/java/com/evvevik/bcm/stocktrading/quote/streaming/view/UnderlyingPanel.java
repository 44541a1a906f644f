/*
 * Shows the underlying instrument of the quoted item: its name, latest price, day and three-month
 * high/low, and an up, down or flat indicator. setQuote and updateUnderlyingPrice each store one
 * of the two packets the indicator compares and then recompute it, so either can arrive first;
 * until both are present, the default color and flat background are shown. Tapping a non-empty
 * name calls quoteUnderlyingIfValid on the hosting activity, which is cast to
 * StreamingQuoteActivity, so the Activity passed in must be of that type.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivity;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

import java.util.HashMap;

public class UnderlyingPanel implements View.OnClickListener {

	private TextView threeMonthHighLowText = null;
	private TextView dayHighLowText = null;
	private TextView underlyingNameText = null;
	private TextView underlyingPriceText = null;
	private ImageView changeIcon = null;
	private int decimals = 0;
	/**
	 * One buffer reused by both high/low methods to build the "high/low" text.
	 */
	private StringBuffer textBuilder = null;
	private QuotePacket underlyingQuote = null;
	private TradePacket underlyingTrade = null;
	private Activity activity = null;
	
	public UnderlyingPanel(Activity activity, LinearLayout panel) {
		
		this.activity = activity;
		threeMonthHighLowText = (TextView)panel.findViewById(R.id.tv_3m_high_low);
		dayHighLowText = (TextView)panel.findViewById(R.id.tv_day_high_low);
		underlyingNameText = (TextView)panel.findViewById(R.id.tv_underlying);
		underlyingPriceText = (TextView)panel.findViewById(R.id.tv_underlying_price);
		changeIcon = (ImageView)panel.findViewById(R.id.iv_underlying_change);
		underlyingNameText.setOnClickListener(UnderlyingPanel.this);
		decimals = activity.getResources().getInteger(R.integer.dp_price);
		textBuilder = new StringBuffer();
	}
	
	/**
	 * Compares the trade's getLow() value, which is the displayed price, with the quote's
	 * afterRead() value: a larger value means a rise, a smaller one a drop, and an equal one keeps
	 * the default. Both values must be positive; for example, 10.5 against 10.2 gives a rise.
	 * Style setting 2 selects one pair of rise and drop colors and backgrounds, and any other
	 * style selects the other pair.
	 */
	private void updateChangeColor() {
		int color = this.activity.getResources().getColor(R.color.chg_text_default);
		int bgId = R.drawable.bg_even;
		if (underlyingQuote != null && underlyingTrade != null && underlyingQuote.afterRead() > 0 && underlyingTrade.getLow() > 0) {
			if (underlyingTrade.getLow() > underlyingQuote.afterRead()) {
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
					bgId = R.drawable.bg_hk_up;
				} else {
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
					bgId = R.drawable.bg_cn_up;
				}
			} else if (underlyingTrade.getLow() < underlyingQuote.afterRead()) {
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
					bgId = R.drawable.bg_hk_down;
				} else {
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
					bgId = R.drawable.bg_cn_down;
				}
			}
		}
		underlyingPriceText.setTextColor(color);
		changeIcon.setImageResource(bgId);
	}
	
	/**
	 * Only the labels are cleared; the stored packets remain, so the next update still compares
	 * against them.
	 */
	public void clear() {
		
		dayHighLowText.setText("");
		underlyingNameText.setText("");
		threeMonthHighLowText.setText("");
		underlyingPriceText.setText("");
		changeIcon.setImageDrawable(null);
	}
	
	public void setQuote(QuotePacket quote) {
		
		underlyingQuote = quote;
		updateChangeColor();
	}
	
	/**
	 * The old text is captured first, so a flash happens only when a previously shown, non-empty
	 * value changes.
	 */
	public void updateDayHighLow(TradePacket trade) {
		
		String temp = dayHighLowText.getText().toString();
		textBuilder.setLength(0);
		textBuilder.append(NumberView.formatPositive(trade.getHigh(), decimals, true));
		textBuilder.append("/");
		textBuilder.append(NumberView.formatPositive(trade.getLow(), decimals, true));
		dayHighLowText.setText(textBuilder.toString());
		if (!temp.isEmpty() && !temp.equals(textBuilder.toString())) {
			ViewFlasher.flashBackground(dayHighLowText);
		}
	}
	
	public void setName(String name) {
		
		underlyingNameText.setText(name);
	}
	
	public void updateThreeMonthHighLow(HashMap<Byte, PriceBand> priceBands) {
		
		// Reads the band stored under key 5 of the map, and blanks the label when that entry is
		// missing.
		PriceBand record = priceBands.get((Byte) (byte) 5);
		if (record != null) {
			textBuilder.setLength(0);
			textBuilder.append(NumberView.formatNonNegative(record.getCeiling(), decimals, true));
			textBuilder.append("/");
			textBuilder.append(NumberView.formatNonNegative(record.getFloor(), decimals, true));
			threeMonthHighLowText.setText(textBuilder.toString());
		}
		else {
			threeMonthHighLowText.setText("");
		}
	}
	
	public void updateUnderlyingPrice(TradePacket trade) {
		
		underlyingTrade = trade;
		NumberView.setFloatTextNonNeg( trade.getLow(), underlyingPriceText, decimals, true);
		updateChangeColor();
	}

	@Override
	public void onClick(View v) {
		
		// Taps are ignored while the name label is empty.
		if (v.equals(underlyingNameText) && !TextChecks.isEmpty(underlyingNameText)) {
			((StreamingQuoteActivity)activity).quoteUnderlyingIfValid();
		}
	}
}
