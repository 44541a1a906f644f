/*
 * Parses a message of type code 4203 and keeps one string, taken from position 3 of the fields.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class SimpleRecord extends IncomingMessage {
    private final int valueIndex = 3;
    private String value = null;

    public SimpleRecord(String message) {
        super(message, (short) 4203);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        for (int i = 3; i < length; i++) {
            switch (i) {
                case 3:
                    // With fewer than four fields the loop body never runs and value stays null.
                    this.value = this.fields[i];
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
