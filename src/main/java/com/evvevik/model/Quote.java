package com.evvevik.model;

import com.evvevik.d.field.QuoteField;

import java.util.EnumMap;

/**
 * One quote record of a snapshot XML reply, as the snapshot parsers return it (GenericParser.getQuotes()).
 * Every element text of the record is kept by its QuoteField; the common price fields are also
 * held as numbers. Floats stay NaN and counts -1 when the reply does not carry them or carries no
 * number; strings start null.
 */
public class Quote {

	private String code = null;
	private String name = null;
	private String currency = null;
	private String lastUpdateTime = null;
	private float nominal = Float.NaN;
	private float change = Float.NaN;
	private float changePercent = Float.NaN;
	private float open = Float.NaN;
	private float high = Float.NaN;
	private float low = Float.NaN;
	private float prevClose = Float.NaN;
	private float bid = Float.NaN;
	private float ask = Float.NaN;
	private long volume = -1;
	private double turnover = Double.NaN;
	private long lotSize = -1;
	
	private EnumMap<QuoteField, String> values = new EnumMap<QuoteField, String>(QuoteField.class);
	
	/**
	 * Stores the text of one element of the record. "C" and "D" are the short forms of Code and
	 * Desp used by name lists.
	 */
	public void setField(QuoteField field, String text) {
		values.put(field, text);
		
		switch (field) {
		case CODE:
		case C:
			code = text;
			break;
		case DESP:
		case D:
			name = text;
			break;
		case CURRENCY:
			currency = text;
			break;
		case LAST_UPDATE:
		case LAST_UPD:
			lastUpdateTime = text;
			break;
		case LAST:
			nominal = toFloat(text);
			break;
		case CHANGE:
			change = toFloat(text);
			break;
		case PCT_CHANGE:
			changePercent = toFloat(text);
			break;
		case OPEN:
			open = toFloat(text);
			break;
		case HIGH:
			high = toFloat(text);
			break;
		case LOW:
			low = toFloat(text);
			break;
		case PREV_CLOSE:
			prevClose = toFloat(text);
			break;
		case BID:
			bid = toFloat(text);
			break;
		case ASK:
			ask = toFloat(text);
			break;
		case VOLUME:
			volume = toLong(text);
			break;
		case TURNOVER:
			turnover = toDouble(text);
			break;
		case LOT_SIZE:
			lotSize = toLong(text);
			break;
		}
	}
	
	private static float toFloat(String text) {
		try {
			return Float.parseFloat(text.trim());
		} catch (NumberFormatException e) {
			return Float.NaN;
		}
	}
	
	private static double toDouble(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}
	
	private static long toLong(String text) {
		try {
			return (long) Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
	
	/**
	 * The element text as received, or null when the record did not carry it.
	 */
	public String getValue(QuoteField field) {
		return values.get(field);
	}
	
	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCurrency() {
		return currency;
	}
	
	public String getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public float getNominal() {
		return nominal;
	}
	
	public float getChange() {
		return change;
	}
	
	public float getChangePercent() {
		return changePercent;
	}
	
	public float getOpen() {
		return open;
	}
	
	public float getHigh() {
		return high;
	}
	
	public float getLow() {
		return low;
	}
	
	public float getPrevClose() {
		return prevClose;
	}
	
	public float getBid() {
		return bid;
	}
	
	public float getAsk() {
		return ask;
	}
	
	public long getVolume() {
		return volume;
	}
	
	public double getTurnover() {
		return turnover;
	}
	
	public long getLotSize() {
		return lotSize;
	}
}
