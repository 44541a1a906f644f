/*
 * A digits-only keypad dialog that builds a whole number in the inherited input buffer and shows
 * it formatted with no fraction digits after each key. flags caps the digit count, with zero or
 * less meaning no cap. The Go key sends the raw, unformatted digits and then an ENTER key to the
 * listener, and closes the dialog.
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

public class IntegerKeyboardDialog extends BaseKeyboardDialog {
	
	private ImageButton backspaceButton = null;
	private Button goButton = null;
	
	/**
	 * -1 keeps the layout's own Go label; onCreate sets the text only for a positive resource id.
	 */
	private int goButtonTextRes = -1;
	
	public IntegerKeyboardDialog(Context context, View contextView, KeyListener listener, int flags, int goButtonTextRes, boolean secureIndicator, int textViewId, int widthRes, int heightRes, int gravity) {
		super(context, contextView, listener, flags, secureIndicator, textViewId, widthRes, heightRes, gravity);
		
		this.goButtonTextRes = goButtonTextRes;
	}
    
	private void updateDisplay() {
		if(input.length() > 0) {
			// BigDecimal ignores leading zeros, so typed "007" is displayed from the value 7 while
			// the buffer keeps "007".
			displayView.setText(NumberFormatter.formatDecimal(new BigDecimal(input.toString()), 0, secureIndicator));
		} else {
			displayView.setText(input.toString());
		}
	}
	
	@Override
	protected void initContent() {
		setContentView(R.layout.dialog_integer_keyboard);
	}

	@Override
	public void onClick(View view) {
		if (view.equals(goButton)) {
			// Sends the raw digits rather than the formatted display text, and sends an empty
			// string when nothing was typed.
			listener.dispatchText(contextView, input.toString());
			listener.dispatchKey(contextView, Key.ENTER);
			dismiss();
		} else {
			if (view.equals(backspaceButton)) {
				if (input.length() > 0) {
					input.deleteCharAt(input.length() - 1);
				}
			}
			// Backspace matches no digit below, so it only deletes and refreshes. Once the length
			// reaches flags, further digits are dropped.
			if(flags <= 0 || input.length() < flags) {
				if (view.equals(digitButton0)) {
					input.append(0);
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
				}
			}
			updateDisplay();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		goButton = (Button)findViewById(R.id.btn_go);
		if(goButtonTextRes > 0) {
			goButton.setText(goButtonTextRes);
		}
		goButton.setOnClickListener(this);
		backspaceButton = (ImageButton)findViewById(R.id.ibtn_backspace);
		backspaceButton.setOnClickListener(this);
	}
}
