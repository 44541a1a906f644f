/*
 * Builds message 4205 from the current session id, broker code and last error, all read once when
 * the object is constructed.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class MarginRequest extends OutgoingRequest {

	public MarginRequest() {
		super((short) 4205);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(SessionConfig.getInstance().getLastError());
		super.build();
	}

}
