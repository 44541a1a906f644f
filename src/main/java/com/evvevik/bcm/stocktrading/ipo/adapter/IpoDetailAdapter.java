/*
 * Shows one selected IPO application as 11 label-and-value rows followed by a back-button row.
 * setSelectedItem stores the record and looks up its stock in IpoCache, setDetail supplies the
 * remark, and clearSelection empties the list; each of them triggers a refresh. getView uses two
 * view types, so a recycled button row is never reused as a record row. Each record row is filled
 * by a switch on its position, and the back button calls showHistory on the hosting IPOActivity.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.ContactDetails;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.ApplicationRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoErrorMessages;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoStatus;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;

public class IpoDetailAdapter extends BaseAdapter {

	/**
	 * The back-button row sits at index RECORD_SIZE, right after record rows 0 to 10.
	 */
	private static final int RECORD_SIZE = 11; // number of detail rows
	/**
	 * View type values must run from 0 to getViewTypeCount() - 1.
	 */
	private static final int ITEM_RECORD = 0x00;
	private static final int ITEM_BUTTON = 0x01;

	private Activity activity = null;
	private ContactDetails selectedItem = null;
	/**
	 * Only read for the remark row; clearSelection leaves it in place.
	 */
	private ApplicationRecord detail = null;
	private RequestSettings selectedStock = null;
	private StringBuffer amountText = null;
	private int decimalPlaces = 0;

	public IpoDetailAdapter(Activity activity) {
		this.activity = activity;
		amountText = new StringBuffer();
		decimalPlaces = activity.getResources().getInteger(R.integer.dp_market_value);
	}

	public void clearSelection() {
		this.selectedItem = null;
		this.selectedStock = null;
		notifyDataSetChanged();
	}

	public void setSelectedItem(ContactDetails selectedItem) {
		this.selectedItem = selectedItem;
		// A null argument throws here; use clearSelection to show nothing.
		selectedStock = IpoCache.getInstance().findOrder(selectedItem.getName());
		notifyDataSetChanged();
	}

	public void setDetail(ApplicationRecord detail) {
		this.detail = detail;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 12 rows (11 records and the button) with a selection, none without.
		return this.selectedItem != null ? RECORD_SIZE + 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		// Rows are built from fields in the adapter, not from item objects.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Positions 0 to 10 are records; 11 is the button.
		if (position < RECORD_SIZE) {
			return ITEM_RECORD;
		} else {
			return ITEM_BUTTON;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DetailRowHolder rowHolder = null;
		View rowView = convertView;

		if (rowView == null) {

			rowHolder = new DetailRowHolder();

			// Inflating the row
			if (getItemViewType(position) != ITEM_BUTTON) {
				rowView = activity.getLayoutInflater().inflate(R.layout.layout_ipo_detail_row, parent, false);
				rowHolder.rowLayout = (LinearLayout) rowView.findViewById(R.id.layout_ipo_detail_row);
				rowHolder.labelView = (TextView) rowView.findViewById(R.id.tv_item);
				rowHolder.valueView = (TextView) rowView.findViewById(R.id.tv_value);
				rowView.setTag(rowHolder);
			} else {
				rowView = activity.getLayoutInflater().inflate(R.layout.layout_ipo_detail_back_button_row, parent, false);
				Button backButton = (Button) rowView.findViewById(R.id.btn_back);
				// The cast requires the hosting activity to be an IPOActivity, or a tap will
				// throw.
				backButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((IPOActivity) activity).showHistory();
					}
				});
				// The button row's holder has null views. That is harmless, because the fill code
				// below skips position RECORD_SIZE.
				rowView.setTag(rowHolder);
			}
		} else {
			rowHolder = (DetailRowHolder) rowView.getTag();
		}

		// Only record rows are filled; the button row needs nothing.
		if (position != RECORD_SIZE) {
			// Setting text in rowHolder for rowView

			if (position == 0) {
				// Position 0 uses the top shape and position 10 the bottom shape; 10 is even, so
				// it gets bottom_even. The rows between alternate even and odd.
				rowHolder.rowLayout.setBackgroundResource(R.drawable.bg_ipo_row_top_even);
			} else if (position == RECORD_SIZE - 1) {
				if (position % 2 == 0) {
					rowHolder.rowLayout.setBackgroundResource(R.drawable.bg_ipo_row_bottom_even);
				} else {
					rowHolder.rowLayout.setBackgroundResource(R.drawable.bg_ipo_row_bottom_odd);
				}
			} else {
				if (position % 2 == 0) {
					rowHolder.rowLayout.setBackgroundResource(R.drawable.bg_ipo_row_even);
				} else {
					rowHolder.rowLayout.setBackgroundResource(R.drawable.bg_ipo_row_odd);
				}
			}

			// Recycled rows keep their old gravity, height and line settings, so these are reset
			// on every bind.
			rowHolder.valueView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			rowHolder.rowLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

			rowHolder.labelView.setSingleLine(false);
			rowHolder.valueView.setSingleLine(false);

			// Clearing both first leaves a row blank when its case sets no value, such as a null
			// address or an unknown status.
			rowHolder.valueView.setText("");
			amountText.setLength(0);

			// getCount is 0 without a selection, so this guard matters only if a bind happens
			// before the list refreshes.
			if (selectedItem != null) {
				switch (position) {
					case 0:
						rowHolder.labelView.setText(R.string.application_date);
						rowHolder.valueView.setText(selectedItem.getTaxId());
						break;
					case 1:
						rowHolder.labelView.setText(R.string.ref_no);
						if (selectedItem.getAddress() != null) {
							amountText.append(selectedItem.getName());
							// The reference joins the stock code with the address zero-padded to 5
							// digits. For example, "1234" and "42" give "123400042". A non-integer
							// address throws.
							amountText.append(String.format("%05d", Integer.parseInt(selectedItem.getAddress())));
							rowHolder.valueView.setText(amountText.toString());
						}
						break;
					case 2:
						rowHolder.labelView.setText(R.string.stock_code_2);
						rowHolder.valueView.setText(selectedItem.getName());
						break;
					case 3:
						rowHolder.labelView.setText(R.string.stock_name);
						if (selectedStock != null) {
							rowHolder.valueView.setText(IpoCache.getInstance().pickLocalizedName(selectedStock.getDescription()));
						}
						break;
					case 4:
						rowHolder.labelView.setText(R.string.number_of_shares_applied_for);
						// setScale(0) without rounding throws on a non-zero fraction such as
						// "100.5"; "100.0" passes.
						rowHolder.valueView.setText(NumberFormatter.formatDecimal(new BigDecimal(selectedItem.getCountry()).setScale(0), 0, true));
						break;
					case 5:
						rowHolder.labelView.setText(R.string.application_status);
						IpoStatus status = IpoStatus.fromLabel(selectedItem.getWebsite());
						if (status != null) {
							rowHolder.valueView.setText(status.getLabelResId());
						}
						break;
					case 6:
						rowHolder.labelView.setText(R.string.ipo_detail_qty_alloted);
						rowHolder.valueView.setText(NumberFormatter.formatDecimal(new BigDecimal(selectedItem.getMobile()).setScale(0), 0, true));
						break;
					case 7:
						rowHolder.labelView.setText(R.string.payable_amount);
						if (selectedStock != null) {
							amountText.append(selectedStock.getTag());
							amountText.append(" ");
						}
						// Payable and fee each take the stock's tag as a prefix when the stock is
						// cached, as in the history list.
						amountText.append(NumberFormatter.formatDecimal(new BigDecimal(selectedItem.getPhone()).setScale(decimalPlaces), decimalPlaces, true));
						rowHolder.valueView.setText(amountText.toString());
						break;
					case 8:
						rowHolder.labelView.setText(R.string.application_fee);
						if (selectedStock != null) {
							amountText.append(selectedStock.getTag());
							amountText.append(" ");
						}
						amountText.append(NumberFormatter.formatDecimal(new BigDecimal(selectedItem.getPostCode()).setScale(decimalPlaces), decimalPlaces, true));
						rowHolder.valueView.setText(amountText.toString());
						break;
					case 9:
						rowHolder.labelView.setText(R.string.total_payable_amount);
						if (selectedStock != null) {
							amountText.append(selectedStock.getTag());
							amountText.append(" ");
						}

						// The total is the sum of the getPhone and getPostCode values, the same
						// figure the history list shows. For example, 1000.5 plus 50 gives 1050.50
						// with 2 decimals.
						BigDecimal totalAmount = new BigDecimal(selectedItem.getPhone()).add(new BigDecimal(selectedItem.getPostCode()));

						amountText.append(NumberFormatter.formatDecimal(totalAmount.setScale(decimalPlaces), decimalPlaces, true));
						rowHolder.valueView.setText(amountText.toString());
						break;
					case 10:
						rowHolder.labelView.setText(R.string.remark);
						if (detail != null) {
							String code = detail.getRemark();
							// A null or blank remark leaves the value empty; any other code is
							// mapped to a message string.
							if (code != null && !code.trim().isEmpty()) {
								rowHolder.valueView.setText(IpoErrorMessages.getErrorStringId(code));
							}
						}
						break;
				}
			}
		}
		return rowView;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two type values that getItemViewType returns.
		return 2;
	}

	// Holds the views of one detail row.
	private static class DetailRowHolder {
		LinearLayout rowLayout;
		TextView labelView;
		TextView valueView;
	}

}
