/*
 * Builds message 4106 from the session broker code, alertType and alertData, in that order. The
 * constructor serializes it.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class AlertRegisterRequest extends OutgoingRequest {

	public AlertRegisterRequest(String alertType, String alertData) {
		super((short) 4106);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add(alertType);
		this.fields.add(alertData);
		super.build();
	}

}
