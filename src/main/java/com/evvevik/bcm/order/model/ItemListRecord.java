/*
 * Parses a message whose position 3 is a code, position 4 a count and position 5 a list of
 * ContactDetails items. parseFields stores the first two, copies the list text into itemsText and
 * calls parseItems. parseItems splits that text into '@'-separated rows and each row into
 * '~'-separated values. Row positions 0 to 13 go to string setters in that order, and later
 * positions are ignored.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.ContactDetails;

import java.util.ArrayList;

public class ItemListRecord extends IncomingMessage {

	private final int codeIndex = 3;
	private final int countIndex = 4;
	private final int itemsIndex = 5;
	
	/**
	 * Positions within one '~'-separated row; as final ints with constant initializers they are
	 * compile-time constants, which the case labels in parseItems need.
	 */
	private final int nameIndex = 0;
	private final int addressIndex = 1;
	private final int cityIndex = 2;
	private final int postCodeIndex = 3;
	private final int countryIndex = 4;
	private final int phoneIndex = 5;
	private final int emailIndex = 6;
	private final int faxIndex = 7;
	private final int mobileIndex = 8;
	private final int websiteIndex = 9;
	private final int taxIdIndex = 10;
	private final int vatNumberIndex = 11;
	private final int ibanIndex = 12;
	private final int swiftIndex = 13;
	
	private String code = null;
	private int count = 0;
	
	private ArrayList<ContactDetails> items = null;	
	/**
	 * parseFields sets this just before parseItems runs, and parseItems reads it instead of taking
	 * an argument.
	 */
	private String itemsText = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public ItemListRecord(String message) {
		super(message, (short) 4105);
		
		items = new ArrayList<ContactDetails>();
		
		parseFields();
	}
	
	// Items are separated by '@', their values by '~'.
	private synchronized void parseItems() {
		int i = 0;
		String[] list = null;
		String[] values = null;
		
		// Splitting an empty list text gives one empty row, which still adds one ContactDetails
		// with an empty name.
		list = itemsText.split("@");
		
		for (String item : list) {
			ContactDetails contactDetails = new ContactDetails();

			// split drops trailing empty values, so "Ann~Main St~~" sets only the name and the
			// address.
			values = item.split("~");
			
			int size = values.length;
			
			for (i = 0; i < size; i++) {
				
				switch(i) {
				 
					case nameIndex:
						contactDetails.setName(values[i]);
						break;
						
					case addressIndex:
						contactDetails.setAddress(values[i]);
						break;
						
					case cityIndex:
						contactDetails.setCity(values[i]);
						break;
						
					case postCodeIndex:
						contactDetails.setPostCode(values[i]);
						break;
						
					case countryIndex:
						contactDetails.setCountry(values[i]);
						break;
						
					case phoneIndex:
						contactDetails.setPhone(values[i]);
						break;
						
					case emailIndex:
						contactDetails.setEmail(values[i]);
						break;
						
					case faxIndex:
						contactDetails.setFax(values[i]);
						break;
						
					case mobileIndex:
						contactDetails.setMobile(values[i]);
						break;
						
					case websiteIndex:
						contactDetails.setWebsite(values[i]);
						break;
						
					case taxIdIndex:
						contactDetails.setTaxId(values[i]);
						break;
						
					case vatNumberIndex:
						contactDetails.setVatNumber(values[i]);
						break;
						
					case ibanIndex:
						contactDetails.setIban(values[i]);
						break;
						
					case swiftIndex:
						contactDetails.setSwift(values[i]);
						break;	
						
					default:
						break;
				}
			}
			
			items.add(contactDetails);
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
		
		// The switch has no default, so positions past 5 are ignored; with fewer than six fields,
		// items stays empty.
		for (i = 3; i < size; i++) {
			
			switch(i) {
			
				case codeIndex:
					code = fields[i];
					break;
					
				case countIndex:
					// A non-numeric count throws NumberFormatException out of the constructor, and
					// position 5 is never reached.
					count = Integer.valueOf(fields[i]);
					break;
					
				case itemsIndex:
					itemsText = fields[i];
					parseItems();
					
					break;
			}
		}
	}
	
	/**
	 * @return the items
	 */
	public ArrayList<ContactDetails> getItems() {
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
	}
}
