/*
 * Builds message 4104 with newPassword first and the session broker code second. The order of the
 * add calls is the field order on the wire.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class ChangePasswordRequest extends OutgoingRequest {

	public ChangePasswordRequest(String newPassword) {
		super((short) 4104);
		this.fields.add(newPassword);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		super.build();
	}

}
