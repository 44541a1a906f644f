package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.PriceTable;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Stock list reply of one market (types 100008, 100022, 100023, 100026), parsed and handed to the watchlist listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;S&gt; element is one record.
 */
public class LoginResult extends XmlResponseHandler {

	private final String market;
	private ArrayList<Quote> rows = new ArrayList<Quote>();
	private Quote record = null;

	public LoginResult(InputSource src, String market) {
		super(src);
		this.market = market;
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
			EventDispatcher.getInstance().dispatchWatchlistEvent(this);
		}
	}

	/**
	 * The spread tables of the market by SpreadType. Each record is one tier of its table: Price is
	 * the tier's lower bound and Spread its tick size; tiers keep the reply order.
	 */
	public HashMap<String, PriceTable> getStocks() {
		HashMap<String, PriceTable> tables = new HashMap<String, PriceTable>();
		for (Quote row : rows) {
			PriceTable table = tables.get(row.getSpreadTableCode());
			if (table == null) {
				table = new PriceTable();
				tables.put(row.getSpreadTableCode(), table);
			}
			table.addTier(Float.parseFloat(row.getValue(QuoteField.PRICE)), Float.parseFloat(row.getValue(QuoteField.SPREAD)));
		}
		return tables;
	}

	public String getMarket() {
		return market;
	}
}
