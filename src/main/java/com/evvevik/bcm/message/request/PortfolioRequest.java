/*
 * Builds message 4200 from the current session id, broker code and last error, all read once when
 * the object is constructed.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class PortfolioRequest extends OutgoingRequest {

	public PortfolioRequest() {
		super((short) 4200);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(SessionConfig.getInstance().getLastError());
		super.build();
	}

}
