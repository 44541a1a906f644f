/*
 * Builds a symbol keypad: 32 punctuation buttons from the layout join the shared list, each gets
 * this class as its click listener and the shared text size, and the input buffer starts from the
 * display's current text. A symbol tap appends that button's label and sends the whole buffer to
 * the listener. Backspace and enter fall through to the base class.
 */
package com.evvevik.bcm.stocktrading.ui.keypad.buttons;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ui.keypad.PwdKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeButton;

public class SymbolKeypad extends KeypadBase implements View.OnClickListener
{
    public SymbolKeypad(Dialog dialog, LinearLayout layout, View display, PwdKeyboardDialog.KeyboardListener listener, final int textSize)
    {
        super(dialog, layout, display, listener, textSize);

        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_tilde));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_armenian_comma));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_exclamation_mark));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_at));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_hash_sign));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_dollar_sign));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_percent_sign));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_caret));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_ampersand));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_asterisk));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_open_bracket));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_close_bracket));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_underscore));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_hyphen));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_plus_sign));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_equal_sign));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_open_curly_bracket));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_open_square_bracket));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_close_curly_bracket));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_close_square_bracket));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pipe_sign));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_backslash));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_colon));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_semi_colon));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_double_quotation));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_single_quotation));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_less_than));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_comma));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_greater_than));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_full_stop));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_question_mark));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_slash));
        // The bound of 32 must equal the number of buttons added above; a mismatch leaves buttons
        // unwired or throws IndexOutOfBoundsException.
        for (int i = 0; i < 32; i++)
        {
            buttons.get(i).setOnClickListener(this);
            // Every symbol button gets the same textSize that was passed to the base constructor.
            buttons.get(i).setTextSize(textSize);
        }

        //Load current text of the display
        resetInput();
    }

    /**
     * Clears the buffer and copies the display's text into it; display must be a TextView or the
     * cast throws ClassCastException.
     */
    public void resetInput()
    {
        input.setLength(0);
        input.append(((TextView)display).getText().toString());
    }

    @Override
    public void onClick(View v)
    {
        // Looks the view up in the list with equals, so only the 32 registered symbol buttons take
        // this branch.
        if (buttons.contains(v))
        {
            // The label text is what gets typed: with "ab" in the buffer, a button labeled "%"
            // makes the listener receive "ab%".
            input.append(((AutoResizeButton)v).getText().toString());
            listener.onTextEntered(display, input.toString());
        }
        else
        {
            // Backspace and enter are handled by the base class.
            super.onClick(v);
        }
    }
}
