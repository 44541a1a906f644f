/*
 * Shows one order as a fixed 18-row label-and-value table. setOrder stores an OrderDetailExtended
 * and a separately supplied stock name, then calls notifyDataSetChanged so the list binds its rows
 * again. Each getView call reuses or inflates a detail row, picks a top, middle or bottom
 * background by position and resets the value view. A switch on position then fills the label and
 * formats one field of the order. Numeric and date fields are parsed and reformatted, and most of
 * them fall back to the stored string when parsing fails.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderStatus;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;

import java.math.BigDecimal;

public class LegacyOrderDetailAdapter extends BaseAdapter {

    /**
     * Supplies the layout inflater, resources and string lookups that getView uses; it is set once
     * in the constructor.
     */
    private Activity activity = null;
    /**
     * Null until setOrder is called; every row that reads the order checks it first and leaves its
     * value empty while it is null.
     */
    private OrderDetailExtended order = null;
    /**
     * Shown in row 6 without any check on order, so it can appear even when no order has been set.
     */
    private String stockName = null;

    public LegacyOrderDetailAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Either argument may be null; notifyDataSetChanged makes the list call getView again for the
     * visible rows so the new values appear.
     */
    public void setOrder(String stockName, OrderDetailExtended detail) {
        order = detail;
        this.stockName = stockName;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is fixed at 18 (positions 0 to 17) and must stay in step with the
        // bottom-background check for 17 and with the cases in the switch below.
        return 18;
    }

    @Override
    public Object getItem(int position) {
        // No item objects back the rows; each row reads its value straight from the order by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row carries its ViewHolder in its tag, so the three views are looked up once
        // per inflated row instead of on every bind.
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

        // Only the first and last positions get the top and bottom backgrounds; if getCount
        // changes, the 17 here must change with it.
        if (position == 0) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_top);
        }
        else if (position == 17) {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row_bottom);
        }
        else {
            holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
        }

        // A recycled row keeps whatever an earlier position left behind, such as left gravity from
        // row 17 or multi-line mode from rows 10 and 17. Gravity, single-line mode and text are
        // therefore reset before every bind.
        holder.valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        holder.valueView.setSingleLine(true);
        holder.valueView.setText("");

        switch (position) {
            case 0:
                holder.itemView.setText(R.string.account_number);
                if (order != null) {
                    // Row 0 shows getSymbol() under the account-number label.
                    holder.valueView.setText(order.getSymbol());
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 1:
                holder.itemView.setText(R.string.order_date_old_layout);
                if (order != null) {
                    try {
                        // Parses getName() with the compact date-time pattern and shows it in the
                        // display pattern; a value that fails to parse lands in the catch and is
                        // shown as stored.
                        holder.valueView.setText((DateFormats.dateTimeFormat.format(DateFormats.compactDateTimeFormat.parse(order.getName()))));
                    }
                    catch (Exception e) {
                        holder.valueView.setText(order.getName());
                    }
                }
                break;
            case 2: // Trade date
                holder.itemView.setText(R.string.trade_date);
                if (order != null) {
                    try {
                        // Takes the eight characters at indexes 2 to 9 of getExchange() as the
                        // trade date. A null value, a value shorter than ten characters or a
                        // failed parse all leave this row empty instead of showing the raw text.
                        String tradeDate = order.getExchange().substring(2, 10);
                        holder.valueView.setText((DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(tradeDate))));
                    } catch (Exception e) {
                        holder.valueView.setText("");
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
                    // The order-type label comes from mapping getStatus() through OrderTypeCodes
                    // to a string resource.
                    holder.valueView.setText(OrderTypeCodes.getResId(order.getStatus()));
                }
                break;
            case 5:
                holder.itemView.setText(R.string.stock_code);
                if (order != null) {
                    try {
                        // getPrice() is parsed as an integer, which drops leading zeros ("00700"
                        // becomes 700), and the number is passed to the stock-code format string.
                        // A non-numeric value is shown as stored.
                        holder.valueView.setText(activity.getResources().getString(R.string.stock_code_formatter,
                                Integer.valueOf(Integer.valueOf(order.getPrice()))));
                    } catch (Exception e) {
                        holder.valueView.setText(order.getPrice());
                    }
                }
                break;
            case 6:
                holder.itemView.setText(R.string.stock_name);
                if (stockName != null) {
                    holder.valueView.setText(stockName);
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 7:
                holder.itemView.setText(R.string.order_quantity);
                if (order != null) {
                    // A null or non-numeric getMarket() shows the raw value. The same holds for
                    // getLot() in row 11 and getTime() in row 13.
                    try {
                        BigDecimal quantity = new BigDecimal(order.getMarket());
                        // Quantities are formatted with zero decimal places.
                        holder.valueView.setText(NumberFormatter.formatDecimal(quantity, 0, true));
                    } catch (Exception e) {
                        holder.valueView.setText(order.getMarket());
                    }
                }
                break;
            case 8:
                holder.itemView.setText(R.string.currency);
                if (order != null) {
                    holder.valueView.setText(order.getCurrency());
                }
                break;
            case 9:
                holder.itemView.setText(R.string.order_price);
                if (order != null) {

                    // When getStatus() equals "D", the price row shows the market-price label and
                    // getQuantity() is not read.
                    if ("D".equals(order.getStatus())) {
                        holder.valueView.setText(R.string.market_price);
                    }
                    else {
                        try {
                            BigDecimal price = new BigDecimal(order.getQuantity());
                            // The number of decimal places comes from the dp_price integer
                            // resource, not from the value itself.
                            holder.valueView.setText(NumberFormatter.formatDecimal(price, activity.getResources().getInteger(R.integer.dp_price), true));
                        } catch (Exception e) {
                            holder.valueView.setText(order.getQuantity());
                        }
                    }
                }
                break;
            case 10:
                holder.itemView.setText(R.string.order_status);

                if (order != null) {
                    // A null result from fromLabel shows getExpiry() as stored. A matched status
                    // shows its detail string and switches off single-line mode so the text can
                    // wrap.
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
            case 11:
                holder.itemView.setText(R.string.executed_quantity);

                if (order != null) {
                    try {
                        BigDecimal quantity = new BigDecimal(order.getLot());
                        holder.valueView.setText(NumberFormatter.formatDecimal(quantity, 0, true));
                    } catch (Exception e) {
                        holder.valueView.setText(order.getLot());
                    }
                }
                break;
            case 12:
                holder.itemView.setText(R.string.avg_executed_price);
                if (order != null) {
                    try {
                        // The average executed price is read from getAccount() and uses the same
                        // dp_price decimals as the order price.
                        BigDecimal average = new BigDecimal(order.getAccount());
                        holder.valueView.setText(NumberFormatter.formatDecimal(average, activity.getResources().getInteger(R.integer.dp_price), true));
                    }
                    catch(Exception e) {
                        holder.valueView.setText(order.getAccount());
                    }
                }
                break;
            case 13:
                holder.itemView.setText(R.string.outstanding_quantity);
                if (order != null) {
                    try {
                        BigDecimal outstandingQuantity = new BigDecimal(order.getTime());
                        holder.valueView.setText(NumberFormatter.formatDecimal(outstandingQuantity, 0, true));
                    } catch (Exception e) {
                        holder.valueView.setText(order.getTime());
                    }
                }
                break;
            case 14:
                holder.itemView.setText(R.string.settlement_amount);
                if (order != null) {
                    try {
                        BigDecimal outstandingQuantity = new BigDecimal(order.getOrderType());
                        // The settlement amount uses dp_fee decimal places instead of dp_price.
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
                    // Row 15 shows getExchange() whole, while row 2 reads a slice of the same
                    // value as the trade date.
                    holder.valueView.setText(order.getExchange());
                }
                break;
            case 16:
                holder.itemView.setText(R.string.trade_ref);
                if (order != null) {
                    // A null remark is shown as empty text.
                    String remarkText = (order.getRemark() == null) ? "" : order.getRemark();
                    holder.valueView.setText(remarkText);
                }
                else {
                    holder.valueView.setText("");
                }
                break;
            case 17:
                // The remark row is the only left-aligned row; the reset near the top of getView
                // restores right alignment when this view is reused for another position.
                holder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                holder.itemView.setText(R.string.remark);

                if (order == null) {
                    holder.valueView.setText("");
                }
                else {
                    // A null or empty duration skips the message lookup and shows nothing.
                    if (order.getDuration() == null || order.getDuration().isEmpty()) {
                        holder.valueView.setText("");
                    }
                    else {
                        int messageResourceId = -1;
                        String[] values = null;
                        try {
                            // The first space-separated token, with its colons removed, is read as
                            // a message code. For example, "12:34 rest" gives the token "12:34"
                            // and the code 1234, which IasiaMessages.getMessage maps to a resource
                            // id.
                            values = order.getDuration().split(" ");
                            messageResourceId = IasiaMessages.getMessage(Integer.valueOf(values[0].replace(":", "")));
                        } catch (Exception e) {
                            // unknown code: default error is shown
                        }

                        // values is set as soon as split returns, so this branch catches a
                        // duration made only of spaces. Such a duration splits into an empty
                        // array, values[0] above throws, and the row shows empty text.
                        if (values == null || values.length <= 0) {
                            holder.valueView.setText("");
                        } else {
                            // A positive resource id shows the mapped message. Zero, a negative
                            // result or a failed parse shows the default error instead, and both
                            // branches let the text wrap.
                            if (messageResourceId > 0) {
                                holder.valueView.setText(messageResourceId);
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
     * Caches the row container and its label and value views; it is stored as the row's tag.
     */
    private static class ViewHolder {
        RelativeLayout rowLayout;
        TextView itemView;
        TextView valueView;
    }
}
