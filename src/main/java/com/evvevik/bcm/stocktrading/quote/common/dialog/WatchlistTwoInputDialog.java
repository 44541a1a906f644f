/*
 * Presents a title, a message and two labelled buttons, all from resource ids, and reports the
 * choice to a MessageListener along with the caller's type byte. The first button calls onClose,
 * the second onOpen, and the dialog then closes.
 */
package com.evvevik.bcm.stocktrading.quote.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.MessageListener;

public class WatchlistTwoInputDialog extends BaseDialog implements
		OnClickListener {

	private final byte type;
	private final MessageListener listener;

	private Button firstButton;
	private Button secondButton;

	@SuppressWarnings("deprecation")
	public WatchlistTwoInputDialog(Context context, final byte type,
			final MessageListener listener, final int resId, final int msgResId, int button1,
			int button2) {
		super(context);
		this.type = type;
		this.listener = listener;
		// Not cancelable, so the user can close it only with a button, and each button runs its
		// callback first.
		this.setCancelable(false);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.setContentView(R.layout.dialog_watchlist_two_input);

		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText(resId);

		TextView messageText = (TextView) this.findViewById(R.id.tv_message);
		messageText.setText(msgResId);

		this.firstButton = (Button) this.findViewById(R.id.btn_1);
		this.firstButton.setText(button1);
		this.firstButton.setOnClickListener(this);

		this.secondButton = (Button) this.findViewById(R.id.btn_2);
		this.secondButton.setText(button2);
		this.secondButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(this.firstButton)) {
			// type is passed through unchanged, so one listener can tell apart several dialogs
			// that share it.
			this.listener.onClose(type);
		} else if (view.equals(this.secondButton)) {
			this.listener.onOpen(type);
		}

		this.dismiss();
	}
}
