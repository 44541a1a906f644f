/*
 * Parses a message of type code 4101 into a flag at position 3 and code, name and price strings at
 * positions 4 to 6, the same layout as StatusFlagRecord without the remark at position 7.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class StatusRecord extends IncomingMessage {
    private final int flagIndex = 3;
    private final int codeIndex = 4;
    private final int nameIndex = 5;
    private final int priceIndex = 6;
    private boolean active = false;
    private String code = null;
    private String name = null;
    private String price = null;

    public StatusRecord(String message) {
        super(message, (short) 4101);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // Positions past 6 are ignored, so a message carrying a seventh-position value parses the
        // same as one without.
        for (int i = 3; i < length; i++) {
            switch (i) {
                case 3:
                    // The comparison is case-sensitive, so active is true only for exactly "Y".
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
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
