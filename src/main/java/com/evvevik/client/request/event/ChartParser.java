package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.OrderRecord;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Local index name reply (type 100009), parsed and handed to the stock listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;S&gt; element is one record.
 */
public class ChartParser extends XmlResponseHandler {

	private ArrayList<Quote> rows = new ArrayList<Quote>();
	private Quote record = null;

	public ChartParser(InputSource src) {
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
			EventDispatcher.getInstance().dispatchStockEvent(this);
		}
	}

	public ArrayList<Quote> getRecords() {
		return rows;
	}

	/**
	 * The rows as index records (UI lists, SymbolRegistry): ID, Symbol, Desp (the name in the
	 * request language), Type ("1" = subscribed name), Consti ("1" = has constituents).
	 */
	public ArrayList<OrderRecord> getIndexList() {
		ArrayList<OrderRecord> records = new ArrayList<OrderRecord>();
		for (Quote row : rows) {
			OrderRecord record = new OrderRecord();
			record.setOrderId(Integer.parseInt(row.getValue(QuoteField.ID)));
			record.setSymbol(row.getValue(QuoteField.SYMBOL));
			record.setSide(row.getName());
			record.setStatus(row.getValue(QuoteField.TYPE));
			record.setFilled("1".equals(row.getValue(QuoteField.CONSTI)));
			records.add(record);
		}
		return records;
	}
}
