/*
 * Parses reply 4810 into a title, phone, email and address, and supports a Parcelable round trip.
 * writeToParcel writes the raw message and then the four values, writing null as "". CREATOR uses
 * the private Parcel constructor, which reads the values back in the same order. That constructor
 * takes values from the parcel, while the String constructor takes them from the message fields
 * through parseFields.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class ContactResponse extends IncomingMessage {

    private String title = null;
    private String phone = null;
    private String email = null;
    private String address = null;

    /**
     * Android finds this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ContactResponse> CREATOR = new Parcelable.Creator<ContactResponse>() {
        public ContactResponse createFromParcel(Parcel in) {
            return new ContactResponse(in);
        }

        public ContactResponse[] newArray(int size) {
            return new ContactResponse[size];
        }
    };

    private ContactResponse(Parcel in) {
        // The first string in the parcel is the raw message, matching the first write in
        // writeToParcel.
        super(in.readString(), (short) 4810);
        // parseFields is not called on this path; the four values come straight from the parcel in
        // write order.
        this.title = readOptionalString(in);
        this.phone = readOptionalString(in);
        this.email = readOptionalString(in);
        this.address = readOptionalString(in);
    }

    public ContactResponse(String message) {
        super(message, (short) 4810);
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            this.title = fields[3];
        } catch (Exception ex) {
        }

        try {
            this.phone = fields[4];
        } catch (Exception ex) {
        }

        try {
            // Email and address are trimmed, while title and phone are kept exactly as sent.
            this.email = fields[5].trim();
        } catch (Exception ex) {
        }

        try {
            this.address = fields[6].trim();
        } catch (Exception ex) {
        }
    }

    public String getEmail() {
        return this.email;
    }

    public String getPhone() {
        return this.phone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAddress() {
        return this.address;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor; a new value has to
        // be added at the same position in both places.
        dest.writeString(this.rawMessage);
        if (this.title != null) {
            dest.writeString(this.title);
        } else {
            // A null is written as "" so that each of the four slots is always present in the
            // parcel.
            dest.writeString("");
        }
        if (this.phone != null) {
            dest.writeString(this.phone);
        } else {
            dest.writeString("");
        }
        if (this.email != null) {
            dest.writeString(this.email);
        } else {
            dest.writeString("");
        }
        if (this.address != null) {
            dest.writeString(this.address);
        } else {
            dest.writeString("");
        }
    }
}
