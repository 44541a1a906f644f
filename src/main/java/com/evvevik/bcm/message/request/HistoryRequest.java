/*
 * Builds message 4220 from the broker code, a start date and inDate. The start date is found by
 * stepping back from inDate. inDate must parse with DateFormats.DATE_FORMAT, or the constructor
 * throws ParseException.
 */
package com.evvevik.bcm.message.request;

import com.evvevik.bcm.constants.DateFormats;
import com.evvevik.app.config.AppConfig;
import com.evvevik.app.config.holder.AppConfigHolder;
import com.evvevik.bcm.message2.OutgoingRequest;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.text.ParseException;
import java.util.Calendar;

public class HistoryRequest extends OutgoingRequest {

	public HistoryRequest(String inDate) throws ParseException, LibraryNotLoadedException {
		super((short) 4220);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		
		java.util.Date anchorDate = DateFormats.DATE_FORMAT.parse(inDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(anchorDate);
		
		AppConfig config = (AppConfig) AppConfigHolder.getInstance().getConfig();
		// Steps back config.heartbeatSeconds days, read from the shared app config at
		// construction. Calendar rolls the date across month and year boundaries.
		calendar.add(Calendar.DAY_OF_MONTH, config.heartbeatSeconds * -1);		
		this.fields.add(DateFormats.DATE_FORMAT.format(calendar.getTime()));
		this.fields.add(inDate);		
		super.build();
	}
	
	/**
	 * Uses an explicit look-back instead. Period 30 on the 15th of a month lands in the previous
	 * month, and period 0 makes both dates equal.
	 */
	public HistoryRequest(String inDate, int period) throws ParseException {
		super((short) 4220);
		this.fields.add(SessionConfig.getInstance().getBrokerCode());		
		
		java.util.Date anchorDate = DateFormats.DATE_FORMAT.parse(inDate);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(anchorDate);
		calendar.add(Calendar.DAY_OF_MONTH, period * -1);		
		this.fields.add(DateFormats.DATE_FORMAT.format(calendar.getTime()));
		this.fields.add(inDate);		
		super.build();
	}

}
