/*
 * Parses a message of type code 4100 into a yes/no flag from position 3 and four strings from
 * positions 4 to 7: code, name, price and remark. Positions past 7 are ignored, and missing ones
 * leave their value at the default.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class StatusFlagRecord extends IncomingMessage {
    private final int flagIndex = 3;
    private final int codeIndex = 4;
    private final int nameIndex = 5;
    private final int priceIndex = 6;
    private final int remarkIndex = 7;
    private boolean active = false;
    private String code = null;
    private String name = null;
    private String price = null;
    private String remark = null;

    public StatusFlagRecord(String message) {
        super(message, (short) 4100);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        for (int i = 3; i < length; i++) {
            switch (i) {
                case 3:
                    // Only the exact text "Y" sets active; "y", "1" or a missing field all leave
                    // it false.
                    this.active = "Y".equals(this.fields[i]);
                    break;
                case 4:
                    this.code = this.fields[i];
                    break;
                case 5:
                    this.name = this.fields[i];
                    break;
                case 6:
                    this.price = this.fields[i];
                    break;
                case 7:
                    this.remark = this.fields[i];
                    break;
            }
        }
    }

    public boolean isActive() {
        return this.active;
    }

    /**
     * code and remark come back null when the message stopped before position 4 or 7 respectively.
     */
    public String getCode() {
        return this.code;
    }

    public String getRemark() {
        return this.remark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
