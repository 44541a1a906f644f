/*
 * Reports whether a field's text or a string is null or has length zero. Whitespace-only text
 * counts as non-empty.
 */
package com.evvevik.bcm.stocktrading.util;

import android.widget.EditText;
import android.widget.TextView;

public class TextChecks {

    /**
     * An EditText argument binds to this overload, the more specific type, and gets the same
     * result as the TextView one.
     */
    public static boolean isEmpty(EditText input) {
        if (input.getText() == null || input.getText().length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmpty(TextView innput) {
        if (innput.getText() == null || innput.getText().length() <= 0) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isEmpty(String value) {
        if (value == null || value.length() <= 0) {
            return true;
        } else {
            return false;
        }
    }
}
