/*
 * Dialog with no dimming and a transparent frame that uses the multi-login layout, with a single
 * OK button that closes it. Unlike the other dialogs with this kind of window, it does not resize
 * its window on show.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;

public class MultiLoginDialog extends BaseDialog implements OnClickListener {

	private Button okButton = null;

	public MultiLoginDialog(Context context) {
		super(context);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_multi_login);
		okButton = (Button) this.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click dismisses the dialog without checking the view; only the OK button has this
		// listener.
		this.dismiss();
	}

}
