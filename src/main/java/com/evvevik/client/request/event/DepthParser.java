package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;

import org.xml.sax.InputSource;

/**
 * Session reply (type 100019), parsed and handed to the portfolio listeners of events/EventDispatcher.
 * Format as described at GenericParser; the Root element itself is the one record.
 */
public class DepthParser extends RecordReply {

	public DepthParser(InputSource src) {
		super(src, QuoteField.ROOT);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchPortfolioEvent(this);
	}

	/**
	 * The text of the reply's &lt;ID&gt; element, or null when the reply had none.
	 */
	public String getSessionToken() {
		if (rows.isEmpty()) {
			return null;
		}
		return rows.get(0).getValue(QuoteField.ID);
	}
}
