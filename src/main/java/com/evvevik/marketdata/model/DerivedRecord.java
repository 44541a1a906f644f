/*
 * InstrumentRecord subtype that adds no fields or behavior of its own.
 */
package com.evvevik.marketdata.model;

public class DerivedRecord extends InstrumentRecord {

	public DerivedRecord() {
		super();
	}
	
}
