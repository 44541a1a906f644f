/*
 * Builds message 4202 from the current session id, broker code and last error. Because build runs
 * in the constructor, later session changes do not alter the message.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class BalanceRequest extends OutgoingRequest {

	public BalanceRequest() {
		super((short) 4202);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(SessionConfig.getInstance().getLastError());
		super.build();
	}

}
