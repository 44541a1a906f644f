/*
 * Shows a list of IPO applications, one row per record. setItems copies the records into the
 * adapter's own list and refreshes the view. getView reuses rows through a view holder, alternates
 * row colours, and looks up each stock in IpoCache for its name and prefix tag. Each row then
 * shows the sum of two amount strings, two quantities and a status label. One text buffer is
 * shared by all rows and cleared on each call, so getView must not run on two threads at once.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.ContactDetails;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoStatus;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ApplicationHistoryAdapter extends BaseAdapter {

	private Activity activity = null;
	private ArrayList<ContactDetails> items = null;
	/**
	 * This buffer is reused for every row's amount text and emptied at the start of each getView.
	 */
	private StringBuffer amountText = null;
	/**
	 * The number of decimals that every amount is shown with.
	 */
	private int decimalPlaces = 0;

	public ApplicationHistoryAdapter(Activity activity) {
		this.activity = activity;
		amountText = new StringBuffer();
		decimalPlaces = activity.getResources().getInteger(R.integer.dp_market_value);
		items = new ArrayList<ContactDetails>();

	}

	/**
	 * The records are copied into the existing list, so later changes to the caller's list do not
	 * show up here; passing null throws from addAll.
	 */
	public void setItems(ArrayList<ContactDetails> items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever setItems changes the order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HistoryRowHolder rowHolder = null;
		View rowView = convertView;

		// Only a fresh row is inflated and given a holder; a recycled row brings its holder back
		// through the tag.
		if (rowView == null) {

			// Creating a new row view
			rowHolder = new HistoryRowHolder();

			// Inflating the row
			rowView = activity.getLayoutInflater().inflate(R.layout.layout_ipo_application_history_row, parent, false);

			rowHolder.rowLayout = (LinearLayout) rowView.findViewById(R.id.layout_ipo_application_history_row);
			rowHolder.codeView = (TextView) rowView.findViewById(R.id.tv_code);
			rowHolder.nameView = (TextView) rowView.findViewById(R.id.tv_name);
			rowHolder.listingDateView = (TextView) rowView.findViewById(R.id.tv_listing_date);
			rowHolder.totalAmountView = (TextView) rowView.findViewById(R.id.tv_total_amt);
			rowHolder.appliedQtyView = (TextView) rowView.findViewById(R.id.tv_applied_qty);
			rowHolder.allottedQtyView = (TextView) rowView.findViewById(R.id.tv_alloted_qty);
			rowHolder.statusView = (TextView) rowView.findViewById(R.id.tv_status);
			// Caching rowHolders within rowViews
			rowView.setTag(rowHolder);
		} else {
			rowHolder = (HistoryRowHolder) rowView.getTag();
		}

		// Setting text in rowHolder for rowView

		if (position % 2 != 0) {
			// Odd positions (1, 3, ...) get the odd colour and even ones the even colour; this is
			// set every time because recycled rows keep their old colour.
			rowHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			rowHolder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}

		// Without this, text from the previous row would pile up in the shared buffer.
		amountText.setLength(0);

		ContactDetails contactDetails = items.get(position);

		rowHolder.codeView.setText(contactDetails.getName());
		rowHolder.listingDateView.setText(contactDetails.getTaxId());

		// With no cached stock, the name is blank and the amount has no tag prefix.
		RequestSettings ipoStock = IpoCache.getInstance().findOrder(contactDetails.getName());
		if (ipoStock != null) {
			rowHolder.nameView.setText(IpoCache.getInstance().pickLocalizedName(ipoStock.getDescription()));
			amountText.append(ipoStock.getTag());
			amountText.append(" ");
		} else {
			rowHolder.nameView.setText("");
		}

		// Both strings must parse as decimals, or the constructor throws. For example, "1000.5"
		// plus "50" gives 1050.5, shown as 1050.50 with 2 decimals. setScale without rounding
		// throws when a value has more decimals, as "10.123" would with 2.
		BigDecimal appliedAmount = new BigDecimal(contactDetails.getPhone());
		BigDecimal applicationFee = new BigDecimal(contactDetails.getPostCode());

		BigDecimal payable = appliedAmount.add(applicationFee);

		amountText.append(NumberFormatter.formatDecimal(payable.setScale(decimalPlaces), decimalPlaces, true));
		rowHolder.totalAmountView.setText(amountText.toString());

		// Quantities are shown with no decimals.
		rowHolder.appliedQtyView.setText(NumberFormatter.formatDecimal(new BigDecimal(contactDetails.getCountry()), 0, true));
		rowHolder.allottedQtyView.setText(NumberFormatter.formatDecimal(new BigDecimal(contactDetails.getMobile()), 0, true));

		// An unknown status shows empty text, and background resource 0 removes any colour left
		// over from a recycled row.
		IpoStatus status = IpoStatus.fromLabel(contactDetails.getWebsite());
		if (status != null) {
			rowHolder.statusView.setText(status.getLabelResId());
			rowHolder.statusView.setBackgroundColor(activity.getResources().getColor(status.getColorResId()));
		} else {
			rowHolder.statusView.setText("");
			rowHolder.statusView.setBackgroundResource(0);
		}
		return rowView;
	}

	// Holds the views of one row.
	private static class HistoryRowHolder {
		LinearLayout rowLayout;
		TextView codeView;
		TextView nameView;
		TextView listingDateView;
		TextView totalAmountView;
		TextView appliedQtyView;
		TextView allottedQtyView;
		TextView statusView;
	}
}
