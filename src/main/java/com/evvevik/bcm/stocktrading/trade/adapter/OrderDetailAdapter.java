/*
 * Shows one OrderDetail as a fixed 19-row label-and-value table, with the stock name supplied
 * through setOrder. setOrder calls notifyDataSetChanged so the list binds its rows again. getView
 * reuses or inflates a detail row, picks its background by position, and resets the value view's
 * alignment, wrapping and text. A switch on position then fills one field. Dates and numbers are
 * reformatted with fallbacks when parsing fails, the market row is derived from the stock code,
 * and the last row turns a coded remark into a message string.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderStatus;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;
import java.text.ParseException;

public class OrderDetailAdapter extends BaseAdapter {
    /**
     * Supplies the inflater, resources and strings for every bind; it is set once in the
     * constructor.
     */
    private Activity activity = null;
    /**
     * Null until setOrder is called; each row that reads it checks for null and otherwise leaves
     * its value empty.
     */
    private OrderDetail order = null;
    private String stockName = null;

    public OrderDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Either argument may be null. The notify call makes visible rows rebind with the new values.
     */
    public void setOrder(String stockName, OrderDetail detail) {
        order = detail;
        this.stockName = stockName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at 19 rows (positions 0 to 18); the bottom-background check for 18 and the switch
        // cases depend on this count.
        return 19;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The ViewHolder lives in the row's tag, so the findViewById lookups happen only when a
        // row is first inflated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_history_detail_row, parent, false);
            holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.layout_history_detail_row);
            holder.itemView = (TextView) convertView.findViewById(R.id.tv_item);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only positions 0 and 18 get the top and bottom backgrounds.
        if (position == 0) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_top);
        }
        else if (position == 18) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_bottom);
        }
        else {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
        }

        // Reused rows keep the left gravity or multi-line mode set by rows 11 and 18, so these are
        // restored here before each position is filled.
        holder.valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        holder.valueView.setSingleLine(true);
        holder.valueView.setText("");

        switch (position) {
            case 0:
                holder.itemView.setText(R.string.account_number);
                if (order != null) {
                    holder.valueView.setText(order.getSymbol());
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 1:
                holder.itemView.setText(R.string.order_start_date);
                if (order != null) {
                    try {
                        // The start date comes from getBid(), parsed with the compact date pattern
                        // and shown in the display pattern; a failed parse shows the stored text.
                        // Row 18 repeats this conversion for one message.
                        holder.valueView.setText((DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getBid()))));
                    }
                    catch (Exception e) {
                        holder.valueView.setText(order.getBid());
                    }
                }
                break;
            case 2:
                holder.itemView.setText(R.string.order_expiry_date);
                if (order != null) {
                    try {
                        // The expiry date is read from getAsk() in the same way.
                        holder.valueView.setText((DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getAsk()))));
                    } catch (Exception e) {
                        holder.valueView.setText(order.getAsk());
                    }
                }
                break;
            case 3:
                holder.itemView.setText(R.string.buy_sell);
                if (order != null) {
                    if (order.isBuy()) {
                        holder.valueView.setText(R.string.buy);
                    }
                    else {
                        holder.valueView.setText(R.string.sell);
                    }
                }
                break;
            case 4:
                holder.itemView.setText(R.string.order_type_2);
                if (order != null) {
                    holder.valueView.setText(OrderTypeCodes.getResId(order.getStatus()));
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 5:
                holder.itemView.setText(R.string.market);
                if (order != null) {
                    // StockCodeChecker.isSixDigit decides the market from getPrice(): a six-digit
                    // code gives the Shanghai A label, and anything else gives the Hong Kong
                    // label.
                    if (StockCodeChecker.isSixDigit(order.getPrice())) {
                        holder.valueView.setText(activity.getString(R.string.shanghai_a));
                    }
                    else {
                        holder.valueView.setText(activity.getString(R.string.hong_kong));
                    }
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 6:
                holder.itemView.setText(R.string.stock_code);

                if (order != null) {
                    try {
                        // Integer parsing drops leading zeros before the code goes into the format
                        // string; a non-numeric code is shown as stored.
                        holder.valueView.setText(activity.getResources().getString(R.string.stock_code_formatter,
                                Integer.valueOf(Integer.valueOf(order.getPrice()))));
                    } catch (Exception e) {
                        holder.valueView.setText(order.getPrice());
                    }
                }
                break;
            case 7:
                holder.itemView.setText(R.string.stock_name);
                if (stockName != null) {
                    holder.valueView.setText(stockName);
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 8:
                holder.itemView.setText(R.string.order_quantity);

                if (order != null) {
                    try {
                        // The order quantity comes from getHigh() with no decimals. Unlike most
                        // rows, a failed parse here shows empty text instead of the raw value.
                        BigDecimal quantity = new BigDecimal(order.getHigh());
                        holder.valueView.setText(NumberFormatter.formatDecimal(quantity, 0, true));
                    }
                    catch (Exception e) {
                        holder.valueView.setText("");
                    }
                }
                break;
            case 9:
                holder.itemView.setText(R.string.currency);
                if (order != null) {
                    holder.valueView.setText(order.getCurrency());
                }
                break;
            case 10:
                holder.itemView.setText(R.string.order_price);
                if (order != null) {

                    // A status of "D" shows the market-price label in place of a number.
                    if ("D".equals(order.getStatus())) {
                        holder.valueView.setText(R.string.market_price);
                    }
                    else {
                        try {
                            BigDecimal price = new BigDecimal(order.getQuantity());
                            // The price is read from getQuantity() and rounded to the dp_price
                            // resource's decimal places.
                            holder.valueView.setText(NumberFormatter.formatDecimal(price, activity.getResources().getInteger(R.integer.dp_price), true));
                        } catch (Exception e) {
                            holder.valueView.setText(order.getQuantity());
                        }
                    }
                }
                break;
            case 11:
                holder.itemView.setText(R.string.order_status);

                if (order != null) {
                    // A null result from fromLabel shows getExpiry() as stored; a matched status
                    // shows a detail string that may wrap.
                    OrderStatus status = OrderStatus.fromLabel(order.getExpiry());
                    if (status != null) {
                        holder.valueView.setText(status.getDetailRes());
                        holder.valueView.setSingleLine(false);
                    }
                    else {
                        holder.valueView.setText(order.getExpiry());
                    }
                }
                break;
            case 12:
                holder.itemView.setText(R.string.executed_quantity);

                if (order != null) {
                    // A null or non-numeric getLow() shows empty text.
                    try {
                        BigDecimal quantity = new BigDecimal(order.getLow());
                        holder.valueView.setText(NumberFormatter.formatDecimal(quantity, 0, true));
                    }
                    catch (Exception e) {
                        holder.valueView.setText("");
                    }
                }
                break;
            case 13:
                holder.itemView.setText(R.string.avg_executed_price);
                if (order != null) {
                    try {
                        BigDecimal average = new BigDecimal(order.getAccount());
                        holder.valueView.setText(NumberFormatter.formatDecimal(average, activity.getResources().getInteger(R.integer.dp_price), true));
                    }
                    catch(Exception e) {
                        holder.valueView.setText(order.getAccount());
                    }

                }
                break;
            case 14:
                holder.itemView.setText(R.string.settlement_amount);
                if (order != null) {

                    try {
                        // The settlement amount is read from getOrderType() and uses dp_fee
                        // decimals.
                        BigDecimal outstandingQuantity = new BigDecimal(order.getOrderType());
                        holder.valueView.setText(NumberFormatter.formatDecimal(outstandingQuantity, activity.getResources().getInteger(R.integer.dp_fee), true));
                    }
                    catch(Exception e) {
                        holder.valueView.setText(order.getOrderType());
                    }
                }
                break;
            case 15:
                holder.itemView.setText(R.string.order_id);
                if (order != null) {
                    // The order id is read from getClose() and shown without formatting.
                    holder.valueView.setText(order.getClose());
                }
                break;
            case 16:
                holder.itemView.setText(R.string.order_input_time);
                if (order != null) {
                    // The input time is read from getLast() and shown exactly as stored.
                    holder.valueView.setText(order.getLast());
                }
                break;
            case 17:
                holder.itemView.setText(R.string.trade_ref);
                if (order != null) {
                    // A null remark becomes empty text.
                    String remarkText = (order.getRemark() == null) ? "" : order.getRemark();
                    holder.valueView.setText(remarkText);
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 18:
                // Only this row is left-aligned; the reset above restores right alignment when the
                // view is reused.
                holder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.itemView.setText(R.string.remark);

                if (order == null) {
                    holder.valueView.setText("");
                }
                else {
                    // A null or empty duration leaves the remark blank without any lookup.
                    if (order.getDuration() == null || order.getDuration().isEmpty()) {
                        holder.valueView.setText("");
                    }
                    else {
                        int messageResourceId = -1;
                        String[] values = null;
                        try {
                            // The first space-separated token, with colons removed, is parsed as a
                            // message code. For example, "12:34 rest" gives 1234, which is passed
                            // to IasiaMessages.getMessage.
                            values = order.getDuration().split(" ");
                            messageResourceId = IasiaMessages.getMessage(Integer.valueOf(values[0].replace(":", "")));
                        } catch (Exception e) {
                            // unknown code: default error is shown
                        }

                        // A duration of only spaces splits into an empty array. values[0] then
                        // throws, and this branch shows empty text.
                        if (values == null || values.length <= 0) {
                            holder.valueView.setText("");
                        } else {
                            if (messageResourceId > 0) {
                                // When the resource id equals the fixed value checked here, the
                                // message is used as a format string and filled with the start
                                // date from getBid(). If that date fails to parse, the message is
                                // shown unfilled.
                                if (messageResourceId == Integer.valueOf("7406").intValue()) {
                                    try {
                                        holder.valueView.setText(String.format(activity.getString(messageResourceId),
                                                DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getBid()))));
                                    } catch (ParseException e) {
                                        holder.valueView.setText(messageResourceId);
                                    }
                                }
                                else {
                                    holder.valueView.setText(messageResourceId);
                                }
                                // Mapped messages and the default error can both span several
                                // lines, so single-line mode is turned off in both branches.
                                holder.valueView.setSingleLine(false);
                            } else {
                                // show default error
                                holder.valueView.setText(R.string.iasia_default_error);
                                holder.valueView.setSingleLine(false);
                            }
                        }
                    }
                }
                break;
        }
        return convertView;
    }

    /**
     * Holds the row container and its two text views, stored as the row's tag.
     */
    private static class ViewHolder {
        RelativeLayout rowLayout;
        TextView itemView;
        TextView valueView;
    }
}
