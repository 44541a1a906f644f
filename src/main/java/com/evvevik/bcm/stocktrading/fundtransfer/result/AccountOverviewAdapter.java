/*
 * Backs a list of accounts with an ordered id list and an id-to-record map, so rows appear in the
 * id order the caller gives while each row's content is looked up by id. setAccounts and clear
 * always replace or empty both collections together and then notify the list. getView recycles row
 * views through a holder stored as the view tag, stripes rows by position and shows each record's
 * formatted account and its balance.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.result;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.model.TransactionRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.AccountFormatter;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountOverviewAdapter extends BaseAdapter {
	private Activity activity = null;
	/**
	 * Sets display order: each position maps to one id here and getCount follows this list's size,
	 * so an id with no record in the map still takes a row.
	 */
	private ArrayList<String> accountIds = null;
	private HashMap<String, TransactionRecord> accountsById = null;
	
	public AccountOverviewAdapter(Activity activity) {
		this.activity = activity;
		
		accountIds = new ArrayList<String>();
		accountsById = new HashMap<String, TransactionRecord>();
	}
	
	public void clear() {
		accountIds.clear();
		accountsById.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Copies both arguments into the adapter's own collections instead of keeping the caller's
	 * references, so later changes the caller makes to its list or map do not show until
	 * setAccounts is called again.
	 */
	public void setAccounts(ArrayList<String> accountIds, HashMap<String, TransactionRecord> accountsById) {
		this.accountIds.clear();
		this.accountIds.addAll(accountIds);
		this.accountsById.clear();
		this.accountsById.putAll(accountsById);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.accountIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an id that has no entry in the map.
		return this.accountsById.get(this.accountIds.get(position));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountRowHolder holder;
		
		// A null convertView means no recycled row is available, so a row is inflated and its
		// child views cached in a holder set as the tag; recycled rows read that holder back
		// instead of repeating the findViewById lookups.
		if (convertView == null) {
			holder = new AccountRowHolder();
		
			convertView = this.activity.getLayoutInflater().inflate(R.layout.layout_fund_transfer_account_overview_row, parent, false);
			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_account_overview_row);
			holder.accountView = (AutoResizeTextView) convertView.findViewById(R.id.tv_account);
			holder.balanceView = (AutoResizeTextView) convertView.findViewById(R.id.tv_available_balance);

			convertView.setTag(holder);
		} else {
			holder = (AccountRowHolder) convertView.getTag();
		}
		
		// Position 0 gets the even colour, 1 the odd, 2 the even again; the colour is set on every
		// bind because a recycled row keeps the colour of the position it last showed.
		if (position % 2 != 0) {
			holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			holder.rowLayout.setBackgroundColor(this.activity.getResources().getColor(R.color.bg_row_even));
		}
		
		TransactionRecord account = this.accountsById.get(this.accountIds.get(position));
		// With no record for the id, both text views are cleared.
		if (account != null) {
			holder.accountView.setText(AccountFormatter.formatAccount(this.activity, account));
			// The balance text is the record's getDate value parsed as a BigDecimal, formatted to
			// the dp_fee number of decimal places, then a space and getStatus.
			holder.balanceView.setText(NumberFormatter.formatDecimal(new BigDecimal(account.getDate()),
					this.activity.getResources().getInteger(R.integer.dp_fee), true) + " " + account.getStatus());
		} else {
			holder.accountView.setText("");
			holder.balanceView.setText("");
		}
		return convertView;
	}
	
	private static class AccountRowHolder {
		LinearLayout rowLayout;
		AutoResizeTextView accountView;
		AutoResizeTextView balanceView;
	}
}
