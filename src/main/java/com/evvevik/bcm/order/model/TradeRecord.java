/*
 * Turns a message of type code 4215 into eleven trade values, ten kept as strings and the side
 * kept as a boolean that is true only for the text "Buy", and carries them across Android parcels.
 * parseFields reads text from positions 3 to 13. CREATOR rebuilds records through the private
 * parcel constructor, which reads the raw message and then the eleven values in the order
 * writeToParcel writes them. A note of "null" becomes an empty string, and any null string value
 * turns into an empty string after a parcel round trip.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class TradeRecord extends IncomingMessage implements Parcelable {
    /**
     * Android calls createFromParcel and newArray; both forward to createRecord and createArray,
     * the first of which runs the private parcel constructor.
     */
    public static final Parcelable.Creator<TradeRecord> CREATOR = new Parcelable.Creator<TradeRecord>() {
        public TradeRecord createRecord(Parcel in) {
            return new TradeRecord(in);
        }

        public TradeRecord[] createArray(int size) {
            return new TradeRecord[size];
        }

        @Override // android.os.Parcelable.Creator
        public TradeRecord createFromParcel(Parcel in) {
            return createRecord(in);
        }

        @Override // android.os.Parcelable.Creator
        public TradeRecord[] newArray(int size) {
            return createArray(size);
        }
    };
    private final int codeIndex = 3;
    private final int nameIndex = 4;
    private final int exchangeIndex = 5;
    private final int venueIndex = 6;
    private final int accountIndex = 7;
    private final int sideIndex = 8;
    private final int priceIndex = 9;
    private final int quantityIndex = 10;
    private final int statusIndex = 11;
    private final int orderIdIndex = 12;
    private final int noteIndex = 13;
    private String code = null;
    private String name = null;
    private String exchange = null;
    private String venue = null;
    private String account = null;
    /**
     * Stays false when the message has no side field, and writeToParcel then writes it as "Sell".
     */
    private boolean buy = false;
    private String price = null;
    private String quantity = null;
    private String status = null;
    private String orderId = null;
    private String note = null;

    /**
     * Passes the first string to the superclass as the raw message and keeps type code 4215; the
     * values are then read in writeToParcel's order and parseFields is not run, so they come
     * straight from the parcel.
     */
    private TradeRecord(Parcel in) {
        super(in.readString(), (short) 4215);
        this.code = in.readString();
        this.name = in.readString();
        this.exchange = in.readString();
        this.venue = in.readString();
        this.account = in.readString();
        // The side comes back as text; anything other than "Buy", including the "Sell" that
        // writeToParcel writes for false, gives false.
        this.buy = "Buy".equals(in.readString());
        this.price = in.readString();
        this.quantity = in.readString();
        this.status = in.readString();
        this.orderId = in.readString();
        this.note = in.readString();
    }

    public TradeRecord(String message) {
        super(message, (short) 4215);
        parseFields();
    }

    @Override
    protected void parseFields() {
        int length = this.fields.length;
        // Parsing happens only with at least five fields; with exactly four, position 3 exists but
        // code stays null along with everything else.
        if (length > 4) {
            for (int i = 3; i < length; i++) {
                switch (i) {
                    case 3:
                        this.code = this.fields[i];
                        break;
                    case 4:
                        this.name = this.fields[i];
                        break;
                    case 5:
                        this.exchange = this.fields[i];
                        break;
                    case 6:
                        this.venue = this.fields[i];
                        break;
                    case 7:
                        this.account = this.fields[i];
                        break;
                    case 8:
                        // Case-sensitive: "Buy" gives true, while "buy", "Sell" or any other text
                        // gives false.
                        this.buy = "Buy".equals(this.fields[i]);
                        break;
                    case 9:
                        this.price = this.fields[i];
                        break;
                    case 10:
                        this.quantity = this.fields[i];
                        break;
                    case 11:
                        this.status = this.fields[i];
                        break;
                    case 12:
                        this.orderId = this.fields[i];
                        break;
                    case 13:
                        this.note = this.fields[i];
                        // The literal text "null" stands for an empty note
                        if ("null".equals(this.note)) {
                            this.note = "";
                        }
                        break;
                }
            }
        }
    }

    public String getExchange() {
        return this.exchange;
    }

    public String getVenue() {
        return this.venue;
    }

    public String getAccount() {
        return this.account;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public boolean isBuy() {
        return this.buy;
    }

    public String getPrice() {
        return this.price;
    }

    public String getQuantity() {
        return this.quantity;
    }

    public String getStatus() {
        return this.status;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getNote() {
        return this.note;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw message comes first because the parcel constructor hands its first read to the
        // superclass; the eleven values follow in the same order they are read back.
        dest.writeString(this.rawMessage);
        // Null values are written as empty strings, so a record parsed from six fields comes back
        // from a parcel with "" in place of the seven string values it never had.
        if (this.code != null) {
            dest.writeString(this.code);
        } else {
            dest.writeString("");
        }
        if (this.name != null) {
            dest.writeString(this.name);
        } else {
            dest.writeString("");
        }
        if (this.exchange != null) {
            dest.writeString(this.exchange);
        } else {
            dest.writeString("");
        }
        if (this.venue != null) {
            dest.writeString(this.venue);
        } else {
            dest.writeString("");
        }
        if (this.account != null) {
            dest.writeString(this.account);
        } else {
            dest.writeString("");
        }
        // The side is written as text so the parcel constructor can compare it with "Buy"; no null
        // check is needed because buy is a primitive.
        dest.writeString(this.buy ? "Buy" : "Sell");
        if (this.price != null) {
            dest.writeString(this.price);
        } else {
            dest.writeString("");
        }
        if (this.quantity != null) {
            dest.writeString(this.quantity);
        } else {
            dest.writeString("");
        }
        if (this.status != null) {
            dest.writeString(this.status);
        } else {
            dest.writeString("");
        }
        if (this.orderId != null) {
            dest.writeString(this.orderId);
        } else {
            dest.writeString("");
        }
        if (this.note != null) {
            dest.writeString(this.note);
        } else {
            dest.writeString("");
        }
    }
}
