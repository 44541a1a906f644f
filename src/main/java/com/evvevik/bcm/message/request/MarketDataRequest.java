/*
 * Builds message 4102 with the session id, symbol and chartPeriod. The values are added as given,
 * with no format check.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;

public class MarketDataRequest extends OutgoingRequest {

	public MarketDataRequest(String symbol, String chartPeriod) {
		super((short) 4102);
		this.fields.add(String.valueOf(SessionConfig.getInstance().getSessionId()));
		this.fields.add(symbol);
		this.fields.add(chartPeriod);
		super.build();
	}

}
