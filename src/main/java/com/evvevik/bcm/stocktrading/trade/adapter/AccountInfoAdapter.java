/*
 * Supplies the rows of an account information list, each a title and a value with alternating row
 * colours. setAccountInfo swaps in new CustomerDetails and asks the list to redraw. getView then
 * inflates or recycles a row and picks the margin or summary binder. isMarginAccount decides both
 * the row count and the binder, and as written returns false, so the list shows the five summary
 * rows. Until account details are set, titles still appear and every value shows a dash.
 */
package com.evvevik.bcm.stocktrading.trade.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.evvevik.bcm.model.CustomerDetails;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.ordertype.CurrencyLabels;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;

public class AccountInfoAdapter extends BaseAdapter {

	private Activity activity = null;

	/**
	 * Source of every value row; the whole object is replaced on each setAccountInfo.
	 */
	private CustomerDetails accountInfo = null;

	public AccountInfoAdapter(Activity activity) {
		super();
		this.activity = activity;
	}

	public void setAccountInfo(CustomerDetails accountInfo) {
		this.accountInfo = accountInfo;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Must agree with the binders, since the margin layout fills positions 0 to 7 and the
		// summary layout 0 to 4. A larger count would leave the extra rows showing whatever text a
		// recycled view held.
		return isMarginAccount() ? 8 : 5;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from the position alone, so no item object is handed out.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AccountInfoRowHolder holder = null;

		// A new row caches its three views in a holder stored as the tag, and recycled rows reuse
		// it. Every bind must therefore set both texts to avoid stale content.
		if (convertView == null) {
			holder = new AccountInfoRowHolder();
			convertView = activity.getLayoutInflater().inflate(R.layout.layout_account_information_row, parent, false);

			holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.layout_account_information_row);

			holder.titleText = (AutoResizeTextView) convertView.findViewById(R.id.tv_title);

			holder.valueText = (AutoResizeTextView) convertView.findViewById(R.id.tv_value);

			convertView.setTag(holder);
		} else {
			holder = (AccountInfoRowHolder) convertView.getTag();
		}

		// Odd positions take the odd-row colour: position 0 is even, 1 is odd, and so on.
		if (position % 2 != 0) {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_odd));
		} else {
			holder.rowLayout.setBackgroundColor(activity.getResources().getColor(R.color.bg_row_even));
		}

		if (isMarginAccount()) {
			bindMarginRow(position, holder);
		} else {
			bindSummaryRow(position, holder);
		}

		return convertView;
	}

	/**
	 * Fills positions 0 to 4: the currency, then four amounts formatted to the fee decimal places.
	 * The getters read for amounts must hold decimal text, because the BigDecimal string
	 * constructor throws NumberFormatException otherwise.
	 */
	private void bindSummaryRow(int position, AccountInfoRowHolder holder) {
		switch (position) {
			case 0:
				holder.titleText.setText(activity.getString(R.string.currency));
				break;
			case 1:
				holder.titleText.setText(activity.getString(R.string.usuable_fund));
				break;
			case 2:
				holder.titleText.setText(activity.getString(R.string.available_balance));
				break;
			case 3:
				holder.titleText.setText(activity.getString(R.string.available_sale_proceeds));
				break;
			case 4:
				holder.titleText.setText(activity.getString(R.string.fund_on_hold));
				break;
		}

		if (accountInfo != null) {
			switch (position) {
				case 0:
					// Both CNY titles collapse to the single cny string; any other title goes
					// through CurrencyLabels.
					if ("CNY-HK".equals(accountInfo.getTitle()) || "CNY-SHA".equals(accountInfo.getTitle())) {
						holder.valueText.setText(activity.getString(R.string.cny));
					} else {
						holder.valueText.setText(CurrencyLabels.getDefaultLabel(accountInfo.getTitle()));
					}
					break;
				case 1:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getCity()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
				case 2:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getSalutation()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
				case 3:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getCountry()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
				case 4:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getSurname()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
			}
		} else {
			holder.valueText.setText("-");
		}
	}

	private boolean isMarginAccount() {
		// always treated as a non-margin account
		return false;
	}

	/**
	 * Eight-row layout used when isMarginAccount is true. The currency row takes its label
	 * straight from CurrencyLabels without the CNY special case, and amounts use the fee decimal
	 * places.
	 */
	private void bindMarginRow(int position, AccountInfoRowHolder holder) {
		switch (position) {
			case 0:
				holder.titleText.setText(activity.getString(R.string.currency));
				break;
			case 1:
				holder.titleText.setText(activity.getString(R.string.usuable_fund));
				break;
			case 2:
				holder.titleText.setText(activity.getString(R.string.available_ledger_balance));
				break;
			case 3:
				holder.titleText.setText(activity.getString(R.string.total_margin_value));
				break;
			case 4:
				holder.titleText.setText(activity.getString(R.string.margin_limit));
				break;
			case 5:
				holder.titleText.setText(activity.getString(R.string.available_balance));
				break;
			case 6:
				holder.titleText.setText(activity.getString(R.string.fund_on_hold));
				break;
			case 7:
				holder.titleText.setText(activity.getString(R.string.margin_call_amount));
				break;
		}

		if (accountInfo != null) {
			switch (position) {
				case 0:
					holder.valueText.setText(CurrencyLabels.getDefaultLabel(accountInfo.getTitle()));
					break;
				case 1:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getCity()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
				case 2:
					holder.valueText.setText("");
					break;
				case 3:
					holder.valueText.setText("");
					break;
				case 4:
					holder.valueText.setText("");
					break;
				case 5:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getSalutation()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
				case 6:
					holder.valueText.setText(NumberFormatter.formatDecimal(new BigDecimal(accountInfo.getSurname()), activity.getResources().getInteger(R.integer.dp_fee), true));
					break;
				case 7:
					holder.valueText.setText("");
					break;
			}
		} else {
			holder.valueText.setText("-");
		}
	}

	/**
	 * Views of one inflated row, kept in the row's tag so findViewById runs only when the row is
	 * inflated.
	 */
	private static class AccountInfoRowHolder {
		public LinearLayout rowLayout;
		public AutoResizeTextView titleText;
		public AutoResizeTextView valueText;
	}

}
