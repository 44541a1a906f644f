/*
 * Shows the IPO confirmation as 9 fixed rows: account, available balance, stock code and name,
 * quantity, payable amount, fee and total, then a confirm/cancel button row. Quantity and amounts
 * arrive as text through setAmounts, while the issue and balance come through setIssue and
 * setBalance. Confirm shows the loading dialog and sends the stock code, quantity, two "0" values
 * and the application fee through MessageSender. Cancel moves the activity to the cancel step.
 */
package com.evvevik.bcm.stocktrading.ipo.adapter;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.order.model.AccountBalance;
import com.evvevik.bcm.order.model.QuoteListRecord;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.ipo.cache.IpoCache;
import com.evvevik.bcm.stocktrading.ipo.errors.IpoFlow;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

public class SubscriptionConfirmAdapter extends BaseAdapter {
	private IPOActivity activity = null;
	
	private QuoteListRecord quoteList = null;
	private AccountBalance balance = null;
	
	/**
	 * Decimal places for money values, read from an integer resource; amounts are set to this
	 * scale with no rounding mode before display.
	 */
	private int marketValueScale = 0;
	private BigDecimal payableAmount = null;
	private BigDecimal totalPayableAmount = null;
	private BigDecimal applyQty = null;
	/**
	 * Scratch buffer for row text, emptied at the start of each filled row.
	 */
	private StringBuffer amountText = null;
	
	private String lastUpdateTime = null;
	
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public SubscriptionConfirmAdapter(IPOActivity activity) {
		this.activity = activity;
		marketValueScale = activity.getResources().getInteger(R.integer.dp_market_value);
		amountText = new StringBuffer();
		payableAmount = new BigDecimal(0);
		totalPayableAmount = new BigDecimal(0);
		applyQty = new BigDecimal(0);
	}
	
	public void clearAll() {
		quoteList = null;
		balance = null;
		payableAmount = new BigDecimal(0);
		totalPayableAmount = new BigDecimal(0);
		applyQty = new BigDecimal(0);
		notifyDataSetChanged();
	}
	
	public void setBalance(AccountBalance balance) {
		lastUpdateTime = timestampFormat.format(ClockManager.getInstance().getCalendar().getTime());
		
		this.balance = balance;
		notifyDataSetChanged();
	}
	
	public void setIssue(QuoteListRecord issue) {
		quoteList = issue;
		notifyDataSetChanged();
	}
	
	/**
	 * Parses the three texts after stripping commas, so grouped text such as 1,000 or 5,050.00
	 * gives 1000 and 5050.00; non-numeric text throws NumberFormatException. It does not call
	 * notifyDataSetChanged, so the new values appear on the next refresh, for example from
	 * setBalance or setIssue.
	 */
	public void setAmounts(String applyQty, String payableAmt, String totalPayableAmt) {
		this.payableAmount = new BigDecimal(NumberFormatter.stripCommas(payableAmt));
		this.totalPayableAmount = new BigDecimal(NumberFormatter.stripCommas(totalPayableAmt));
		this.applyQty = new BigDecimal(NumberFormatter.stripCommas(applyQty));
	}
	
	/**
	 * Always 9 rows, even before the issue or balance arrive: rows 0 to 7 are details and row 8
	 * holds the buttons.
	 */
	@Override
	public int getCount() {
		return 9;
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
		return 3;
	}
	
