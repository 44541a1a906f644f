/*
 * Declares callbacks that deliver entered text or a special key, each tagged with the view it came
 * from.
 */
package com.evvevik.bcm.stocktrading.ui.keypad.listener;

import android.view.View;

import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;

public interface KeyListener {

	public void dispatchText(View aView, String aText);
	
	public void dispatchKey(View aView, BaseKeyboardDialog.Key key);
}
