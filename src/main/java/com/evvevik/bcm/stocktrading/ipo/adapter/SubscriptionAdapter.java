/*
 * Drives the IPO subscription form as a fixed 17-row list: sixteen detail rows (account, balance,
 * limits, stock, quantity, amounts and personal details) and a final submit/reset button row.
 * setIssue fills qtyOptions from the issue's quotes in the same order, so an option's index also
 * picks the matching quote. setBalance stamps the update time and computes maxApplyQty from those
 * quotes, so setIssue must come first. The quantity row's picker, minus and plus buttons all end
 * in recalcAmounts, which refreshes the payable and total amounts. Submit copies the chosen
 * quantity and both amounts into the activity's intent and moves to the confirm step.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.model.Credentials;
import com.evvevik.bcm.order.model.AccountBalance;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.order.model.QuoteRecord;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SubscriptionAdapter extends BaseAdapter implements OnKeyboardListener {
	private Activity activity = null;
	
	private QuoteListRecord quoteList = null;
	private AccountBalance balance = null;
	private QuoteRecord applicant = null;
	
	/**
	 * Decimal places used for money values, read from an integer resource; setScale is called with
	 * it and no rounding mode, so an amount with more decimal places than this throws
	 * ArithmeticException.
	 */
	private int marketValueScale = 0;
	/**
	 * Shared scratch buffer for building currency text; getView empties it before each row, so
	 * text from one row never carries into the next.
	 */
	private StringBuffer amountText = null;
	
	private String lastUpdateTime = null;
	/**
	 * Quantity as shown to the user (the grouped text stored in qtyOptions), not a parsed number;
	 * it is empty after a reset and null after clearAll.
	 */
	private String applyQty = null;
	private BigDecimal payableAmount = null;
	private BigDecimal totalPayableAmount = null;
	private BigDecimal maxApplyQty = null;
	private String telephone1 = null;
	private String telephone2 = null;
	private String telephone3 = null;
	
	/**
	 * Value view of the quantity row, captured when that row is first inflated; the picker and
	 * step methods write to it, so they work only once row 5 has been created.
	 */
	private TextView qtyView = null;
	/**
	 * One formatted quantity per quote in quoteList, in the same order, so an index here is also
	 * an index into quoteList.getQuotes().
	 */
	private ArrayList<String> qtyOptions = null;
	
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SubscriptionAdapter(Activity activity) {
		this.activity = activity;
		qtyOptions = new ArrayList<String>();
		
		marketValueScale = activity.getResources().getInteger(R.integer.dp_market_value);
		payableAmount = new BigDecimal(0);
		totalPayableAmount = new BigDecimal(0);
		amountText = new StringBuffer();
	}
	
	/**
	 * Moves the selected quantity one option up or down, clamped at both ends; with an empty
	 * quantity view it starts at the first option. Example: with options 1,000, 2,000 and 3,000
	 * and 3,000 selected, plus stays at 3,000 while minus gives 2,000.
	 */
	private void stepQty(boolean isPlus) {
		if(!TextChecks.isEmpty(qtyView)) {
			int foundAtIndex = -1;
			int numberOfOption = qtyOptions.size();
			// Search by exact text match, which works because applyQty holds the same formatted
			// string that was put into qtyOptions.
			for(int walk= 0; walk<numberOfOption; walk++) {
				if(applyQty.equals(qtyOptions.get(walk))) {
					foundAtIndex = walk;
					break;
				}
			}

			if(isPlus && foundAtIndex<(numberOfOption-1)) {
				foundAtIndex++;
			} else if(!isPlus && foundAtIndex>0) {
				foundAtIndex--;
			}

			qtyView.setText(qtyOptions.get(foundAtIndex));
			applyQty = qtyOptions.get(foundAtIndex);
			// Recomputing here keeps the payable and total rows in step with the new quantity.
			recalcAmounts();
		} else {
			qtyView.setText(qtyOptions.get(0));
			applyQty = qtyOptions.get(0);
			recalcAmounts();
		}
	}
	
	/**
	 * Opens a SpinnerDialog over qtyOptions, preselecting the current text or nothing when the
	 * view is empty; the chosen text comes back through onViewTextSet because this adapter is
	 * passed as the listener.
	 */
	private void openQtyPicker() {
		String preSelect = (TextChecks.isEmpty(qtyView) ? null : qtyView.getText().toString());
		
		SpinnerDialog dlg = new SpinnerDialog(
			activity,
			qtyView,
			R.string.please_select_qty,
			this,
			qtyOptions,
			false,
			preSelect
		);
		dlg.show();
	}
	
	/**
	 * Used by the reset button: it zeroes both amounts and clears the quantity, so submit shows
	 * the enter-quantity message until a new quantity is chosen.
	 */
	private void resetQty() {
		payableAmount = new BigDecimal(0);
		totalPayableAmount = new BigDecimal(0);
		qtyView.setText("");
		applyQty = "";
		notifyDataSetChanged();
	}
	
	/**
	 * Finds applyQty's index in qtyOptions and takes the quote at that same index: payable is its
	 * getPassword value at marketValueScale, and total adds the balance's application fee. Example
	 * with scale 2: getPassword 5000 and fee 50 give 5000.00 and 5050.00. Text that is not in the
	 * list gives zero for both.
	 */
	private void recalcAmounts() {
		int foundAtIndex = -1;
		int numberOfOption = qtyOptions.size();
		for(int walk= 0; walk<numberOfOption; walk++) {
			if(applyQty.equals(qtyOptions.get(walk))) {
				foundAtIndex = walk;
				break;
			}
		}
		
		if(foundAtIndex>=0) {
			payableAmount = new BigDecimal(quoteList.getQuotes().get(foundAtIndex).getPassword()).setScale(marketValueScale);
			totalPayableAmount = payableAmount.add(new BigDecimal(balance.getApplicationFee()));
		} else {
			payableAmount = new BigDecimal(0);
			totalPayableAmount = new BigDecimal(0);
		}

		notifyDataSetChanged();
	}
	
	/**
	 * Walks from the last quote down to index 0. It takes the first quote whose getPassword value
	 * plus the application fee is strictly below the available balance and uses that quote's
	 * getUsername as maxApplyQty. If none qualifies, maxApplyQty is 0.
	 */
	private void updateMaxQty() {
		BigDecimal bdAvail = new BigDecimal(balance.getAvailableBalance()).setScale(marketValueScale);
		BigDecimal bdRemain = null;
		maxApplyQty = new BigDecimal(0);
		
		// Example: available 10000 and fee 100, with the last quote's getPassword 12000 and the
		// one before it 6000. 10000 - 12100 is negative, so the walk goes on; 10000 - 6100 = 3900
		// is positive, so that earlier quote's getUsername becomes maxApplyQty.
		for(int walk=quoteList.getQuotes().size()-1; walk>=0; walk--) {
			bdRemain = bdAvail.subtract(new BigDecimal(quoteList.getQuotes().get(walk).getPassword()).add(new BigDecimal(balance.getApplicationFee())));
			if(bdRemain.doubleValue() > 0) {
				// setScale(0) keeps the quantity whole; a getUsername value with a nonzero
				// fraction would throw ArithmeticException.
				maxApplyQty = new BigDecimal(quoteList.getQuotes().get(walk).getUsername()).setScale(0);
				break;
			}
		}
	}
	
	/**
	 * Drops all issue, balance and applicant data. With balance null, getCount returns 0, so the
	 * list shows no rows until setBalance runs again. qtyView is kept because it still belongs to
	 * an inflated row.
	 */
	public void clearAll() {
		quoteList = null;
		balance = null;
		applicant = null;
		
		telephone1 = null;
		telephone2 = null;
		telephone3 = null;
		payableAmount = new BigDecimal(0);
		totalPayableAmount = new BigDecimal(0);
		maxApplyQty = new BigDecimal(0);
		
		qtyOptions.clear();
		
		lastUpdateTime = null;
		applyQty = null;
		notifyDataSetChanged();
	}

	/**
	 * Left empty; quantity selection is handled in onViewTextSet.
	 */
	@Override
	public void onIndexSelected(int index) {
	}
	
	@Override
	public void onIndexAndTextSelected(int index, String text) {
	}

	/**
	 * Callback from the SpinnerDialog opened in openQtyPicker. Only a change to the quantity view
	 * is taken up, and it then updates the amounts the same way a step change does.
	 */
	@Override
	public void onViewTextSet(View view, String text) {
		if(view.equals(qtyView) && qtyView!=null) {
			qtyView.setText(text);
			applyQty = text;
			recalcAmounts();
		}
	}

	/**
	 * Splits the applicant's getAsk text on semicolons into up to three telephone fields. Example:
	 * a;b sets telephone1 to a and telephone2 to b, while telephone3 keeps its earlier value; a
	 * null getAsk leaves all three unchanged. String.split drops trailing empty pieces, so a;;
	 * counts as one piece.
	 */
	public void setApplicant(QuoteRecord applicant) {
		this.applicant = applicant;
		if(this.applicant.getAsk()!=null) {
			String[] splited = this.applicant.getAsk().split(";");
			if(splited.length>=3) {
				telephone3 = splited[2];
			}
			if(splited.length>=2) {
				telephone2 = splited[1];
			}
			telephone1 = splited[0];
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Records the time of this update from ClockManager for the balance row, then recomputes
	 * maxApplyQty. That step reads quoteList, so setIssue must already have been called.
	 */
	public void setBalance(AccountBalance balance) {
		lastUpdateTime = timestampFormat.format(ClockManager.getInstance().getCalendar().getTime());
		
		this.balance = balance;
		updateMaxQty();
		notifyDataSetChanged();
	}
	
	/**
	 * Rebuilds qtyOptions from each quote's getUsername, parsed as a long and formatted with
	 * grouping; a non-numeric value throws NumberFormatException. The order matches
	 * quoteList.getQuotes(), which recalcAmounts relies on.
	 */
	public void setIssue(QuoteListRecord issue) {
		quoteList = issue;
		qtyOptions.clear();
		
		long qty = 0;
		for(Credentials credential: quoteList.getQuotes()) {
			qty = Long.parseLong(credential.getUsername()); 
			qtyOptions.add(NumberFormatter.formatLongGrouped(qty, true));
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Shows 17 rows only once a balance is set: positions 0 to 15 are detail rows and 16 is the
	 * button row.
	 */
	@Override
	public int getCount() {
		return (balance!=null ? 17 : 0);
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
		return 5;
	}
	
	/**
	 * Type map: 1 is the button row (16), 2 the balance row with its update time (1), 3 the
	 * quantity row with picker and step buttons (5), and 4 the section header (9); every other
	 * position is 0. getView inflates types 0 and 4 from the same detail layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		switch(position) {
		case 1: type=2; break;
		case 5: type=3; break;
		case 9: type=4; break;
		case 16: type=1; break;
		}
		return type;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View row = null;
		
		// A new row is built only when no recycled view is given. Recycling is per view type, so a
		// recycled view already carries the holder for this position's layout.
		if(convertView==null) {
			holder  = new ViewHolder();
			switch(getItemViewType(position)) {
			case 1:
				row = activity.getLayoutInflater().inflate(R.layout.layout_ipo_subscription_button_row, parent, false);
				((Button)row.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(TextChecks.isEmpty(qtyView)) {
							MessageDialog dlg = new MessageDialog(
								activity, R.string.please_enter_apply_qty);
							dlg.show();
						} else {
							// The Activity's own intent carries the quantity text and both amounts
							// to the confirm step; the amounts go as BigDecimal strings at
							// marketValueScale, or 0 when no option matched.
							activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_QTY", applyQty);
							activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_PAYABLE_AMT", payableAmount.toString());
							activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IPO_APPLICATION_TOTAL_PAYABLE_AMT", totalPayableAmount.toString());
							
							((IPOActivity) activity).showStep(IpoFlow.Step.CONFIRM);
						}
					}
				});
				
				((Button)row.findViewById(R.id.btn_reset)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetQty();
					}
				});
				break;
			case 2:
				row = activity.getLayoutInflater().inflate(R.layout.layout_ipo_subscription_available_balance_row, parent, false);
				holder.layout = (LinearLayout)row.findViewById(R.id.layout_ipo_subscription_available_balance_row);
				holder.label = (TextView)row.findViewById(R.id.tv_item);
				holder.value = (TextView)row.findViewById(R.id.tv_value);
				holder.updateTime = (TextView)row.findViewById(R.id.tv_update_time);
				break;
			case 3:
				row = activity.getLayoutInflater().inflate(R.layout.layout_ipo_subscription_application_qty_row, parent, false);
				holder.layout = (LinearLayout)row.findViewById(R.id.layout_ipo_subscription_application_qty_row);
				holder.label = (TextView)row.findViewById(R.id.tv_item);
				holder.value = (TextView)row.findViewById(R.id.tv_value);
				qtyView = holder.value;
				
				qtyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openQtyPicker();
					}
				});
				
				((ImageButton)row.findViewById(R.id.ibtn_qty_minus)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepQty(false);
					}
				});
				((ImageButton)row.findViewById(R.id.ibtn_qty_plus)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						stepQty(true);
					}
				});
				
				((TextView)row.findViewById(R.id.tv_payments)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Sets APPLY as the payments step's prev before showing that step; the
						// assignment writes a field on a shared constant, so it stays set for
						// later reads.
						IpoFlow.Step.PAYMENTS.prev = IpoFlow.Step.APPLY;
						((IPOActivity) activity).showStep(IpoFlow.Step.PAYMENTS);
					}
				});
				break;
			default:
				row = activity.getLayoutInflater().inflate(R.layout.layout_ipo_detail_row, parent, false);
				holder.layout = (LinearLayout)row.findViewById(R.id.layout_ipo_detail_row);
				holder.label = (TextView)row.findViewById(R.id.tv_item);
				holder.value = (TextView)row.findViewById(R.id.tv_value);
				row.setTag(holder);
				break;
			}
			row.setTag(holder);
		} else {
			row = convertView;
			holder = (ViewHolder)row.getTag();
		}

		
		// Position 16 is the button row, whose holder has no views, so it is skipped.
		switch(position) {
		case 16:
			// button row has no holder views to fill
			break;
		default:
			// Backgrounds: 0 and 10 open a section, and 8 and 15 close one (8 gets the even
			// variant, 15 the odd). Position 9 keeps its layout's own background, and the rest
			// alternate by parity.
			if((position==0) || (position==10)) {
				holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_top_even);
			} else if((position==15) || (position==8)) {
				if((position%2)==0) {
					holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_bottom_even);
				} else {
					holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_bottom_odd);
				}
			} else if((position==9) || (position==16)) {
				// header row keeps the background of its layout
			} else if((position%2)==0) {
				holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_even);
			} else {
				holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_odd);
			}
			
			// Cleanup
			holder.value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Rows are recycled, so gravity, height, line mode, value text and the buffer are
			// reset before new content is written.
			holder.layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			holder.label.setSingleLine(false);
			holder.value.setSingleLine(false);
			holder.value.setText("");
			amountText.setLength(0);
			// Refill data if condition is fulfilled
			if(balance!=null) {
				// Rows are filled only while a balance is set; otherwise the value stays blank
				// from the reset above.
				switch(position) {
				case 0:
					holder.label.setText(R.string.ipo_account);
					holder.value.setText(SessionConfig.getInstance().getBrokerCode());
					break;
				case 1:
					holder.label.setText(R.string.ipo_available_balance);
					if(balance!=null) {
						amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
								new BigDecimal(balance.getAvailableBalance()).setScale(marketValueScale),
								marketValueScale,
								true));
						holder.value.setText(amountText.toString());
						holder.updateTime.setText(activity.getString(R.string.ipo_availale_balance_last_update_formatter, lastUpdateTime));
					} else {
						holder.updateTime.setText("");
					}
					break;
				case 2:
					holder.label.setText(R.string.maximum_apply_qty);
					// maxApplyQty comes from updateMaxQty, which runs on each setBalance.
					holder.value.setText(NumberFormatter.formatDecimal(maxApplyQty, 0, true));
					break;
				case 3:
					holder.label.setText(R.string.stock_code);
					holder.value.setText(quoteList.getValue4());
					break;
				case 4:
					holder.label.setText(R.string.stock_name);
					holder.value.setText(IpoCache.getInstance().pickLocalizedName(quoteList.getValue5()));
					break;
					
				case 5:
					holder.label.setText(R.string.application_quantity);
					// This value view is qtyView itself, so redrawing the row writes back the
					// current applyQty.
					holder.value.setText(applyQty);
					break;
				case 6:
					holder.label.setText(R.string.payable_amount);
					amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
							payableAmount
							.setScale(marketValueScale),
							marketValueScale,
							true));
					holder.value.setText(amountText.toString());
					break;
				case 7:
					holder.label.setText(R.string.application_fee);
					if(balance!=null) {
						amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
								new BigDecimal(balance.getApplicationFee()).setScale(marketValueScale),
								marketValueScale,
								true));
						holder.value.setText(amountText.toString());
					}
					break;
				case 8:
					holder.label.setText(R.string.total_payable_amount);
					amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
							totalPayableAmount
							.setScale(marketValueScale),
							marketValueScale,
							true));
					holder.value.setText(amountText.toString());
					break;
					
				case 9:
					// Header row: only a label, and the value stays blank from the reset above.
					holder.label.setText(R.string.personal_information);
					break;
				case 10:
					holder.label.setText(R.string.customer_name);
					if(applicant!=null) {
						holder.value.setText(applicant.getBid());
					}
					break;
				case 11:
					holder.label.setText(R.string.telephone_1);
					// The telephone fields come from the split in setApplicant; a null value shows
					// as an empty view.
					holder.value.setText(telephone1);
					break;
				case 12:
					holder.label.setText(R.string.telephone_2);
					holder.value.setText(telephone2);
					break;
				case 13:
					holder.label.setText(R.string.telephone_3);
					holder.value.setText(telephone3);
					break;
				case 14:
					holder.label.setText(R.string.mobile_no);
					if(applicant!=null) {
						holder.value.setText(applicant.getLast());
					}
					break;
				case 15:
					holder.label.setText(R.string.email);
					if(applicant!=null) {
						holder.value.setText(applicant.getNote());
					}
					break;
				}
			}
		}
		
		return row;
	}
	
	/**
	 * Per-row view references kept in the row tag; updateTime is set only for the balance row, and
	 * the button row's holder has no views.
	 */
	private static class ViewHolder {
		LinearLayout layout;
		TextView label;
		TextView value;		
		TextView updateTime;
	}

	@Override
	public void onBtnEditClicked(View view) {
	}
}
