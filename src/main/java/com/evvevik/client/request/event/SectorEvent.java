package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Sector reply (type 100014), parsed and handed to the sector listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Sector&gt; element is one record.
 */
public class SectorEvent extends RecordReply {

	public SectorEvent(InputSource src) {
		super(src, QuoteField.SECTOR);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchSectorEvent(this);
	}
}
