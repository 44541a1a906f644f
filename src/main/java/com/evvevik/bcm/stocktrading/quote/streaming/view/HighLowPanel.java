/*
 * Shows three high/low pairs for a stock, each as ceiling or high, then a slash, then floor or
 * low. The day pair comes from trade packets, and two longer-range pairs come from a map of price
 * bands. One StringBuffer and the price decimal count read from resources are reused by every
 * update.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberView;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.net.packets.TradePacket;

import java.util.HashMap;

public class HighLowPanel {

    private TextView tvHigh52Low = null;
    private TextView tvHigh3mLow = null;
    private TextView tvDayHighLow = null;

    private int dpPrice = 0;
    private StringBuffer textBuffer = null;

    public HighLowPanel(Activity activity, LinearLayout layout) {
        tvHigh52Low = (TextView) layout.findViewById(R.id.tv_52_high_low);
        tvHigh3mLow = (TextView) layout.findViewById(R.id.tv_3m_high_low);
        tvDayHighLow = (TextView) layout.findViewById(R.id.tv_day_high_low);

        dpPrice = activity.getResources().getInteger(R.integer.dp_price);
        textBuffer = new StringBuffer();
    }

    public void clearHighLow() {
        tvDayHighLow.setText("");
        tvHigh52Low.setText("");
        tvHigh3mLow.setText("");
    }

    /**
     * Keeps no previous packet and instead compares the text shown before with the new text. An
     * empty old text means nothing was shown since construction or clearHighLow, so the first fill
     * never flashes. Equal text, such as a new packet with the same high and low, does not flash
     * either.
     */
    public void updateDayHighLow(TradePacket packet) {

        String old = tvDayHighLow.getText().toString();

        textBuffer.setLength(0);
        textBuffer.append(NumberView.formatPositive(packet.getHigh(), dpPrice, true));
        textBuffer.append("/");
        textBuffer.append(NumberView.formatPositive(packet.getLow(), dpPrice, true));

        tvDayHighLow.setText(textBuffer.toString());

        if (!old.isEmpty() && !old.equals(textBuffer.toString())) {
            ViewFlasher.flashBackground(tvDayHighLow);
        }
    }

    /**
     * Band key 6 feeds tv_52_high_low and key 5 feeds tv_3m_high_low. A missing key blanks that
     * view, and nothing flashes here.
     */
    public void updateYearHighLow(HashMap<Byte, PriceBand> priceBands) {
        PriceBand highLowBand = priceBands.get((byte) 6);

        if (highLowBand != null) {
            textBuffer.setLength(0);
            textBuffer.append(NumberView.formatNonNegative(highLowBand.getCeiling(), dpPrice, true));
            textBuffer.append("/");
            textBuffer.append(NumberView.formatNonNegative(highLowBand.getFloor(), dpPrice, true));

            tvHigh52Low.setText(textBuffer.toString());
        } else {
            tvHigh52Low.setText("");
        }

        highLowBand = priceBands.get((byte) 5);

        if (highLowBand != null) {
            textBuffer.setLength(0);
            textBuffer.append(NumberView.formatNonNegative(highLowBand.getCeiling(), dpPrice, true));
            textBuffer.append("/");
            textBuffer.append(NumberView.formatNonNegative(highLowBand.getFloor(), dpPrice, true));

            tvHigh3mLow.setText(textBuffer.toString());
        } else {
            tvHigh3mLow.setText("");
        }
    }

}
