// Stand-in for the quote vendor's market data: the instruments and generated prices that the quote XML feed, chart and web page stand-ins serve.
package stubs.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The instruments the quote stand-ins know: a small list of named stocks and indices, and every
 * other Hong Kong code 1-99999 as "STOCK 00123". Prices are worked out from the code and the time:
 * the previous close from the code, the day's walk from the minute of the trading session
 * (09:30-16:00, 390 minutes), so every request at the same minute gets the same answer.
 */
public class Quotes {

	/**
	 * Named instruments: code, market, English, traditional and simplified Chinese name, previous
	 * close, lot (0 = index), industry sector (QuoteFeedServer.SECTORS, 0 none), ranking board (S main
	 * board, H H share, R red chip, G GEM, W warrant, C CBBC, "" none) and the indices it is a
	 * constituent of (by the symbols the index names give).
	 */
	static final Object[][] NAMED = {
			{ "1", "HK", "Harbour Holdings", "港灣控股", "港湾控股", 45.2, 500, 2, "S", "HSI" },
			{ "2", "HK", "Harbour Power", "港灣電力", "港湾电力", 50.3, 500, 3, "S", "HSI" },
			{ "3", "HK", "City Gas", "城市煤氣", "城市煤气", 6.8, 1000, 3, "S", "HSI" },
			{ "5", "HK", "Pacific Banking Group", "太平洋銀行集團", "太平洋银行集团", 65.5, 400, 1, "S", "HSI" },
			{ "11", "HK", "Victoria Bank", "維多利亞銀行", "维多利亚银行", 120.3, 100, 1, "S", "HSI" },
			{ "16", "HK", "Summit Properties", "山峰地產", "山峰地产", 88.6, 500, 2, "S", "HSI" },
			{ "291", "HK", "Brewery Resources", "啤酒資源", "啤酒资源", 42.1, 2000, 5, "R", "HSI" },
			{ "388", "HK", "Exchange Holdings", "交易所控股", "交易所控股", 300.0, 100, 1, "S", "HSI" },
			{ "669", "HK", "Tideway Industries", "潮路工業", "潮路工业", 95.4, 500, 7, "S", "HSI" },
			{ "700", "HK", "Dragon Tech", "龍騰科技", "龙腾科技", 388.2, 100, 4, "S", "HSI HSTECH" },
			{ "857", "HK", "Western Petroleum", "西部石油", "西部石油", 5.1, 2000, 6, "H", "HSI HSCEI" },
			{ "939", "HK", "Northern Construction Bank", "北方建設銀行", "北方建设银行", 5.6, 1000, 1, "H", "HSI HSCEI" },
			{ "941", "HK", "Eastern Mobile", "東方移動", "东方移动", 70.1, 500, 8, "R", "HSI" },
			{ "1299", "HK", "Lotus Insurance", "蓮花保險", "莲花保险", 72.3, 200, 1, "S", "HSI" },
			{ "2318", "HK", "Peace Insurance", "平和保險", "平和保险", 48.9, 500, 1, "H", "HSI HSCEI" },
			{ "3988", "HK", "Central Bank of Commerce", "中央商業銀行", "中央商业银行", 3.3, 1000, 1, "H", "HSI HSCEI" },
			{ "8001", "HK", "Orient Growth", "東方創業", "东方创业", 3.85, 2000, 4, "G", "" },
			{ "9988", "HK", "Silk Road Commerce", "絲路商貿", "丝路商贸", 85.4, 100, 5, "S", "HSI HSTECH" },
			{ "9999", "HK", "Demo IPO", "示範新股", "示范新股", 3.2, 1000, 0, "", "" },
			{ "12345", "HK", "Dragon Tech Call Warrant", "龍騰科技認購證", "龙腾科技认购证", 1.25, 10000, 0, "W", "" },
			{ "61234", "HK", "HSI Bull CBBC", "恒指牛證", "恒指牛证", 2.46, 10000, 0, "C", "" },
			{ "600000", "SH", "Pudong Development", "浦東發展", "浦东发展", 7.8, 100, 0, "", "CSI300 SSECOMP SSEA SSE380" },
			{ "600036", "SH", "Merchant Fleet Bank", "商船銀行", "商船银行", 33.5, 100, 0, "", "CSI300 SSECOMP SSEA SSE180" },
			{ "600519", "SH", "Highland Spirits", "高原酒業", "高原酒业", 1650.0, 100, 0, "", "CSI300 SSECOMP SSEA SSE180" },
			{ "000001", "SZ", "Shenzhen Harbour Bank", "深港銀行", "深港银行", 11.2, 100, 0, "", "CSI300" },
			{ "000002", "SZ", "Vantage Properties", "萬景地產", "万景地产", 9.5, 100, 0, "", "CSI300" },
			{ "HSI", "HK", "Hang Seng Index", "恒生指數", "恒生指数", 20000.0, 0, 0, "", "" },
			{ "HSCEI", "HK", "HS China Enterprises Index", "恒生中國企業指數", "恒生中国企业指数", 7000.0, 0, 0, "", "" },
			{ "HSTECH", "HK", "Hang Seng TECH Index", "恒生科技指數", "恒生科技指数", 4500.0, 0, 0, "", "" },
			{ "HSIF1", "HK", "HSI Futures", "恒指期貨", "恒指期货", 20010.0, 0, 0, "", "" },
			{ "000300", "SH", "CSI 300", "滬深300", "沪深300", 3900.0, 0, 0, "", "" },
			{ "000001", "SH", "SSE Composite", "上證綜合指數", "上证综合指数", 3200.0, 0, 0, "", "" },
			{ "000002", "SH", "SSE A Share", "上證A股指數", "上证A股指数", 3350.0, 0, 0, "", "" },
			{ "000003", "SH", "SSE B Share", "上證B股指數", "上证B股指数", 250.0, 0, 0, "", "" },
			{ "000009", "SH", "SSE 380", "上證380", "上证380", 5500.0, 0, 0, "", "" },
			{ "000010", "SH", "SSE 180", "上證180", "上证180", 8500.0, 0, 0, "", "" },
			{ "DJI", "WORLD", "Dow Jones Industrial Average", "道瓊斯工業平均指數", "道琼斯工业平均指数", 38000.0, 0, 0, "", "" },
			{ "IXIC", "WORLD", "Nasdaq Composite", "納斯達克綜合指數", "纳斯达克综合指数", 16000.0, 0, 0, "", "" },
			{ "SPX", "WORLD", "S&P 500", "標普500指數", "标普500指数", 5000.0, 0, 0, "", "" },
			{ "FTSE", "WORLD", "FTSE 100", "富時100指數", "富时100指数", 7800.0, 0, 0, "", "" },
			{ "N225", "WORLD", "Nikkei 225", "日經225指數", "日经225指数", 38000.0, 0, 0, "", "" },
			{ "STI", "WORLD", "Straits Times Index", "海峽時報指數", "海峡时报指数", 3300.0, 0, 0, "", "" } };

