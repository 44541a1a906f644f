package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4211 ("Load Order Start"), the start marker of an order status load; no field is read.
 */
public class Reference extends IncomingMessage {
    public Reference(String message) {
        super(message, (short) 4211);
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
