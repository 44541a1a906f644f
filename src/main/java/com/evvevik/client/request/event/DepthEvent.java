package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Reply of type 100021, parsed and handed to the depth listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Row&gt; element is one record.
 */
public class DepthEvent extends RecordReply {

	public DepthEvent(InputSource src) {
		super(src, QuoteField.ROW);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchDepthEvent(this);
	}
}
