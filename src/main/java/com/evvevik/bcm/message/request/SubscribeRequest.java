/*
 * Builds message 4103 whose single field is symbol, sent without market qualification.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;

public class SubscribeRequest extends OutgoingRequest {

	public SubscribeRequest(String symbol) {
		super((short) 4103);		
		this.fields.add(symbol);
		super.build();
	}

}
