package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Sector name reply (type 100007), parsed and handed to the market listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Sector&gt; element is one record (Code, Desp).
 */
public class MarketEvent extends XmlResponseHandler {

	private ArrayList<Quote> rows = new ArrayList<Quote>();
	private Quote record = null;

	public MarketEvent(InputSource src) {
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
		if (currentElement == QuoteField.SECTOR) {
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
		
		if (currentElement == QuoteField.SECTOR) {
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
			EventDispatcher.getInstance().dispatchMarketEvent(this);
		}
	}

	public ArrayList<Quote> getSectorList() {
		return rows;
	}
}
