package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Stock name search reply (type 100006), parsed and handed to the search listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;S&gt; element is one record.
 */
public class SearchEvent extends XmlResponseHandler {

	private ArrayList<Quote> rows = new ArrayList<Quote>();
	private Quote record = null;

	public SearchEvent(InputSource src) {
		super(src);
	}

	@Override
	protected void onReset() {
		rows.clear();
		record = null;
	}

	/**
	 * Called instead of fetch when the request carried flags; parses and dispatches as fetch does.
	 */
	@Override
	public void setFlags(Byte flags) {
		fetch();
	}

	@Override
	protected void onStartElement(String uri, String localName, String qName, Attributes attr) {
		textBuffer.setLength(0);
		if (currentElement == QuoteField.S) {
			record = new Quote();
		}
	}

	@Override
	protected void onCharacters(char[] chars, int start, int length) {
		textBuffer.append(chars, start, length);
	}

	@Override
	protected void onEndElement(String uri, String localName, String qName) {
		String text = textBuffer.toString().trim();
		
		if (currentElement == QuoteField.S) {
			if (record != null) {
				rows.add(record);
			}
			record = null;
			
		} else if (record != null) {
			record.setField(currentElement, text);
		}
	}

	@Override
	protected void onDocumentStart() {
		onReset();
	}

	@Override
	protected void onDocumentEnd() {
		done = true;
	}

	@Override
	protected void onFinished() {
		busy = false;
	}

	/**
	 * Parses the reply on the calling thread and, when the whole document was read, dispatches
	 * this object.
	 */
	@Override
	public void fetch() {
		busy = true;
		parse();
		
		if (done) {
			EventDispatcher.getInstance().dispatchSearchEvent(this);
		}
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
