package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;
import com.evvevik.model.QuoteDetail;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.InputSource;

/**
 * World index reply (type 100003), parsed and handed to the connection listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Quote&gt; element is one record.
 */
public class ConnectionEvent extends RecordReply {

	private LinkedHashMap<String, Quote> quotes = new LinkedHashMap<String, Quote>();
	private String lastUpdateTime = null;

	public ConnectionEvent(InputSource src) {
		super(src, QuoteField.QUOTE);
	}

	@Override
	protected void onReset() {
		super.onReset();
		quotes.clear();
		lastUpdateTime = null;
	}

	@Override
	protected void addRecord(Quote record) {
		if (record.getCode() != null) {
			quotes.put(record.getCode(), record);
		}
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
		EventDispatcher.getInstance().dispatchConnectionEvent(this);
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
