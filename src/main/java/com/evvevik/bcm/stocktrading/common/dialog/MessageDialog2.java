/*
 * Shows a message dialog with a title and a body, with no dimming behind it and a transparent
 * window background. It closes when its OK button is pressed. Both constructors inflate the same
 * layout and wire the same views. The title always comes from a string resource, and the body
 * comes from either a resource id or a plain string.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;

public class MessageDialog2 extends BaseDialog implements OnClickListener{
	 
	private Button okButton = null;
	private TextView titleView = null;
	private TextView contentView = null;

	public MessageDialog2(Context context, int titleId, int msgId) {
		super(context);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// requestFeature has to run before setContentView, because the window rejects feature
		// requests once content is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_msg_with_title_general);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(titleId);
		contentView = (TextView) findViewById(R.id.tv_content);
		contentView.setText(msgId);
	}
	
	/**
	 * Unlike the resource-id constructor, this one does not request FEATURE_NO_TITLE, so the
	 * window keeps its default title setting.
	 */
	public MessageDialog2(Context context, int titleId, String msg) {
		super(context);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		setContentView(R.layout.dialog_msg_with_title_general);
		okButton = (Button) findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setText(titleId);
		contentView = (TextView) findViewById(R.id.tv_content);
		contentView.setText(msg);
	}
	 
	/**
	 * Only the OK button has this listener, so every click here closes the dialog.
	 */
	@Override
	public void onClick(View v) {
		dismiss();
	}
}
