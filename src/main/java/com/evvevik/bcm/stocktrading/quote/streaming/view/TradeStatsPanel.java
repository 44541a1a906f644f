/*
 * Fills the trade-statistics labels of the streaming quote screen from incoming packets and
 * briefly flashes a label's background when its value differs from the previous packet.
 * updateTrade and updateWarrantStats keep the last packet they received for that comparison, and
 * clear resets both, so the first packet after a clear never causes a flash. The update methods
 * are synchronized on the panel, while clear is not.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

/**
 * Class for managing the trade stats on the streaming quote screen
 * Updates and also manages the flashing of the labels
 */
public class TradeStatsPanel {
	
	private TextView openText = null;
	private TextView prevCloseText = null;
	private TextView avgText = null;
	private TextView volumeText = null;
	private TextView turnoverText = null;
	private TextView pmText = null;
	private TextView gearText = null;
	private TextView lotText = null;
	private TextView currencyText = null;
	/**
	 * Decimal places read from integer resources: one for prices and one for the warrant premium
	 * and gearing values.
	 */
	private int priceDecimals = 0;
	private int warrantDecimals = 0;
	/**
	 * A reusable buffer passed to NumberView when writing the percentage and multiple texts.
	 */
	private StringBuffer textBuilder = null;
	private TradePacket lastTrade = null;
	private QuoteDetail lastTechnical = null;
	
	public TradeStatsPanel(Activity context, LinearLayout parent) {
		
		openText = (TextView)parent.findViewById(R.id.tv_open);
		prevCloseText = (TextView)parent.findViewById(R.id.tv_prev);
		avgText = (TextView)parent.findViewById(R.id.tv_avg);
		volumeText = (TextView)parent.findViewById(R.id.tv_vol);
		turnoverText = (TextView)parent.findViewById(R.id.tv_turnover);
		gearText = (TextView)parent.findViewById(R.id.tv_gear);
		pmText = (TextView)parent.findViewById(R.id.tv_pm);
		lotText = (TextView)parent.findViewById(R.id.tv_lot);
		currencyText = (TextView)parent.findViewById(R.id.tv_currency);
		priceDecimals = context.getResources().getInteger(R.integer.dp_price);
		warrantDecimals = context.getResources().getInteger(R.integer.dp_warrant_technical);
		textBuilder = new StringBuffer();
	}
	
	public void clear() {
		openText.setText("");
		avgText.setText("");
		volumeText.setText("");
		turnoverText.setText("");
		prevCloseText.setText("");
		pmText.setText("");
		gearText.setText("");
		lotText.setText("");
		currencyText.setText("");
		lastTrade = null;
		lastTechnical = null;
	}
	
	/**
	 * The label stays blank unless the value from afterRead() is positive.
	 */
	public synchronized void updatePrevClose(QuotePacket underlyingQuote) {
		
		prevCloseText.setText(underlyingQuote.afterRead() > 0 ? 
			NumberFormatter.formatFloatDigits(underlyingQuote.afterRead(), priceDecimals, false) : "");	
	}
	
	public synchronized void updateTrade(TradePacket trade) {
		
		NumberView.setFloatText(trade.getOpen(), openText, priceDecimals, false);
		// The average is turnover divided by volume; for example, a turnover of 1,050,000 over a
		// volume of 10,000 gives 105. If either value is zero or negative, the label is blanked
		// and no division happens.
		if (trade.getTurnover() > 0 && trade.getVolume() > 0) {
			double avg = (double)trade.getTurnover() / (double)trade.getVolume();
			avgText.setText(NumberFormatter.formatDoubleAuto(
				avg, priceDecimals, false));
		}
		else {
			avgText.setText("");
		}
		NumberView.setLongFormatted(trade.getVolume(), volumeText, priceDecimals, true);
		NumberView.setLongFormatted(trade.getTurnover(), turnoverText, priceDecimals, true);
		// These comparisons need a previous packet, so the first trade after construction or clear
		// fills the labels without flashing.
		if (lastTrade != null && lastTrade.getVolume() != trade.getVolume()) {
			ViewFlasher.flashBackground(volumeText);
		}
		// The average is derived from turnover, so a change in turnover flashes both the average
		// and turnover labels.
		if (lastTrade != null && lastTrade.getTurnover() != trade.getTurnover()) {
			ViewFlasher.flashBackground(avgText);
			ViewFlasher.flashBackground(turnoverText);
		}
		lastTrade = trade;
	}
	
	public synchronized void updateWarrantStats(QuoteDetail technical) {
		
		NumberView.setPercentText(technical.getPremium(), pmText, warrantDecimals, false, textBuilder);
		NumberView.setMultipleText(technical.getGearing(), gearText, warrantDecimals, false, textBuilder);
		// Premium and gearing are compared with exact float inequality, so any difference at all
		// causes a flash.
		if (lastTechnical != null && lastTechnical.getPremium() != technical.getPremium()) {
			ViewFlasher.flashBackground(pmText);
		}
		if (lastTechnical != null && lastTechnical.getGearing() != technical.getGearing()) {
			ViewFlasher.flashBackground(gearText);
		}
		lastTechnical = technical;
	}
	
	/**
	 * Shows the record's quantity in the lot label and its name, passed through NameTranslator, in
	 * the currency label.
	 */
	public synchronized void updateCurrency(BaseRecord quote) {
		
		NumberView.setLongText(quote.getQuantity(), lotText); 
		currencyText.setText(NameTranslator.getInstance().translate(quote.getName()));
	}
}
