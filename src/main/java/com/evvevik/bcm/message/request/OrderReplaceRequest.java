/*
 * Builds message 4400 in three forms that branch on whether orderType equals "New". A new order
 * leaves the order-id slot empty and fills the later period slot. Any other type sends orderId and
 * leaves that slot empty. The security code is instructionCode qualified by market, and an unknown
 * market throws.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.util.PasswordEncoder;

public class OrderReplaceRequest extends OutgoingRequest {

	public OrderReplaceRequest(byte market, String orderType, String orderId, String instructionCode, boolean buy, String quantity, 
			  String price, String goodPeriod, boolean extended) throws Exception {		
		super((short) 4400);
		this.fields.add(orderType);		
		// The comparison is case-sensitive, so "new" takes the non-new path and sends orderId.
		if (!"New".equals(orderType)) {			
			this.fields.add(orderId);
		} else {
			this.fields.add("");
		}
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(formatSecurityCode(instructionCode, market));		
		this.fields.add(buy ? "Buy" : "Sell");
		// goodPeriod "O" sends "0" in place of quantity; for example, a quantity of "500" goes out
		// as "0".
		if ("O".equals(goodPeriod)) {
			this.fields.add("0");
		} else {
			this.fields.add(quantity);
		}		
		this.fields.add(price);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		
		// For any orderType other than "New", the goodPeriod argument is dropped and an empty
		// string fills this slot.
		if ("New".equals(orderType)) {
			this.fields.add(goodPeriod);
		} else {
			this.fields.add("");						
		}
		this.fields.add(extended ? "Y" : "N");
		
		super.build();
	}
	
	public OrderReplaceRequest(byte market, String orderType, String orderId, String instructionCode, boolean buy, 
			String quantity, String price, String goodPeriod, boolean extended, String goodDate) throws Exception {
		super((short) 4400);
		this.fields.add(orderType);
		if (!"New".equals(orderType)) {			
			this.fields.add(orderId);
		} else {
			this.fields.add("");
		}
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(formatSecurityCode(instructionCode, market));		
		this.fields.add(buy ? "Buy" : "Sell");
		if ("O".equals(goodPeriod)) {
			this.fields.add("0");
		} else {
			this.fields.add(quantity);
		}
		this.fields.add(price);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		
		if ("New".equals(orderType)) {
			this.fields.add(goodPeriod);
		} else {
			this.fields.add("");						
		}
		this.fields.add(extended ? "Y" : "N");
		// goodDate and a trailing empty slot extend the first form's 11 fields to 13.
		this.fields.add(goodDate);
		this.fields.add("");
		
		super.build();
	}
	
	public OrderReplaceRequest(byte market, String orderType, String orderId, String instructionCode, boolean buy, String quantity, 
							    String price, boolean extended, String originalRef, String channel) throws Exception {		
		super((short) 4400);
		this.fields.add(orderType);		
		if (!"New".equals(orderType)) {			
			this.fields.add(orderId);
		} else {
			this.fields.add("");
		}
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(formatSecurityCode(instructionCode, market));
		this.fields.add(buy ? "Buy" : "Sell");
		// Quantity is always sent here, since this form has no goodPeriod to test.
		this.fields.add(quantity);
		this.fields.add(price);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		
		// A new order gets a fixed "E" in the period slot. originalRef and channel then close the
		// 13-field message.
		if ("New".equals(orderType)) {
			this.fields.add("E");
		} else {
			this.fields.add("");						
		}
		this.fields.add(extended ? "Y" : "N");		
		this.fields.add(originalRef);
		this.fields.add(channel);
		super.build();
	}
}
