/*
 * Wraps a message of type code 4219 without extracting any value of its own, since parseFields
 * does nothing.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class EmptyRecord extends IncomingMessage {
    public EmptyRecord(String message) {
        super(message, (short) 4219);
        parseFields();
    }

    @Override
    protected void parseFields() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
