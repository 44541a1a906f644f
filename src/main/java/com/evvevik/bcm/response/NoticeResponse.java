/*
 * Parses reply 4806, keeping fields[2] as the notice text.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class NoticeResponse extends IncomingMessage {

    private String notice = null;

    public NoticeResponse(String message) {
        super(message, (short) 4806);
        parseFields();
    }

    @Override
    protected void parseFields() {
        // This read has no try, so a message with fewer than three fields makes the constructor
        // throw ArrayIndexOutOfBoundsException.
        this.notice = fields[2];
    }

    public String getNotice() {
        return this.notice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
