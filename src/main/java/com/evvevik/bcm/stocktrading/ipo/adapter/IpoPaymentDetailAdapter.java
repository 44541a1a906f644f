/*
 * Builds the payment table for an IPO application from a QuoteListRecord: identity rows, one row
 * per payment tier, and the maximum apply quantity. The row count follows the number of quotes in
 * the detail, so tierCount is set in setDetail, and maxApplyRow and spacerRow derive the section
 * boundaries from it. setIpo does not redraw, so it should be called before setDetail; tier rows
 * read ipo.getTag() and need it non-null.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.Credentials;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;

public class IpoPaymentDetailAdapter extends BaseAdapter {

	private Activity activity = null;

	private QuoteListRecord detail = null;
	private RequestSettings ipo = null;

	/**
	 * Number of tiers, cached from detail.getQuotes().size() when the detail is set and reset to
	 * zero by clear.
	 */
	private int tierCount = 0;
	private int dpMarketValue = 0;

	private StringBuffer textBuffer = null;

	public IpoPaymentDetailAdapter(Activity activity) {
		this.activity = activity;

		dpMarketValue = activity.getResources().getInteger(R.integer.dp_market_value);

		textBuffer = new StringBuffer();
	}

	// Rows: 0 stock code, 1 stock name, 2 spacer, 3 tier header, then one row per tier,
	// a spacer, the maximum apply header and the maximum apply values
	private int maxApplyRow() {
		// With 2 tiers, the tiers sit at rows 4 and 5, the spacer at 6, this header at 7 and the
		// values at 8.
		return tierCount + 3 + 2;
	}

	private int spacerRow() {
		return tierCount + 3 + 1;
	}

	public void clear() {
		ipo = null;
		detail = null;
		tierCount = 0;

		notifyDataSetChanged();
	}

	public void setIpo(RequestSettings ipo) {
		this.ipo = ipo;
	}

	public void setDetail(QuoteListRecord detail) {
		this.detail = detail;
		// The detail must be non-null, because its quotes are read here before any redraw.
		this.tierCount = detail.getQuotes().size();

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (detail != null) {
			// Seven fixed rows plus one per tier, so 2 tiers give 9 rows numbered 0 to 8. Without
			// a detail only row 0 is shown, and its value stays empty.
			return tierCount + 7;
		} else {
			return 1;
		}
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

		PaymentViewHolder vh = null;
		View v = convertView;

		if (v == null) {
			vh = new PaymentViewHolder();
			v = activity.getLayoutInflater().inflate(R.layout.layout_ipo_payment_detail_row, parent, false);

			vh.row = (LinearLayout) v.findViewById(R.id.layout_ipo_payment_detail_row);
			vh.itemLabel = (TextView) v.findViewById(R.id.tv_item);
			vh.valueLabel = (TextView) v.findViewById(R.id.tv_value);

			v.setTag(vh);
		} else {
			vh = (PaymentViewHolder) v.getTag();
		}

		// Set row background
		int bgPosition = 0;
		// When there are no tiers, row 3 also equals tierCount + 3; this header branch is checked
		// first, so row 3 keeps the top drawable.
		if (position == 0 || position == 3 || position == maxApplyRow()) {
			// Rule for Header rows:
			// - Stock Code / No. of Shares Applied For / Maximum Apply qty
			vh.row.setBackgroundResource(R.drawable.bg_ipo_row_top_even);
		} else if (position == 1 || position == (tierCount + 3) || position == (tierCount + 6)) {
			// Rule for rows that end a section:
			// - Stock name, last tier, last row
			if (position >= maxApplyRow()) {
				// Parity is counted from the start of each section, so the drawable pattern
				// restarts at each header. The last row is always tierCount + 6, one past
				// maxApplyRow, so it gets bg_ipo_row_bottom_odd.
				bgPosition = (position - maxApplyRow());
			} else if (position >= 3) {
				bgPosition = (position - 3);
			} else {
				bgPosition = position;
			}

			if (bgPosition % 2 == 0) {
				vh.row.setBackgroundResource(R.drawable.bg_ipo_row_bottom_even);
			} else {
				vh.row.setBackgroundResource(R.drawable.bg_ipo_row_bottom_odd);
			}
		} else if (position == 2 || position == spacerRow()) {
			// Rule for spacer rows between sections
			vh.row.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
		} else {
			// Rule for other rows - alternate within their section
			if (position >= maxApplyRow()) {
				bgPosition = (position - maxApplyRow());
			} else if (position >= 3) {
				bgPosition = (position - 3);
			} else {
				bgPosition = position;
			}

			if (bgPosition % 2 == 0) {
				vh.row.setBackgroundResource(R.drawable.bg_ipo_row_even);
			} else {
				vh.row.setBackgroundResource(R.drawable.bg_ipo_row_odd);
			}
		}

		// Gravity, height and single-line settings are reapplied on every bind, because the same
		// view may be reused for a different row.
		vh.valueLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		vh.row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;;
		vh.itemLabel.setSingleLine(false);
		vh.valueLabel.setSingleLine(false);

		// Set text content
		vh.valueLabel.setText("");
		textBuffer.setLength(0);
		int tierIdx = 0;
		switch (position) {
		case 0:
			vh.itemLabel.setText(R.string.stock_code_2);

			if (detail != null) {
				vh.valueLabel.setText(detail.getValue4());
			}
			break;

		case 1:
			vh.itemLabel.setText(R.string.stock_name);
			// Not null-checked: row 1 exists only when getCount sees a detail, so detail is set
			// whenever this runs.
			vh.valueLabel.setText(IpoCache.getInstance().pickLocalizedName(detail.getValue5()));
			break;

		case 2:
		case 3:
			if (position == 3) {
				vh.itemLabel.setText(R.string.no_of_shares_applied_for);
				vh.valueLabel.setText(R.string.amount_payable_on_application);
			} else {
				vh.itemLabel.setText("");
			}
			break;

		default:
			if (position == spacerRow()) {
				vh.itemLabel.setText("");
			} else if (position == maxApplyRow()) {
				vh.itemLabel.setText(R.string.payments_maximum_apply_qty);
				vh.valueLabel.setText(R.string.shares_thereafter_in_multiples_of);
			} else if (position < spacerRow()) {
				// Tier rows start at 4, so position 4 maps to quote index 0.
				tierIdx = (position - 3 - 1);

				// The item is the quote's getUsername parsed as a long with grouping; the value is
				// getTag, a space, then getPassword parsed as a double with dpMarketValue
				// decimals. Non-numeric strings throw NumberFormatException.
				vh.itemLabel.setText(NumberFormatter.formatLongGrouped(Long.parseLong(((Credentials) detail.getQuotes().get(tierIdx)).getUsername()), true));

				textBuffer.append(ipo.getTag());
				textBuffer.append(" ");
				textBuffer.append(NumberFormatter.formatWithDigits(Double.parseDouble(((Credentials) detail.getQuotes().get(tierIdx)).getPassword()), dpMarketValue, true));
				vh.valueLabel.setText(textBuffer.toString());
			} else {
				// Only the last row, tierCount + 6, reaches this branch; getValue6 and getValue7
				// are shown as whole numbers.
				vh.itemLabel.setText(NumberFormatter.formatWithDigits(Double.parseDouble(detail.getValue6()), 0, true));
				vh.valueLabel.setText(NumberFormatter.formatWithDigits(Double.parseDouble(detail.getValue7()), 0, true));
			}
			break;
		}

		return v;
	}

	private static class PaymentViewHolder {
		LinearLayout row;
		TextView itemLabel;
		TextView valueLabel;
	}
}
