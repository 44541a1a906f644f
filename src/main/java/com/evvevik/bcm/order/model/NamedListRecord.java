package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.ServerConfig;

import java.util.ArrayList;

/**
 * Message type 4107. Positions 3 and 4 hold plain values, and position 5 holds the '@'-separated
 * list of host and port pairs.
 */
public class NamedListRecord extends IncomingMessage {

	private final int value3Index = 3;
	private final int value4Index = 4;
	private final int entriesIndex = 5;
	
	private final int hostIndex = 0;
	private final int portIndex = 1;
	
	private String value3 = null;
	private String value4 = null;
	
	private ArrayList<ServerConfig> entries = null;
	
	private String entriesText = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public NamedListRecord(String message) {
		super(message, (short) 4107);
		
		// The list is created before parseFields, which fills it through parseEntries.
		entries = new ArrayList<ServerConfig>();
		
		parseFields();
	}
	
	// Entries are separated by '@', their values by '~'.
	private synchronized void parseEntries() {
		int i = 0;
		String[] values = null;
		int size = 0;
		
		for (String row : entriesText.split("@")) {
			ServerConfig config = new ServerConfig();

			// Values past the second are ignored. A row with only a host leaves the port unset.
			values = row.split("~");
			
			size = values.length;
			
			for (i = 0; i < size; i++) {
			
				switch(i) {
					case hostIndex:
						config.setHost(values[i]);
						break;
			
					case portIndex:
						// The port stays a string, so a non-numeric port is stored as given rather
						// than failing the parse.
						config.setPort(values[i]);
						break;
				}
			}
			
			entries.add(config);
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

		for (i = 3; i < size; i++) {

			switch(i) {
		
				case value3Index:
					value3 = fields[i];
					break;
					
				case value4Index:
					value4 = fields[i];
					break;
					
				case entriesIndex:
					entriesText = fields[i];
					parseEntries();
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
