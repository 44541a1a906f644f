/*
 * Dialog with no dimming and a transparent frame that uses the no-network layout, with an OK
 * button that closes it. show() centres the window, sets its width to the screen width less 10dp,
 * and lets the height fit the content.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;

public class NoNetworkDialog extends BaseDialog implements OnClickListener {

	private Button okButton = null;
	private Context context = null;

	public NoNetworkDialog(Context context) {
		super(context);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// The title feature is requested before setContentView, which the window requires.
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_no_network);
		this.context = context;
		okButton = (Button) this.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks on any view other than OK are ignored.
		if(v.equals(okButton)){
			dismiss();
		}

	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.CENTER;
		// For example, at density 1.5 on a 720-pixel-wide screen, 10dp is 15 pixels, so the width
		// is 705.
		params.width = context.getResources().getDisplayMetrics().widthPixels -
		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		this.getWindow().setAttributes(params);
	}

}
