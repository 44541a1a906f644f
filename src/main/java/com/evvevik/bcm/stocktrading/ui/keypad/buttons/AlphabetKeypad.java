/*
 * Builds an on-screen letter keypad inside a dialog: the 26 letter buttons from the layout go into
 * the shared button list, and a caps-lock toggle and a space key are wired alongside them. The
 * input buffer starts from the display's current text. Each letter or space tap appends to that
 * buffer and sends the whole buffer to the listener. Backspace and enter fall through to the base
 * class. The caps toggle rewrites every letter label, so the case that gets typed is whatever the
 * label shows at the moment of the tap.
 */
package com.evvevik.bcm.stocktrading.ui.keypad.buttons;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ui.keypad.PwdKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeButton;

public class AlphabetKeypad extends KeypadBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private ToggleButton capLockToggle = null;

    //Misc Key
    private ImageButton spaceButton = null;

    public AlphabetKeypad(Dialog dialog, LinearLayout layout, View display, PwdKeyboardDialog.KeyboardListener listener, final int textSize)
    {
        super(dialog, layout, display, listener, textSize);

        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_a));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_b));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_c));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_d));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_e));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_f));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_g));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_h));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_i));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_j));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_k));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_l));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_m));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_n));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_o));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_p));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_q));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_r));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_s));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_t));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_u));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_v));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_w));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_x));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_y));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_z));
        // The bound of 26 must equal the number of buttons added above; adding or removing a
        // letter without changing it either leaves a button unwired or throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 26; i++)
        {
            buttons.get(i).setOnClickListener(this);
            buttons.get(i).setTextSize(textSize);
        }




        //Find toggle
        capLockToggle = (ToggleButton)layout.findViewById(R.id.tbtn_cap_lock);
        // This listener fires only when the checked state changes, so the letter labels are
        // rewritten once per toggle.
        capLockToggle.setOnCheckedChangeListener(this);

        //Find misc
        spaceButton = (ImageButton)layout.findViewById(R.id.ibtn_space);
        spaceButton.setOnClickListener(this);

        //Load current text of the display
        resetInput();
    }

    /**
     * Case reaches the input only through the labels: onClick appends the label text, so after
     * this runs with true, the button showing "a" shows and types "A".
     */
    private void setLetterCase(boolean isUpper)
    {
        for (AutoResizeButton aButton : buttons)
        {
            if (isUpper)
            {
                aButton.setText(aButton.getText().toString().toUpperCase());
            }
            else
            {
                aButton.setText(aButton.getText().toString().toLowerCase());
            }
        }
    }

    /**
     * Discards the buffer and copies the display's text back in; display must be a TextView or the
     * cast throws ClassCastException.
     */
    public void resetInput()
    {
        input.setLength(0);
        input.append(((TextView)display).getText().toString());
    }

    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The toggle is the only view registered for checked changes here, so any other view is
        // ignored.
        if (buttonView.equals(capLockToggle))
        {
            setLetterCase(isChecked);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The space key is an ImageButton that is not in buttons, so it needs its own branch,
        // checked before the letter lookup.
        if (v.equals(spaceButton))
        {
            input.append(" ");
            // The listener always receives the full buffer, not the single key; for example, "ab"
            // plus a space sends "ab ".
            listener.onTextEntered(display, input.toString());
        }
        else if (buttons.contains(v))
        {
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
