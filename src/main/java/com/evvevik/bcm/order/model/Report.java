package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4217 ("Load Details Start"), the start marker of an order detail load; no field is read.
 */
public class Report extends IncomingMessage {
    public Report(String message) {
        super(message, (short) 4217);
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
