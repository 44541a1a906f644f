/*
 * Flattens transfer records grouped by a date key into one list of header rows and record rows.
 * setRecords walks the keys from largest to smallest, writing each key as a header followed by its
 * records sorted with a DateComparator, into a map keyed by consecutive positions. getItemViewType
 * tells the two kinds apart by whether the stored row is an Integer, and getView inflates and
 * binds the matching layout, with one holder class carrying the fields of both. Header rows show
 * the date with a weekday name, or a today format when the key equals the SequenceTracker
 * sequence.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.result;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.response.ItemResponse;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.fundtransfer.comparator.DateComparator;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.TreeMap;

public class TransferHistoryAdapter extends BaseAdapter {
	private Activity activity = null;
	
	/**
	 * Keys run from 0 to size minus 1 with no gaps, so a list position is also the map key; each
	 * value is either an Integer header key or an ItemResponse record.
	 */
	private TreeMap<Integer, Object> rows = null;
	
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private DateComparator sortComparator = new DateComparator(false);
	
	public TransferHistoryAdapter(Activity activity) {
		this.activity = activity;
		
		this.rows = new TreeMap<Integer, Object>();
	}
	
	/**
	 * Maps Calendar.DAY_OF_WEEK constants to their string resources; any other value returns null.
	 */
	private String getWeekdayName(int dayOfWeek) {
		String weekdayName = null;
		switch (dayOfWeek) {
			case Calendar.MONDAY :
				weekdayName = this.activity.getString(R.string.monday);
				break;
			
			case Calendar.TUESDAY :
				weekdayName = this.activity.getString(R.string.tuesday);
				break;
				
			case Calendar.WEDNESDAY :
				weekdayName = this.activity.getString(R.string.wednesday);
				break;
			
			case Calendar.THURSDAY :
				weekdayName = this.activity.getString(R.string.thursday);
				break;
			
			case Calendar.FRIDAY :
				weekdayName = this.activity.getString(R.string.friday);
				break;
			
			case Calendar.SATURDAY :
				weekdayName = this.activity.getString(R.string.saturday);
				break;
				
			case Calendar.SUNDAY :
				weekdayName = this.activity.getString(R.string.sunday);
				break;
		}
		
		return weekdayName;
	}
	
	public void clear() {
		this.rows.clear();
		notifyDataSetChanged();
	}
	
	public void setRecords(TreeMap<Integer, ArrayList<ItemResponse>> groupedRecords) {
		this.rows.clear();
		int index = 0;
		// With two keys, the larger holding one record and the smaller two, rows become 0: larger
		// key, 1: its record, 2: smaller key, 3 and 4: its records, so getCount returns 5.
		for (Iterator<Integer> it = groupedRecords.descendingKeySet().iterator(); it.hasNext();) {
			Integer date = it.next();
			this.rows.put(index, date);
			index++;
			
			ArrayList<ItemResponse> records = groupedRecords.get(date);
			// Sorts the caller's list in place, so the caller's grouped lists are reordered too.
			Collections.sort(records, this.sortComparator);
			for (Iterator<ItemResponse> recordsIterator = records.iterator(); recordsIterator.hasNext();) {
				ItemResponse record = recordsIterator.next();
				this.rows.put(index, record);
				index++;
			}
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.rows.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return this.rows.get(position) instanceof Integer ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryRowHolder holder;
		
		if (convertView == null) {
			holder = new HistoryRowHolder();
			// The holder fills only the fields of the layout inflated here; the other type's
			// fields stay null, which is fine since each view is bound only as its own type.
			switch (getItemViewType(position)) {
				case 0:
					convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_fund_transfer_history_group_row, parent, false);
					holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.layout_fund_transfer_history_group_row);
					holder.dateView = (AutoResizeTextView) convertView.findViewById(R.id.tv_transaction_date);
					break;
				case 1:
					convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_fund_transfer_history_row, parent, false);
					holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_fund_transfer_history_row);
					holder.descriptionView = (AutoResizeTextView) convertView.findViewById(R.id.tv_description);
					holder.amountView = (AutoResizeTextView) convertView.findViewById(R.id.tv_amount);
					break;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (HistoryRowHolder) convertView.getTag();
		}
		
		switch (getItemViewType(position)) {
			case 0:
				holder.groupLayout.setBackgroundResource(R.drawable.bg_row_group_title);
				Integer date = (Integer) this.rows.get(position);
				if (date != null) {
					try {
						Calendar transDate = Calendar.getInstance();
						// The Integer key is read back as a yyyyMMdd string; the Calendar then
						// supplies year, a zero-based month, hence the 1 added below, and the day
						// of week.
						transDate.setTime(this.dateFormat.parse(date.toString()));
						
						// A header counts as today when the key's decimal text equals the
						// tracker's sequence value; today's format gets no weekday argument.
						if (String.valueOf(SequenceTracker.getInstance().getSequence()).equals(date.toString())) {
							holder.dateView.setText(this.activity.getString(R.string.bcm_fund_transfer_history_today_formatter,
									transDate.get(Calendar.YEAR),
									transDate.get(Calendar.MONTH) + 1,
									transDate.get(Calendar.DAY_OF_MONTH)));
						} else {
							holder.dateView.setText(this.activity.getString(R.string.bcm_fund_transfer_history_trans_date_formatter,
									transDate.get(Calendar.YEAR),
									transDate.get(Calendar.MONTH) + 1,
									transDate.get(Calendar.DAY_OF_MONTH),
									getWeekdayName(transDate.get(Calendar.DAY_OF_WEEK))));
						}
					} catch (ParseException ex) {
						// On a parse failure the stack trace is printed and the date text is left
						// as it was.
						ex.printStackTrace();
					}
				}
				break;
			case 1:
				// Striping uses the absolute position, headers included, so a record's colour
				// depends on how many rows come before it in the whole list, not just in its
				// group.
				if (position % 2 != 0) {
					holder.rowLayout.setBackgroundResource(R.drawable.bg_row_white);
				} else {
					holder.rowLayout.setBackgroundResource(R.drawable.bg_row_grey);
				}

				ItemResponse record = (ItemResponse) this.rows.get(position);
				// The amount comes from the record's getType value parsed as a BigDecimal.
				BigDecimal amount = new BigDecimal(record.getType());
				
				// A true flag shows the amount in the rise colour, false shows it negated in the
				// drop colour and null shows it unchanged in black; all three format to dp_fee
				// places.
				if (record.getFlag() != null) {
					if (record.getFlag()) {
						holder.amountView.setTextColor(this.activity.getResources().getColor(R.color.chg_text_rise_hk));
						holder.amountView.setText(NumberFormatter.formatDecimal(amount, this.activity.getResources().getInteger(R.integer.dp_fee), true));
					} else {
						holder.amountView.setTextColor(this.activity.getResources().getColor(R.color.chg_text_drop_hk));
						holder.amountView.setText(NumberFormatter.formatDecimal(amount.negate(), this.activity.getResources().getInteger(R.integer.dp_fee), true));
					}
				} else {
					holder.amountView.setTextColor(Color.BLACK);
					holder.amountView.setText(NumberFormatter.formatDecimal(amount, this.activity.getResources().getInteger(R.integer.dp_fee), true));
				}
				
				holder.descriptionView.setText(record.getNote());
				break;
		}
		
		return convertView;
	}
	
	private static class HistoryRowHolder {
		LinearLayout groupLayout;
		AutoResizeTextView dateView;
		LinearLayout rowLayout;
		AutoResizeTextView descriptionView;
		AutoResizeTextView amountView;
	}
}
