/*
 * Turns one incoming message into fifteen string slots, value3 through value17, each taken from
 * the same position of the fields array the superclass holds, and lets the record travel through
 * an Android Parcel. The public constructor hands the message and the code 4400 to
 * IncomingMessage, then parseFields copies each position that is present. writeToParcel writes the
 * raw message and then the fifteen slots in ascending order, and the private Parcel constructor
 * reads them back in that order without parsing again. The charge getters read the same slots as
 * the numbered getters.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvevik.bcm.message2.IncomingMessage;

public class DetailRecord2 extends IncomingMessage implements Parcelable {

	/**
	 * Declared with the raw Creator type, so createFromParcel and newArray return Object and
	 * Object[] and simply forward to the typed helpers fromParcel and createArray.
	 */
	public static final Parcelable.Creator<DetailRecord2> CREATOR = new Parcelable.Creator() {
		public DetailRecord2 fromParcel(Parcel in) {
			return new DetailRecord2(in);
		}

		public DetailRecord2[] createArray(int size) {
			return new DetailRecord2[size];
		}

		@Override
		public Object createFromParcel(Parcel source) {
			return fromParcel(source);
		}

		@Override
		public Object[] newArray(int size) {
			return createArray(size);
		}
	};
	
	/**
	 * These are final ints with constant initializers, which makes them compile-time constants and
	 * so valid case labels in parseFields; dropping final would stop that switch compiling.
	 */
	private final int value3Index = 3;
	private final int value4Index = 4;
	private final int value5Index = 5;
	private final int value6Index = 6;
	private final int value7Index = 7;
	private final int value8Index = 8;
	private final int value9Index = 9;
	private final int value10Index = 10;
	private final int value11Index = 11;
	private final int value12Index = 12;
	private final int value13Index = 13;
	private final int value14Index = 14;
	private final int value15Index = 15;
	private final int value16Index = 16;
	private final int value17Index = 17;
	
	/**
	 * A slot stays null until parseFields finds its position, so a short message leaves the
	 * trailing slots null.
	 */
	private String value3 = null;
	private String value4 = null;
	private String value5 = null;
	private String value6 = null;
	private String value7 = null;
	private String value8 = null;
	private String value9 = null;
	private String value10 = null;
	private String value11 = null;
	private String value12 = null;
	private String value13 = null;
	private String value14 = null;
	private String value15 = null;
	private String value16 = null;
	private String value17 = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public DetailRecord2(String message) {
		super(message, (short) 4400);
		parseFields();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order must match the read order in the Parcel constructor; adding, removing
		// or moving a slot means changing both in step.
		dest.writeString(rawMessage);
		// A null slot is written as the empty string, so after a trip through a Parcel an unset
		// slot comes back as "" rather than null.
		if (value3 != null)
			dest.writeString(value3);
		else
			dest.writeString("");
		if (value4 != null)
			dest.writeString(value4);
		else
			dest.writeString("");
		if (value5 != null)
			dest.writeString(value5);
		else
			dest.writeString("");
		if (value6 != null)
			dest.writeString(value6);
		else
			dest.writeString("");
		if (value7 != null)
			dest.writeString(value7);
		else
			dest.writeString("");
		if (value8 != null)
			dest.writeString(value8);
		else
			dest.writeString("");
		if (value9 != null)
			dest.writeString(value9);
		else
			dest.writeString("");
		if (value10 != null)
			dest.writeString(value10);
		else
			dest.writeString("");
		if (value11 != null)
			dest.writeString(value11);
		else
			dest.writeString("");
		if (value12 != null)
			dest.writeString(value12);
		else
			dest.writeString("");
		if (value13 != null)
			dest.writeString(value13);
		else
			dest.writeString("");
		if (value14 != null)
			dest.writeString(value14);
		else
			dest.writeString("");
		if (value15 != null)
			dest.writeString(value15);
		else
			dest.writeString("");
		if (value16 != null)
			dest.writeString(value16);
		else
			dest.writeString("");
		if (value17 != null)
			dest.writeString(value17);
		else
			dest.writeString("");
	}
	
	/**
	 * This constructor is used by CREATOR to rebuild the DetailRecord2 object
	 * from a Parcel.
	 * 
	 * @param in
	 */
	private DetailRecord2(Parcel in) {
		// This constructor does not call parseFields; the slots below are set only from the
		// Parcel.
		super(in.readString(), (short) 4400);
		value3 = in.readString();
		value4 = in.readString();
		value5 = in.readString();
		value6 = in.readString();
		value7 = in.readString();
		value8 = in.readString();
		value9 = in.readString();
		value10 = in.readString();
		value11 = in.readString();
		value12 = in.readString();
		value13 = in.readString();
		value14 = in.readString();
		value15 = in.readString();
		value16 = in.readString();
		value17 = in.readString();
	}

	/**
	 * 
	 * @see com.evvevik.bcm.message2.IncomingMessage#parseFields()
	 */
	@Override
	protected void parseFields() {
		int i = 0;
		int size = fields.length;
		
		// Positions 0 to 2 are skipped, and any position past 17 falls to the default branch.
		// Example: with 11 fields, i runs from 3 to 10 and fills value3 to value10, while value11
		// to value17 stay null, so getLevy returns null.
		for (i = 3; i < size; i++) 
		{
			switch(i) 
			{
				case value3Index:
					value3 = fields[i];
					break;
					
				case value4Index:
					value4 = fields[i];
					break;
					
				case value5Index:
					value5 = fields[i];
					break;
					
				case value6Index:
					value6 = fields[i];
					break;
					
				case value7Index:
					value7 = fields[i];
					break;
					
				case value8Index:
					value8 = fields[i];
					break;
					
				case value9Index:
					value9 = fields[i];
					break;
					
				case value10Index:
					value10 = fields[i];
					break;
					
				case value11Index:
					value11 = fields[i];
					break;
					
				case value12Index:
					value12 = fields[i];
					break;
					
				case value13Index:
					value13 = fields[i];
					break;
					
				case value14Index:
					value14 = fields[i];
					break;
					
				case value15Index:
					value15 = fields[i];
					break;
					
				case value16Index:
					value16 = fields[i];
					break;
					
				case value17Index:
					value17 = fields[i];
					break;
					
				default:
					break;
			}
		}
	}

	/**
	 * @return the value10
	 */
	public String getValue10() {
		return value10;
	}

	/**
	 * @return the value12
	 */
	public String getValue12() {
		return value12;
	}

	/**
	 * The charges ChargesDialog lists. Brokerage (value10) and trading fee (value9) are the slots
	 * the confirm pages add into the hold amount; the other slots are a reading of the reply.
	 */
	public String getCurrency() {
		return value7;
	}

	public String getBrokerage() {
		return value10;
	}

	public String getLevy() {
		return value11;
	}

	public String getTradingFee() {
		return value9;
	}

	/**
	 * getStampDuty shares value8 with getValue8, and getCcassFee shares value13 with getValue13,
	 * so moving a slot changes both getters.
	 */
	public String getStampDuty() {
		return value8;
	}

	public String getCcassFee() {
		return value13;
	}

	/**
	 * writeToParcel puts only strings in the parcel, so there are no special contents to flag.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * @return the value6
	 */
	public String getValue6() {
		return value6;
	}

	/**
	 * @return the value8
	 */
	public String getValue8() {
		return value8;
	}

	/**
	 * @return the value9
	 */
	public String getValue9() {
		return value9;
	}

	/**
	 * @return the value14
	 */
	public String getValue14() {
		return value14;
	}

	/**
	 * @return the value15
	 */
	public String getValue15() {
		return value15;
	}

	/**
	 * @return the value16
	 */
	public String getValue16() {
		return value16;
	}

	/**
	 * @return the value13
	 */
	public String getValue13() {
		return value13;
	}
}
