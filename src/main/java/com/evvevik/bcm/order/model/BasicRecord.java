package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

/**
 * Message type 4501. Positions 1 to 5 of the parsed fields map to the five values. Position 0 and
 * anything past position 5 are ignored.
 */
public class BasicRecord extends IncomingMessage {

	/**
	 * These must stay final with constant initializers, because the switch in parseFields uses
	 * them as case labels.
	 */
	private final int indexOne = 1;
	private final int indexTwo = 2;
	private final int indexThree = 3;
	private final int indexFour = 4;
	private final int indexFive = 5;
	
	private String firstValue = null;
	private String secondValue = null;
	private String thirdValue = null;
	private String fourthValue = null;
	private String fifthValue = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public BasicRecord(String message) {
		super(message, (short) 4501);
		// This runs after the field initializers, so the values it sets are not reset to null.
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
		
		// A message with fewer than six fields leaves the later values null.
		for (i = 1; i < size; i++) 
		{
			switch(i) 
			{
				case indexOne:
					firstValue = fields[i];
					break;
					
				case indexTwo:
					secondValue = fields[i];
					break;
					
				case indexThree:
					thirdValue = fields[i];
					break;
					
				case indexFour:
					fourthValue = fields[i];
					break;
					
				case indexFive:
					fifthValue = fields[i];
					break;
					
				default:
					break;
			}
		}
	}
	
	public String getFirstValue() {
		return firstValue;
	}

	public String getFourthValue() {
		return fourthValue;
	}

	public String getFifthValue() {
		return fifthValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
