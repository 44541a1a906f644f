package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.Credentials;

import java.util.ArrayList;

/**
 * Message type 4103. Positions 3 to 7 hold plain values, and position 8 holds the '@'-separated
 * list of username and password pairs.
 */
public class QuoteListRecord extends IncomingMessage {
	
	private final int value3Index = 3;	
	private final int value4Index = 4;
	private final int value5Index = 5;
	private final int value6Index = 6;
	private final int value7Index = 7;
	private final int quotesIndex = 8;
	
	private final int usernameIndex = 0;
	private final int passwordIndex = 1;
	
	private String value3 = null;
	private int count = 0;
	private String value4 = null;
	private String value5 = null;
	private String value6 = null;
	private String value7 = null;

	private ArrayList<Credentials> quotes = null;
	
	private String quotesText = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public QuoteListRecord(String message) {
		super(message, (short) 4103);
		
		// The list must exist before parseFields, which adds to it through parseQuotes.
		quotes = new ArrayList<Credentials>();
		
		parseFields();
	}
	
	// Quotes are separated by '@', their values by '~'.
	private synchronized void parseQuotes() {
		int i = 0;
		String[] values = null;
		
		// An empty list field still adds one Credentials whose username is "".
		for (String quote : quotesText.split("@")) {
			
			Credentials credentials = new Credentials();
			
			// Only the first two values are used: "u~p~x" sets username u and password p and
			// ignores x. A row "u" leaves the password unset.
			values = quote.split("~");
			
			int size = values.length;
			
			for (i = 0; i < size; i++) {
				
				switch(i) {
					case usernameIndex:
						credentials.setUsername(values[i]);
						break;
		
					case passwordIndex:
						credentials.setPassword(values[i]);
						break;
				}
			}		
			quotes.add(credentials);
		}
	}
	
	/**
	 * Parse the message to extract the various attributes or fields that are used within this class.
	 * 
	 */
	@Override
	protected void parseFields() {
		int i = 0;
		int size = fields.length;
				
		// Fields past position 8 are ignored. A message without position 8 leaves the list empty.
		for (i = 3; i < size; i++) {

			switch(i) {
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
					
				case quotesIndex:
					quotesText = fields[i];
					parseQuotes();
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * @return the value4
	 */
	public String getValue4() {
		return value4;
	}


	/**
	 * @return the value5
	 */
	public String getValue5() {
		return value5;
	}


	/**
	 * @return the value6
	 */
	public String getValue6() {
		return value6;
	}


	/**
	 * @return the value7
	 */
	public String getValue7() {
		return value7;
	}


	/**
	 * @return the quotes
	 */
	public ArrayList<Credentials> getQuotes() {
		return quotes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
