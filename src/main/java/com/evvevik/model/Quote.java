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

	// UI getters: the other names the screens call the fields by, one field each.

	public boolean hasData() {
		return isValid();
	}

	public boolean isAvailable() {
		return isValid();
	}

	public boolean isPriceAvailable() {
		return isValid();
	}

	public float getNominalPrice() {
		return nominal;
	}

	public float getLastPrice() {
		return nominal;
	}

	public float getPrice() {
		return nominal;
	}

	public float getPctChange() {
		return changePercent;
	}

	public float getBidPrice() {
		return bid;
	}

	public float getAskPrice() {
		return ask;
	}

	public float getHighPrice() {
		return high;
	}

	public float getLowPrice() {
		return low;
	}

	public float getDayHigh() {
		return high;
	}

	public float getDayLow() {
		return low;
	}

	public String getStockCode() {
		return code;
	}

	public String getCodeString() {
		return code;
	}

	public String getQueryCode() {
		return code;
	}

	public String getRequestedCode() {
		return code;
	}

	public boolean hasLastUpdate() {
		return lastUpdateTime != null;
	}

	public boolean hasLastUpdateTime() {
		return lastUpdateTime != null;
	}

	/**
	 * The quote fields copied into a trade record (COPY_PRICE_OBJ) are read back by the trade
	 * screen in these slots: status = currency, trade date = spread table, avg/executed price =
	 * change/% change, validity = last update time, serial no = lot size.
	 */
	public String getStatus() {
		return currency;
	}

	public String getTradeDate() {
		return getSpreadTableCode();
	}

	public float getAvgPrice() {
		return change;
	}

	public float getExecutedPrice() {
		return changePercent;
	}

	public String getValidity() {
		return lastUpdateTime;
	}

	public long getSerialNo() {
		return lotSize;
	}

	/**
	 * Key of the tick-size table in StockDataCache.
	 */
	public String getExchangeCode() {
		return getSpreadTableCode();
	}

	public String getInstrumentType() {
		return getSecurityType();
	}

	public float getAverage() {
		return getAveragePrice();
	}

	public float getIep() {
		return getIndicativePrice();
	}

	public float getIev() {
		return getIndicativeVolume();
	}

	public float getSpreadFrom() {
		return getBidSpread();
	}

	public float getSpreadTo() {
		return getAskSpread();
	}
	// ---- UI getters (snapshot quote screens), thin reads of the element texts ----
	
	private float floatValue(QuoteField field) {
		String text = values.get(field);
		return text == null ? Float.NaN : toFloat(text);
	}
	
	private long longValue(QuoteField field) {
		String text = values.get(field);
		return text == null ? -1 : toLong(text);
	}
	
	/**
	 * A known security: the record has its code and name and no Error element. The feed answers
	 * an unknown code with a record that lacks the name or carries an Error.
	 */
	public boolean isValid() {
		return code != null && name != null && values.get(QuoteField.ERROR) == null;
	}
	
	/**
	 * StockType: "S" stock, "W" warrant, "C" CBBC, other derivatives otherwise.
	 */
	public String getSecurityType() {
		return values.get(QuoteField.STOCK_TYPE);
	}
	
	/**
	 * LinkIDStock: code of the underlying stock of a derivative.
	 */
	public String getUnderlyingCode() {
		return values.get(QuoteField.LINK_ID_STOCK);
	}
	
	/**
	 * UnderlyingDesp: the underlying security shown for a derivative.
	 */
	public String getRelatedSecurity() {
		return values.get(QuoteField.UNDERLYING_DESP);
	}
	
	/**
	 * Suspension: "Y" or "1" while trading in the security is suspended.
	 */
	public boolean isSuspended() {
		String text = values.get(QuoteField.SUSPENSION);
		return "Y".equalsIgnoreCase(text) || "1".equals(text);
	}
	
	/**
	 * SpreadType: key of the spread table the security trades on.
	 */
	public String getSpreadTableCode() {
		return values.get(QuoteField.SPREAD_TYPE);
	}
	
	public float getAveragePrice() {
		return floatValue(QuoteField.AVG_PRICE);
	}
	
	public float getYearHigh() {
		return floatValue(QuoteField.WEEK_HIGH_52W);
	}
	
	public float getYearLow() {
		return floatValue(QuoteField.WEEK_LOW_52W);
	}
	
	public float getOneMonthHigh() {
		return floatValue(QuoteField.MONTH_HIGH_1M);
	}
	
	public float getOneMonthLow() {
		return floatValue(QuoteField.MONTH_LOW_1M);
	}
	
	public float getPeRatio() {
		return floatValue(QuoteField.PE_RATIO);
	}
	
	public float getYieldPct() {
		return floatValue(QuoteField.YIELD);
	}
	
	public float getIndicativePrice() {
		return floatValue(QuoteField.IEP);
	}
	
	public float getIndicativeVolume() {
		return floatValue(QuoteField.IEV);
	}
	
	/**
	 * Volatility30: the 30-day volatility.
	 */
	public float getVolatility() {
		return floatValue(QuoteField.VOLATILITY_30);
	}
	
	public float getEps() {
		return floatValue(QuoteField.EPS);
	}
	
	public float getDps() {
		return floatValue(QuoteField.DPS);
	}
	
	public float getBidSpread() {
		return floatValue(QuoteField.BID_SPREAD);
	}
	
	public float getAskSpread() {
		return floatValue(QuoteField.ASK_SPREAD);
	}
	
	public long getAuthorizedCapital() {
		return longValue(QuoteField.AUTH_SHARES);
	}
	
	public long getSharesIssued() {
		return longValue(QuoteField.SHARES_ISSUED);
	}
	
	public float getMarketCap() {
		return floatValue(QuoteField.MARKET_CAP);
	}
	
	public float getNav() {
		return floatValue(QuoteField.NAV);
	}
	
	public float getPremium() {
		return floatValue(QuoteField.PREMIUM);
	}
	
	public float getGearing() {
		return floatValue(QuoteField.GEARING);
	}
	
	public String getIssuer() {
		return values.get(QuoteField.ISSUER);
	}
	
	public float getEntitlementRatio() {
		return floatValue(QuoteField.ENTITLEMENT_RATIO);
	}
	
	public float getStrike() {
		return floatValue(QuoteField.STRIKE);
	}
	
	public float getOutstandingPct() {
		return floatValue(QuoteField.OUTSTANDING_PCT);
	}
	
	public float getEffectiveGearing() {
		return floatValue(QuoteField.EFF_GEARING);
	}
	
	public float getImpliedVolatility() {
		return floatValue(QuoteField.IMP_VOL);
	}
	
	public float getDelta() {
		return floatValue(QuoteField.DELTA);
	}
	
	/**
	 * ExpDate: the expiry date of a warrant or CBBC, as received.
	 */
	public String getMaturity() {
		return values.get(QuoteField.EXP_DATE);
	}
	
	public float getMoneynessPct() {
		return floatValue(QuoteField.MONEYNESS);
	}
	
	public float getCallLevel() {
		return floatValue(QuoteField.CALL_LEVEL);
	}
	
	/**
	 * Distance of the underlying price from the call level of a CBBC, in percent of the
	 * underlying price; NaN when either is missing.
	 */
	public float getPctToCall() {
		float underlying = floatValue(QuoteField.UNDERLYING_PRICE);
		float callLevel = getCallLevel();
		if (Float.isNaN(underlying) || Float.isNaN(callLevel) || underlying == 0) {
			return Float.NaN;
		}
		return (underlying - callLevel) / underlying * 100;
	}
	
	public float getSma10() {
		return floatValue(QuoteField.SMA_10);
	}
	
	public float getSma20() {
		return floatValue(QuoteField.SMA_20);
	}
	
	public float getSma50() {
		return floatValue(QuoteField.SMA_50);
	}
	
	public float getSma100() {
		return floatValue(QuoteField.SMA_100);
	}
	
	public float getSma250() {
		return floatValue(QuoteField.SMA_250);
	}
	
	public float getMacd817() {
		return floatValue(QuoteField.MACD_8_17);
	}
	
	public float getMacd1225() {
		return floatValue(QuoteField.MACD_12_25);
	}
	
	public float getRsi10() {
		return floatValue(QuoteField.RSI_10);
	}
	
	public float getRsi14() {
		return floatValue(QuoteField.RSI_14);
	}
	
	public float getRsi20() {
		return floatValue(QuoteField.RSI_20);
	}
	
	public float getStc10() {
		return floatValue(QuoteField.STC_10);
	}
	
	public float getStc14() {
		return floatValue(QuoteField.STC_14);
	}
	
	public float getStc20() {
		return floatValue(QuoteField.STC_20);
	}
}
