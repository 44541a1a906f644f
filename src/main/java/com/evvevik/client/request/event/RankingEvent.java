package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;

import java.util.ArrayList;

import org.xml.sax.InputSource;

/**
 * Sector name reply (type 100007), parsed and handed to the ranking listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Sector&gt; element is one record.
 */
public class RankingEvent extends RecordReply {

	public RankingEvent(InputSource src) {
		super(src, QuoteField.SECTOR);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchRankingEvent(this);
	}

	public ArrayList<Quote> getItems() {
		return rows;
	}
}
