/*
 * Callback for a list dialog's outcome: a confirmed value, or cancellation.
 */
package com.evvevik.bcm.imagechart.gui.listeners;

import android.view.View;

public interface SpinnerActionListener {
	public void onConfirm(View view, String currentSelectedValue);
	public void onCancel(View view);
}
