package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;

import java.util.ArrayList;

import org.xml.sax.InputSource;

/**
 * Metal price reply (type 100005), parsed and handed to the metal listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Metal&gt; element is one record.
 */
public class MetalEvent extends RecordReply {

	private String lastUpdateTime = null;

	public MetalEvent(InputSource src) {
		super(src, QuoteField.METAL);
	}

	@Override
	protected void onReset() {
		super.onReset();
		lastUpdateTime = null;
	}

	@Override
	protected void onRootField(QuoteField field, String text) {
		switch (field) {
		case LAST_UPDATE:
		case LAST_UPD:
			lastUpdateTime = text;
			break;
		}
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchMetalEvent(this);
	}

	public ArrayList<Quote> getRows() {
		return rows;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
}
