/*
 * Builds message 4006 whose single field is the current session id as a decimal string.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class KeepAliveRequest extends OutgoingRequest {

	public KeepAliveRequest() {
		super((short)4006);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		super.build();
	}

}
