package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4216 ("Load Ctrade End"), the end marker of a transaction history load; no field is read.
 */
public class ResetEvent extends IncomingMessage {
    public ResetEvent(String message) {
        super(message, (short) 4216);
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
