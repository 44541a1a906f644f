package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Account reply (type 100015), parsed and handed to the account listeners of events/EventDispatcher.
 * Format as described at GenericParser; the Root element itself is the one record.
 */
public class AccountEvent extends RecordReply {

	public AccountEvent(InputSource src) {
		super(src, QuoteField.ROOT);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchAccountEvent(this);
	}
}
