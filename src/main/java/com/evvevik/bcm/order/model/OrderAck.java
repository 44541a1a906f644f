package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4204 ("Stock Start"), the start marker of a holdings load; no field is read.
 */
public class OrderAck extends IncomingMessage {
    public OrderAck(String message) {
        super(message, (short) 4204);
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
