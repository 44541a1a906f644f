/*
 * Builds message 4105 whose single field is the session broker code.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class SessionStatusRequest extends OutgoingRequest {

	public SessionStatusRequest() {
		super((short) 4105);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		super.build();
	}

}
