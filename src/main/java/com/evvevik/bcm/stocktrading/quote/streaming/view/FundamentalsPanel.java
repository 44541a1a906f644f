/*
 * Fills a scroll view of per-stock figures from bid and ask updates, indicative price and volume,
 * stats packets, and a profile snapshot with its price bands. The constructor looks up each
 * TextView once and reads the price decimal count, which later calls pass to the NumberView
 * helpers. The panel remembers the last bid, ask and stats packet, so an update flashes a field
 * only when a value it already showed has changed. clearValues resets that memory along with the
 * text, so the first update after it never flashes.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.marketdata.model.ListRecord;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.PriceStats;
import com.evvevik.net.packets.QuoteDetail;

import java.util.HashMap;

public class FundamentalsPanel {

    private TextView tvIndicativePrice = null;
    private TextView tvIndicativeVolume = null;

    private TextView tvVolatility = null;
    private TextView tvCurrency = null;
    private TextView tvEps = null;
    private TextView tvDps = null;

    private TextView tvSpread = null;

    private TextView tvOneMonthHighLow = null;

    private TextView tvAuthCap = null;
    private TextView tvSharesIssued = null;
    private TextView tvMarketCap = null;
    private TextView tvNav = null;

    /**
     * Last bid and ask shown. Each side's update reuses the other's stored value to build the
     * combined text, and 0 means no value yet, so the first price after a clear does not flash.
     */
    private float bid = 0;
    private float ask = 0;

    private int dpPrice = 0;
    /**
     * Shared scratch buffer; each method that uses it empties it first so no earlier text is
     * carried over.
     */
    private StringBuffer textBuffer = null;

    /**
     * Previous stats packet, kept only as the baseline for flash decisions; null after
     * construction or clearValues.
     */
    private QuoteDetail lastStats = null;

    public FundamentalsPanel(Activity activity, ScrollView layout) {
        tvIndicativePrice = (TextView) layout.findViewById(R.id.tv_iep);
        tvIndicativeVolume = (TextView) layout.findViewById(R.id.tv_iev);

        tvVolatility = (TextView) layout.findViewById(R.id.tv_volatility);
        tvCurrency = (TextView) layout.findViewById(R.id.tv_currency);
        tvEps = (TextView) layout.findViewById(R.id.tv_eps);
        tvDps = (TextView) layout.findViewById(R.id.tv_dps);

        tvSpread = (TextView) layout.findViewById(R.id.tv_spread);
        tvOneMonthHighLow = (TextView) layout.findViewById(R.id.tv_one_month_high_low);

        tvAuthCap = (TextView) layout.findViewById(R.id.tv_auth_cap);
        tvSharesIssued = (TextView) layout.findViewById(R.id.tv_shares_issued);
        tvMarketCap = (TextView) layout.findViewById(R.id.tv_market_cap);
        tvNav = (TextView) layout.findViewById(R.id.tv_nav);

        dpPrice = activity.getResources().getInteger(R.integer.dp_price);
        textBuffer = new StringBuffer();
    }

    public void clearValues() {
        bid = 0;
        ask = 0;

        tvIndicativePrice.setText("");
        tvIndicativeVolume.setText("");

        tvVolatility.setText("");
        tvCurrency.setText("");
        tvEps.setText("");
        tvDps.setText("");

        tvSpread.setText("");
        tvOneMonthHighLow.setText("");

        tvAuthCap.setText("");
        tvSharesIssued.setText("");
        tvMarketCap.setText("");
        tvNav.setText("");

        lastStats = null;
    }

    /**
     * Shows bid/ask with the new bid before the stored ask, so until an ask arrives the right side
     * is the formatted 0. It flashes only when a nonzero bid was already held and differs: 0 to
     * 10.5 does not flash, but 10.5 to 10.6 does. The stored bid is updated last because the check
     * needs the old value.
     */
    public void updateBid(float newBid) {
        textBuffer.setLength(0);
        textBuffer.append(NumberView.formatFloat(newBid, dpPrice, true));
        textBuffer.append("/");
        textBuffer.append(NumberView.formatFloat(ask, dpPrice, true));

        tvSpread.setText(textBuffer.toString());

        if (bid > 0 && bid != newBid) {
            ViewFlasher.flashBackground(tvSpread);
        }
        bid = newBid;
    }

    /**
     * Mirror of updateBid for the ask side; the bid stays on the left of the text.
     */
    public void updateAsk(float newAsk) {
        textBuffer.setLength(0);
        textBuffer.append(NumberView.formatFloat(bid, dpPrice, true));
        textBuffer.append("/");
        textBuffer.append(NumberView.formatFloat(newAsk, dpPrice, true));

        tvSpread.setText(textBuffer.toString());

        if (ask > 0 && ask != newAsk) {
            ViewFlasher.flashBackground(tvSpread);
        }
        ask = newAsk;
    }

    public void updateIndicative(long volume, float iep) {
        NumberView.setFloatTextIfPositiveAlt(iep, tvIndicativePrice, dpPrice, true);
        NumberView.setLongTextNonNeg(volume, tvIndicativeVolume, dpPrice, true);
    }

    /**
     * Both fields are redrawn on every packet, but flashing needs a previous packet, so the first
     * one after a clear only sets text. The packet itself is then kept as the next baseline.
     */
    public void updateStats(QuoteDetail packet) {
        NumberView.setFloatTextIfPositive(packet.getVolatility(), tvVolatility, dpPrice, true);
        NumberView.setDoubleTextNonNeg(packet.getMarketCap(), tvMarketCap, dpPrice, true);

        if (lastStats != null) {
            if (lastStats.getVolatility() != packet.getVolatility()) {
                ViewFlasher.flashBackground(tvVolatility);
            }

            if (lastStats.getMarketCap() != packet.getMarketCap()) {
                ViewFlasher.flashBackground(tvMarketCap);
            }
        }
        lastStats = packet;
    }

    /**
     * Maps the snapshot's min, max, average and last price to the tv_eps, tv_dps, tv_auth_cap and
     * tv_shares_issued views, and the record's threshold to tv_nav. The name goes through
     * NameTranslator before display. Nothing here flashes, and no previous values are kept.
     */
    public void updateProfile(PriceStats priceSnapshot, ListRecord recordSnapshot, HashMap<Byte, PriceBand> priceBands) {
        tvCurrency.setText(NameTranslator.getInstance().translate(priceSnapshot.getName()));

        NumberView.setFloatTextUnlessNoValue(priceSnapshot.getMinPrice(), tvEps, dpPrice, true);
        NumberView.setFloatTextIfNonNegative(priceSnapshot.getMaxPrice(), tvDps, dpPrice, true);

        NumberView.setDoubleTextNonNeg(priceSnapshot.getAvgPrice(), tvAuthCap, dpPrice, true);
        NumberView.setDoubleTextNonNeg(priceSnapshot.getLastPrice(), tvSharesIssued, dpPrice, true);

        NumberView.setFloatTextIfPositive(recordSnapshot.getThreshold(), tvNav, dpPrice, true);

        // The band stored under key 3 supplies the one-month text as ceiling/floor; without that
        // band the view shows a lone slash.
        PriceBand highLowBand = priceBands.get((byte) 3);

        if (highLowBand != null) {
            textBuffer.setLength(0);
            textBuffer.append(NumberView.formatNonNegative(highLowBand.getCeiling(), dpPrice, true));
            textBuffer.append("/");
            textBuffer.append(NumberView.formatNonNegative(highLowBand.getFloor(), dpPrice, true));

            tvOneMonthHighLow.setText(textBuffer.toString());
        } else {
            tvOneMonthHighLow.setText("/");
        }
    }
}
