/*
 * Subclasses get the secure window flag from whichever of these two constructors they call, before
 * any of their own constructor code runs.
 */
package com.evvevik.bcm.stocktrading.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Dialog base that blocks screenshots of its window.
 */
public class BaseDialog extends Dialog {

	public BaseDialog(Context context) {
		super(context);
		// FLAG_SECURE is passed as both the value and the mask, so only that one window flag bit
		// changes.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

	public BaseDialog(Context context, int resourceId) {
		super(context, resourceId);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	}

}
