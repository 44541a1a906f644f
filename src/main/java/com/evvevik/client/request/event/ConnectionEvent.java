package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;
import com.evvevik.model.QuoteDetail;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * World index reply (type 100003), parsed and handed to the connection listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Quote&gt; element is one record.
 */
public class ConnectionEvent extends XmlResponseHandler {

	private LinkedHashMap<String, Quote> quotes = new LinkedHashMap<String, Quote>();
	private String lastUpdateTime = null;
	private Quote record = null;

	public ConnectionEvent(InputSource src) {
		super(src);
	}

	@Override
	protected void onReset() {
		quotes.clear();
		lastUpdateTime = null;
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
		if (currentElement == QuoteField.QUOTE) {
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
		
		if (currentElement == QuoteField.QUOTE) {
			if (record != null && record.getCode() != null) {
				quotes.put(record.getCode(), record);
			}
			record = null;
			
		} else if (record != null) {
			record.setField(currentElement, text);
			
		} else {
			switch (currentElement) {
			case LAST_UPDATE:
			case LAST_UPD:
				lastUpdateTime = text;
				break;
			}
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
			EventDispatcher.getInstance().dispatchConnectionEvent(this);
		}
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * The records in reply order as world index rows: Desp, ChiDesp, CnDesp in name, exchange,
	 * currency; Last in open, Change in high, PctChange in low, as WorldIndexAdapter reads them.
	 */
	public ArrayList<QuoteDetail> getRows() {
		ArrayList<QuoteDetail> rows = new ArrayList<QuoteDetail>();
		for (Quote quote : quotes.values()) {
			QuoteDetail row = new QuoteDetail();
			row.setName(quote.getName());
			row.setExchange(quote.getValue(QuoteField.CHI_DESP));
			row.setCurrency(quote.getValue(QuoteField.CN_DESP));
			row.setOpen(quote.getNominal());
			row.setHigh(quote.getChange());
			row.setLow(quote.getChangePercent());
			rows.add(row);
		}
		return rows;
	}
}
