/*
 * Single callback reporting a view together with its new text.
 */
package com.evvevik.bcm.stocktrading.ui.listener;

import android.view.View;

public interface OnViewUpdatedListener {

	public void onViewUpdated(View view, String text);
}
