package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;
import com.evvevik.request.XmlResponseHandler;

import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;

/**
 * Quote snapshot reply of type 100013, parsed and handed to the chart listeners of events/EventDispatcher.
 * Format as described at GenericParser; each &lt;Quote&gt; element is one record.
 */
public class ChartEvent extends XmlResponseHandler {

	private LinkedHashMap<String, Quote> quotes = new LinkedHashMap<String, Quote>();
	private String lastUpdateTime = null;
	private boolean realtime = false;
	private long freeQuoteCount = -1;
	private long chargeableQuoteCount = -1;
	private Quote record = null;

	public ChartEvent(InputSource src) {
		super(src);
	}

	@Override
	protected void onReset() {
		quotes.clear();
		lastUpdateTime = null;
		realtime = false;
		freeQuoteCount = -1;
		chargeableQuoteCount = -1;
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
			EventDispatcher.getInstance().dispatchChartEvent(this);
		}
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
