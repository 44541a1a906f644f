/*
 * Builds message 4500 with no fields, so only the header and CRLF are sent.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;

public class PingRequest extends OutgoingRequest {

	public PingRequest() {
		super((short) 4500);
		super.build();
	}

}
