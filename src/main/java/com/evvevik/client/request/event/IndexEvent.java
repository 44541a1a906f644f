package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Balance reply (type 100010), parsed and handed to the index listeners of events/EventDispatcher.
 * Format as described at GenericParser; the Root element itself is the one record.
 */
public class IndexEvent extends RecordReply {

	public IndexEvent(InputSource src) {
		super(src, QuoteField.ROOT);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchIndexEvent(this);
	}
}
