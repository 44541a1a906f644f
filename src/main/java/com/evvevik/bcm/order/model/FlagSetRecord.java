/*
 * Reads a message of type code 4006 into four booleans, a label string and a set of one-letter
 * names. Positions 4 and 5 count as true only when they equal "1", positions 8 and 9 only when
 * they equal "Y", and position 6 is a string of per-letter markers turned into the letters set.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

import java.util.HashSet;

public class FlagSetRecord extends IncomingMessage {
    private static final String[] LETTER_NAMES = new String[]{"L", "E", "S", "A", "O"};
    private final int enabledIndex = 4;
    private final int visibleIndex = 5;
    private final int lettersIndex = 6;
    private final int labelIndex = 7;
    private final int flaggedIndex = 8;
    private final int markedIndex = 9;
    private boolean enabled = false;
    private boolean visible = false;
    private HashSet<String> letters = null;
    private String label = null;
    private boolean flagged = false;
    private boolean marked = false;

    public FlagSetRecord(String message) {
        super(message, (short) 4006);
        // The set must exist before parseFields runs because position 6 adds into it; it is
        // created here, after the null initializer has already run.
        this.letters = new HashSet<>();
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // Starts at 2, but positions 2 and 3 match no case and are skipped.
        for (int i = 2; i < length; i++) {
            switch (i) {
                case 4:
                    this.enabled = "1".equals(this.fields[i]);
                    break;
                case 5:
                    this.visible = "1".equals(this.fields[i]);
                    break;
                case 6:
                    // A 'Y' at a position enables the letter with the same index
                    char[] flags = this.fields[i].toCharArray();
                    // Stops at the shorter of the marker string and the five names: "YNY" yields L
                    // and S, and a sixth marker would be ignored.
                    for (int f = 0; f < flags.length && f < LETTER_NAMES.length; f++) {
                        if (flags[f] == 'Y') {
                            this.letters.add(LETTER_NAMES[f]);
                        }
                    }
                    break;
                case 7:
                    this.label = this.fields[i];
                    break;
                case 8:
                    this.flagged = "Y".equals(this.fields[i]);
                    break;
                case 9:
                    this.marked = "Y".equals(this.fields[i]);
                    break;
            }
        }
    }

    /**
     * Returns the record's own set, not a copy, so changes made by a caller show up in the record.
     */
    public HashSet<String> getLetters() {
        return this.letters;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
