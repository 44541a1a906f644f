package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.OrderRecord;
import com.evvevik.model.Quote;

import java.util.ArrayList;

import org.xml.sax.InputSource;

/**
 * Local index name reply (type 100009), parsed and handed to the stock listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;S&gt; element is one record.
 */
public class ChartParser extends RecordReply {

	public ChartParser(InputSource src) {
		super(src, QuoteField.S);
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchStockEvent(this);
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
