package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;

import org.xml.sax.InputSource;

/**
 * Stock name search reply (type 100006), parsed and handed to the search listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;S&gt; element is one record.
 */
public class SearchEvent extends RecordReply {

	public SearchEvent(InputSource src) {
		super(src, QuoteField.S);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchSearchEvent(this);
	}

	/**
	 * The stocks found, code (as a number) to name, in code order, as the code keypad lists them.
	 */
	public java.util.TreeMap<Integer, String> getItems() {
		java.util.TreeMap<Integer, String> items = new java.util.TreeMap<Integer, String>();
		for (Quote quote : rows) {
			items.put(Integer.valueOf(quote.getCode()), quote.getName());
		}
		return items;
	}
}
