/*
 * Builds order message 4403 in three forms that share one positional layout. The layout is: order
 * type, broker code, market-qualified security code, Buy or Sell, quantity, price, encoded default
 * password, broker code again, an empty slot, the Y or N extended-hours flag, and clientRef. The
 * longer forms append goodDate and then either an empty slot or disclosedQuantity. Each form
 * throws when formatSecurityCode rejects the market or the code.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.util.PasswordEncoder;

public class OrderEntryRequest extends OutgoingRequest {	
	
	public OrderEntryRequest(byte market, String orderType, String instructionCode, boolean buy, 
			String quantity, String price, boolean extendedHours, String clientRef) throws Exception {	
		super((short) 4403);	
		this.fields.add(orderType);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		// Qualifies the code by market; for example, market 2 with "00700" gives "HK;H;700".
		// Markets 2 to 4 parse the code as an int, so non-digit codes throw NumberFormatException.
		this.fields.add(formatSecurityCode(instructionCode, market));
		this.fields.add(buy ? "Buy" : "Sell");
		this.fields.add(quantity);	
		this.fields.add(price);
		// Sends the session default password after PasswordEncoder.encodeForUser, read at
		// construction time.
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add("");
		this.fields.add(extendedHours ? "Y" : "N");
		this.fields.add(clientRef);
		super.build();
	}
	
	public OrderEntryRequest(byte market, String orderType,	String instructionCode, boolean buy, 
			String quantity, String price, boolean extendedHours, String clientRef, String goodDate) throws Exception {	
		super((short) 4403);	
		this.fields.add(orderType);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		this.fields.add(formatSecurityCode(instructionCode, market));
		this.fields.add(buy ? "Buy" : "Sell");
		this.fields.add(quantity);	
		this.fields.add(price);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add("");
		this.fields.add(extendedHours ? "Y" : "N");
		this.fields.add(clientRef);
		// A trailing empty slot follows goodDate, so this form has 13 fields, the same count as
		// the disclosed-quantity form.
		this.fields.add(goodDate);
		this.fields.add("");				
		super.build();
	}
	
	public OrderEntryRequest(byte market, String orderType,	String instructionCode, boolean buy, String quantity, String price, 
			boolean extendedHours, String clientRef, String goodDate, String disclosedQuantity) throws Exception {	
		super((short) 4403);	
		this.fields.add(orderType);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		this.fields.add(formatSecurityCode(instructionCode, market));
		this.fields.add(buy ? "Buy" : "Sell");
		this.fields.add(quantity);	
		this.fields.add(price);
		this.fields.add(PasswordEncoder.encodeForUser(SessionConfig.getInstance().getDefaultPassword()));
		this.fields.add(SessionConfig.getInstance().getBrokerCode());
		this.fields.add("");
		this.fields.add(extendedHours ? "Y" : "N");
		this.fields.add(clientRef);
		this.fields.add(goodDate);
		this.fields.add(disclosedQuantity);				
		super.build();
	}


}
