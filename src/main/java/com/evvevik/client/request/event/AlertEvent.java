package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Alert reply (type 100017), parsed and handed to the alert listeners of events/EventDispatcher.
 * Format as described at GenericParser; the Root element itself is the one record.
 */
public class AlertEvent extends RecordReply {

	public AlertEvent(InputSource src) {
		super(src, QuoteField.ROOT);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchAlertEvent(this);
	}
}
