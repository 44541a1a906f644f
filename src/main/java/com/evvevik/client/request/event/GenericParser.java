package com.evvevik.client.request.event;

import com.evvevik.d.field.QuoteField;
import com.evvevik.events.EventDispatcher;
import com.evvevik.model.Quote;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.InputSource;

/**
 * Snapshot quote reply (types 100002, 100016, 100020, 100024, 100025), parsed and handed to the
 * events/EventDispatcher.
 * <p>
 * Snapshot reply format (all parsers of this package): every element is named by a
 * {@link QuoteField} label, anything else is skipped. The root element is {@code <Root>}; each
 * record is one element holding the record's fields as child elements, e.g.
 * <pre>
 * &lt;Root&gt;
 *   &lt;LastUpdate&gt;2026-12-15 16:08&lt;/LastUpdate&gt;    reply time, as text
 *   &lt;Realtime&gt;1&lt;/Realtime&gt;                      1 realtime, 0 delayed
 *   &lt;Type&gt;Q3,Q11,Q12&lt;/Type&gt;                    field codes of the request, comma separated
 *   &lt;Quote&gt;
 *     &lt;Code&gt;700&lt;/Code&gt;                          code without market suffix (the map key)
 *     &lt;Desp&gt;TENCENT&lt;/Desp&gt;&lt;Currency&gt;HKD&lt;/Currency&gt;&lt;Last&gt;388.2&lt;/Last&gt;&lt;Change&gt;-1.4&lt;/Change&gt;
 *     &lt;PctChange&gt;-0.36&lt;/PctChange&gt; ... (any QuoteField label)
 *   &lt;/Quote&gt;
 * &lt;/Root&gt;
 * </pre>
 * The record element differs per reply kind (Quote, Index, Forex, Metal, Sector, Row, S); single
 * record replies use the Root element itself as the record.
 */
public class GenericParser extends RecordReply {

	private final int type;
	private final String market;
	private Byte flags = null;
	
	private LinkedHashMap<String, Quote> quotes = new LinkedHashMap<String, Quote>();
	private ArrayList<String> fieldCodes = new ArrayList<String>();
	private String lastUpdateTime = null;
	private String quoteSource = null;
	private boolean realtime = false;

	public GenericParser(InputSource src, int type) {
		this(src, type, null);
	}

	public GenericParser(InputSource src, int type, String market) {
		super(src, QuoteField.QUOTE);
		this.type = type;
		this.market = market;
	}

	@Override
	protected void onReset() {
		super.onReset();
		quotes.clear();
		fieldCodes.clear();
		lastUpdateTime = null;
		quoteSource = null;
		realtime = false;
	}

	/**
	 * Called instead of fetch when the request carried flags: keeps them, then parses and
	 * dispatches as fetch does.
	 */
	@Override
	public void setFlags(Byte flags) {
		this.flags = flags;
		fetch();
	}

	@Override
	protected void addRecord(Quote quote) {
		if (quote.getCode() != null) {
			quotes.put(quote.getCode(), quote);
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
		case CN_LAST_UPDATE:
			quoteSource = text;
			break;
		case TYPE:
			for (String code : text.split(",")) {
				if (code.trim().length() > 0) {
					fieldCodes.add(code.trim());
				}
			}
			break;
		}
	}

	/**
	 * Hands this parser to the listeners of its type: 100002 to the settings listeners (onOrder),
	 * 100016 to the order listeners, 100020 to the quote listeners, 100024 and 100025 to the
	 * spread listeners.
	 */
	@Override
	protected void dispatch() {
		switch (type) {
		case 100002:
			EventDispatcher.getInstance().dispatchSettingsEvent(this);
			break;
		case 100016:
			EventDispatcher.getInstance().dispatchOrderEvent(this);
			break;
		case 100020:
			EventDispatcher.getInstance().dispatchQuoteEvent(this);
			break;
		case 100024:
		case 100025:
			EventDispatcher.getInstance().dispatchSpreadEvent(this);
			break;
		}
	}

	/**
	 * Quotes by code, in reply order.
	 */
	public LinkedHashMap<String, Quote> getQuotes() {
		return quotes;
	}

	/**
	 * The quotes of the reply as a list, in reply order (the trade pages' name and price lists).
	 */
	public ArrayList<Quote> getRecords() {
		return new ArrayList<Quote>(quotes.values());
	}

	public ArrayList<String> getFieldCodes() {
		return fieldCodes;
	}

	public String getLastUpdateTime() {
		return lastUpdateTime;
	}

	public boolean isRealtime() {
		return realtime;
	}

	/**
	 * CNLastUpdate: update time of the A-share (SH) quotes of the reply, shown in the watchlists'
	 * A-share last-update row; null when the reply has none.
	 */
	public String getQuoteSource() {
		return quoteSource;
	}

	public String getMarket() {
		return market;
	}
}
