/*
 * Reads a message of type code 4500 into a name from position 3 and a list of items from position
 * 4, splitting that field on the '~' character.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

import java.util.ArrayList;
import java.util.Arrays;

public class ListRecord extends IncomingMessage {
    private final int nameIndex = 3;
    private final int itemsIndex = 4;
    private String name = null;
    private ArrayList<String> items = null;

    public ListRecord(String message) {
        super(message, (short) 4500);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        for (int i = 3; i < length; i++) {
            switch (i) {
                case 3:
                    this.name = this.fields[i];
                    break;
                case 4:
                    // The split result goes into a new ArrayList because Arrays.asList gives a
                    // fixed-size list; String.split drops trailing empty entries, so "a~b~" gives
                    // [a, b].
                    this.items = new ArrayList<>(Arrays.asList(this.fields[i].split("~")));
                    break;
            }
        }
    }

    /**
     * Returns null when the message had fewer than five fields.
     */
    public ArrayList<String> getItems() {
        return this.items;
    }

    public String getName() {
        return this.name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
