/*
 * Collects one line of text and passes it, with the caller's type byte, to a MessageListener. The
 * first button reports through onMessage, the second through onNotice, and both then close the
 * dialog. The title, hint and button labels all come from resource ids, so one class serves
 * several prompts, told apart by type.
 */
package com.evvevik.bcm.stocktrading.quote.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.MessageListener;

public class WatchlistInputTextDialog extends BaseDialog implements
		OnClickListener {

	private final byte type;
	private final MessageListener listener;

	private Button firstButton;
	private Button secondButton;
	private EditText input;

	@SuppressWarnings("deprecation")
	public WatchlistInputTextDialog(Context context, final byte type,
			final MessageListener listener, final int resId, final int msgResId, int button1,
			int button2) {
		super(context);
		this.type = type;
		this.listener = listener;
		// Not cancelable, so back and outside touches do nothing; the user can leave only through
		// one of the two buttons, which report to the listener.
		this.setCancelable(false);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.setContentView(R.layout.dialog_watchlist_input_text);

		TextView titleText = (TextView) this.findViewById(R.id.tv_title);
		titleText.setText(resId);

		this.input = (EditText) this.findViewById(R.id.et_input);
		this.input.setHint(msgResId);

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
			// The raw text is passed without checks; an empty field gives an empty string, so
			// validation falls to the listener.
			this.listener.onMessage(this.type, this.input.getText().toString());
		} else if (view.equals(this.secondButton)) {
			this.listener.onNotice(this.type, this.input.getText().toString());
		}

		this.dismiss();
	}
}
