/*
 * Feeds a fixed eight-row label/value list for the fund-transfer result page. setData stores a
 * verify response and a transfer response, and clearData drops them; each calls
 * notifyDataSetChanged so the list binds its rows again. getView labels each row by its position.
 * Only when both responses are set does it fill values from them and from the account and currency
 * lookups in FundTransferCache; otherwise every value is blank.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.result;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.response.ContactResponse;
import com.evvevik.bcm.response.ProfileResponse;
import com.evvevik.bcm.util.KeyFormatter;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.fundtransfer.cache.FundTransferCache;
import com.evvevik.bcm.stocktrading.fundtransfer.errors.FundTransferErrorMessages;
import com.evvevik.bcm.stocktrading.util.AccountFormatter;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;

import java.math.BigDecimal;
import java.util.Calendar;

public class ResultAdapter extends BaseAdapter{
	private Activity activity = null;
	private ProfileResponse verifyResponse = null;
	private ContactResponse transferResponse = null;
	private final int rowHeight;
	
	public ResultAdapter(Activity activity) {
		this.activity = activity;
		// Eight rows share the available list height
		rowHeight = (560 * activity.getResources().getDisplayMetrics().heightPixels / 1235 - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics())) / 8;
	}
	
	public void clearData()
	{
		verifyResponse = null;
		transferResponse = null;
		notifyDataSetChanged();
	}
	
	public void setData(ProfileResponse verifyResponse, ContactResponse transferResponse)
	{
		this.verifyResponse = verifyResponse;
		this.transferResponse = transferResponse;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// The row count is fixed at eight, matching both the label cases in getView and the
		// divisor in rowHeight.
		return 8;
	}

	@Override
	public Object getItem(int position) {
		// There is no backing list, so the position itself serves as both item and id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows get the fixed rowHeight and a holder stored in their tag; recycled rows reuse
		// that holder.
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = activity.getLayoutInflater().inflate(R.layout.layout_fund_transfer_result_row, parent, false);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_fund_transfer_result_row);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, rowHeight);
			holder.rowLayout.setLayoutParams(params);
			holder.labelView = (AutoResizeTextView) convertView.findViewById(R.id.tv_label);
			holder.valueView = (AutoResizeTextView) convertView.findViewById(R.id.tv_value);

			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The background and single-line mode are set again on every bind because rows are
		// recycled.
		holder.rowLayout.setBackgroundResource(R.drawable.bg_detail_row);
		
		switch(position)
		{
		case 0:
			holder.labelView.setText(activity.getString(R.string.transfer_status));
			break;
		case 1:
			holder.labelView.setText(activity.getString(R.string.reference_no));
			break;
		case 2:
			holder.labelView.setText(activity.getString(R.string.account_debit));
			break;
		case 3:
			holder.labelView.setText(activity.getString(R.string.amount_debit));
			break;
		case 4:
			holder.labelView.setText(activity.getString(R.string.account_credit));
			break;
		case 5:
			holder.labelView.setText(activity.getString(R.string.amount_credit));
			break;
		case 6:
			holder.labelView.setText(activity.getString(R.string.exchange_rate));
			break;
		case 7:
			holder.labelView.setText(activity.getString(R.string.transfer_date));
			break;
		}
		
		holder.valueView.setSingleLine(true);
		
		if ((verifyResponse != null) && (transferResponse != null)) {
			// Both accounts are looked up by keys built from pairs of verify-response fields; a
			// missing key leaves the record null, and that null goes to AccountFormatter
			// unchanged.
			TransactionRecord fromRecord = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(KeyFormatter.formatStrings(verifyResponse.getPhone(), verifyResponse.getCity()));
			TransactionRecord toRecord = (TransactionRecord) FundTransferCache.getInstance().getAccounts().get(KeyFormatter.formatStrings(verifyResponse.getAddress(), verifyResponse.getCountry()));
			switch(position) {
			case 0:
				// The status text comes from an id map keyed by the transfer response; any failure
				// in the lookup or the resource fetch falls back to the general error text.
				try {
					int textId = FundTransferErrorMessages.errorMessageIds.get(transferResponse.getEmail());
					holder.valueView.setText(activity.getResources().getString(textId));;
				}catch (Exception e) {
					holder.valueView.setText(activity.getResources().getString(R.string.fund_transfer_err_general));
				}
				break;
			case 1:
				holder.valueView.setText(transferResponse.getPhone());
				break;
			case 2:
				holder.valueView.setText(AccountFormatter.formatAccount(activity, fromRecord));
				break;
			case 3:
				// The amount is parsed as a BigDecimal and formatted to the dp_fee resource's
				// decimal places, then paired with the cache's mapping of the same field used in
				// the debit account key.
				holder.valueView.setText(activity.getString(R.string.bcm_fund_transfer_amount_display_formatter, NumberFormatter.formatDecimal(new BigDecimal(verifyResponse.getMobile()), activity.getResources().getInteger(R.integer.dp_fee), true), 
						FundTransferCache.getInstance().getNameToNumber().get(verifyResponse.getCity())));
				break;
			case 4:
				holder.valueView.setText(AccountFormatter.formatAccount(activity, toRecord));
				break;
			case 5:
				holder.valueView.setText(activity.getString(R.string.bcm_fund_transfer_amount_display_formatter,
						NumberFormatter.formatDecimal(new BigDecimal(verifyResponse.getState()), activity.getResources().getInteger(R.integer.dp_fee), true), 
						FundTransferCache.getInstance().getNameToNumber().get(verifyResponse.getCountry())));
				break;
			case 6:
				holder.valueView.setText(verifyResponse.getTaxId());
				break;
			case 7:
				// Calendar.MONTH is zero-based, hence the +1; the date comes from the ClockManager
				// calendar, not from either response.
				holder.valueView.setText(activity.getString(R.string.bcm_fund_transfer_date_display_formatter,
						ClockManager.getInstance().getCalendar().get(Calendar.YEAR),
						ClockManager.getInstance().getCalendar().get(Calendar.MONTH) + 1,
						ClockManager.getInstance().getCalendar().get(Calendar.DATE)));
				break;
			}
			
		}else {
			holder.valueView.setText("");
		}
			
		return convertView;
	}
	
	private static class ViewHolder
	{
		AutoResizeTextView labelView;
		AutoResizeTextView valueView;
		LinearLayout rowLayout;
	}

}
