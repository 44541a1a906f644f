package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;

import java.util.ArrayList;

import org.xml.sax.InputSource;

/**
 * Sector name reply (type 100007), parsed and handed to the market listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Sector&gt; element is one record (Code, Desp).
 */
public class MarketEvent extends RecordReply {

	public MarketEvent(InputSource src) {
		super(src, QuoteField.SECTOR);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchMarketEvent(this);
	}

	public ArrayList<Quote> getSectorList() {
		return rows;
	}
}
