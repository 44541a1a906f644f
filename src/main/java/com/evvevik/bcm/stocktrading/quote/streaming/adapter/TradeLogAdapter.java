package com.evvevik.bcm.stocktrading.quote.streaming.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.marketdata.model.MessageHeader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Adapter for the trade log list. Rows follow the key order of the TreeMap passed to setRecords.
 */
public class TradeLogAdapter extends BaseAdapter {

    private Activity activity = null;
    private ArrayList<MessageHeader> records = null;
    /**
     * Row count reported to the list. It is set together with records in setRecords and clear.
     */
    private int count = 0;
    /**
     * One buffer is reused for every field of every row and is reset with setLength(0) before each
     * use.
     */
    private StringBuffer textBuffer = null;
    private int priceDigits = 0;

    public TradeLogAdapter(Activity activity) {

        // Initialize objects.
        this.activity = activity;

        // Get the digits.
        textBuffer = new StringBuffer();
        priceDigits = activity.getResources().getInteger(R.integer.dp_price);
        records = new ArrayList<MessageHeader>();
    }

    private static class TradeLogViewHolder {
        LinearLayout row;
        TextView typeView;
        TextView priceView;
        TextView timeView;
        TextView volumeView;
        TextView indicatorView;
    }

    public void clear() {

        // Clear the collections.
        records.clear();
        count = 0;

        // Refresh the display.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // Return the number of records.
        return count;
    }

    /**
     * Throws for positions beyond records.
     */
    @Override
    public Object getItem(int position) {

        // Return the trade record.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Same as the position.
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        TradeLogViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new TradeLogViewHolder();

            // Get the convert view.
            convertView = activity.getLayoutInflater().inflate(R.layout.layout_streaming_full_tranlog_row, parent, false);

            viewHolder.row = (LinearLayout) convertView.findViewById(R.id.layout_streaming_full_tranlog_row);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.volumeView = (TextView) convertView.findViewById(R.id.tv_vol);
            viewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.indicatorView = (TextView) convertView.findViewById(R.id.tv_indicator);

            convertView.setTag(viewHolder);
        } else {
            // Use the view holder pattern and reduce the calls to findViewById().
            viewHolder = (TradeLogViewHolder) convertView.getTag();
        }
        
        // Declare the background color.
        int bgColor;

        // Set the row with odd background.
        if (position % 2 != 0) {

            // Get the odd color.
            bgColor = activity.getResources().getColor(R.color.bg_row_odd);
        } else {

            // Get the even color.
            bgColor = activity.getResources().getColor(R.color.bg_row_even);
        }

        // Odd and even positions alternate background colors.
        viewHolder.row.setBackgroundColor(bgColor);

        // Check if records is not null and get the record from the records.
        if (records != null) {
            MessageHeader message = records.get(position);

            // Initialize the string buffer.
            textBuffer.setLength(0);

            // Format the time.
            textBuffer.append(String.format("%02d", message.getCode() / 100));
            // getCode() is split into hours and minutes, each zero-padded to two digits: 935 gives
            // "09:35" and 1405 gives "14:05".
            textBuffer.append(":");
            textBuffer.append(String.format("%02d", message.getCode() % 100));

            // Set the time.
            viewHolder.timeView.setText(textBuffer.toString());

            // Initialize the string buffer.
            textBuffer.setLength(0);

            // Append the type.
            textBuffer.append(message.getMarker());

            viewHolder.typeView.setText(textBuffer.toString());

            // Format the trade message volume.
            viewHolder.volumeView.setText(NumberFormatter.formatLongAuto(message.getTimestamp(), 1, false));

            // Format the trade message price.
            viewHolder.priceView.setText(NumberFormatter.formatFloatDigits(message.getPrice(), priceDigits, true));

            // Initialize the string buffer.
            textBuffer.setLength(0);

            // Append the flag condition.
            textBuffer.append(message.getFlag());

            // Set the indicator.
            viewHolder.indicatorView.setText(textBuffer.toString());
        }

        // Return the trade log row.
        return convertView;
    }

    /**
     * Copies the map values in ascending key order into records, replacing the old list, and
     * updates count. A null map is ignored and the current rows stay. The parameter shadows the
     * field, so the field is reached through this.records.
     */
    public void setRecords(TreeMap<Integer, MessageHeader> records) {

        // Check if records is not null.
        if (records != null) {

            int count = records.size();

            // Loop through each element and put the element into the array list.
            Iterator<MessageHeader> messages = records.values().iterator();
            this.records.clear();
            // Loops count times, guarded by hasNext, so the list never holds more entries than the
            // map's size.
            for (int i = 0; i < count; i++) {
                if (messages.hasNext()) {
                    this.records.add(messages.next());
                }
            }

            // Set after the list is filled so getCount matches records before the refresh.
            this.count = count;

            // Refresh the display.
            notifyDataSetChanged();
        }
    }
}
