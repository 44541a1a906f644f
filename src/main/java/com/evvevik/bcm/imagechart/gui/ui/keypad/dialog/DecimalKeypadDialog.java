/*
 * Keypad dialog for decimal numbers. On top of the base digit keys it binds enter, backspace, AC,
 * triple-zero and dot buttons. onClick edits the shared input buffer and then refreshes the
 * display through updateDisplay. Enter strips a trailing dot, reports the value and ENTER to the
 * listener, and dismisses.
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

public class DecimalKeypadDialog extends KeypadDialog {

	/** Variable Declaration **/

	// View
	private ImageButton backspaceButton = null;
	private ImageButton enterButton = null;
	private Button clearButton = null;
	private Button tripleZeroButton = null;
	private Button dotButton = null;
	/**
	 * Scratch buffer, emptied and rebuilt to hold the display text whenever input ends in a dot.
	 */
	private StringBuffer decimalBuffer = null;

	/** End Variable Declaration **/


	/** Constructor **/
	public DecimalKeypadDialog(Context context, View anchor, KeypadListener listener, int titleRes, boolean groupingUsed, int maxLength, int gravity, int width,
			int height) {
		super(context, anchor, listener, titleRes, groupingUsed, maxLength, gravity, width, height);
		decimalBuffer = new StringBuffer();
	}


	/** Private Methods **/
	private void updateDisplay() {
		// The display depends on the shape of input. With no dot, "1234" shows as "1,234" when
		// grouping is used. Ending in a dot, the integer part is formatted and the dot re-added,
		// so "1234." shows "1,234.". With digits after the dot the raw text is shown, "1234.5".
		if (input.length() > 0) {

			BigDecimal val = null;

			if (input.toString().contains(".")) {

				if (input.charAt(input.length() - 1) != '.') {

					if (input.toString().contains(".")) {
						displayView.setText(input.toString());
					}
				} else {
					decimalBuffer.setLength(0);

					// the input may be a bare dot with no integer part yet
					String integerPart = input.toString().replace(".", "");
					if (integerPart.length() > 0) {
						val = new BigDecimal(integerPart);
						decimalBuffer.append(NumberFormatter.formatNumber(val, 0, groupingUsed));
					}
					decimalBuffer.append(".");
					displayView.setText(decimalBuffer.toString());
				}

			} else {
				val = new BigDecimal(input.toString());
				displayView.setText(NumberFormatter.formatNumber(val, 0, groupingUsed));
			}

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
			setContentView(R.layout.dialog_decimal_keyboard_800);
		} else {
			setContentView(R.layout.dialog_decimal_keyboard);
		}
	}

	@Override
	public void onClick(View v) {

		// v = enter
		if (v.equals(enterButton)) {

			// For example "12." is reported as "12"; an empty input is reported as an empty
			// string.
			if (input.length() > 0 && input.charAt(input.length() - 1) == '.') {
				input.deleteCharAt(input.length() - 1);
			}

			// The listener hears the value first, then the ENTER key, and the dialog closes
			// afterwards.
			listener.onValueEntered(anchorView, input.toString());
			listener.onKeyEntered(anchorView, Key.ENTER);
			dismiss();
			return;

		} else {
			// v = backspace
			if (v.equals(backspaceButton)) { // backspace

				// Backspace then also passes the length check below and matches none of its keys,
				// so it only removes one character and redraws. That check treats a maxLength of
				// zero or less as no limit, and a dot counts toward the length.
				if (input.length() > 0) {
					input.deleteCharAt(input.length() - 1);
				}
			}

			// AC must still clear a full input
			if (input.length() < maxLength || maxLength <= 0 || v.equals(clearButton)) {

				// v = 0
				if (v.equals(digitButton0)) {
					input.append(0);

					// v = 1
				} else if (v.equals(digitButton1)) {
					input.append(1);
					// v = 2
				} else if (v.equals(digitButton2)) {
					input.append(2);
					// v = 3
				} else if (v.equals(digitButton3)) {
					input.append(3);
					// v = 4
				} else if (v.equals(digitButton4)) {
					input.append(4);
					// v = 5
				} else if (v.equals(digitButton5)) {
					input.append(5);
					// v = 6
				} else if (v.equals(digitButton6)) {
					input.append(6);
					// v = 7
				} else if (v.equals(digitButton7)) {
					input.append(7);
					// v = 8
				} else if (v.equals(digitButton8)) {
					input.append(8);
					// v = 9
				} else if (v.equals(digitButton9)) {
					input.append(9);
					// v = 000
				} else if (v.equals(tripleZeroButton)) {
					// The limit is rechecked for each zero, so with maxLength 5, "12" becomes
					// "12000" but "1234" only becomes "12340".
					for (int i = 0; i < 3 && (input.length() < maxLength || maxLength <= 0); i++) {
						input.append(0);
					}
					// v = dot
				} else if (v.equals(dotButton)) {
					// Only one dot is allowed; further presses still redraw the display.
					if (!input.toString().contains(".")) {
						input.append('.');
					}

					// v = AC
				} else if (v.equals(clearButton)) {
					input.setLength(0);
				}

			}

			updateDisplay();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// super.onCreate must come first, because it sets the layout these buttons are found in.
		super.onCreate(savedInstanceState);

		enterButton = (ImageButton) findViewById(R.id.ibtn_enter);
		enterButton.setOnClickListener(this);
		backspaceButton = (ImageButton) findViewById(R.id.ibtn_backspace);
		backspaceButton.setOnClickListener(this);

		clearButton = (Button) findViewById(R.id.btn_ac);
		clearButton.setOnClickListener(this);
		tripleZeroButton = (Button) findViewById(R.id.btn_000);
		tripleZeroButton.setOnClickListener(this);
		dotButton = (Button) findViewById(R.id.btn_dot);
		dotButton.setOnClickListener(this);
	}

}
