/*
 * Parses tab-separated reply 4004 into an order id from field 0, a status from field 3 and a
 * reject reason from field 4. Fields 1 and 2, and any after 4, are ignored.
 */
package com.evvevik.bcm.message.response;

import android.os.Parcel;

import com.evvevik.bcm.message2.IncomingMessage;

public class OrderResponse extends IncomingMessage {
	
	private int orderId;
	private String orderStatus;	
	private String rejectReason;
	
	private final int statusIndex = 3;
	private final int reasonIndex = 4;
	
	public OrderResponse(String rawMessage) {
		super(rawMessage, (short) 4004);
		this.orderId = -1;
		this.orderStatus = null;
		this.rejectReason = null;
		parseFields();
	}

	@Override
	protected void parseFields() {
		// With fewer than five fields, the missing values keep their defaults of -1 or null. A
		// non-numeric field 0 throws NumberFormatException out of the constructor.
		for (int i = 0, count = this.fields.length; i < count; ++i) {
			switch (i) {
			case 0: 
				this.orderId = Integer.valueOf(this.fields[i]);			
				break;
			case statusIndex: 
				this.orderStatus = this.fields[i];			
				break;
			case reasonIndex: 
				this.rejectReason = this.fields[i];			
				break;
			default:		
			}
		}	
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {}

}
