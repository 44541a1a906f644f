/*
 * Shows trading statistics for one stock: open, previous close, average price, volume, turnover,
 * two ratios, lot size and a translated name. Quote and ratio updates keep the previous packet so
 * a changed value flashes its view. clearValues drops those packets together with the text, so the
 * first update afterwards only writes values.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.TradePacket;

public class TradingStatsPanel {

    private TextView tvOpen = null;
    private TextView tvPrevClose = null;
    private TextView tvAvg = null;
    private TextView tvVolume = null;
    private TextView tvTurnover = null;
    private TextView tvPe = null;
    private TextView tvYieldPct = null;
    private TextView tvLot = null;
    private TextView tvCurrency = null;

    /**
     * Baselines for the flash checks in updateQuote and updateRatios; null means no earlier packet
     * since construction or clearValues.
     */
    private TradePacket lastQuote = null;
    private QuoteDetail lastStats = null;

    private int dpPrice = 0;

    public TradingStatsPanel(Activity activity, LinearLayout layout) {
        tvOpen = (TextView) layout.findViewById(R.id.tv_open);
        tvPrevClose = (TextView) layout.findViewById(R.id.tv_prev);
        tvAvg = (TextView) layout.findViewById(R.id.tv_avg);
        tvVolume = (TextView) layout.findViewById(R.id.tv_vol);
        tvTurnover = (TextView) layout.findViewById(R.id.tv_turnover);

        tvPe = (TextView) layout.findViewById(R.id.tv_pe);
        tvYieldPct = (TextView) layout.findViewById(R.id.tv_yield_pct);
        tvLot = (TextView) layout.findViewById(R.id.tv_lot);
        tvCurrency = (TextView) layout.findViewById(R.id.tv_currency);

        dpPrice = activity.getResources().getInteger(R.integer.dp_price);
    }

    public void clearValues() {
        tvOpen.setText("");
        tvAvg.setText("");
        tvVolume.setText("");
        tvTurnover.setText("");
        tvPrevClose.setText("");

        tvPe.setText("");
        tvYieldPct.setText("");
        tvLot.setText("");
        tvCurrency.setText("");

        lastQuote = null;
        lastStats = null;
    }

    /**
     * Blank unless afterRead() is positive, so zero or negative values are never shown; the value
     * is formatted without the flag the other fields pass as true.
     */
    public void updatePreviousClose(QuotePacket packet) {
        tvPrevClose.setText((packet.afterRead() > 0) ? NumberFormatter.formatFloatDigits(packet.afterRead(), dpPrice, false) : "");
    }

    /**
     * The average is turnover divided by volume in double arithmetic, computed only when both are
     * positive, which also keeps zero volume out of the division. For example, turnover 1250000
     * over volume 50000 gives 25. A turnover change flashes both the average and turnover views,
     * since the average derives from it, while a volume change alone flashes only the volume view.
     */
    public void updateQuote(TradePacket packet) {
        NumberView.setFloatText(packet.getOpen(), tvOpen, dpPrice, false);

        if (packet.getTurnover() > 0 && packet.getVolume() > 0) {
            tvAvg.setText(NumberFormatter.formatWithDigits(((double) packet.getTurnover()) / ((double) packet.getVolume()), dpPrice, false));
        } else {
            tvAvg.setText("");
        }
        NumberView.setLongFormatted(packet.getVolume(), tvVolume, dpPrice, true);
        NumberView.setLongFormatted(packet.getTurnover(), tvTurnover, dpPrice, true);

        if (lastQuote != null && lastQuote.getVolume() != packet.getVolume()) {
            ViewFlasher.flashBackground(tvVolume);
        }

        if (lastQuote != null && lastQuote.getTurnover() != packet.getTurnover()) {
            ViewFlasher.flashBackground(tvAvg);
            ViewFlasher.flashBackground(tvTurnover);
        }
        lastQuote = packet;
    }

    /**
     * Same baseline pattern as updateQuote: each ratio flashes only when a previous packet exists
     * and its value differs.
     */
    public void updateRatios(QuoteDetail packet) {
        NumberView.setFloatTextNonNegC(packet.getPeRatio(), tvPe, dpPrice, false);
        NumberView.setFloatTextNonNegC(packet.getYield(), tvYieldPct, dpPrice, false);

        if (lastStats != null && lastStats.getPeRatio() != packet.getPeRatio()) {
            ViewFlasher.flashBackground(tvPe);
        }

        if (lastStats != null && lastStats.getYield() != packet.getYield()) {
            ViewFlasher.flashBackground(tvYieldPct);
        }

        lastStats = packet;
    }

    /**
     * Lot quantity and the translated name come from the same record, and neither field flashes.
     */
    public void updateLot(BaseRecord lot) {
        NumberView.setLongText(lot.getQuantity(), tvLot);
        tvCurrency.setText(NameTranslator.getInstance().translate(lot.getName()));
    }
}
