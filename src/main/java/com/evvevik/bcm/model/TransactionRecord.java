/*
 * Carries one record of fifteen fields, fourteen strings and a boxed Integer sequence, across
 * Android Parcels. writeToParcel emits every field as a string in a fixed order, and the private
 * Parcel constructor, reached through CREATOR, reads them back in that same order through
 * readOptionalString. The two sequences must stay aligned field for field: adding, removing or
 * reordering a field on one side only shifts every later value into the wrong field. Any field set
 * to an empty string comes back as null after a round trip.
 */
package com.evvevik.bcm.model;

import android.os.Parcel;

public class TransactionRecord extends BaseParcelable {


    private String bankCode = null;
    private String accountNumber = null;
    private String currency = null;
    private String status = null;
    /**
     * Boxed Integer rather than int so an absent sequence can be null, which writeToParcel then
     * sends as an empty string.
     */
    private Integer sequence = null;
    private String title = null;
    private String description = null;
    private String date = null;
    private String time = null;
    private String reference = null;
    private String owner = null;
    private String branch = null;
    private String note = null;
    private String category = null;
    private String kind = null;

    public String getBankCode() {
        return bankCode;
    }

    /**
     * Accepts null to clear the sequence; no check is made on sign or range.
     */
    public void setSequence(Integer sequence) {

        this.sequence = sequence;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getStatus() {
        return status;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getSequence() {
        return sequence;
    }

    public void setStatus(String status) {
        this.status = status;
    }


    /**
     * Returns 0, the Parcelable value meaning the written data holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return this.date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReference() {
        return reference;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getOwner() {
        return owner;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBranch() {
        return branch;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getCategory() {
        return category;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getKind() {
        return kind;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }


    /**
     * Public no-argument constructor for building records through setters; all fields stay null
     * until set.
     */
    public TransactionRecord() {

    }


    /**
     * Reads exactly fifteen strings in the order writeToParcel wrote them; readOptionalString
     * turns each empty string back into null.
     */
    private TransactionRecord(Parcel parcel) {
        bankCode = readOptionalString(parcel);
        accountNumber = readOptionalString(parcel);
        currency = readOptionalString(parcel);
        status = readOptionalString(parcel);
        try {
            // For an empty slot readOptionalString yields null and Integer.valueOf throws
            // NumberFormatException; valid text parses normally, so "42" becomes 42 and "-7"
            // becomes -7.
            sequence = Integer.valueOf(readOptionalString(parcel));
        } catch (Exception e) {
            // a missing or non-numeric sequence leaves the field null
        }
        // Reading stays aligned after a failed sequence parse, because the string slot was already
        // consumed before Integer.valueOf ran.
        title = readOptionalString(parcel);
        description = readOptionalString(parcel);
        date = readOptionalString(parcel);
        time = readOptionalString(parcel);
        reference = readOptionalString(parcel);
        owner = readOptionalString(parcel);
        branch = readOptionalString(parcel);
        note = readOptionalString(parcel);
        category = readOptionalString(parcel);
        kind = readOptionalString(parcel);

    }

    // null fields are written as empty strings and read back as null
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing "" instead of null keeps one string slot per field, so the reader always
        // consumes fifteen values in step.
        if (bankCode != null) {
            dest.writeString(bankCode);
        } else {
            dest.writeString("");
        }

        if (accountNumber != null) {
            dest.writeString(accountNumber);
        } else {
            dest.writeString("");
        }

        if (currency != null) {
            dest.writeString(currency);
        } else {
            dest.writeString("");
        }

        if (status != null) {
            dest.writeString(status);
        } else {
            dest.writeString("");
        }

        // The sequence travels as its decimal text; 42 is written as "42" and parsed back to 42 by
        // the constructor.
        if (sequence != null) {
            dest.writeString(sequence.toString());
        } else {
            dest.writeString("");
        }

        if (title != null) {
            dest.writeString(title);
        } else {
            dest.writeString("");
        }

        if (description != null) {
            dest.writeString(description);
        } else {
            dest.writeString("");
        }

        if (date != null) {
            dest.writeString(date);
        } else {
            dest.writeString("");
        }

        if (time != null) {
            dest.writeString(time);
        } else {
            dest.writeString("");
        }

        if (reference != null) {
            dest.writeString(reference);
        } else {
            dest.writeString("");
        }

        if (owner != null) {
            dest.writeString(owner);
        } else {
            dest.writeString("");
        }

        if (branch != null) {
            dest.writeString(branch);
        } else {
            dest.writeString("");
        }

        if (note != null) {
            dest.writeString(note);
        } else {
            dest.writeString("");
        }

        if (category != null) {
            dest.writeString(category);
        } else {
            dest.writeString("");
        }

        // kind is the last slot written, and the constructor reads it last, right after category.
        if (kind != null) {
            dest.writeString(kind);
        } else {
            dest.writeString("");
        }

    }

    /**
     * Android finds this public static field by the exact name CREATOR when rebuilding a
     * TransactionRecord from a Parcel.
     */
    public static final Creator<TransactionRecord> CREATOR = new Creator<TransactionRecord>() {
        public TransactionRecord createFromParcel(Parcel in) {
            return new TransactionRecord(in);
        }

        // Returns an array of the requested size with every element null.
        public TransactionRecord[] newArray(int size) {
            return new TransactionRecord[size];
        }
    };


}
