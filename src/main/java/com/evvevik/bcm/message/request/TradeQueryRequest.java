/*
 * Builds trade-query message 4212 from the session id, broker code and last error, then an empty
 * slot, query, securityCode and a final empty slot. securityCode is sent as given.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class TradeQueryRequest extends OutgoingRequest {

	public TradeQueryRequest(String query, String securityCode) {
		super((short) 4212);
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
