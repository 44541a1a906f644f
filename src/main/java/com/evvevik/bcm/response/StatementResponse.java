/*
 * Parses reply 4802, taking date, amount and balance from fields 3, 4 and 5 by position.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class StatementResponse extends IncomingMessage {

    private String date = null;
    private String amount = null;
    private String balance = null;

    public StatementResponse(String message) {
        super(message, (short) 4802);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = fields.length;
        // The loop is bounded by fields.length, so only indexes that exist are read and no guard
        // is needed. For example, five fields set date and amount and leave balance null, while
        // indexes above 5 are ignored.
        for (int i = 3; i < length; i++) {
            switch (i) {
            case 3:
                this.date = fields[i];
                break;
            case 4:
                this.amount = fields[i];
                break;
            case 5:
                this.balance = fields[i];
                break;
            default:
                break;
            }
        }
    }

    public String getDate() {
        return this.date;
    }

    public String getAmount() {
        return this.amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
