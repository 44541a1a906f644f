/*
 * A decimal number keypad dialog that builds its value in the inherited input buffer and shows a
 * formatted copy on every key press. onCreate binds the keys this layout adds, and onClick edits
 * the buffer, enforces the length cap in flags and the fraction limit in decimalPlaces, then calls
 * updateDisplay. Enter strips a dangling dot, sends the value formatted to decimalPlaces followed
 * by an ENTER key to the listener, and closes the dialog.
 */
package com.evvevik.bcm.stocktrading.ui.keyboard;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;

import java.math.BigDecimal;

public class DecimalKeyboardDialog extends BaseKeyboardDialog {

	private ImageButton backspaceButton = null;
	private ImageButton enterButton = null;
	private Button clearButton = null;
	private Button doubleZeroButton = null;
	private Button dotButton = null;
	/**
	 * Scratch buffer reused for the display text when the input ends in a dot; it is reset before
	 * each use.
	 */
	private StringBuffer formattedText = null;
	/**
	 * Most digits accepted after the dot, and also the scale handed to the formatter when Enter
	 * sends the value.
	 */
	private final int decimalPlaces ;

	public DecimalKeyboardDialog(Context context, View contextView, KeyListener listener, int flags, int decimalPlaces, boolean secureIndicator, int textViewId, int widthRes, int heightRes, int gravity) {
		super(context, contextView, listener, flags, secureIndicator, textViewId, widthRes, heightRes, gravity);
		formattedText = new StringBuffer();
		this.decimalPlaces = decimalPlaces;
	}
	public DecimalKeyboardDialog(Context context, View contextView, KeyListener listener, int flags, boolean secureIndicator, int textViewId, int widthRes, int heightRes, int gravity) {
		super(context, contextView, listener, flags, secureIndicator, textViewId, widthRes, heightRes, gravity);
		formattedText = new StringBuffer();
		// Without an explicit count, the number of decimal places is read from an integer
		// resource.
		this.decimalPlaces = context.getResources().getInteger(R.integer.dp_price);
	}
    
	private void updateDisplay() {
		if(input.length() > 0) {
			if(input.toString().contains(".")) {
				if (input.charAt(input.length() - 1) != '.') {
					int decimalPlaces = this.decimalPlaces;
					if (input.toString().contains(".")) {
						int decimalLength = input.toString().split("\\.")[1]
								.length();
						BigDecimal fixedBigDecimal = new BigDecimal(input.toString());
						// A trailing zero in the fraction is shown exactly as typed, so "12.50"
						// stays visible while being entered; otherwise the value is formatted with
						// as many fraction digits as were typed, e.g. "1234.5" gives a length of
						// 1.
						if(input.charAt(input.length() - 1) == '0') {
							displayView.setText(input.toString());
						}else {
							displayView.setText(NumberFormatter.formatDecimalMin(
									fixedBigDecimal, decimalLength,
									secureIndicator));
						}
						
					}
				} else {
					// Format the integer part and keep the trailing dot
					formattedText.setLength(0);
					// Removing the dot leaves the integer part, e.g. "1234." formats 1234 with no
					// fraction digits and the dot is then appended back.
					formattedText.append(NumberFormatter.formatDecimal(new BigDecimal(input.toString().replace(".", "")), 0, secureIndicator));
					formattedText.append(".");
					displayView.setText(formattedText.toString());
				}
			}
			else {
				// With no dot the whole input is formatted as an integer.
				displayView.setText(NumberFormatter.formatDecimal(new BigDecimal(input.toString()), 0, secureIndicator));
			}
		} else {
			displayView.setText(input.toString());
		}
	}
	
	@Override
	protected void initContent() {
		setContentView(R.layout.dialog_decimal_keyboard);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(enterButton)) {
			// A dangling dot is stripped so that "12." parses as 12.
			if (input.length() > 0 && input.charAt(input.length() - 1) == '.') {
				input.deleteCharAt(input.length() - 1);
			}
			
			// Empty input makes the BigDecimal constructor throw, so nothing is sent, yet the
			// dialog still closes below.
			try {
				listener.dispatchText(contextView, NumberFormatter.formatDecimal(new BigDecimal(input.toString()), decimalPlaces, secureIndicator));
				listener.dispatchKey(contextView, Key.ENTER);
			} catch (Exception e) {
				
			}
			
			dismiss();
		} else {
			// Backspace deletes first and then falls into the branch below, where no key matches
			// it, so it only refreshes the display.
			if (view.equals(backspaceButton)) {
				if (input.length() > 0) {
					input.deleteCharAt(input.length() - 1);
				}
			}
			if (view.equals(clearButton)) {
				
				input.setLength(0);
				
				updateDisplay();
				
			} else {
				// flags caps the input length; zero or less means no cap.
				if (flags <= 0 || input.length() < flags) {
					// Ignore further input once the decimal places are filled
					int dotIndex = input.indexOf(".");
					// The dot never sits at index 0 because the dot key prefixes a zero. With 2
					// decimal places and input "1.25", 4 - 1 - 1 = 2, so further keys are ignored
					// and the display is left unchanged.
					if (dotIndex > 0) {
						if (input.length() - 1- dotIndex == decimalPlaces) {
							return;
						}
					}
					if (view.equals(digitButton0)) {
						if(!input.toString().contains(".")) {
							// Blocks a second leading zero such as "00"; after a dot, zeros are
							// always accepted.
							if(input.toString().equals("0")) {
								return;
							}
							input.append(0);
						} else {
							input.append(0);	
						}
					} else if (view.equals(digitButton1)) {
						input.append(1);
					} else if (view.equals(digitButton2)) {
						input.append(2);
					} else if (view.equals(digitButton3)) {						
						input.append(3);	
					} else if (view.equals(digitButton4)) {
						input.append(4);
					} else if (view.equals(digitButton5)) {
						input.append(5);
					} else if (view.equals(digitButton6)) {
						input.append(6);
					} else if (view.equals(digitButton7)) {
						input.append(7);
					} else if (view.equals(digitButton8)) {
						input.append(8);
					} else if (view.equals(digitButton9)) {
						input.append(9);
					} else if (view.equals(doubleZeroButton)) {
						// Adds three zeros to the integer part when all three fit within the
						// maximum length. When input is empty or already has
						// a dot, it adds only one zero, so the decimal-place check applies one
						// digit at a time.
						if(input.length()==0 || input.toString().contains(".")) {
							input.append(0);
						} else if (flags <= 0 || input.length() + 3 <= flags) {
							input.append(0);
							input.append(0);
							input.append(0);
						}

					} else if (view.equals(dotButton)){
						if(!input.toString().contains(".")) {
							// A dot on empty input becomes "0."; a second dot is ignored.
							if (input.length() == 0) {
								input.append(0);
							}
							input.append('.');
						}
					}
				}
				updateDisplay();
			}
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Binds the extra keys of this layout and routes their clicks to onClick.
		enterButton = (ImageButton)findViewById(R.id.ibtn_enter);
		enterButton.setOnClickListener(this);
		
		backspaceButton = (ImageButton)findViewById(R.id.ibtn_backspace);
		backspaceButton.setOnClickListener(this);
		
		clearButton = (Button)findViewById(R.id.btn_ac);
		clearButton.setOnClickListener(this);
		
		doubleZeroButton = (Button)findViewById(R.id.btn_000);
		doubleZeroButton.setOnClickListener(this);
		
		dotButton = (Button)findViewById(R.id.btn_dot);
		dotButton.setOnClickListener(this);
	}
}
