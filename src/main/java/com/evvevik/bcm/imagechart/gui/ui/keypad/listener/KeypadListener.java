/*
 * Callbacks through which a keypad dialog reports the entered value and key, with its anchor view.
 */
package com.evvevik.bcm.imagechart.gui.ui.keypad.listener;

import android.view.View;

import com.evvevik.bcm.imagechart.gui.ui.keypad.KeypadDialog;

public interface KeypadListener {
	void onKeyEntered(View anchor, KeypadDialog.Key key);

	void onValueEntered(View anchor, String value);
}
