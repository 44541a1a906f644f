package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4812 ("tcokRes"), the reply to the terms and conditions acceptance; no field is read.
 */
public class AlertEvent extends IncomingMessage {
    public AlertEvent(String message) {
        super(message, (short) 4812);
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
