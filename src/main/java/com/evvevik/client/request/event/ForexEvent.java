package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.DetailRecord;
import com.evvevik.model.ItemGroup;
import com.evvevik.model.Quote;

import java.util.LinkedHashMap;
import java.util.Map;

import org.xml.sax.InputSource;

/**
 * Forex reply (type 100004), parsed and handed to the forex listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Forex&gt; element is one record.
 */
public class ForexEvent extends RecordReply {

	private String lastUpdateTime = null;

	public ForexEvent(InputSource src) {
		super(src, QuoteField.FOREX);
	}

	@Override
	protected void onReset() {
		super.onReset();
		lastUpdateTime = null;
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
		EventDispatcher.getInstance().dispatchForexEvent(this);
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
