/*
 * Drives a fixed six-row confirmation list for one transfer held in a ProfileResponse. Labels are
 * fixed per position; values come from the transfer, with account records and display strings
 * looked up in the shared FundTransferCache, while the date comes from the ClockManager calendar
 * instead of the transfer. Setting or clearing the transfer notifies the list, and with no
 * transfer the rows show labels and blank values. Row height is derived once from the screen
 * height in the same way as the entry form, and the same row layout is inflated.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.result;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.util.KeyFormatter;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.AccountFormatter;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.Calendar;

public class TransferSummaryAdapter extends BaseAdapter {
	private Activity activity = null;
	private ProfileResponse transfer = null;

	/**
	 * Same derivation as the entry form: 560/1235 of the screen height, less 20dp, divided by six,
	 * e.g. 180 pixels at 2470 pixels and density 2.
	 */
	private final int rowHeight;
	
	public TransferSummaryAdapter(Activity activity) {
		this.activity = activity;
		
		// six rows share 560/1235 of the screen height, less a 20dp margin
		int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
		int contentHeight = ((screenHeight * 560) / 1235) - 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
						20, this.activity.getResources().getDisplayMetrics());
		this.rowHeight = contentHeight / 6;
	}

	public ProfileResponse getTransfer() {
		return transfer;
	}

	public void setTransfer(ProfileResponse transfer) {
		this.transfer = transfer;
		notifyDataSetChanged();
	}
	
	public void clearTransfer() {
		this.transfer = null;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Always six positions: debit account, debit amount, credit account, credit amount,
		// exchange rate and date; both switches in getView rely on this order.
		return 6;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ConfirmRowHolder holder;
		
		if (convertView == null) {
			holder = new ConfirmRowHolder();

			convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_fund_transfer_detail_row, parent, false);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_fund_transfer_detail_row);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
            holder.rowLayout.setLayoutParams(params);
            holder.labelView = (AutoResizeTextView) convertView.findViewById(R.id.tv_label);
            holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);

            convertView.setTag(holder);
		} else {
			holder = (ConfirmRowHolder) convertView.getTag();
		}

		// Background and label are reapplied on every bind, since a recycled row may come from
		// another position.
		holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
		
		switch (position) {
			case 0 :
				holder.labelView.setText(this.activity.getString(R.string.account_debit));
				break;
			case 1 :
				holder.labelView.setText(this.activity.getString(R.string.amount_debit));
				break;
			case 2 :
				holder.labelView.setText(this.activity.getString(R.string.account_credit));
				break;
			case 3 :
				holder.labelView.setText(this.activity.getString(R.string.amount_credit));
				break;
			case 4 :
				holder.labelView.setText(this.activity.getString(R.string.exchange_rate));
				break;
			case 5 :
				holder.labelView.setText(this.activity.getString(R.string.transfer_date));			
				break;
		}

		// Both records are fetched on every bind, even for rows that do not use them; the debit
		// key joins getPhone and getCity through KeyFormatter.formatStrings, the credit key joins
		// getAddress and getCountry.
		if (this.transfer != null) {
			TransactionRecord debitAccount = FundTransferCache.getInstance().getAccounts().get(
					KeyFormatter.formatStrings(this.transfer.getPhone(), this.transfer.getCity()));
			TransactionRecord creditAccount = FundTransferCache.getInstance().getAccounts().get(
					KeyFormatter.formatStrings(this.transfer.getAddress(), this.transfer.getCountry()));

			switch (position) {
				case 0 :
					holder.valueView.setText(AccountFormatter.formatAccount(this.activity, debitAccount));
					break;
				case 1 :
					// The debit amount is getMobile parsed as a BigDecimal and formatted to dp_fee
					// places, paired with the getNameToNumber entry for getCity, the same field
					// used in the debit account key.
					holder.valueView.setText(this.activity.getString(R.string.bcm_fund_transfer_amount_display_formatter,
							NumberFormatter.formatDecimal(new BigDecimal(this.transfer.getMobile()),
									this.activity.getResources().getInteger(R.integer.dp_fee), true),
									FundTransferCache.getInstance().getNameToNumber().get(this.transfer.getCity())));
					break;
				case 2 :
					holder.valueView.setText(AccountFormatter.formatAccount(this.activity, creditAccount));
					break;
				case 3 :
					// Mirrors the debit amount with getState as the amount and getCountry, the
					// field used in the credit account key, for the getNameToNumber lookup.
					holder.valueView.setText(this.activity.getString(R.string.bcm_fund_transfer_amount_display_formatter,
							NumberFormatter.formatDecimal(new BigDecimal(this.transfer.getState()),
									this.activity.getResources().getInteger(R.integer.dp_fee), true),
									FundTransferCache.getInstance().getNameToNumber().get(this.transfer.getCountry())));
					break;
				case 4 :
					// The exchange rate row shows getTaxId as is, with no number formatting.
					holder.valueView.setText(this.transfer.getTaxId());
					break;
				case 5 :
					// The date is the current date from the ClockManager calendar rather than a
					// transfer field; Calendar months are zero-based, hence the 1 added.
					holder.valueView.setText(this.activity.getString(R.string.bcm_fund_transfer_date_display_formatter,
							ClockManager.getInstance().getCalendar().get(Calendar.YEAR),
							ClockManager.getInstance().getCalendar().get(Calendar.MONTH) + 1,
							ClockManager.getInstance().getCalendar().get(Calendar.DAY_OF_MONTH)));
					break;
			}
		} else {
			// With no transfer, every value is blanked so a recycled row does not keep an earlier
			// value.
			holder.valueView.setText("");
		}
		return convertView;
	}
	
	private static class ConfirmRowHolder {
		LinearLayout rowLayout;
		AutoResizeTextView labelView;
		TextView valueView;
	}
}
