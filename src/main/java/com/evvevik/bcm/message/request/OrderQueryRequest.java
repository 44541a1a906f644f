/*
 * Builds order-query message 4221 from the session id, broker code and last error, then an empty
 * slot, query, securityCode and a final empty slot. securityCode is sent as given, without market
 * qualification.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class OrderQueryRequest extends OutgoingRequest {

	public OrderQueryRequest(String query, String securityCode) {
		super((short) 4221);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(SessionConfig.getInstance().getLastError());
		this.fields.add("");
		this.fields.add(query);
		this.fields.add(securityCode);
		this.fields.add("");
		super.build();
	}

}
