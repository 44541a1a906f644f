/*
 * Parses reply 4809 into fifteen customer profile values and supports a Parcelable round trip. The
 * String constructor reads fields 3 to 15 through parseFields, each in its own try, so a short
 * message leaves the later values null. writeToParcel writes the raw message and then all fifteen
 * values, writing null as "". The private Parcel constructor, reached through CREATOR, reads them
 * back in the same order.
 */
package com.evvevik.bcm.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class ProfileResponse extends IncomingMessage {

    private String customerId = null;
    private String customerName = null;
    private String birthDate = null;
    private String nationality = null;
    private String phone = null;
    private String address = null;
    private String mobile = null;
    private String city = null;
    private String state = null;
    private String country = null;
    private String zipCode = null;
    private String taxId = null;
    private String status = null;
    private String documentNumber = null;
    private String documentType = null;

    /**
     * Android looks up this static CREATOR field by name when rebuilding instances from a Parcel.
     */
    public static final Parcelable.Creator<ProfileResponse> CREATOR = new Parcelable.Creator<ProfileResponse>() {
        public ProfileResponse createFromParcel(Parcel in) {
            return new ProfileResponse(in);
        }

        public ProfileResponse[] newArray(int size) {
            return new ProfileResponse[size];
        }
    };

    private ProfileResponse(Parcel in) {
        // The first string read is the raw message, matching the first write in writeToParcel.
        super(in.readString(), (short) 4809);
        // The reading order here (customerId through documentType) must match writeToParcel
        // exactly; inserting or reordering one value shifts every later one.
        this.customerId = readOptionalString(in);
        this.customerName = readOptionalString(in);
        this.birthDate = readOptionalString(in);
        this.nationality = readOptionalString(in);
        this.phone = readOptionalString(in);
        this.address = readOptionalString(in);
        this.mobile = readOptionalString(in);
        this.city = readOptionalString(in);
        this.state = readOptionalString(in);
        this.country = readOptionalString(in);
        this.zipCode = readOptionalString(in);
        this.taxId = readOptionalString(in);
        this.status = readOptionalString(in);
        this.documentNumber = readOptionalString(in);
        this.documentType = readOptionalString(in);
    }

    public ProfileResponse(String message) {
        super(message, (short) 4809);
        parseFields();
    }

    @Override
    protected void parseFields() {
        try {
            // Reads are independent, so their order here does not matter. The layout is: 3 id, 4
            // name, 5 birth date, 6 nationality, 7 phone, 8 address, 9 mobile, 10 city, 11 state,
            // 12 country, 13 zip code, 14 tax id, 15 status.
            this.mobile = fields[9];
        } catch (Exception ex) {
        }

        try {
            this.city = fields[10];
        } catch (Exception ex) {
        }

        try {
            this.state = fields[11];
        } catch (Exception ex) {
        }

        try {
            this.country = fields[12];
        } catch (Exception ex) {
        }

        try {
            this.zipCode = fields[13];
        } catch (Exception ex) {
        }

        try {
            this.taxId = fields[14];
        } catch (Exception ex) {
        }

        try {
            this.nationality = fields[6];
        } catch (Exception ex) {
        }

        try {
            this.birthDate = fields[5];
        } catch (Exception ex) {
        }

        try {
            this.customerId = fields[3];
        } catch (Exception ex) {
        }

        try {
            // Only the customer name is trimmed; every other value is stored as sent.
            this.customerName = fields[4].trim();
        } catch (Exception ex) {
        }

        try {
            this.phone = fields[7];
        } catch (Exception ex) {
        }

        try {
            this.address = fields[8];
        } catch (Exception ex) {
        }

        try {
            this.status = fields[15];
        } catch (Exception ex) {
        }

        try {
            // Indexes 13 and 14 are read again here, so documentNumber holds the same text as
            // zipCode and documentType the same text as taxId.
            this.documentNumber = fields[13];
        } catch (Exception ex) {
        }

        try {
            this.documentType = fields[14];
        } catch (Exception ex) {
        }
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getPhone() {
        return this.phone;
    }

    public String getAddress() {
        return this.address;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getCity() {
        return this.city;
    }

    public String getState() {
        return this.state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCountry() {
        return this.country;
    }

    public String getTaxId() {
        return this.taxId;
    }

    public String getStatus() {
        return this.status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written first because the Parcel constructor passes the first string to the superclass.
        dest.writeString(this.rawMessage);
        if (this.customerId != null) {
            dest.writeString(this.customerId);
        } else {
            // Null becomes "" so that each of the fifteen slots is always present in the parcel.
            dest.writeString("");
        }
        if (this.customerName != null) {
            dest.writeString(this.customerName);
        } else {
            dest.writeString("");
        }
        if (this.birthDate != null) {
            dest.writeString(this.birthDate);
        } else {
            dest.writeString("");
        }
        if (this.nationality != null) {
            dest.writeString(this.nationality);
        } else {
            dest.writeString("");
        }
        if (this.phone != null) {
            dest.writeString(this.phone);
        } else {
            dest.writeString("");
        }
        if (this.address != null) {
            dest.writeString(this.address);
        } else {
            dest.writeString("");
        }
        if (this.mobile != null) {
            dest.writeString(this.mobile);
        } else {
            dest.writeString("");
        }
        if (this.city != null) {
            dest.writeString(this.city);
        } else {
            dest.writeString("");
        }
        if (this.state != null) {
            dest.writeString(this.state);
        } else {
            dest.writeString("");
        }
        if (this.country != null) {
            dest.writeString(this.country);
        } else {
            dest.writeString("");
        }
        if (this.zipCode != null) {
            dest.writeString(this.zipCode);
        } else {
            dest.writeString("");
        }
        if (this.taxId != null) {
            dest.writeString(this.taxId);
        } else {
            dest.writeString("");
        }
        if (this.status != null) {
            dest.writeString(this.status);
        } else {
            dest.writeString("");
        }
        if (this.documentNumber != null) {
            dest.writeString(this.documentNumber);
        } else {
            dest.writeString("");
        }
        if (this.documentType != null) {
            dest.writeString(this.documentType);
        } else {
            dest.writeString("");
        }
    }
}
