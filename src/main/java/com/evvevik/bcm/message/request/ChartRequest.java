/*
 * Builds message 4215 from timeFrame, days and symbol, with the numbers as decimal strings. For
 * example, 5, 30, "X" gives the fields "5", "30", "X".
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.message2.OutgoingRequest;

public class ChartRequest extends OutgoingRequest {

	public ChartRequest(int timeFrame, int days, String symbol) {
		super((short) 4215);
		this.fields.add(String.valueOf(timeFrame));
		this.fields.add(String.valueOf(days));
		this.fields.add(symbol);
		super.build();
	}

}