	/**
	 * The Hong Kong spread table as model/PriceTable reads it: each tier's upper price bound and the
	 * tick size up to it, ascending from the lowest price.
	 */
	static final double[][] HK_SPREADS = { { 0.01, 0.001 }, { 0.25, 0.001 }, { 0.5, 0.005 }, { 10, 0.01 }, { 20, 0.02 }, { 100, 0.05 },
			{ 200, 0.1 }, { 500, 0.2 }, { 1000, 0.5 }, { 2000, 1 }, { 5000, 2 }, { 9995, 5 } };

	/** The quote vendor's symbols of the Shanghai indices (as the app's chart tables name them) and their index codes. */
	static final Map<String, String> SH_INDEX_SYMBOLS = Map.of("CSI300", "000300", "SSECOMP", "000001", "SSEA", "000002", "SSEB", "000003",
			"SSE380", "000009", "SSE180", "000010");

	/** One instrument. */
	public static class Instrument {
		public String code, market, en, tc, sc;
		public double prevClose;
		public int lot, sector;
		public String board = "", indices = "";

		public boolean isIndex() {
			return lot == 0;
		}

		/** The symbol the index names give: the vendor's symbol for a Shanghai index, else the code. */
		public String symbol() {
			for (Map.Entry<String, String> entry : SH_INDEX_SYMBOLS.entrySet()) {
				if (isIndex() && "SH".equals(market) && entry.getValue().equals(code)) {
					return entry.getKey();
				}
			}
			return code;
		}

