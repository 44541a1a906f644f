package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4222 ("Load OrderHist Start"), the start marker of an order history load; no field is read.
 */
public class Receipt extends IncomingMessage {
    public Receipt(String message) {
        super(message, (short) 4222);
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
