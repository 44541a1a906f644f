/*
 * Presents a fixed eleven-row detail list for one IPO: rows 0 to 9 are label and value pairs, and
 * row 10 holds the apply controls. Callers push data in through setIpo and setDetail, and each of
 * them triggers a redraw; getView then reads both fields. Rows 0, 1 and 3 to 9 need only the
 * RequestSettings, while row 2 also needs the QuoteListRecord and stays blank until it arrives.
 * The activity must be an IPOActivity, because both button handlers cast it to switch steps.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.Credentials;
import com.evvevik.bcm.model.RequestSettings;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;

import java.math.BigDecimal;
import java.util.List;

public class IpoDetailAdapter2 extends BaseAdapter {

	private Activity activity = null;

	private RequestSettings ipo = null;
	private QuoteListRecord detail = null;

	/**
	 * Reused by every getView call to build value text; each call empties it with setLength(0)
	 * before appending, so text from the previous row never leaks in.
	 */
	private StringBuffer textBuffer = null;
	/**
	 * Decimal places for price values, read once from an integer resource and passed to
	 * formatFloatDigits for rows 0 and 1.
	 */
	private int dpPrice = 0;

	public IpoDetailAdapter2(Activity activity) {
		this.activity = activity;

		textBuffer = new StringBuffer();
		dpPrice = activity.getResources().getInteger(R.integer.dp_price);
	}

	/**
	 * Drops both data sources and redraws. Afterwards getView still styles rows 0 to 9 and blanks
	 * their values but skips its switch, so labels keep whatever text the row view already had.
	 */
	public void clear() {
		ipo = null;
		detail = null;

		notifyDataSetChanged();
	}

	public void setIpo(RequestSettings ipo) {
		this.ipo = ipo;

		notifyDataSetChanged();
	}

	public void setDetail(QuoteListRecord detail) {
		this.detail = detail;

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Always eleven rows regardless of data: ten detail rows plus the button row at position
		// 10.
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
		// Two view types stop the list from handing the button row's view to a detail position or
		// the reverse, since the two layouts have different children.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < 10) {
			return 0;
		} else {
			return 1;
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DetailViewHolder vh = null;
		View v = convertView;

		if (v == null) {
			vh = new DetailViewHolder();

			// Detail rows cache their three views in the holder. The button row stores a holder
			// whose fields are all null, which is why the styling code below is guarded by
			// position != 10.
			if (getItemViewType(position) != 1) {
				v = activity.getLayoutInflater().inflate(R.layout.layout_ipo_detail_row, parent, false);

				vh.row = (LinearLayout) v.findViewById(R.id.layout_ipo_detail_row);
				vh.itemLabel = (TextView) v.findViewById(R.id.tv_item);
				vh.valueLabel = (TextView) v.findViewById(R.id.tv_value);

				v.setTag(vh);
			} else {
				v = activity.getLayoutInflater().inflate(R.layout.layout_ipo_detail_apply_button_row, parent, false);

				TextView clickHere = (TextView) v.findViewById(R.id.tv_click_here);
				clickHere.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This assignment changes a field on the enum constant itself, so DETAIL
						// stays recorded as PAYMENTS' previous step for the life of the process,
						// not just for this adapter.
						IpoFlow.Step.PAYMENTS.prev = IpoFlow.Step.DETAIL;
						((IPOActivity) activity).showStep(IpoFlow.Step.PAYMENTS);
					}
				});

				Button btnApply = (Button) v.findViewById(R.id.btn_apply);
				btnApply.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((IPOActivity) activity).showStep(IpoFlow.Step.TERMS_AND_CONDITION);
					}
				});

				v.setTag(vh);
			}
		} else {
			vh = (DetailViewHolder) v.getTag();
		}

		// Position 10 is the button row and gets no styling or text.
		if (position != 10) {
			// Row 0 gets the top-edge drawable and row 9 the bottom-edge one, and the rows between
			// alternate even and odd by position; row 9 is odd, so it always takes
			// bg_ipo_row_bottom_odd.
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

			// Recycled rows are reset to wrapping height, multi-line labels and an empty value, so
			// a row with missing data does not show the previous row's text.
			vh.row.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;;
			vh.itemLabel.setSingleLine(false);
			vh.valueLabel.setSingleLine(false);
			vh.valueLabel.setText("");
			textBuffer.setLength(0);
			if (ipo != null) {
				switch (position) {
				case 0: {
					vh.itemLabel.setText(R.string.offer_price_range);
					textBuffer.append(ipo.getTag());
					textBuffer.append(" ");
					// Text is getTag, a space, then getUrl and getCode parsed as floats, formatted
					// and joined by a dash; Float.parseFloat throws NumberFormatException if
					// either string is not numeric.
					textBuffer.append(NumberFormatter.formatFloatDigits(Float.parseFloat(ipo.getUrl()), dpPrice, true));
					textBuffer.append("-");
					textBuffer.append(NumberFormatter.formatFloatDigits(Float.parseFloat(ipo.getCode()), dpPrice, true));
					vh.valueLabel.setText(textBuffer.toString());
				}
					break;

				case 1: {
					vh.itemLabel.setText(R.string.initial_offer_price);
					textBuffer.append(ipo.getTag());
					textBuffer.append(" ");
					textBuffer.append(NumberFormatter.formatFloatDigits(Float.parseFloat(ipo.getCode()), dpPrice, true));
					vh.valueLabel.setText(textBuffer.toString());
				}
					break;

				case 2: {
					vh.itemLabel.setText(R.string.board_lot_size);
					if (detail != null) {
						// The board lot comes from the first Credentials in detail.getQuotes():
						// its getUsername string is parsed as a BigDecimal and shown with no
						// decimals. An empty list leaves the value blank.
						List<Credentials> list = detail.getQuotes();
						if (!list.isEmpty()) {
							vh.valueLabel.setText(NumberFormatter.formatDecimal(new BigDecimal(list.get(0).getUsername()), 0, true));
						}
					}
				}
					break;
				case 3: {
					vh.itemLabel.setText(R.string.offical_ipo_start_date);
					// Dates are stored as yyyyMMdd
					int startDate = ipo.getWidth();
					if (startDate > 0) {
						// Splits the int by division: for 12340506, dividing by 10000 gives 1234,
						// (x/100)%100 gives 5 padded to 05, and x%100 gives 6 padded to 06,
						// producing 1234-05-06. Zero or negative values leave the row blank.
						textBuffer.append(startDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (startDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", startDate % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}
				}
					break;
				case 4: {
					vh.itemLabel.setText(R.string.offical_ipo_end_date);
					// Cut-off is stored as yyyyMMddHHmmss
					int endDate = (int) (ipo.getTimeoutMillis() / 1000000);
					if (endDate > 0) {
						textBuffer.append(endDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (endDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", endDate % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}
				}
					break;
				case 5: {
					vh.itemLabel.setText(R.string.banks_ipo_cut_off_date_and_time);
					long cutOff = ipo.getTimeoutMillis();
					// For 12340506073000 the date part is 12340506 and the time part is 73000,
					// giving 1234-05-06 07:30; seconds are not shown.
					int cutOffDate = (int) (cutOff / 1000000);
					int cutOffTime = (int) (cutOff % 1000000);

					if (cutOffDate > 0) {
						textBuffer.append(cutOffDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (cutOffDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", cutOffDate % 100));
						textBuffer.append(" ");
						textBuffer.append(String.format("%02d", cutOffTime / 10000));
						textBuffer.append(":");
						textBuffer.append(String.format("%02d", (cutOffTime / 100) % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}
				}
					break;
				case 6: {
					vh.itemLabel.setText(R.string.expected_allotment_result_date);
					// Rows 6 to 9 reuse the same yyyyMMdd split, each reading a different int
					// getter; a non-positive value leaves the value empty.
					int allotmentDate = ipo.getPriority();
					if (allotmentDate > 0) {
						textBuffer.append(allotmentDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (allotmentDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", allotmentDate % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}

				}
					break;
				case 7: {
					vh.itemLabel.setText(R.string.expected_refund_date);
					int refundDate = ipo.getRetries();
					if (refundDate > 0) {
						textBuffer.append(refundDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (refundDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", refundDate % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}

				}
					break;
				case 8: {
					vh.itemLabel.setText(R.string.expected_pricing_date);
					int pricingDate = ipo.getLimit();
					if (pricingDate > 0) {
						textBuffer.append(pricingDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (pricingDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", pricingDate % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}

				}
					break;
				case 9: {
					vh.itemLabel.setText(R.string.expected_share_listing_date);
					int listingDate = ipo.getHeight();
					if (listingDate > 0) {
						textBuffer.append(listingDate / 10000);
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", (listingDate / 100) % 100));
						textBuffer.append("-");
						textBuffer.append(String.format("%02d", listingDate % 100));
						vh.valueLabel.setText(textBuffer.toString());
					}

				}
					break;
				}
			}
		}

		return v;
	}

	/**
	 * Holds the row's views so recycled rows skip findViewById; for the button row all three
	 * fields stay null.
	 */
	private static class DetailViewHolder {
		LinearLayout row;
		TextView itemLabel;
		TextView valueLabel;
	}
}