		public String name(String lang) {
			return "tc".equalsIgnoreCase(lang) ? tc : "sc".equalsIgnoreCase(lang) ? sc : en;
		}

		public String currency() {
			return "HK".equals(market) ? "HKD" : "SH".equals(market) || "SZ".equals(market) ? "CNY" : "USD";
		}

		/** 0..2pi, from the code: the phase of this instrument's walk. */
		double seed() {
			return (Math.abs((market + code).hashCode()) % 6283) / 1000.0;
		}

		/** The price at the given minute of the session of the given day. */
		public double priceAt(int minute, int day) {
			double s = seed();
			double p = prevClose * (1 + 0.006 * Math.sin(s + day) + 0.01 * (Math.sin(s + minute / 37.0) - Math.sin(s))
					+ 0.004 * (Math.sin(2 * s + minute / 11.0) - Math.sin(2 * s)));
			return round(p);
		}

		/** The close of the day that lies back days before today (0 = today, at the given minute). */
		public double closeBefore(int back, int minute, int day) {
			if (back == 0) {
				return priceAt(minute, day);
			}
			double s = seed();
			return round(prevClose * (1 + 0.1 * Math.sin(s + back / 9.0) - 0.1 * Math.sin(s) + 0.04 * Math.sin(2 * s + back / 3.0)
					- 0.04 * Math.sin(2 * s)));
		}

		public double tick(double price) {
			if (isIndex()) {
				return 0.01;
			}
			if (!"HK".equals(market)) {
				return 0.01;
			}
			for (double[] tier : HK_SPREADS) {
				if (price < tier[0]) {
					return tier[1];
				}
			}
			return HK_SPREADS[HK_SPREADS.length - 1][1];
		}

		double round(double price) {
			double tick = tick(price);
			return Math.round(price / tick) * tick;
		}
	}

	/** The instrument of a code in a market (HK when market is null), or null when the feed knows no such code. */
	public static Instrument find(String code, String market) {
		// a Shanghai index's vendor symbol names it whatever market suffix the request gave it
		if (SH_INDEX_SYMBOLS.containsKey(code)) {
			return find(SH_INDEX_SYMBOLS.get(code), "SH");
		}
		String m = market == null ? "HK" : market.toUpperCase();
		// Hong Kong codes are keyed in with leading zeros ("00700") or without
		String key = "HK".equals(m) ? code.replaceFirst("^0+(?=.)", "") : code;
		for (Object[] row : NAMED) {
			if (row[0].equals(key) && row[1].equals(m)) {
				return instrument(row);
			}
		}
		if ("HK".equals(m) && code.matches("[0-9]{1,5}")) {
			int number = Integer.parseInt(code);
			if (number >= 1) {
				Instrument stock = new Instrument();
				stock.code = String.valueOf(number);
				stock.market = "HK";
				stock.en = String.format("STOCK %05d", number);
				stock.tc = stock.en;
				stock.sc = stock.en;
				stock.prevClose = 0.5 + (number * 7919L % 20000) / 100.0;
				stock.prevClose = stock.round(stock.prevClose);
				stock.lot = new int[] { 100, 200, 400, 500, 1000, 2000 }[number % 6];
				return stock;
			}
		}
		return null;
	}

	/** The named instruments of a market ("WORLD" for the world indices; null for all). */
	public static List<Instrument> named(String market) {
		List<Instrument> list = new ArrayList<Instrument>();
		for (Object[] row : NAMED) {
			if (market == null || row[1].equals(market)) {
				list.add(instrument(row));
			}
		}
		return list;
	}

	/** The named instruments that are constituents of an index. */
	public static List<Instrument> constituents(Instrument index) {
		List<Instrument> list = new ArrayList<Instrument>();
		for (Instrument in : named(null)) {
			if (Arrays.asList(in.indices.split(" ")).contains(index.symbol())) {
				list.add(in);
			}
		}
		return list;
	}

