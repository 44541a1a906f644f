/*
 * Feeds a list view with trade history rows, one per TradeRecord, filling each row's buy/sell
 * flag, market, stock code, name, price, quantity, amount and dates. Stock names are kept in a
 * separate map keyed by integer stock code. That map is filled from AckMessage name tables and
 * Quote lists, so records and names can arrive in any order. Each update calls
 * notifyDataSetChanged, so visible rows redraw with whatever names are known by then. getView
 * reuses inflated rows through a ViewHolder kept in the row's tag and rebinds every field on each
 * call.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.history;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.model.Quote;
import com.evvevik.net.packets.AckMessage;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;

public class TransactionHistoryAdapter extends BaseAdapter {
    /**
     * Static, so one monitor is shared by every instance of this adapter. It serializes the two
     * name-map updaters; getName, getView, setRecords and clear do not take it.
     */
    private static final Object lock = new Object();

    private Activity activity = null;
    /**
     * Maps stock code to display name. Entries are only put or overwritten, and clear() leaves
     * them alone, so names survive a reload of the records.
     */
    private SparseArray<String> nameMap = null;
    /**
     * Starts as an empty list. setRecords stores the caller's list object itself, so getCount and
     * getView read that list directly.
     */
    private ArrayList<TradeRecord> records = null;

    public TransactionHistoryAdapter(Activity activity) {
        super();
        this.activity = activity;
        this.records = new ArrayList<TradeRecord>();
        this.nameMap = new SparseArray<String>();
    }

    /**
     * Returns null for a code with no entry.
     */
    public String getName(int code) {
        return this.nameMap.get(code);
    }

    public void clear() {
        if (this.records != null)
            this.records.clear();
        // Notifies even when the list was already empty, so the list view redraws with zero rows.
        this.notifyDataSetChanged();
    }

    public void addNameMap(AckMessage ack) {
        synchronized (lock) {
            // Copies every entry of the ack's name table; a code already present takes the new
            // name.
            for (Integer stkCode : ack.getNames().keySet()) {
                this.nameMap.put(stkCode, ack.getNames().get(stkCode));
            }
            this.notifyDataSetChanged();
        }
    }

    public void setRecords(ArrayList<TradeRecord> records) {
        this.records = records;
        this.notifyDataSetChanged();
    }

    public void addCodeNames(ArrayList<Quote> quotes) {
        synchronized (lock) {
            for (Quote q : quotes) {
                try {
                    // The quote's code is converted with Integer.valueOf. If that or any other
                    // step throws, only that quote is skipped and the loop goes on; one
                    // notification follows the whole batch.
                    this.nameMap.put(Integer.valueOf(q.getCode()), q.getName());
                } catch (Exception e) {

                }
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return this.records == null ? 0 : this.records.size();
    }

    @Override
    public Object getItem(int position) {
        return this.records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a ViewHolder tag to spare later binds the findViewById calls. A
        // recycled row must have been made here, since its tag is cast straight back to
        // ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_transaction_history_row, parent, false);

            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_transaction_history_row);
            holder.buySellView = (AutoResizeTextView)convertView.findViewById(R.id.tv_buy_sell);
            holder.marketView = (AutoResizeTextView)convertView.findViewById(R.id.tv_market);
            holder.codeView = (AutoResizeTextView)convertView.findViewById(R.id.tv_code);
            holder.nameView = (AutoResizeTextView)convertView.findViewById(R.id.tv_name);
            holder.avgExePriceLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_avg_exe_price);
            holder.currencyLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_currency);
            holder.executedQtyLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_executed_qty);
            holder.settleAmtLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_settle_amt);
            holder.settleDateLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_settle_date);
            holder.tradeDateLabel = (AutoResizeTextView) convertView.findViewById(R.id.tv_label_trade_date);
            holder.avgExePriceView = (AutoResizeTextView) convertView.findViewById(R.id.tv_avg_exe_price);
            holder.settleDateView = (AutoResizeTextView) convertView.findViewById(R.id.tv_settle_date);
            holder.executedQtyView = (AutoResizeTextView) convertView.findViewById(R.id.tv_executed_qty);
            holder.tradeDateView = (AutoResizeTextView) convertView.findViewById(R.id.tv_trade_date);
            holder.settleAmtView = (AutoResizeTextView) convertView.findViewById(R.id.tv_settle_amt);
            holder.currencyView = (AutoResizeTextView) convertView.findViewById(R.id.tv_currency);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Labels are set on every bind, not only when the row is inflated.
        holder.avgExePriceLabel.setText(this.activity.getString(R.string.avg_exe_price));
        holder.currencyLabel.setText(this.activity.getString(R.string.currency));
        holder.executedQtyLabel.setText(this.activity.getString(R.string.executed_qty));
        holder.settleAmtLabel.setText(this.activity.getString(R.string.settle_amt));
        holder.settleDateLabel.setText(this.activity.getString(R.string.settle_date));
        holder.tradeDateLabel.setText(this.activity.getString(R.string.trade_date));

        // Rows alternate colors: position 0 gets bg_row_even, 1 gets bg_row_odd and 2 gets even
        // again. The color is set on every bind because a recycled row keeps its old color.
        if (position % 2 != 0) {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
        } else {
            holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
        }

        TradeRecord record = this.records.get(position);
        if (record.isBuy()) {
            holder.buySellView.setText(this.activity.getString(R.string.buy));
            holder.buySellView.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_buy));
        } else {
            holder.buySellView.setText(this.activity.getString(R.string.sell));
            holder.buySellView.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_sell));
        }
        // The market label depends only on StockCodeChecker.isSixDigit applied to the account
        // string: shanghai_a_short when it accepts the string, hong_kong_short otherwise.
        if (StockCodeChecker.isSixDigit(record.getAccount())) {
            holder.marketView.setText(this.activity.getString(R.string.shanghai_a_short));
        } else {
            holder.marketView.setText(this.activity.getString(R.string.hong_kong_short));
        }
        try {
            // The account string is parsed to an int and passed to the stock_code_formatter
            // string, so leading zeros in the input are dropped before formatting ("00700" becomes
            // 700). If parsing or formatting throws, the raw account string is shown instead.
            holder.codeView.setText(this.activity.getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(record.getAccount()))));
        } catch (Exception e) {
            holder.codeView.setText(record.getAccount());
        }
        String name = null;
        try {
            // Names are keyed by the parsed int, so "00700" and "700" find the same entry; a
            // non-numeric account leaves name null.
            name = this.nameMap.get(Integer.valueOf(record.getAccount()));
        } catch (NumberFormatException e) {
        }
        // Sets empty text rather than skipping the call, so a recycled row does not keep a
        // previous record's name.
        if (name != null) {
            holder.nameView.setText(name);
        } else {
            holder.nameView.setText("");
        }

        // Price uses the decimal places from the dp_price integer resource, quantity uses 0, and
        // the amount read from getExchange uses dp_fee. Each value goes through BigDecimal before
        // NumberFormatter.
        holder.avgExePriceView.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getPrice()), this.activity.getResources().getInteger(R.integer.dp_price), true));
        holder.currencyView.setText(record.getOrderId());
        holder.executedQtyView.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getQuantity()), 0, true));
        holder.settleAmtView.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getExchange()), this.activity.getResources().getInteger(R.integer.dp_fee), true));
        // Both dates are read with compactDateFormatAlt2 and shown in dateFormat. If parsing fails
        // the view is left empty.
        try {
            holder.settleDateView.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(record.getStatus())));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.settleDateView.setText("");
        }
        try {
            holder.tradeDateView.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(record.getVenue())));
        } catch (ParseException e) {
            e.printStackTrace();
            holder.tradeDateView.setText("");
        }

        return convertView;
    }

    private static class ViewHolder {
        LinearLayout rowLayout;
        AutoResizeTextView buySellView;
        AutoResizeTextView marketView;
        AutoResizeTextView codeView;
        AutoResizeTextView nameView;
        AutoResizeTextView currencyView;
        AutoResizeTextView tradeDateView;
        AutoResizeTextView settleDateView;
        AutoResizeTextView executedQtyView;
        AutoResizeTextView avgExePriceView;
        AutoResizeTextView settleAmtView;
        AutoResizeTextView currencyLabel;
        AutoResizeTextView tradeDateLabel;
        AutoResizeTextView settleDateLabel;
        AutoResizeTextView executedQtyLabel;
        AutoResizeTextView avgExePriceLabel;
        AutoResizeTextView settleAmtLabel;
    }
}
