/*
 * Parses reply 4803, the same code used by the account responses, keeping field 3 as the message
 * text.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class ResultResponse extends IncomingMessage {

    private String message = null;

    public ResultResponse(String message) {
        super(message, (short) 4803);
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            // If the message has fewer than four fields, the exception is swallowed and message
            // stays null.
            this.message = fields[3];
        } catch (Exception e) {
        }
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

}
