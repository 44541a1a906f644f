/*
 * Builds a record of type code 4214 from a message and reads a single integer, the count, from
 * position 3 of the fields array the superclass holds.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class CountRecord extends IncomingMessage {
    private final int flagIndex = 3;
    private int count = -1;

    public CountRecord(String message) {
        super(message, (short) 4214);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        for (int i = 3; i < length; i++) {
            switch (i) {
                case 3:
                    // Integer.valueOf throws NumberFormatException on non-numeric text, and it
                    // escapes the constructor; with three or fewer fields count keeps its initial
                    // -1.
                    this.count = Integer.valueOf(this.fields[i]);
                    break;
            }
        }
    }

    public int getCount() {
        return this.count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
