/*
 * Non-cancelable dialog with the rooted-device layout whose text and buttons depend on the
 * block_root_deivce boolean resource. When that resource is true, it shows a login-failure message
 * with a single full-width OK button. Otherwise it shows a warning with equal-width continue and
 * quit buttons. Continue calls the callback's onShow and quit calls onHide; either one then closes
 * the dialog.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.StateCallback;

public class RootedDeviceDialog extends BaseDialog implements OnClickListener {

	private TextView titleView = null;
	private TextView contentView = null;
	private Button continueButton = null;
	private Button quitButton = null;

	private Context context = null;

	private StateCallback rootDetectListener = null;

	public RootedDeviceDialog(Context context, StateCallback listener) {
		super(context);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// The back key and outside touches cannot close the dialog, so the user must choose a
		// button.
		this.setCancelable(false);
		this.setContentView(R.layout.dialog_rooted_device_detected);

		this.context = context;
		this.rootDetectListener = listener;
		// title
		this.titleView = (TextView) this.findViewById(R.id.tv_title);
		// content
		this.contentView = (TextView) this.findViewById(R.id.tv_content);
		// continue
		this.continueButton = (Button) this.findViewById(R.id.btn_continue);
		this.continueButton.setOnClickListener(this);
		// quit
		this.quitButton = (Button) this.findViewById(R.id.btn_quit);
		this.quitButton.setOnClickListener(this);

		// The resource is read once here, and it fixes the text and button layout for the dialog's
		// lifetime.
		if (this.context.getResources().getBoolean(R.bool.block_root_deivce)) {
			this.titleView.setText(R.string.login_failed_title);
			this.contentView.setText(R.string.rooted_device_detected_warning_block);
			this.quitButton.setText(R.string.ok);
			// Weights of 2 against 0 give the quit button, relabelled OK, all of the row's spare
			// width and the continue button none.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) quitButton.getLayoutParams();
			params1.weight = 2;
			this.quitButton.setLayoutParams(params1);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) continueButton.getLayoutParams();
			params2.weight = 0;
			this.continueButton.setLayoutParams(params2);
		} else {
			this.titleView.setText(R.string.warning);
			this.contentView.setText(R.string.rooted_device_detected_warning);
			this.quitButton.setText(R.string.quit);
			// Weights of 1 and 1 split the row's spare width evenly between quit and continue.
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) quitButton.getLayoutParams();
			params1.weight = 1;
			this.quitButton.setLayoutParams(params1);
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) continueButton.getLayoutParams();
			params2.weight = 1;
			this.continueButton.setLayoutParams(params2);
		}

	}

	@Override
	public void onClick(View v) {
		// The callback is called before the dialog is dismissed, and the listener must be
		// non-null.
		if (v.equals(continueButton)) {
			rootDetectListener.onShow();
		} else if (v.equals(quitButton)) {
			rootDetectListener.onHide();
		}
		dismiss();
	}

	@Override
	public void show() {
		super.show();
		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		params.gravity = Gravity.CENTER;
		// The window is centred at the screen width less 10dp, with the height fitted to the
		// content, and this is applied after the window is shown.
		params.width = context.getResources().getDisplayMetrics().widthPixels -
		(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(params);
	}

}
