package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;

import java.util.LinkedHashMap;

import org.xml.sax.InputSource;

/**
 * Quote snapshot reply of type 100013, parsed and handed to the chart listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Quote&gt; element is one record.
 */
public class ChartEvent extends RecordReply {

	private LinkedHashMap<String, Quote> quotes = new LinkedHashMap<String, Quote>();
	private String lastUpdateTime = null;
	private boolean realtime = false;
	private long freeQuoteCount = -1;
	private long chargeableQuoteCount = -1;

	public ChartEvent(InputSource src) {
		super(src, QuoteField.QUOTE);
	}

	@Override
	protected void onReset() {
		super.onReset();
		quotes.clear();
		lastUpdateTime = null;
		realtime = false;
		freeQuoteCount = -1;
		chargeableQuoteCount = -1;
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
		case REALTIME:
			realtime = "1".equals(text);
			break;
		case QUOTE_FREE_TODAY:
			freeQuoteCount = toCount(text);
			break;
		case QUOTE_USED_TODAY:
			chargeableQuoteCount = toCount(text);
			break;
		}
	}

	@Override
	protected void dispatch() {
		EventDispatcher.getInstance().dispatchChartEvent(this);
	}

	/**
	 * Quotes by code, in reply order.
	 */
	public LinkedHashMap<String, Quote> getQuotes() {
		return quotes;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public boolean isRealtime() {
		return realtime;
	}

	private static long toCount(String text) {
		try {
			return (long) Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * QuoteFreeToday: free quotes the user has left today; -1 when the reply does not say.
	 */
	public long getFreeQuoteCount() {
		return freeQuoteCount;
	}

	/**
	 * QuoteUsedToday: chargeable quotes the user has taken today; -1 when the reply does not say.
	 */
	public long getChargeableQuoteCount() {
		return chargeableQuoteCount;
	}
}
