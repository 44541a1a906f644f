package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message type 4300. Positions 3 to 9 of the parsed fields map to value3 to value9, and further
 * fields are ignored.
 */
public class SummaryRecord extends IncomingMessage {

	/**
	 * These must stay final constants, because parseFields uses them as case labels.
	 */
	private final int value3Index = 3;
	private final int value4Index = 4;
	private final int value5Index = 5;
	private final int value6Index = 6;
	private final int value7Index = 7;
	private final int value8Index = 8;
	private final int value9Index = 9;
	
	private String value3 = null;
	private String value4 = null;
	private String value5 = null;
	private String value6 = null;
	private String value7 = null;
	private String value8 = null;
	private String value9 = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public SummaryRecord(String message) {
		super(message, (short) 4300);
		parseFields();
	}
	
	/**
	 * Parse the message to extract the various attributes or fields that are used within this class.
	 * 
	 */
	@Override
	protected void parseFields() {
		int i = 0;
		int size = fields.length;
		
		// Positions 0 to 2 are not read. A shorter message leaves the later values null.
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
					
				default:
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
