/*
 * Parses a message whose position 3 is a single value and whose positions from 4 on each hold one
 * '~'-separated customer entry. Each entry becomes a CustomerDetails, which is appended to the
 * list in message order and put in the map under its title.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.CustomerDetails;

import java.util.ArrayList;
import java.util.HashMap;

public class EntryGroup extends IncomingMessage {

	/**
	 * The per-entry positions 0 to 9 are compile-time constants, so they can serve as case labels
	 * in parseEntry.
	 */
	private final int entryStartIndex = 4;
	private final int customerNumberIndex = 0;
	private final int surnameIndex = 1;
	private final int streetIndex = 2;
	private final int houseNumberIndex = 3;
	private final int zipCodeIndex = 4;
	private final int firstNameIndex = 5;
	private final int titleIndex = 6;
	private final int salutationIndex = 7;
	private final int cityIndex = 8;
	private final int countryIndex = 9;
	
	private String firstValue = null;
	private ArrayList<CustomerDetails> entries = null;
	private HashMap<String, CustomerDetails> entryMap = null;
	
	/**
	 * parseFields sets this just before each call to parseEntry, which takes its input from this
	 * field.
	 */
	private String entryText = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public EntryGroup(String message) {
		super(message, (short) 4202);
		entries = new ArrayList<CustomerDetails>();
		entryMap = new HashMap<String, CustomerDetails>();
		
		parseFields();
	}

	// Parses one '~'-separated entry, then stores it in the list and in the map keyed by getTitle().
	private synchronized void parseEntry() {
		int i = 0;
		String[] values = null;
		
		CustomerDetails details = new CustomerDetails();
		
		// String.split drops trailing empty strings, so "C1~Smith~~" yields two values and the
		// later setters are never called.
		values = entryText.split("~");
		
		int size = values.length;
		
		for (i = 0; i < size; i++) {
			
			switch(i) {
				case customerNumberIndex:
					details.setCustomerNumber(values[i]);
					break;
	
				case surnameIndex:
					details.setSurname(values[i]);
					break;
					
				case streetIndex:
					details.setStreet(values[i]);
					break;
					
				case houseNumberIndex:
					details.setHouseNumber(values[i]);
					break;
					
				case zipCodeIndex:
					details.setZipCode(values[i]);
					break;
					
				case firstNameIndex:
					details.setFirstName(values[i]);
					break;
					
				case titleIndex:
					details.setTitle(values[i]);
					break;
					
				case salutationIndex:
					details.setSalutation(values[i]);
					break;
					
				case cityIndex:
					details.setCity(values[i]);
					break;
					
				case countryIndex:
					details.setCountry(values[i]);
					break;
					
				default:
					break;
			}
		}
		
		entries.add(details);
		// Entries sharing a title all stay in the list, but in the map each later one replaces the
		// earlier under that key.
		entryMap.put(details.getTitle(), details);	
	}
	
	/**
	 * Parse the message to extract the various attributes or fields that are used within this class.
	 * 
	 */
	@Override
	protected void parseFields() {
		int i = 0;
		int size = fields.length;
		
		// With three fields or fewer, firstValue stays null and the list and map stay empty.
		if (size > 3) {
			firstValue = fields[3];
			
			for (i = 4; i < size; i++) {
				entryText = fields[i];
				parseEntry();				
			}
		}
	}

	public String getFirstValue() {
		return firstValue;
	}

	public HashMap<String, CustomerDetails> getEntryMap() {
		return entryMap;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
