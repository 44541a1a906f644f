/*
 * Asks the user to confirm deleting the item at the position given at construction. Confirm passes
 * that position to IndexListener.onIndexChanged, and either button closes the dialog. The window
 * is not dimmed behind, has no title, and has a transparent background, so only the layout's own
 * panel shows.
 */
package com.evvevik.bcm.stocktrading.quote.common.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.listener.IndexListener;

public class WatchlistConfirmDeleteDialog extends BaseDialog implements
		OnClickListener {

	private IndexListener deleteListener;
	private int position;

	private Button confirmButton = null;
	private Button cancelButton = null;

	@SuppressWarnings("deprecation")
	public WatchlistConfirmDeleteDialog(Activity activity,
			IndexListener deleteListener, int position) {
		super(activity);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawable(new ColorDrawable(0));

		this.setContentView(R.layout.dialog_watchlist_confirm_delete);

		this.deleteListener = deleteListener;
		this.position = position;

		this.cancelButton = (Button) this.findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);

		this.confirmButton = (Button) this.findViewById(R.id.btn_confirm);
		this.confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(this.confirmButton)) {
			this.deleteListener.onIndexChanged(this.position);
		}

		// Dismissal follows every click, cancel included, so the dialog closes after either
		// choice.
		this.dismiss();
	}

}
