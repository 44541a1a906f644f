package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.PriceTable;
import com.evvevik.model.Quote;

import java.util.HashMap;

import org.xml.sax.InputSource;

/**
 * Stock list reply of one market (types 100008, 100022, 100023, 100026), parsed and handed to the watchlist listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;S&gt; element is one record.
 */
public class LoginResult extends RecordReply {

	private final String market;

	public LoginResult(InputSource src, String market) {
		super(src, QuoteField.S);
		this.market = market;
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchWatchlistEvent(this);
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
