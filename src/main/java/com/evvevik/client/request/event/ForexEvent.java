package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.DetailRecord;
import com.evvevik.model.ItemGroup;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Forex reply (type 100004), parsed and handed to the forex listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Forex&gt; element is one record.
 */
public class ForexEvent extends XmlResponseHandler {

	private ArrayList<Quote> rows = new ArrayList<Quote>();
	private String lastUpdateTime = null;
	private Quote record = null;

	public ForexEvent(InputSource src) {
		super(src);
	}

	@Override
	protected void onReset() {
		rows.clear();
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
		if (currentElement == QuoteField.FOREX) {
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
		
		if (currentElement == QuoteField.FOREX) {
			if (record != null) {
				rows.add(record);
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
			EventDispatcher.getInstance().dispatchForexEvent(this);
		}
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	/**
	 * The records grouped by their Currency, in reply order. Each row holds bid in open, ask in
	 * high, and Desp, ChiDesp, CnDesp in name, exchange, currency, as FxRateAdapter reads them.
	 */
	public Map<String, ItemGroup> getCurrencyGroups() {
		Map<String, ItemGroup> groups = new LinkedHashMap<String, ItemGroup>();
		for (Quote row : rows) {
			ItemGroup group = groups.get(row.getCurrency());
			if (group == null) {
				group = new ItemGroup();
				groups.put(row.getCurrency(), group);
			}
			DetailRecord item = new DetailRecord();
			item.setName(row.getName());
			item.setExchange(row.getValue(QuoteField.CHI_DESP));
			item.setCurrency(row.getValue(QuoteField.CN_DESP));
			item.setOpen(row.getBid());
			item.setHigh(row.getAsk());
			group.getItems().add(item);
		}
		return groups;
	}
}
