/*
 * Keypad dialog for whole numbers, with the base digit keys plus backspace and a go button. Each
 * key press edits the shared input buffer and redraws the display. Go reports the raw digits and
 * ENTER to the listener and then dismisses.
 */
package com.evvevik.bcm.imagechart.gui.ui.keypad.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evvevik.bcm.imagechart.gui.ui.keypad.KeypadDialog;
import com.evvevik.bcm.imagechart.gui.ui.keypad.NumberFormatter;
import com.evvevik.bcm.imagechart.gui.ui.keypad.listener.KeypadListener;
import com.evvevik.imagechart.resource.R;

import java.math.BigDecimal;

public class IntegerKeypadDialog extends KeypadDialog {

	/** Variable Declaration **/
	
	//View
	private ImageButton backspaceButton = null;
	private Button goButton = null;
	/** End Variable Declaration **/
	
	
	/** Constructor **/
	public IntegerKeypadDialog(Context context, View anchor, KeypadListener listener, int titleRes, boolean groupingUsed, int maxLength, int gravity, int width, int height) {
		super(context, anchor, listener, titleRes, groupingUsed, maxLength, gravity, width, height);
	}
	/** End Constructor **/
	
	/** Private Methods **/
	private void updateDisplay() {
		// Digits are parsed and reformatted on each redraw, so "1234567" shows as "1,234,567" with
		// grouping. Leading zeros drop from the display, so "007" shows "7", though input keeps
		// them.
		if (input.length() > 0) {
			BigDecimal val = new BigDecimal(input.toString());
			displayView.setText(NumberFormatter.formatNumber(val, 0, groupingUsed));
		} else {
			displayView.setText(input.toString());
		}
	}
	/** End Private Methods **/

	@Override
	protected void setupLayout() {
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int height = metrics.heightPixels;

		// Screens 480 pixels high or less get the _800 layout variant.
		if (height <= 480) {
			setContentView(R.layout.dialog_integer_keyboard_800);
		} else {
			setContentView(R.layout.dialog_integer_keyboard);
		}
	}
	
	@Override
	public void onClick(View v) {
		// v = go
		if (v.equals(goButton)) {
			// The value is sent unformatted, as typed, such as "007" rather than "7".
			listener.onValueEntered(anchorView, input.toString());
			listener.onKeyEntered(anchorView, Key.ENTER);
			dismiss();
			return;
			
		} else {
			// After deleting, backspace matches no digit branch below, so nothing is appended; a
			// maxLength of zero or less means no limit.
			if (v.equals(backspaceButton)) { // backspace

				if (input.length() > 0)
					input.deleteCharAt(input.length() - 1);
			}
			if (input.length() < maxLength || maxLength <= 0) {
				if (v.equals(digitButton0))
					input.append(0);

				else if (v.equals(digitButton1)) {
					input.append(1);

				} else if (v.equals(digitButton2)) {
					input.append(2);

				} else if (v.equals(digitButton3)) {
					input.append(3);

				} else if (v.equals(digitButton4)) {
					input.append(4);

				} else if (v.equals(digitButton5)) {
					input.append(5);

				} else if (v.equals(digitButton6)) {
					input.append(6);

				} else if (v.equals(digitButton7)) {
					input.append(7);

				} else if (v.equals(digitButton8)) {
					input.append(8);

				} else if (v.equals(digitButton9)) {
					input.append(9);
				}
			}

			updateDisplay();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate comes first so the layout set in setupLayout exists for these lookups.
		super.onCreate(savedInstanceState);

		goButton = (Button) findViewById(R.id.btn_go);
		goButton.setOnClickListener(this);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final int height = metrics.heightPixels;

		// The go text is larger, 20 instead of 18, on the same short screens that get the _800
		// layout.
		if (height <= 480) {
			goButton.setTextSize(20f);
		} else {
			goButton.setTextSize(18f);
		}
		
		
		backspaceButton = (ImageButton) findViewById(R.id.ibtn_backspace);
		backspaceButton.setOnClickListener(this);
	}

}
