package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4206 ("Stock End"), the end marker of a holdings load; no field is read.
 */
public class Invoice extends IncomingMessage {
    public Invoice(String message) {
        super(message, (short) 4206);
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
