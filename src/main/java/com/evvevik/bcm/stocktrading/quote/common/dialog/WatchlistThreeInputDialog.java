/*
 * Shows a title, a message and three labelled buttons, all from resource ids, and reports which
 * button was pressed to a MessageListener, tagged with the caller's type byte. The first button
 * calls onClose, the second onOpen and the third onUpdate. Every press closes the dialog. The
 * window is not dimmed behind, has no title, and has a transparent background.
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

public class WatchlistThreeInputDialog extends BaseDialog implements
		OnClickListener {

	private final byte type;
	private final MessageListener listener;

	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;

	@SuppressWarnings("deprecation")
	public WatchlistThreeInputDialog(Context context, final byte type,
			final MessageListener listener, final int resId, final int msgResId, int button1,
			int button2, int button3) {
		super(context);
		this.type = type;
		this.listener = listener;
		// Cancelling is off, so back and outside touches cannot close the dialog; the user leaves
		// only through a button, each of which runs one of the three callbacks.
		this.setCancelable(false);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.setContentView(R.layout.dialog_watchlist_three_input);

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

		this.thirdButton = (Button) this.findViewById(R.id.btn_3);
		this.thirdButton.setText(button3);
		this.thirdButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(this.firstButton)) {
			this.listener.onClose(this.type);
		} else if (view.equals(this.secondButton)) {
			this.listener.onOpen(this.type);
		} else if (view.equals(this.thirdButton)) {
			this.listener.onUpdate(this.type);
		}

		// Dismissal comes after the callback, so the listener runs while the dialog is still
		// showing.
		this.dismiss();
	}
}