	private static Instrument instrument(Object[] row) {
		Instrument instrument = new Instrument();
		instrument.code = (String) row[0];
		instrument.market = (String) row[1];
		instrument.en = (String) row[2];
		instrument.tc = (String) row[3];
		instrument.sc = (String) row[4];
		instrument.prevClose = (Double) row[5];
		instrument.lot = (Integer) row[6];
		instrument.sector = (Integer) row[7];
		instrument.board = (String) row[8];
		instrument.indices = (String) row[9];
		return instrument;
	}

	/** The minute of the trading session (0-390) at the given time. */
	public static int minuteOf(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		int minute = time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE) - 570;
		return Math.max(0, Math.min(390, minute));
	}

	public static int dayOf(long millis) {
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(millis);
		return time.get(Calendar.DAY_OF_YEAR);
	}

	/** The quote fields of an instrument at a time, by the feed's element names, in reply order. */
	public static LinkedHashMap<String, Object> fields(Instrument in, String lang, long millis) {
		int minute = minuteOf(millis), day = dayOf(millis);
		double last = in.priceAt(minute, day), open = in.priceAt(0, day), high = open, low = open;
		for (int m = 1; m <= minute; m++) {
			high = Math.max(high, in.priceAt(m, day));
			low = Math.min(low, in.priceAt(m, day));
		}
		double s = in.seed();
		long volume = in.isIndex() ? 0 : (long) in.lot * 10 * minute * (1 + (long) (s * 3));
		long shares = (long) ((s * 1000 + 500) * 1000000);
		double pe = 5 + s * 4;
		LinkedHashMap<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("Code", in.code);
		f.put("Desp", in.name(lang));
		f.put("EnDesp", in.en);
		f.put("ChiDesp", in.tc);
		f.put("CnDesp", in.sc);
		f.put("Currency", in.currency());
		f.put("Last", fmt(last));
		f.put("Change", fmt(last - in.prevClose));
		f.put("PctChange", fmt((last - in.prevClose) / in.prevClose * 100));
		f.put("PrevClose", fmt(in.prevClose));
		f.put("Open", fmt(open));
		f.put("High", fmt(high));
		f.put("Low", fmt(low));
		f.put("Bid", fmt(last));
		f.put("Ask", fmt(in.round(last + in.tick(last))));
		f.put("BidSpread", fmt(in.tick(last)));
		f.put("AskSpread", fmt(in.tick(last)));
		f.put("Volume", volume);
		f.put("Turnover", fmt(volume * (open + last) / 2));
		f.put("AvgPrice", fmt((open + high + low + last) / 4));
		f.put("LotSize", Math.max(in.lot, 1));
		f.put("SpreadType", spreadType(in.market));
		f.put("StockType", in.isIndex() ? "I" : "S");
		f.put("Suspension", "N");
		f.put("MonthHigh1M", fmt(in.round(Math.max(high, in.prevClose * 1.06))));
		f.put("MonthLow1M", fmt(in.round(Math.min(low, in.prevClose * 0.95))));
		f.put("WeekHigh52W", fmt(in.round(Math.max(high, in.prevClose * (1.2 + s / 20)))));
		f.put("WeekLow52W", fmt(in.round(Math.min(low, in.prevClose * (0.8 - s / 40)))));
		if (!in.isIndex()) {
			f.put("PERatio", fmt(pe));
			f.put("EPS", fmt(last / pe));
			f.put("Yield", fmt(s / 2));
			f.put("DPS", fmt(last * s / 200));
			f.put("SharesIssued", shares);
			f.put("MarketCap", fmt(last * shares));
			f.put("NAV", fmt(in.prevClose * 0.7));
		}
		return f;
	}

	/** The spread table a market's stocks trade on (LoginResult's SpreadType). */
	public static String spreadType(String market) {
		return "HK".equals(market) ? "1" : "US".equals(market) || "WORLD".equals(market) ? "3" : "2";
	}

	static String fmt(double value) {
		return fmt(value, 3);
	}

	static String fmt(double value, int decimals) {
		return String.format(Locale.ROOT, "%." + decimals + "f", value).replaceAll("0+$", "").replaceAll("\\.$", "");
	}
}
