/*
 * Parses reply 4807 into a count, name, code, type, a three-state flag and a note. Each field is
 * read in its own try, so a missing or bad field leaves only that value at its default.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class ItemResponse extends IncomingMessage {

    /**
     * Stays -1 when field 3 is missing or not numeric.
     */
    private int count = -1;
    private String name = null;
    private String code = null;
    private String type = null;
    /**
     * Boxed so it can hold null as a third state beside true and false.
     */
    private Boolean flag = null;
    private String note = null;

    public ItemResponse(String message) {
        super(message, (short) 4807);
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            this.count = Integer.valueOf(fields[3]);
        } catch (Exception ex) {
        }

        try {
            this.name = fields[4];
        } catch (Exception ex) {
        }

        try {
            this.code = fields[5];
        } catch (Exception ex) {
        }

        try {
            this.type = fields[6];
        } catch (Exception ex) {
        }

        try {
            // "C" sets true, "D" sets false, and any other text sets null; if field 7 is missing,
            // the initial null stays.
            if ("C".equals(fields[7])) {
                this.flag = true;
            } else if ("D".equals(fields[7])) {
                this.flag = false;
            } else {
                this.flag = null;
            }
        } catch (Exception ex) {
        }

        try {
            this.note = fields[8];
        } catch (Exception ex) {
        }
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Boolean getFlag() {
        return this.flag;
    }

    public String getNote() {
        return this.note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
