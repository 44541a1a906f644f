/*
 * Shows the acknowledgement of a submitted IPO application as ten label and value rows, plus a
 * button row at position 10 that moves the IPOActivity to the CANCEL step. setAck stores the
 * ApplicationRecord and looks up the matching RequestSettings in IpoCache by stock code. Most
 * values come from the record; the account comes from SessionConfig, and only the stock name comes
 * from the cached IPO.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.ApplicationRecord;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;

import java.math.BigDecimal;

public class IpoSubscriptionAckAdapter extends BaseAdapter {

	private Activity activity = null;

	private RequestSettings ipo = null;
	private ApplicationRecord ack = null;

	/**
	 * Shared builder for value text, emptied at the start of each bind.
	 */
	private StringBuffer textBuffer = null;
	/**
	 * Decimal places for money amounts, read from an integer resource; used both as the BigDecimal
	 * scale and as the formatter's digit count.
	 */
	private int dpMarketValue = 0;

	public IpoSubscriptionAckAdapter(Activity activity) {
		this.activity = activity;

		textBuffer = new StringBuffer();
		dpMarketValue = activity.getResources().getInteger(R.integer.dp_market_value);
	}

	public void clear() {
		ipo = null;
		ack = null;

		notifyDataSetChanged();
	}

	public void setAck(ApplicationRecord ack) {
		this.ack = ack;
		// The cache lookup may return null, in which case the stock name row stays blank. ack must
		// be non-null, because getStockCode is called on it here.
		ipo = IpoCache.getInstance().findOrder(ack.getStockCode());

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 11;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 9 use the detail row layout and position 10 the button layout; the two
		// view types keep them apart.
		if (position < 10) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AckViewHolder vh = null;
		View v = convertView;

		if (v == null) {
			vh = new AckViewHolder();

			if (getItemViewType(position) != 1) {
				v = activity.getLayoutInflater().inflate(R.layout.layout_ipo_detail_row, parent, false);

				vh.row = (LinearLayout) v.findViewById(R.id.layout_ipo_detail_row);
				vh.itemLabel = (TextView) v.findViewById(R.id.tv_item);
				vh.valueLabel = (TextView) v.findViewById(R.id.tv_value);

				v.setTag(vh);
			} else {
				v = activity.getLayoutInflater().inflate(R.layout.layout_ipo_subscription_ack_button_row, parent, false);

				Button btnAck = (Button) v.findViewById(R.id.btn_ack);
				btnAck.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((IPOActivity) activity).showStep(IpoFlow.Step.CANCEL);
					}
				});

				// The button row's holder has null fields, so position 10 is excluded from the
				// styling and text code below.
				v.setTag(vh);
			}
		} else {
			vh = (AckViewHolder) v.getTag();
		}

		if (position != 10) {
			if (position == 0) {
				vh.row.setBackgroundResource(R.drawable.bg_ipo_row_top_even);
			} else if (position == 9) {
				if (position % 2 == 0) {
					vh.row.setBackgroundResource(R.drawable.bg_ipo_row_bottom_even);
				} else {
					vh.row.setBackgroundResource(R.drawable.bg_ipo_row_bottom_odd);
				}
			} else {
				if (position % 2 == 0) {
					vh.row.setBackgroundResource(R.drawable.bg_ipo_row_even);
				} else {
					vh.row.setBackgroundResource(R.drawable.bg_ipo_row_odd);
				}
			}

			vh.row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;;
			vh.itemLabel.setSingleLine(false);
			vh.valueLabel.setSingleLine(false);
			// The value text and buffer are cleared first so a recycled row does not keep earlier
			// text. With ack null the switch is skipped, and labels are not refreshed.
			vh.valueLabel.setText("");
			textBuffer.setLength(0);
			if (ack != null) {
				switch (position) {
				case 0: {
					vh.itemLabel.setText(R.string.ipo_account_ack);
					// The account row shows the session's trading code, not a field of the
					// acknowledgement.
					vh.valueLabel.setText(SessionConfig.getInstance().getTradingCode());
				}
					break;
				case 1: {
					vh.itemLabel.setText(R.string.application_date);
					vh.valueLabel.setText(ack.getApplicationDate());
				}
					break;

				case 2: {
					vh.itemLabel.setText(R.string.application_ref);
					if (ack.getReferenceNo() != null) {
						// Reference shown as stock code followed by the 5-digit number
						textBuffer.append(ack.getStockCode());
						// For stock code ABC and reference 42 this gives ABC00042; a non-numeric
						// reference throws NumberFormatException.
						textBuffer.append(String.format("%05d", Integer.parseInt(ack.getReferenceNo())));

						vh.valueLabel.setText(textBuffer.toString());
					}
				}
					break;

				case 3: {
					vh.itemLabel.setText(R.string.stock_code);
					vh.valueLabel.setText(ack.getStockCode());

				}
					break;
				case 4: {
					vh.itemLabel.setText(R.string.stock_name);
					if (ipo != null) {
						vh.valueLabel.setText(IpoCache.getInstance().pickLocalizedName(ipo.getDescription()));
					}
				}
					break;
				case 5: {
					vh.itemLabel.setText(R.string.apply_quantity);
					// setScale(0) without a rounding mode throws ArithmeticException if the
					// quantity has a non-zero fractional part.
					textBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(ack.getQuantity()).setScale(0), 0, true));
					vh.valueLabel.setText(textBuffer.toString());
				}
					break;
				case 6: {
					vh.itemLabel.setText(R.string.payable_amount);
					textBuffer.append(ack.getCurrency());
					textBuffer.append(" ");
					// As in row 5, setScale throws ArithmeticException if the amount has more
					// non-zero fractional digits than dpMarketValue.
					textBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(ack.getAmount()).setScale(dpMarketValue), dpMarketValue, true));
					vh.valueLabel.setText(textBuffer.toString());
				}
					break;
				case 7: {
					vh.itemLabel.setText(R.string.application_fee);
					textBuffer.append(ack.getCurrency());
					textBuffer.append(" ");
					textBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(ack.getFee()).setScale(dpMarketValue), dpMarketValue, true));
					vh.valueLabel.setText(textBuffer.toString());
				}
					break;
				case 8: {
					vh.itemLabel.setText(R.string.total_payable_amount);
					textBuffer.append(ack.getCurrency());
					textBuffer.append(" ");
					// Amount and fee are summed exactly as BigDecimals before scaling: with
					// dpMarketValue 2, 100.5 plus 2 gives 102.5, which is scaled to 102.50 and
					// then formatted.
					textBuffer.append(NumberFormatter.formatDecimal(new BigDecimal(ack.getAmount()).add(new BigDecimal(ack.getFee())).setScale(dpMarketValue), dpMarketValue, true));
					vh.valueLabel.setText(textBuffer.toString());
				}
					break;
				case 9: {
					vh.itemLabel.setText(R.string.remark);
					vh.valueLabel.setText(ack.getRemark());
				}
					break;
				}
			}
		}

		return v;
	}

	/**
	 * Holds the row's views so recycled rows avoid repeated lookups.
	 */
	private static class AckViewHolder {
		LinearLayout row;
		TextView itemLabel;
		TextView valueLabel;
	}
}
