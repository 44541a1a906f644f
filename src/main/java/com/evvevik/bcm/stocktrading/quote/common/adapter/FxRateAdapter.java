/*
 * Lists foreign exchange rates, one row per record, with one disclaimer row always added after
 * them. setRates stores the list and its size and refreshes the list. getView inflates one of two
 * row layouts by view type and stripes rows by position parity. Rate rows show bid, ask and a
 * currency label chosen by language, formatted with a decimal count read from resources.
 */
package com.evvevik.bcm.stocktrading.quote.common.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.model.DetailRecord;

import java.util.ArrayList;

public class FxRateAdapter extends BaseAdapter {

    private Activity activity = null;

    /**
     * Decimal places for bid and ask, read once from R.integer.dp_fx at construction.
     */
    private int fxDecimals = 0;

    private ArrayList<DetailRecord> rates = null;

    /**
     * Cached size of rates; it fixes both the row count and the boundary between the two view
     * types.
     */
    private int rateCount = 0;

    public FxRateAdapter(Activity activity) {
        this.activity = activity;
        this.fxDecimals = activity.getResources().getInteger(R.integer.dp_fx);
    }

    /**
     * The list must be non-null; its size is read here, so later changes to the list are counted
     * only after another setRates call.
     */
    public void setRates(ArrayList<DetailRecord> rates) {
        this.rates = rates;
        this.rateCount = this.rates.size();
        this.notifyDataSetChanged();
    }

    /**
     * Positions below rateCount are rate rows (type 0), and the one position equal to rateCount is
     * the disclaimer (type 1). E.g. with 3 rates, positions 0 to 2 are type 0 and position 3 is
     * type 1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < this.rateCount) {
            return 0;
        }
        return 1;
    }

    /**
     * With two types, ListView recycles a view only into a row of the same type, so a
     * convertView's holder always matches its layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getCount() {
        // One extra row for the disclaimer: before any setRates call this is 1, and with 3 rates
        // it is 4.
        return this.rateCount + 1;
    }

    @Override
    public Object getItem(int position) {
        return this.rates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        FxRateViewHolder holder = null;
        if (convertView == null) {
            holder = new FxRateViewHolder();
            if (getItemViewType(position) == 0) {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_market_fx_rate_row,
                        parent, false);
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_market_fx_rate_row);
                holder.bidView = (TextView) convertView.findViewById(R.id.tv_bid);
                holder.askView = (TextView) convertView.findViewById(R.id.tv_ask);
                holder.currencyView = (TextView) convertView.findViewById(R.id.tv_currency);
            } else {
                convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_market_fx_rate_disclaimer,
                        parent, false);
                // A disclaimer holder sets only rowLayout; its other fields stay null, which is
                // why the rate fields below are filled only for type 0.
                holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_market_fx_rate_disclaimer);
            }
            convertView.setTag(holder);
        } else {
            holder = (FxRateViewHolder) convertView.getTag();
        }

        // Odd positions get bg_row_odd and even ones bg_row_even; e.g. position 0 is even and
        // position 3 is odd.
        if (position % 2 != 0) {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
        } else {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
        }

        if ((this.rates != null) && (getItemViewType(position) == 0)) {

            DetailRecord record = this.rates.get(position);
            // Bid is taken from the record's open value and ask from its high value, both
            // formatted to fxDecimals places.
            holder.bidView.setText(NumberFormatter.formatFloatDigits(record.getOpen(), this.fxDecimals, false));
            holder.askView.setText(NumberFormatter.formatFloatDigits(record.getHigh(), this.fxDecimals,
                    false));

            // The label depends on the language: en uses getName, tc getExchange and sc
            // getCurrency. Other codes leave the label as it was, so a recycled row keeps its
            // earlier text.
            if ("en".equals(AppSettings.getInstance().getLanguage2())) {
                holder.currencyView.setText(record.getName());
            } else if ("tc".equals(AppSettings.getInstance().getLanguage2())) {
                holder.currencyView.setText(record.getExchange());
            } else if ("sc".equals(AppSettings.getInstance().getLanguage2())) {
                holder.currencyView.setText(record.getCurrency());
            }

        }

        return convertView;
    }

    private static class FxRateViewHolder {
        LinearLayout rowLayout;
        TextView bidView;
        TextView askView;
        TextView currencyView;
    }

}
