/*
 * Builds message 4402 with the same eleven positional fields as the eight-argument
 * OrderEntryRequest. These are order type, broker code, market-qualified security code, Buy or
 * Sell, quantity, price, encoded default password, broker code, an empty slot, the Y or N flag and
 * clientRef. It throws when formatSecurityCode rejects the market or code.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.util.PasswordEncoder;

public class SimpleOrderRequest extends OutgoingRequest {
	
	public SimpleOrderRequest(byte market, String orderType, String instructionCode, boolean buy, 
			String quantity, String price, boolean extendedHours, String clientRef) throws Exception {	
		super((short) 4402);
		fields.add(orderType);
		fields.add(SessionConfig.getInstance().getBrokerCode());		
		fields.add(formatSecurityCode(instructionCode, market));
		fields.add(buy ? "Buy" : "Sell");
		fields.add(quantity);	
		fields.add(price);
		fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		fields.add(SessionConfig.getInstance().getBrokerCode());
		fields.add("");
		fields.add(extendedHours ? "Y" : "N");
		fields.add(clientRef);
		super.build();
	}

}
