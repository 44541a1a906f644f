package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Config reply (type 100018), parsed and handed to the trade listeners of events/EventDispatcher.
 * Format as described at GenericParser; the Root element itself is the one record.
 */
public class TradeEvent extends RecordReply {

	public TradeEvent(InputSource src) {
		super(src, QuoteField.ROOT);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchTradeEvent(this);
	}
}
