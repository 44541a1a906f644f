/*
 * Callbacks a keyboard reports to: text set on a view, a selected index with or without text, and
 * an edit button click.
 */
package com.evvevik.bcm.stocktrading.ui.listener;

import android.view.View;

public interface OnKeyboardListener {

	public void onViewTextSet(View view, String text);
	
	public void onIndexAndTextSelected(int index, String text);
	
	public void onIndexSelected(int index);
	
	public void onBtnEditClicked(View view);
}
