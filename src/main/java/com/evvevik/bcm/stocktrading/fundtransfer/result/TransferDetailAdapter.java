/*
 * Drives a fixed six-row fund transfer form whose row content comes from six string fields set by
 * the caller. Each setter and reset calls notifyDataSetChanged, so the list rebinds after every
 * change, once per setter call. getView chooses the label, value text, arrow visibility and value
 * styling by position; the two account rows resolve stored account keys to records through the
 * shared FundTransferCache, and the date row reformats the stored date. Row height and paddings
 * are computed once in the constructor so the six rows fill a fixed share of the screen.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.result;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.AccountFormatter;
import com.evvevik.bcm.stocktrading.util.TextChecks;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransferDetailAdapter extends BaseAdapter {
	private Activity activity = null;
	
	private String fromAccount = null;
	private String toAccount = null;
	private String availableBalance = null;
	private String amount = null;
	private String currency = null;
	private String date = null;

	/**
	 * Pixel height applied to every inflated row; computed once, so it does not follow later
	 * changes to the display metrics.
	 */
	private final int rowHeight;
	private final int amountPadding;
	private final int defaultPadding;
	
	/**
	 * Reads the stored date in yyyyMMdd form; isoDateFormat then writes the parsed date as
	 * yyyy-MM-dd for the date row.
	 */
	private final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
	private final SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	public TransferDetailAdapter(Activity activity) {
		this.activity = activity;
		
		// six rows share 560/1235 of the screen height, less a 20dp margin
		int screenHeight = this.activity.getResources().getDisplayMetrics().heightPixels;
		// For a 2470-pixel-high screen at density 2, this is 2470 * 560 / 1235 = 1120 pixels less
		// 40 for the 20dp margin, so 1080, and each row is 1080 / 6 = 180 pixels; integer division
		// drops any remainder.
		int contentHeight = ((screenHeight * 560) / 1235) - 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
						20, this.activity.getResources().getDisplayMetrics());
		this.rowHeight = contentHeight / 6;
		
		// Both paddings convert 5dp to pixels, truncated to int, giving 10 pixels at density 2;
		// the amount row and the other rows read separate fields even though the values are equal.
		this.amountPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				5, this.activity.getResources().getDisplayMetrics());
		
		this.defaultPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
				5, this.activity.getResources().getDisplayMetrics());
	}

	public String getFromAccount() {
		return fromAccount;
	}

	public void setFromAccount(String fromAccount) {
		this.fromAccount = fromAccount;
		notifyDataSetChanged();
	}

	public String getToAccount() {
		return toAccount;
	}

	public void setToAccount(String toAccount) {
		this.toAccount = toAccount;
		notifyDataSetChanged();
	}

	public String getAmount() {
		return amount;
	}

	public void setAvailableBalance(String availableBalance) {
		this.availableBalance  = availableBalance;
		notifyDataSetChanged();
	}

	public String getCurrency() {
		return currency;
	}

	public void setAmount(String amount) {
		this.amount = amount;
		notifyDataSetChanged();
	}

	public String getDate() {
		return date;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
		notifyDataSetChanged();
	}
	
	/**
	 * Nulls every field, so on the next bind the account and amount rows fall back to their hint
	 * strings and the balance, currency and date rows go empty.
	 */
	public void reset() {
		this.fromAccount = null;
		this.toAccount = null;
		this.availableBalance = null;
		this.amount = null;
		this.currency = null;
		this.date = null;
		notifyDataSetChanged();
	}
	
	public void setDate(String date) {
		this.date = date;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Always six positions, 0 to 5: from account, available balance, to account, amount,
		// currency and date, matching the cases in getView's switch.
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
		DetailRowHolder holder;
		
		if (convertView == null) {
			holder = new DetailRowHolder();

			convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_fund_transfer_detail_row, parent, false);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_fund_transfer_detail_row);
			// Row height is set only when a row is first inflated; recycled rows keep it, which
			// works because every position uses the same height.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, this.rowHeight);
            holder.rowLayout.setLayoutParams(params);
            holder.labelView = (AutoResizeTextView) convertView.findViewById(R.id.tv_label);
            holder.valueView = (AutoResizeTextView) convertView.findViewById(R.id.tv_value);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
            
            convertView.setTag(holder);
		} else {
			holder = (DetailRowHolder) convertView.getTag();
		}
		
		// Background, arrow visibility, value background and padding are all reapplied on every
		// bind because a recycled row may arrive styled for another position.
		holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
		// The balance, amount and date rows hide the arrow; INVISIBLE keeps its space, so the
		// values stay aligned with rows that show it.
		if (position == 5 || position == 3 || position == 1) {
			holder.arrowView.setVisibility(View.INVISIBLE);
		} else {
			holder.arrowView.setVisibility(View.VISIBLE);
		}
		
		// Only the amount row gets the white field background and amountPadding.
		if (position == 3) {
			holder.valueView.setBackgroundResource(R.drawable.bg_et_white);
			holder.valueView.setPadding(this.amountPadding, 0, 0, 0);
			
		} else {
			// Clearing the background undoes the white field a recycled amount row may still
			// carry.
			holder.valueView.setBackground(null);
			holder.valueView.setPadding(this.defaultPadding, 0, 0, 0);
		}
		
		TransactionRecord record;
		switch (position) {
			case 0 :
				holder.labelView.setText(this.activity.getString(R.string.transfer_from));
				// With no key set the row shows the hint string; otherwise the key is looked up in
				// the cached accounts map and the record found there is passed to
				// AccountFormatter.
				if (TextChecks.isEmpty(this.fromAccount)) {
					holder.valueView.setText(R.string.hint_text_transfer_from);
				} else {
					record = FundTransferCache.getInstance().getAccounts().get(this.fromAccount);
					holder.valueView.setText(AccountFormatter.formatAccount(this.activity, record));
				}
				break;
				
			case 1 :
				holder.labelView.setText(this.activity.getString(R.string.available_bal));
				if (TextChecks.isEmpty(this.availableBalance)) {
					holder.valueView.setText("");
				} else {
					// The balance row combines the availableBalance field, parsed as a BigDecimal
					// and formatted to dp_fee places, with getStatus of the record stored under
					// fromAccount, not under a key of its own.
					record = FundTransferCache.getInstance().getAccounts().get(this.fromAccount);
					holder.valueView.setText(this.activity.getResources().getString(R.string.bcm_fund_transfer_available_balance_formatter, 
							NumberFormatter.formatDecimal(new BigDecimal(this.availableBalance),
									this.activity.getResources().getInteger(R.integer.dp_fee), true), 
									record.getStatus()));
				}
				break;
				
			case 2 :
				holder.labelView.setText(this.activity.getString(R.string.transfer_to));
				if (TextChecks.isEmpty(this.toAccount)) {
					holder.valueView.setText(R.string.hint_text_transfer_to);
				} else {
					record = FundTransferCache.getInstance().getAccounts().get(this.toAccount);
					holder.valueView.setText(AccountFormatter.formatAccount(this.activity, record));
				}
				break;
				
			case 3 :
				holder.labelView.setText(this.activity.getString(R.string.transfer_amount));
				// A non-empty amount is shown exactly as stored, with no number formatting.
				if (TextChecks.isEmpty(this.amount)) {
					holder.valueView.setText(R.string.hint_text_transfer_amount);
				} else {
					holder.valueView.setText(this.amount);
				}
				break;
				
			case 4 :
				holder.labelView.setText(this.activity.getString(R.string.transfer_currency));
				if (TextChecks.isEmpty(this.currency)) {
					holder.valueView.setText("");
				} else {
					holder.valueView.setText(this.currency);
				}
				break;
				
			case 5 :
				holder.labelView.setText(this.activity.getString(R.string.transfer_date));
				if (TextChecks.isEmpty(this.date)) {
					holder.valueView.setText("");
				} else {
					// Starts from the stored text, so a date that does not parse as yyyyMMdd is
					// shown unchanged; one that parses is rewritten with hyphens between year,
					// month and day.
					String formattedDate = this.date;
					try {
						Date tmpDate = this.compactDateFormat.parse(this.date);
						formattedDate = this.isoDateFormat.format(tmpDate);
					} catch (ParseException ex) {
						// fall back to the unformatted date
					}
					holder.valueView.setText(formattedDate);
				}
				break;
		}
		return convertView;
	}
	
	private static class DetailRowHolder {
		LinearLayout rowLayout;
		AutoResizeTextView labelView;
		AutoResizeTextView valueView;
		ImageView arrowView;
	}
}
