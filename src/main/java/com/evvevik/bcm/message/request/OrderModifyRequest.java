/*
 * Builds modify message 4401 in three forms. Each starts with an empty slot, the broker code,
 * orderId qualified by market, and Buy or Sell. Then come price, quantity, the encoded default
 * password and the broker code again. The first two forms send instructionCode and send "0" as the
 * price when it is "O". The third sends a fixed "E" and appends originalExecRef and channel.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.util.PasswordEncoder;

public class OrderModifyRequest extends OutgoingRequest {
	
	public OrderModifyRequest(byte market, String orderId, boolean buy, String price, String quantity, 
			  String instructionCode, boolean extendedHours, String clientRef) throws Exception {		
		super((short) 4401);		
		this.fields.add("");
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		// Here the order id, not a stock code, is qualified by market, so markets 2 to 4 need a
		// numeric id. For example, "0042" with market 3 becomes "CN;SHAN;42".
		this.fields.add(formatSecurityCode(orderId, market));		
		this.fields.add(buy ? "Buy" : "Sell");
		// Instruction "O" replaces the price with "0". Any other value, null included, sends the
		// price unchanged.
		if ("O".equals(instructionCode)) {
			this.fields.add("0");
		} else {
			this.fields.add(price);
		}
		this.fields.add(quantity);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		this.fields.add(instructionCode);
		this.fields.add(extendedHours ? "Y" : "N");
		this.fields.add(clientRef);
		super.build();
	}
	
	public OrderModifyRequest(byte market, String orderId, boolean buy, String price, String quantity, 
			  String instructionCode, boolean extendedHours, String clientRef, String goodDate) throws Exception {		
		super((short) 4401);		
		this.fields.add("");
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(formatSecurityCode(orderId, market));		
		this.fields.add(buy ? "Buy" : "Sell");
		if ("O".equals(instructionCode)) {
			this.fields.add("0");
		} else {
			this.fields.add(price);
		}
		this.fields.add(quantity);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		this.fields.add(instructionCode);
		this.fields.add(extendedHours ? "Y" : "N");
		this.fields.add(clientRef);
		// goodDate plus a trailing empty slot give this form 13 fields, against 11 in the first
		// form.
		this.fields.add(goodDate);
		this.fields.add("");
		super.build();
	}
	
	public OrderModifyRequest(byte market, String orderId, boolean buy, String price, String quantity, 
			  boolean extendedHours, String clientRef, String originalExecRef, String channel) throws Exception {		
		super((short) 4401);		
		this.fields.add("");
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(formatSecurityCode(orderId, market));		
		this.fields.add(buy ? "Buy" : "Sell");
		// This form takes no instruction code, so the price is never replaced.
		this.fields.add(price);
		this.fields.add(quantity);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		this.fields.add("E");
		this.fields.add(extendedHours ? "Y" : "N");
		this.fields.add(clientRef);
		this.fields.add(originalExecRef);
		this.fields.add(channel);
		super.build();
	}	

}
