/*
 * Tells the user the usable amount for one stock from an order pre-check, or that nothing is
 * available. Everything is set in the constructor. With a pre-check, the title names the stock
 * code and the content shows the net amount from AmountCalculator. With no pre-check, or with a
 * net amount that truncates to zero, the content is hidden and the title shows no_available_stock.
 * Tapping OK dismisses the dialog.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.AmountCalculator;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;

import java.math.BigDecimal;

public class TotalUsableFundDialog extends BaseDialog implements View.OnClickListener
{

	private Button btnOk = null;

	public TotalUsableFundDialog(Context context, OrderPreCheck orderPreCheck)
	{
		super(context);

		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		
		setContentView(R.layout.dialog_total_usable_fund);

		btnOk = (Button) findViewById(R.id.btn_ok);
		btnOk.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		TextView tvContent = (TextView) findViewById(R.id.tv_content);
		if(orderPreCheck != null)
		{			
			tvTitle.setText(context.getString(R.string.availale_qty_dialog_title_formatter, context.getString(R.string.stock_code_formatter, Integer.valueOf(orderPreCheck.getStockCode()))));
			BigDecimal amt = AmountCalculator.netAmount(orderPreCheck);
			// longValue drops the fraction, so a net amount of 0.6 counts as zero and shows the
			// no-stock message, while 1500.7 is displayed formatted with 0 decimal places;
			// negative amounts are also displayed.
			if (amt.longValue() != 0)
			{
				tvContent.setText(NumberFormatter.formatDecimal(amt, 0, true));
			}
			else
			{
				tvContent.setVisibility(View.GONE);			
				tvTitle.setText(R.string.no_available_stock);	
			}
		}
		else
		{
			tvContent.setVisibility(View.GONE);			
			tvTitle.setText(R.string.no_available_stock);
		}
		
	}

	@Override
	public void onClick(View v)
	{
		// OK is the only view given this listener.
		dismiss();
	}

}
