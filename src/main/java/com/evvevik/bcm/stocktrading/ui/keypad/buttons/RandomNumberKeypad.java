/*
 * Provides a digit keypad whose ten buttons take their labels from shuffleDigits, a random
 * permutation of 0–9 drawn with SecureRandom, so digit positions change with each shuffle. A tap
 * appends the button's current label to the buffer and sends the buffer to the listener. Backspace
 * and enter are handled by the base class.
 */
package com.evvevik.bcm.stocktrading.ui.keypad.buttons;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ui.keypad.PwdKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeButton;

import java.security.SecureRandom;
import java.util.HashSet;

public class RandomNumberKeypad extends KeypadBase implements View.OnClickListener
{
    /**
     * Digits already handed out in the current shuffle; it is cleared at the start of each
     * shuffle.
     */
    private HashSet<Integer> usedDigits = new HashSet<Integer>();

    public RandomNumberKeypad(Dialog dialog, LinearLayout layout, View display, PwdKeyboardDialog.KeyboardListener listener, final int textSize)
    {
        super(dialog, layout, display, listener, textSize);

        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_0_0));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_0_1));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_0_2));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_1_0));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_1_1));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_1_2));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_2_0));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_2_1));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_3_0));
        buttons.add((AutoResizeButton)layout.findViewById(R.id.btn_pos_3_1));
        // The bound of 10 must equal the number of buttons added above.
        for (int i = 0; i < 10; i++)
        {
            buttons.get(i).setOnClickListener(this);
            buttons.get(i).setTextSize(textSize);
        }

        // The labels are set here, before the buffer is loaded, so every button has a digit before
        // any tap.
        shuffleDigits();

        //Load current text of the display
        resetInput();
    }

    public void resetInput()
    {
        input.setLength(0);
        input.append(((TextView)display).getText().toString());
    }

    /**
     * Rename all buttons to a random number
     */
    public void shuffleDigits()
    {
        usedDigits.clear();

        SecureRandom aGen = new SecureRandom();
        // Each button redraws until it gets an unused digit. With ten buttons and ten digits, the
        // last button ends up with the only digit left. More than ten buttons would make the inner
        // loop spin forever.
        for (Button aButton : buttons)
        {
            int index = aGen.nextInt(10);

            while (usedDigits.contains(index))
                index = aGen.nextInt(10);

            usedDigits.add(index);
            aButton.setText(String.valueOf(index));
        }
    }

    @Override
    public void onClick(View v)
    {
        if (buttons.contains(v))
        {
            // The appended value is the digit the last shuffle put on that button, not a fixed
            // value for its position.
            input.append(((AutoResizeButton)v).getText().toString());
            listener.onTextEntered(display, input.toString());
        }
        else
        {
            super.onClick(v);
        }
    }
}
