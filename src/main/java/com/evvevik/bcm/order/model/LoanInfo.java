package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4223 ("Load OrderHist End"), the end marker of an order history load; no field is read.
 */
public class LoanInfo extends IncomingMessage {
    public LoanInfo(String message) {
        super(message, (short) 4223);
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
