/*
 * Single callback that receives a selected text string.
 */
package com.evvevik.bcm.stocktrading.ui.listener;

public interface OnTextSelectedListener {

	public void onTextSelected(String text);
}
