package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4213 ("Load Order End"), the end marker of an order status load; no field is read.
 */
public class Deposit extends IncomingMessage {
    public Deposit(String message) {
        super(message, (short) 4213);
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
