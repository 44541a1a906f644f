/*
 * Builds message 4100 with eight fields: the broker code, exchangeId, a fixed "2", orderId,
 * instructionCode, goodPeriod, good and a fixed "C" last.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class ConfirmationRequest extends OutgoingRequest {

	public ConfirmationRequest(String exchangeId, String orderId, String instructionCode, String goodPeriod, String good) {
		super((short) 4100);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		this.fields.add(exchangeId);		
		this.fields.add("2");
		this.fields.add(orderId);			
		this.fields.add(instructionCode);				
		this.fields.add(goodPeriod);			
				
		this.fields.add(good);			
				
		this.fields.add("C");				
		build();
	}

}
