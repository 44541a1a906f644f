/*
 * Confirmation dialog for logging out. Confirm calls the supplied callback's onConfirm and then
 * closes the dialog; cancel only closes it. The window has no dimming and a transparent frame, and
 * show() centres it at the screen width less 50dp.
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
import com.evvevik.bcm.stocktrading.common.listener.DismissCallback;

public class LogoutDialog extends BaseDialog implements OnClickListener {

	private Button confirmButton = null;
	private Button cancelButton = null;

	private DismissCallback logoutListener = null;
	private Context context = null;

	public LogoutDialog(Context context, DismissCallback listener) {
		super(context);
		this.context = context;
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.setContentView(R.layout.dialog_logout);
		this.logoutListener = listener;

		this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);
		this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		this.confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// onConfirm runs before dismiss, while the dialog is still showing. The listener must be
		// non-null on the confirm path.
		if(v.equals(confirmButton)){
			logoutListener.onConfirm();
		}
				
		// Any click, including cancel, closes the dialog.
		this.dismiss();
	}

	@Override
	public void show() {
		super.show();
		// This is read after super.show(), so the new size applies to the displayed window.
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.CENTER;
		// At density 3.0, 50dp is 150 pixels, so a 1080-pixel-wide screen gives a 930-pixel-wide
		// window. The height follows the content.
		params.width = context.getResources().getDisplayMetrics().widthPixels -
		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
	}

}
