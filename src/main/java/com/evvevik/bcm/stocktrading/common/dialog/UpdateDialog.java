/*
 * Asks the user to update the app, in either an optional or a forced mode chosen at construction.
 * The forced mode changes the button labels and the message. The dialog cannot be cancelled, so it
 * closes only through its buttons. Confirm notifies the UpdateAction and opens the update URL with
 * ACTION_VIEW if some activity can handle it. Cancel in forced mode sends a local exit broadcast.
 * Every click then dismisses the dialog.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.UpdateAction;

public class UpdateDialog extends BaseDialog implements OnClickListener{
	private Button confirmButton = null;
	private Button cancelButton = null;

	private boolean forceUpdate = false;
	private String updateUrl = null;
	private Context context = null;
	private UpdateAction updateAction = null;
	
	public UpdateDialog(Context context, boolean forceUpdate, String url, UpdateAction action) {
		super(context);
		this.forceUpdate = forceUpdate;
		this.updateUrl = url;
		this.updateAction = action;
		this.context = context;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// The back key and outside touches cannot close the dialog, so one of the two buttons must
		// be pressed.
		setCancelable(false);
		setContentView(R.layout.dialog_version_update);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		TextView content = (TextView) this.findViewById(R.id.tv_content);
		// When forceUpdate is true, cancel reads as quitting the application; otherwise it simply
		// declines the update.
		if (forceUpdate) {
			cancelButton.setText(R.string.quit_application);
			confirmButton.setText(R.string.update_now);
			content.setText(R.string.force_update);
		} else {
			cancelButton.setText(R.string.update_no);
			confirmButton.setText(R.string.update_yes);
			content.setText(R.string.update);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(this.confirmButton)) {
			this.updateAction.onUpdateAccepted();
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
			// If no installed activity resolves the intent, nothing is launched, but the callback
			// has already run and the dialog is still dismissed.
			if (i.resolveActivity(getContext().getPackageManager()) != null) {
				getContext().startActivity(i);
			}
		} else if (v.equals(cancelButton) && forceUpdate) {
			Intent intent = new Intent();
			intent.setAction("com.evvevik.bcm.stocktrading.activity.ACTION_EXIT");
			// LocalBroadcastManager delivers only to receivers registered with it inside this app
			// process.
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
		dismiss();
	}
}
