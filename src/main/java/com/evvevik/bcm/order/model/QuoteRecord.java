/*
 * Parses a message of type code 4200 into seven strings taken unchanged from positions 3 to 9:
 * code, name, type, bid, ask, last and note. Values whose positions the message lacks stay null,
 * and the getters return them as stored.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class QuoteRecord extends IncomingMessage {
    private final int codeIndex = 3;
    private final int nameIndex = 4;
    private final int typeIndex = 5;
    private final int bidIndex = 6;
    private final int askIndex = 7;
    private final int lastIndex = 8;
    private final int noteIndex = 9;
    private String code = null;
    private String name = null;
    private String type = null;
    private String bid = null;
    private String ask = null;
    private String last = null;
    private String note = null;

    public QuoteRecord(String message) {
        super(message, (short) 4200);
        // Called after the field initializers run, so the null defaults cannot overwrite parsed
        // values.
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // The loop begins at 2, which no case matches, so reading effectively starts at position
        // 3; positions beyond 9 are ignored.
        for (int i = 2; i < length; i++) {
            switch (i) {
                case 3:
                    this.code = this.fields[i];
                    break;
                case 4:
                    this.name = this.fields[i];
                    break;
                case 5:
                    this.type = this.fields[i];
                    break;
                case 6:
                    this.bid = this.fields[i];
                    break;
                case 7:
                    this.ask = this.fields[i];
                    break;
                case 8:
                    this.last = this.fields[i];
                    break;
                case 9:
                    this.note = this.fields[i];
                    break;
            }
        }
    }

    /**
     * Like the other getters, returns the raw text of the field or null, with no numeric parsing.
     */
    public String getBid() {
        return this.bid;
    }

    public String getAsk() {
        return this.ask;
    }

    public String getLast() {
        return this.last;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getNote() {
        return this.note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
