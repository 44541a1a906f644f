/*
 * Builds login message 4002 from the session id, brokerCode, accountNo, accountType and userKey.
 * For this code, OutgoingRequest writes an "A" after the header's session id.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class LoginRequest extends OutgoingRequest {

	public LoginRequest(String userKey, String brokerCode, String accountNo, String accountType) {
		super((short) 4002);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		this.fields.add(brokerCode);
		this.fields.add(accountNo);
		this.fields.add(accountType);
		this.fields.add(userKey);
		super.build();
	}

}
