// Stand-in for the snapshot quote XML feed: feed.service.example (anonymous quotes, world index, forex, search, sector/index names, spread tables) and gateway.service.example (user quotes, balance), HTTPS port 443, config/ServiceUrls.
package stubs.http;

import static stubs.http.StubHttp.el;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the GETs of net/DataFetcher with the XML its parsers read (client/request/event): every
 * element named by a d/field/QuoteField label under &lt;Root&gt;. Quotes come from {@link Quotes};
 * an unknown code gets a &lt;Quote&gt; with its Code and an Error. Delayed requests (realtime not 1)
 * get the prices of 15 minutes before. Realtime quotes taken through the gateway are counted per
 * user and day: the first {@link #FREE_PER_DAY} are free, the rest are paid from a balance and
 * given only to requests that say so (prepaid=1).
 */
public class QuoteFeedServer {

	public static final int FREE_PER_DAY = 5;
	public static final int PREPAID_UNITS = 500;

	/** Realtime quotes taken, by user and day. */
	private static final Map<String, Integer> used = new HashMap<String, Integer>();

	static final String[][] CURRENCIES = { { "HKD", "1", "Hong Kong Dollar", "港元", "港元" }, { "USD", "7.8", "US Dollar", "美元", "美元" },
			{ "EUR", "8.5", "Euro", "歐元", "欧元" }, { "GBP", "9.9", "British Pound", "英鎊", "英镑" },
			{ "JPY", "0.052", "Japanese Yen", "日圓", "日元" }, { "CNY", "1.08", "Renminbi", "人民幣", "人民币" },
			{ "AUD", "5.1", "Australian Dollar", "澳元", "澳元" }, { "CAD", "5.7", "Canadian Dollar", "加元", "加元" },
			{ "SGD", "5.8", "Singapore Dollar", "新加坡元", "新加坡元" } };

	static final String[][] SECTORS = { { "1", "Finance", "金融", "金融" }, { "2", "Properties", "地產", "地产" },
			{ "3", "Utilities", "公用事業", "公用事业" }, { "4", "Information Technology", "資訊科技", "资讯科技" },
			{ "5", "Consumer Goods", "消費品", "消费品" }, { "6", "Energy", "能源", "能源" }, { "7", "Industrials", "工業", "工业" },
			{ "8", "Telecommunications", "電訊", "电讯" } };

	public static List<HttpServer> start() throws Exception {
		Map<String, StubHttp.Handler> feed = new LinkedHashMap<String, StubHttp.Handler>();
		feed.put("/Xml/DataFeed/GetLiteQuote.ashx", ex -> liteQuote(ex, false));
		feed.put("/Xml/Secure/GetPartnerLiteQuote.ashx", ex -> liteQuote(ex, false));
		feed.put("/Xml/Secure/GetWorldIndex.ashx", QuoteFeedServer::worldIndex);
		feed.put("/Xml/DataFeed/GetForex.ashx", QuoteFeedServer::forex);
		feed.put("/Xml/NamingService/GetStockNameSearch.ashx", QuoteFeedServer::search);
		feed.put("/Xml/NamingService/GetSectorName.ashx", QuoteFeedServer::sectorNames);
		feed.put("/Xml/NamingService/GetLocalIndexName.ashx", QuoteFeedServer::indexNames);
		feed.put("/Xml/DataFeed/GetSpread.ashx", QuoteFeedServer::spreads);
		Map<String, StubHttp.Handler> gateway = new LinkedHashMap<String, StubHttp.Handler>();
		gateway.put("/project_partner/xml/GetLiteQuote", ex -> liteQuote(ex, true));
		gateway.put("/project_partner/xml/GetBalance", QuoteFeedServer::balance);
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(StubHttp.start("feed.service.example", 443, true, feed));
		servers.add(StubHttp.start("gateway.service.example", 443, true, gateway));
		return servers;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** Quotes (types 100002 and 100011): id = codes with .HK/.SH/.SZ/.US, type = field codes, lang, realtime. */
	static void liteQuote(HttpExchange ex, boolean user) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		boolean realtime = "1".equals(q.get("realtime"));
		// once the free realtime quotes of the day are used, a realtime quote is given only when
		// the user agreed to pay for it (prepaid=1); otherwise the delayed one
		if (user && realtime && !"1".equals(q.get("prepaid")) && count(q.get("u"), 0) >= FREE_PER_DAY) {
			realtime = false;
		}
		long at = System.currentTimeMillis() - (realtime ? 0 : 15 * 60000L);
		String[] ids = q.getOrDefault("id", "").split(",");
		StringBuilder xml = new StringBuilder("<Root>");
		xml.append(el("LastUpdate", time(at))).append(el("HKLastUpdate", time(at)));
		xml.append(el("Realtime", realtime ? 1 : 0)).append(el("Type", q.getOrDefault("type", "")));
		boolean china = false;
		StringBuilder records = new StringBuilder();
		for (String id : ids) {
			if (id.trim().isEmpty()) {
				continue;
			}
			int dot = id.lastIndexOf('.');
			String code = dot < 0 ? id.trim() : id.substring(0, dot).trim();
			String market = dot < 0 ? null : id.substring(dot + 1).trim();
			Quotes.Instrument in = Quotes.find(code, market);
			records.append("<Quote>");
			if (in == null) {
				records.append(el("Code", code)).append(el("Error", "No such stock"));
			} else {
				china |= "SH".equals(in.market) || "SZ".equals(in.market);
				Map<String, Object> fields = Quotes.fields(in, q.get("lang"), at);
				// the record carries the code as it was asked for: the app keys its replies by it
				fields.put("Code", code);
				for (Map.Entry<String, Object> f : fields.entrySet()) {
					records.append(el(f.getKey(), f.getValue()));
				}
				records.append(el("LastUpdate", time(at)));
			}
			records.append("</Quote>");
		}
		if (china) {
			xml.append(el("CNLastUpdate", time(at)));
		}
		int taken = user && realtime ? count(q.get("u"), ids.length) : count(q.get("u"), 0);
		xml.append(el("QuoteFreeToday", Math.max(0, FREE_PER_DAY - taken)));
		xml.append(el("QuoteUsedToday", Math.max(0, taken - FREE_PER_DAY)));
		xml.append(el("CurrentBalance", Math.max(0, PREPAID_UNITS - Math.max(0, taken - FREE_PER_DAY))));
		StubHttp.xml(ex, xml.append(records).append("</Root>").toString());
	}

	/** Adds n realtime quotes to the user's count of today and returns the count. */
	private static synchronized int count(String user, int n) {
		String key = user + "/" + Quotes.dayOf(System.currentTimeMillis());
		int taken = used.getOrDefault(key, 0) + n;
		used.put(key, taken);
		return taken;
	}

	/** The user's quote balance (type 100010): the Root element is the record. */
	static void balance(HttpExchange ex) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		int taken = count(q.get("u"), 0);
		int paid = Math.max(0, taken - FREE_PER_DAY);
		StubHttp.xml(ex, "<Root>" + el("TradingHour", "09:30-16:00") + el("Prepaid", PREPAID_UNITS) + el("PaidUsage", paid)
				+ el("BasicBalance", Math.max(0, FREE_PER_DAY - taken)) + el("CurrentPaidUsage", paid)
				+ el("IsDefaultUser", "default_user".equals(q.get("u")) ? 1 : 0) + "</Root>");
	}

	/** World indices (type 100003): Quote records with Desp, ChiDesp, CnDesp, Last, Change, PctChange. */
	static void worldIndex(HttpExchange ex) throws Exception {
		long now = System.currentTimeMillis();
		List<Quotes.Instrument> list = Quotes.named("WORLD");
		list.add(0, Quotes.find("HSI", "HK"));
		list.add(1, Quotes.find("000001", "SH"));
		StringBuilder xml = new StringBuilder("<Root>").append(el("LastUpdate", time(now)));
		for (Quotes.Instrument in : list) {
			Map<String, Object> f = Quotes.fields(in, "en", now);
			xml.append("<Quote>");
			for (String name : new String[] { "Code", "Desp", "ChiDesp", "CnDesp", "Last", "Change", "PctChange", "High", "Low" }) {
				xml.append(el(name, f.get(name)));
			}
			xml.append("</Quote>");
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}

	/** Forex (type 100004): for each currency asked for, a Forex record per other currency with its price in that currency. */
	static void forex(HttpExchange ex) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		long now = System.currentTimeMillis();
		int minute = Quotes.minuteOf(now);
		StringBuilder xml = new StringBuilder("<Root>").append(el("LastUpdate", time(now)));
		for (String base : q.getOrDefault("currency", "").split(",")) {
			String[] b = currency(base.trim());
			if (b == null) {
				continue;
			}
			for (String[] c : CURRENCIES) {
				if (c == b) {
					continue;
				}
				double rate = Double.parseDouble(c[1]) / Double.parseDouble(b[1]) * (1 + 0.002 * Math.sin(c[0].hashCode() + minute / 29.0));
				xml.append("<Forex>").append(el("Currency", b[0])).append(el("Code", c[0])).append(el("Desp", c[2]));
				xml.append(el("ChiDesp", c[3])).append(el("CnDesp", c[4]));
				xml.append(el("Bid", Quotes.fmt(rate * 0.9995, 5))).append(el("Ask", Quotes.fmt(rate * 1.0005, 5))).append("</Forex>");
			}
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}

	private static String[] currency(String code) {
		for (String[] c : CURRENCIES) {
			if (c[0].equalsIgnoreCase(code)) {
				return c;
			}
		}
		return null;
	}

	/** Stock name search (type 100006): Hong Kong stocks whose code starts with, or whose name holds, the text; 20 a page. */
	static void search(HttpExchange ex) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		String text = q.getOrDefault("search", "").trim().toLowerCase();
		int page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1")));
		List<Quotes.Instrument> found = new ArrayList<Quotes.Instrument>();
		for (Quotes.Instrument in : Quotes.named("HK")) {
			if (!in.isIndex() && (in.code.startsWith(text.replaceFirst("^0+(?=.)", "")) || in.en.toLowerCase().contains(text)
					|| in.tc.contains(text) || in.sc.contains(text))) {
				found.add(in);
			}
		}
		Quotes.Instrument exact = text.matches("[0-9]{1,5}") ? Quotes.find(text, "HK") : null;
		if (exact != null && found.stream().noneMatch(in -> in.code.equals(exact.code))) {
			found.add(0, exact);
		}
		StringBuilder xml = new StringBuilder("<Root>").append(el("SearchKey", text)).append(el("Page", page)).append(el("PageSize", 20));
		xml.append(el("TotalRecord", found.size()));
		for (int i = (page - 1) * 20; i < Math.min(found.size(), page * 20); i++) {
			xml.append("<S>").append(el("C", found.get(i).code)).append(el("D", found.get(i).name(q.get("lang")))).append("</S>");
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}

	/** Sector names (type 100007): Sector records with Code and Desp in the language asked for. */
	static void sectorNames(HttpExchange ex) throws Exception {
		String lang = StubHttp.query(ex).get("lang");
		StringBuilder xml = new StringBuilder("<Root>").append(el("TotalSector", SECTORS.length));
		for (String[] s : SECTORS) {
			String name = "tc".equalsIgnoreCase(lang) ? s[2] : "sc".equalsIgnoreCase(lang) ? s[3] : s[1];
			xml.append("<Sector>").append(el("Code", s[0])).append(el("SectorID", s[0])).append(el("Desp", name)).append("</Sector>");
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}

	/** Stream ids of the Hong Kong indices, as the app's SymbolRegistry and the stream stand-in know them. */
	public static final Map<String, Integer> INDEX_IDS = Map.of("HSI", 1000000, "HSCEI", 1000006, "HSTECH", 1000036, "HSIF1", 2000011);

	/**
	 * Local index names (type 100009): S records with ID (the stream id; Shanghai indices 1100000 +
	 * code), Symbol (the code the quote requests use; for a Shanghai index the vendor's symbol, as
 * MarketQuoteRequest sends .SH only for codes 6xxxxx), Desp, Type 1 (offered in the index pickers)
	 * and Consti 1 (has constituents in Quotes' table), as client/request/event/ChartParser reads them.
	 */
	static void indexNames(HttpExchange ex) throws Exception {
		String lang = StubHttp.query(ex).get("lang");
		List<Quotes.Instrument> list = Quotes.named("HK");
		list.addAll(Quotes.named("SH"));
		StringBuilder xml = new StringBuilder("<Root>");
		for (Quotes.Instrument in : list) {
			if (in.isIndex()) {
				int id = "HK".equals(in.market) ? INDEX_IDS.get(in.code) : 1100000 + Integer.parseInt(in.code);
				xml.append("<S>").append(el("ID", id)).append(el("Symbol", in.symbol())).append(el("Desp", in.name(lang)));
				xml.append(el("Type", 1)).append(el("Consti", Quotes.constituents(in).isEmpty() ? 0 : 1)).append("</S>");
			}
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}

	/** Spread tables of a market (types 100008, 100022, 100023, 100026): S records of SpreadType, Price (the tier's upper bound, as model/PriceTable reads it) and Spread (tick). */
	static void spreads(HttpExchange ex) throws Exception {
		String market = StubHttp.query(ex).getOrDefault("market", "HK").toUpperCase();
		double[][] tiers = "HK".equals(market) ? Quotes.HK_SPREADS
				: "US".equals(market) ? new double[][] { { 0.0001, 0.0001 }, { 1, 0.0001 }, { 99999, 0.01 } } : new double[][] { { 0.01, 0.01 }, { 99999, 0.01 } };
		StringBuilder xml = new StringBuilder("<Root>");
		for (double[] tier : tiers) {
			xml.append("<S>").append(el("SpreadType", Quotes.spreadType(market))).append(el("Price", Quotes.fmt(tier[0], 4)));
			xml.append(el("Spread", Quotes.fmt(tier[1], 4))).append("</S>");
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}
}
