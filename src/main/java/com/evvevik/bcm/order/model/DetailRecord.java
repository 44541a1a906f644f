/*
 * Turns a message of type code 4201 into twenty named string values taken from positions 3 to 22
 * of the superclass's fields array, and carries them across Android parcels. The public
 * constructor parses the text through parseFields. CREATOR rebuilds a record through the private
 * parcel constructor, which reads the raw message and then the twenty values in the exact order
 * writeToParcel writes them. A value the message lacks stays null after parsing but comes back as
 * an empty string after a parcel round trip.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class DetailRecord extends IncomingMessage implements Parcelable {
    /**
     * Android uses CREATOR to rebuild records from a parcel; createFromParcel and newArray only
     * forward to the helpers createRecord and createArray.
     */
    public static final Parcelable.Creator<DetailRecord> CREATOR = new Parcelable.Creator<DetailRecord>() {
        public DetailRecord createRecord(Parcel in) {
            return new DetailRecord(in);
        }

        // Returns an array of the requested size with every slot null.
        public DetailRecord[] createArray(int size) {
            return new DetailRecord[size];
        }

        @Override // android.os.Parcelable.Creator
        public DetailRecord createFromParcel(Parcel in) {
            return createRecord(in);
        }

        @Override // android.os.Parcelable.Creator
        public DetailRecord[] newArray(int size) {
            return createArray(size);
        }
    };
    private final int symbolIndex = 3;
    private final int nameIndex = 4;
    private final int exchangeIndex = 5;
    private final int currencyIndex = 6;
    private final int sectorIndex = 7;
    private final int isinIndex = 8;
    private final int lotSizeIndex = 9;
    private final int tickSizeIndex = 10;
    private final int openIndex = 11;
    private final int highIndex = 12;
    private final int lowIndex = 13;
    private final int closeIndex = 14;
    private final int volumeIndex = 15;
    private final int bidIndex = 16;
    private final int askIndex = 17;
    private final int bidSizeIndex = 18;
    private final int askSizeIndex = 19;
    private final int turnoverIndex = 20;
    private final int tradesIndex = 21;
    private final int noteIndex = 22;
    /**
     * Every value is kept as the raw string from the message, with no conversion to numbers; each
     * stays null until parseFields or the parcel constructor assigns it.
     */
    private String symbol = null;
    private String name = null;
    private String exchange = null;
    private String currency = null;
    private String sector = null;
    private String isin = null;
    private String lotSize = null;
    private String tickSize = null;
    private String open = null;
    private String high = null;
    private String low = null;
    private String close = null;
    private String volume = null;
    private String bid = null;
    private String ask = null;
    private String bidSize = null;
    private String askSize = null;
    private String turnover = null;
    private String trades = null;
    private String note = null;

    /**
     * Reads twenty-one strings: the first goes to the superclass as the raw message and the rest
     * fill symbol through note in the order writeToParcel writes them, so reordering either side
     * shifts every later value.
     */
    private DetailRecord(Parcel in) {
        // Records rebuilt this way keep type 4201, as when parsing text.
        // Their fields come straight from the parcel; parseFields is not called here.
        super(in.readString(), (short) 4201);
        this.symbol = in.readString();
        this.name = in.readString();
        this.exchange = in.readString();
        this.currency = in.readString();
        this.sector = in.readString();
        this.isin = in.readString();
        this.lotSize = in.readString();
        this.tickSize = in.readString();
        this.open = in.readString();
        this.high = in.readString();
        this.low = in.readString();
        this.close = in.readString();
        this.volume = in.readString();
        this.bid = in.readString();
        this.ask = in.readString();
        this.bidSize = in.readString();
        this.askSize = in.readString();
        this.turnover = in.readString();
        this.trades = in.readString();
        this.note = in.readString();
    }

    /**
     * parseFields runs in the constructor body, after the field initializers, so the null defaults
     * are set first and then replaced by whatever positions the message has.
     */
    public DetailRecord(String message) {
        super(message, (short) 4201);
        parseFields();
    }

    @Override
    protected void parseFields() {
        // Walks indexes from 3 up to the array length; each position from 3 to 22 maps to one
        // value and any position past 22 is ignored. For example, a message split into six fields
        // sets symbol, name and exchange from indexes 3, 4 and 5 and leaves the other seventeen
        // values null.
        int length = this.fields.length;
        for (int i = 3; i < length; i++) {
            switch (i) {
                case 3:
                    this.symbol = this.fields[i];
                    break;
                case 4:
                    this.name = this.fields[i];
                    break;
                case 5:
                    this.exchange = this.fields[i];
                    break;
                case 6:
                    this.currency = this.fields[i];
                    break;
                case 7:
                    this.sector = this.fields[i];
                    break;
                case 8:
                    this.isin = this.fields[i];
                    break;
                case 9:
                    this.lotSize = this.fields[i];
                    break;
                case 10:
                    this.tickSize = this.fields[i];
                    break;
                case 11:
                    this.open = this.fields[i];
                    break;
                case 12:
                    this.high = this.fields[i];
                    break;
                case 13:
                    this.low = this.fields[i];
                    break;
                case 14:
                    this.close = this.fields[i];
                    break;
                case 15:
                    this.volume = this.fields[i];
                    break;
                case 16:
                    this.bid = this.fields[i];
                    break;
                case 17:
                    this.ask = this.fields[i];
                    break;
                case 18:
                    this.bidSize = this.fields[i];
                    break;
                case 19:
                    this.askSize = this.fields[i];
                    break;
                case 20:
                    this.turnover = this.fields[i];
                    break;
                case 21:
                    this.trades = this.fields[i];
                    break;
                case 22:
                    this.note = this.fields[i];
                    break;
            }
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The raw message goes first because the parcel constructor passes the first string it
        // reads to the superclass.
        dest.writeString(this.rawMessage);
        // Each null value is written as an empty string, so a record rebuilt from the parcel holds
        // "" where the original held null; a record parsed from six fields comes back with
        // seventeen empty strings instead of nulls.
        if (this.symbol != null) {
            dest.writeString(this.symbol);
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
        if (this.currency != null) {
            dest.writeString(this.currency);
        } else {
            dest.writeString("");
        }
        if (this.sector != null) {
            dest.writeString(this.sector);
        } else {
            dest.writeString("");
        }
        if (this.isin != null) {
            dest.writeString(this.isin);
        } else {
            dest.writeString("");
        }
        if (this.lotSize != null) {
            dest.writeString(this.lotSize);
        } else {
            dest.writeString("");
        }
        if (this.tickSize != null) {
            dest.writeString(this.tickSize);
        } else {
            dest.writeString("");
        }
        if (this.open != null) {
            dest.writeString(this.open);
        } else {
            dest.writeString("");
        }
        if (this.high != null) {
            dest.writeString(this.high);
        } else {
            dest.writeString("");
        }
        if (this.low != null) {
            dest.writeString(this.low);
        } else {
            dest.writeString("");
        }
        if (this.close != null) {
            dest.writeString(this.close);
        } else {
            dest.writeString("");
        }
        if (this.volume != null) {
            dest.writeString(this.volume);
        } else {
            dest.writeString("");
        }
        if (this.bid != null) {
            dest.writeString(this.bid);
        } else {
            dest.writeString("");
        }
        if (this.ask != null) {
            dest.writeString(this.ask);
        } else {
            dest.writeString("");
        }
        if (this.bidSize != null) {
            dest.writeString(this.bidSize);
        } else {
            dest.writeString("");
        }
        if (this.askSize != null) {
            dest.writeString(this.askSize);
        } else {
            dest.writeString("");
        }
        if (this.turnover != null) {
            dest.writeString(this.turnover);
        } else {
            dest.writeString("");
        }
        if (this.trades != null) {
            dest.writeString(this.trades);
        } else {
            dest.writeString("");
        }
        // note is written last to match the last read in the parcel constructor.
        if (this.note != null) {
            dest.writeString(this.note);
        } else {
            dest.writeString("");
        }
    }
}
