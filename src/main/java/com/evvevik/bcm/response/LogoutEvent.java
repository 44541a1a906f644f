package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message of type 4808 ("Load TranHist End"), the end marker of a fund transfer history load; no field is read.
 */
public class LogoutEvent extends IncomingMessage {
    public LogoutEvent(String message) {
        super(message, (short) 4808);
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
