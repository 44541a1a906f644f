/*
 * Asks the user to confirm in a transparent, non-dimming dialog, and passes the held DetailRecord2
 * to the StatusCallback only when Continue is pressed; a click on either button then closes it.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.trade.callback.StatusCallback;

public class Over24SpreadDialog extends BaseDialog implements OnClickListener{
	private Button confirmButton = null;
	private Button cancelButton = null;
	private StatusCallback listener = null;
	
	private DetailRecord2 record = null;

	public Over24SpreadDialog(Context context, StatusCallback listener, DetailRecord2 record) {
		super(context);
		// Without the dim flag and with a transparent background, the screen behind stays fully
		// visible around the layout's own content.
		getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature has to precede setContentView, which Android enforces by throwing if
		// content was already added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));	
		setContentView(R.layout.dialog_over_24_spread);
		this.listener = listener;
		this.record = record;
		
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		
		confirmButton = (Button) findViewById(R.id.btn_continue);
		confirmButton.setOnClickListener(this);
	}
	
	// OnClickListener Interface
	// =====================================================================
	@Override
	public void onClick(View v) {
		if(v.equals(confirmButton)){
			// The callback runs before dismiss, while the dialog is still showing.
			listener.onOrderStatusChanged(record);
		}
		dismiss();
	}
	// =====================================================================

}
