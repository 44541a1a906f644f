/*
 * Shows a non-cancelable choice between real-time and delayed quotes, reports the pick through
 * ToggleNotifier.onToggle (true for real-time, false for delayed) and then closes itself.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleNotifier;

public class DeductQuoteDialog extends BaseDialog implements View.OnClickListener {
	private ToggleNotifier listener = null;
	private Button realtimeButton = null;
	private Button delayButton = null;
	public DeductQuoteDialog(Context context, ToggleNotifier listener) {
		super(context);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature has to run before setContentView below, or Android throws; the zero-color
		// drawable gives the window a transparent background.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		this.listener = listener;
		// With back-press cancel turned off, the dialog closes only through a button click.
		this.setCancelable(false);
		this.setContentView(R.layout.dialog_deduct_quote);
		
		realtimeButton = (Button) this.findViewById(R.id.btn_realtime);
		realtimeButton.setOnClickListener(this);
		
		delayButton = (Button) this.findViewById(R.id.btn_delay);
		delayButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(delayButton)) {
			listener.onToggle(false);
		} else if (view.equals(realtimeButton)) {
			listener.onToggle(true);
		}
		// Dismissal follows the listener call for either button.
		this.dismiss();
	}
}