	/**
	 * Type 1 is the button row (8) and type 2 the balance row with its update-time line (1); every
	 * other row uses the detail layout.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = 0;
		switch(position) {
		case 1: type=2; break;
		case 8: type=1; break;
		}
		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		View row = null;
		
		if(convertView==null) {
			holder = new ViewHolder();
			switch(getItemViewType(position)) {
			case 1:
				row = activity.getLayoutInflater().inflate(R.layout.layout_ipo_subscription_button_row, parent, false);
				
				Button btnConfirm = (Button)row.findViewById(R.id.btn_submit);
				btnConfirm.setText(R.string.confirm);
				btnConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// Sending is skipped until both the issue and the balance are set,
							// since both feed the request.
							if(quoteList==null || balance==null) {
								return;
							}
							activity.showLoadingDialog();
							
							// The request carries the stock code, the quantity as plain BigDecimal
							// text, two fixed zeros and the fee text from the balance.
							MessageSender.getInstance().sendQuintuple(
								quoteList.getValue4(),
								applyQty.toString(),
								"0",
								"0",
								balance.getApplicationFee()
							);
						} catch (LibraryNotLoadedException e) {
							e.printStackTrace();
						}
					}
				});
				
				Button btnCancel = (Button)row.findViewById(R.id.btn_reset);
				btnCancel.setText(R.string.cancel);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.showStep(IpoFlow.Step.CANCEL);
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

		
		switch(position) {
		case 8:
			// button row has no holder views to fill
			break;
		default:
			// Row 0 opens the section and row 7 closes it, taking the odd variant since 7 is odd;
			// rows in between alternate by parity.
			if(position==0) {
				holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_top_even);
			} else if((position==7) || (position==7)) {
				if((position%2)==0) {
					holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_bottom_even);
				} else {
					holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_bottom_odd);
				}
			} else if(position==8) {
				// button row keeps the background of its layout
			} else if((position%2)==0) {
				holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_even);
			} else {
				holder.layout.setBackgroundResource(R.drawable.bg_ipo_row_odd);
			}
			
			// Cleanup
			holder.value.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Recycled rows get gravity, height, line mode, value text and the buffer reset before
			// they are refilled.
			holder.layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
			holder.label.setSingleLine(false);
			holder.value.setSingleLine(false);
			holder.value.setText("");
			amountText.setLength(0);
			
			// Refill data if condition is fulfilled
			if(balance!=null || position==1) {
				// Row 1 is filled even without a balance so its update-time line is cleared; other
				// rows are filled only when a balance is set, otherwise their value stays blank.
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
					holder.label.setText(R.string.stock_code);
					// Rows 2 and 3 read quoteList without a null check, so setIssue must have run
					// once a balance is set.
					holder.value.setText(quoteList.getValue4());
					break;
				case 3:
					holder.label.setText(R.string.stock_name);
					holder.value.setText(IpoCache.getInstance().pickLocalizedName(quoteList.getValue5()));
					break;
				case 4:
					holder.label.setText(R.string.application_quantity);
					// The quantity is shown with zero decimals; setScale(0) throws
					// ArithmeticException if the parsed quantity has a nonzero fraction.
					amountText.append(NumberFormatter.formatDecimal(applyQty.setScale(0), 0, true));
					holder.value.setText(amountText.toString());
					break;
				case 5:
					holder.label.setText(R.string.payable_amount);
					amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
							payableAmount
							.setScale(marketValueScale),
							marketValueScale,
							true));
					holder.value.setText(amountText.toString());
					break;
				case 6:
					holder.label.setText(R.string.application_fee);
					if(balance!=null) {
						amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
								new BigDecimal(balance.getApplicationFee()).setScale(marketValueScale),
								marketValueScale,
								true));
						holder.value.setText(amountText.toString());
					}
					break;
				case 7:
					holder.label.setText(R.string.total_payable_amount);
					amountText.append(balance.getCurrency()).append(" ").append(NumberFormatter.formatDecimal(
							totalPayableAmount
							.setScale(marketValueScale),
							marketValueScale,
							true));
					holder.value.setText(amountText.toString());
					break;
				}
			}
		}
		
		return row;
	}
	
	/**
	 * Row view references stored in the tag; updateTime is used only by the balance row, and the
	 * button row's holder stays empty.
	 */
	private static class ViewHolder {
		LinearLayout layout;
		TextView label;
		TextView value;		
		TextView updateTime;
	}
}
