/*
 * Parses a message whose position 3 is a count and whose position 4 holds a list of
 * RequestSettings items. parseFields stores the count, copies the list text into itemsText and
 * calls parseItems. parseItems splits that text into '@'-separated rows and each row into
 * '~'-separated values. Row positions 0 to 17 go to setters, text slots as they are and numeric
 * slots through Integer.valueOf or Long.valueOf.
 */
package com.evvevik.bcm.order.model;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;
import com.evvevik.bcm.model.RequestSettings;

import java.util.ArrayList;

public class IndexedListRecord extends IncomingMessage {
	
	private final int countIndex = 3;
	private final int itemsIndex = 4;
	
	private final int titleIndex = 0;
	private final int descriptionIndex = 1;
	private final int codeIndex = 2;
	private final int labelIndex = 3;
	private final int valueIndex = 4;
	private final int unitIndex = 5;
	private final int commentIndex = 6;
	private final int widthIndex = 7;
	private final int heightIndex = 8;
	private final int timeoutMillisIndex = 9;
	private final int startTimeIndex = 10;
	private final int tagIndex = 11;
	private final int priorityIndex = 12;
	private final int retriesIndex = 13;
	private final int limitIndex = 14;
	private final int urlIndex = 15;
	private final int pathIndex = 16;
	private final int flagsIndex = 17;
	
	/**
	 * Taken as given from the message; it is not compared with the number of rows parsed.
	 */
	private int count = 0;
	
	private ArrayList<RequestSettings> items = null;
	
	private String itemsText = null;
	
	/**
	 * The constructor for this class expects a message string. This message string is parsed and the 
	 * fields are populated.
	 * 
	 * @param message
	 */
	public IndexedListRecord(String message) {
		super(message, (short) 4102);
		
		// Created before parseFields runs, because parseItems appends to it during construction.
		items = new ArrayList<RequestSettings>();
		
		parseFields();
	}

	// Items are separated by '@', their values by '~'.
	private synchronized void parseItems() {
		String[] listRow = null;
		String[] rowValues = null;
		int i = 0;
		int size = 0;
		RequestSettings item = null;
		
		// Splitting an empty string yields one empty element, so an empty list text still adds one
		// RequestSettings whose title is the empty string.
		listRow = itemsText.split("@");
		
		for (String row : listRow) {
			item = new RequestSettings();

			rowValues = row.split("~");
			
			size = rowValues.length;
			
			for (i = 0; i < size; i++) {
			
				// The try sits inside the per-value loop, so a failure skips only that value. For
				// example, a width value of "abc" throws NumberFormatException, setWidth is not
				// called, and height and the later values are still read.
				try {
					switch(i) {
						case titleIndex:
							item.setTitle(rowValues[i]);
							break;
			
						case descriptionIndex:
							item.setDescription(rowValues[i]);
							break;
							
						case codeIndex:
							item.setCode(rowValues[i]);
							break;
							
						case labelIndex:
							item.setLabel(rowValues[i]);
							break;
							
						case valueIndex:
							item.setValue(rowValues[i]);
							break;
							
						case unitIndex:
							item.setUnit(rowValues[i]);
							break;
							
						case commentIndex:
							item.setComment(rowValues[i]);
							break;
							
						case widthIndex:
							item.setWidth(Integer.valueOf(rowValues[i]));
							break;
							
						case heightIndex:
							item.setHeight(Integer.valueOf(rowValues[i]));
							break;
							
						case timeoutMillisIndex:
							item.setTimeoutMillis(Long.valueOf(rowValues[i]));
							break;
							
						case startTimeIndex:
							item.setStartTime(Long.valueOf(rowValues[i]));
							break;
							
						case tagIndex:
							item.setTag(rowValues[i]);
							break;
							
						case priorityIndex:
							item.setPriority(Integer.valueOf(rowValues[i]));
							break;
							
						case retriesIndex:
							item.setRetries(Integer.valueOf(rowValues[i]));
							break;
							
						case limitIndex:
							item.setLimit(Integer.valueOf(rowValues[i]));
							break;
							
						case urlIndex:
							item.setUrl(rowValues[i]);
							break;
							
						case pathIndex:
							item.setPath(rowValues[i]);
							break;
							
						case flagsIndex:
							item.setFlags(Integer.valueOf(rowValues[i]));
							break;
					}
				} catch (Exception ex) {
					// A value that cannot be parsed is skipped.
				}
			}
			
			items.add(item);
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
		
				case countIndex:
					// This Integer.valueOf is outside any try, so a non-numeric count throws
					// NumberFormatException out of the constructor, and position 4 is then never
					// parsed.
					count = Integer.valueOf(fields[i]);
					break;
					
				case itemsIndex:
					itemsText = fields[i];
					parseItems();
					
					break;
	
				default:
					break;
			}
		}
	}
	
	/**
	 * @return the items
	 */
	public ArrayList<RequestSettings> getItems() {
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
