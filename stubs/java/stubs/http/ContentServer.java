// Stand-in for the broker's content server content.example (status, version, maintenance, settings JSON, pages, banners; bcm/core/config/AppConfig) and the quote vendor's web pages shield.quoteserver.example (web/config/AppConfig), HTTPS port 443.
package stubs.http;

import static stubs.http.StubHttp.el;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.StubMain;
import stubs.trading.TradingState;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content for bcm/net/DataFetcher and the app's web views and banners. status.xml and version.xml
 * carry the latest app version (system property stubs.latestVersion, default the app's 1.0.0;
 * stubs.forceUpdate=Y forces it) and the time the content was published (the server's start);
 * maintenance.xml says UP, or DOWN while the time of day lies in stubs.maintenance ("HH:mm-HH:mm").
 * settings.json lists the banks. Pages (/page/NAME.html) and banners (/banner/NAME.png, 800 px wide
 * when NAME ends in _800) are made from their names; an unsafe name is answered 404.
 */
public class ContentServer {

	static final String[][] BANKS = { { "001", "Harbour Bank", "港灣銀行" }, { "002", "Peak Savings Bank", "山頂儲蓄銀行" },
			{ "003", "Victoria Commercial Bank", "維多利亞商業銀行" } };

	static final long published = System.currentTimeMillis();

	public static List<HttpServer> start() throws Exception {
		Map<String, StubHttp.Handler> content = new LinkedHashMap<String, StubHttp.Handler>();
		content.put("/config/status.xml", ex -> StubHttp.xml(ex, "<Root>" + version() + links() + el("AshareReady", "Y") + "<Disclaimer>"
				+ el("DisclaimerEN", "Quotes are for reference only.") + el("DisclaimerTC", "報價只供參考。") + el("DisclaimerSC", "报价只供参考。")
				+ "</Disclaimer>" + el("registration", "Y") + "</Root>"));
		content.put("/config/version.xml", ex -> StubHttp.xml(ex, "<Root>" + version() + "<AndroidVersionDetails>"
				+ el("AndroidVersionDetailEN", "<p>Version " + latest() + "</p>") + el("AndroidVersionDetailTC", "<p>版本 " + latest() + "</p>")
				+ el("AndroidVersionDetailSC", "<p>版本 " + latest() + "</p>") + "</AndroidVersionDetails>" + links() + "</Root>"));
		content.put("/config/maintenance.xml", ex -> StubHttp.xml(ex, "<Root>" + el("Maintenance", maintenance() ? "DOWN" : "UP") + "</Root>"));
		content.put("/config/settings.json", ContentServer::settings);
		content.put("/page/", ContentServer::page);
		content.put("/banner/", ContentServer::banner);
		Map<String, StubHttp.Handler> web = new LinkedHashMap<String, StubHttp.Handler>();
		web.put("/project_app/app_mobile/", ContentServer::webPage);
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(StubHttp.start("content.example", 443, true, content));
		servers.add(StubHttp.start("shield.quoteserver.example", 443, true, web));
		return servers;
	}

	private static String latest() {
		return System.getProperty("stubs.latestVersion", "1.0.0");
	}

	private static String version() {
		return "<AndroidVersion>" + el("AndroidTimestamp", published) + el("AndroidForceUpdate", System.getProperty("stubs.forceUpdate", "N"))
				+ el("AndroidLatestVersion", latest()) + "</AndroidVersion>";
	}

	private static String links() {
		String link = "https://content.example/page/download_";
		return "<AndroidLinks>" + el("AndroidLinkEN", link + "en.html") + el("AndroidLinkTC", link + "tc.html") + el("AndroidLinkSC", link + "sc.html")
				+ "</AndroidLinks>";
	}

	/** True while the time of day lies in the window of stubs.maintenance ("HH:mm-HH:mm"). */
	static boolean maintenance() {
		String window = System.getProperty("stubs.maintenance", "");
		if (!window.matches("[0-9]{2}:[0-9]{2}-[0-9]{2}:[0-9]{2}")) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		int from = Integer.parseInt(window.substring(0, 2)) * 60 + Integer.parseInt(window.substring(3, 5));
		int to = Integer.parseInt(window.substring(6, 8)) * 60 + Integer.parseInt(window.substring(9, 11));
		return from <= to ? minute >= from && minute < to : minute >= from || minute < to;
	}

	static void settings(HttpExchange ex) throws Exception {
		StringBuilder json = new StringBuilder("{\"items\":[");
		for (int i = 0; i < BANKS.length; i++) {
			json.append(i == 0 ? "" : ",").append("{\"code\":\"").append(BANKS[i][0]).append("\",\"english_name\":\"").append(BANKS[i][1]);
			json.append("\",\"chinese_name\":\"").append(BANKS[i][2]).append("\"}");
		}
		StubHttp.text(ex, 200, "application/json", json.append("]}").toString());
	}

	/** The last path part without its extension, or null when it is not a plain name. */
	private static String name(HttpExchange ex, String extension) {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.matches("[A-Za-z0-9_]+\\." + extension) ? name.substring(0, name.length() - extension.length() - 1) : null;
	}

	/** The language code at the end of a name (en, tc, sc), en when there is none. */
	private static String lang(String name) {
		for (String lang : new String[] { "tc", "sc" }) {
			if (name.endsWith("_" + lang) || name.contains("_" + lang + "_")) {
				return lang;
			}
		}
		return "en";
	}

	static void page(HttpExchange ex) throws Exception {
		String name = name(ex, "html");
		if (name == null) {
			StubHttp.text(ex, 404, "text/plain", "no such page");
			return;
		}
		String title = name.replaceAll("_(en|tc|sc)$", "").replace('_', ' ');
		StubHttp.text(ex, 200, "text/html", "<!DOCTYPE html><html lang=\"" + lang(name) + "\"><head><meta charset=\"utf-8\"><title>" + StubHttp.esc(title)
				+ "</title></head><body><h1>" + StubHttp.esc(title) + "</h1><p>" + StubHttp.esc(name) + "</p></body></html>");
	}

	/** A banner: its name's words on a colour worked out from the name, 320x50 (800x125 for _800 names). */
	static void banner(HttpExchange ex) throws Exception {
		String name = name(ex, "png");
		if (name == null) {
			StubHttp.text(ex, 404, "text/plain", "no such banner");
			return;
		}
		boolean wide = name.endsWith("_800");
		int width = wide ? 800 : 320, height = wide ? 125 : 50;
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		int hue = Math.floorMod(name.replaceAll("_(en|tc|sc)(_800)?$", "").hashCode(), 360);
		g.setColor(Color.getHSBColor(hue / 360f, 0.5f, 0.8f));
		g.fillRect(0, 0, width, height);
		g.setColor(Color.WHITE);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 5));
		g.drawString(name.replaceAll("_800$", "").replace('_', ' ').toUpperCase(), height / 5, height * 3 / 5);
		g.dispose();
		StubHttp.png(ex, image);
	}

	/**
	 * The IPO timetable (IPO/IPOList): the trading stand-in's IPOs still open, each with an Apply
	 * link that calls the app's script bridge Android.applyIPOFromWeb("CODE.HK").
	 */
	static void ipoTimetable(StringBuilder html, String lang) throws Exception {
		TradingState state = StubMain.startTrading().getState();
		String today = new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		html.append("<table><tr><th>Code</th><th>Name</th><th>Offer price</th><th>Subscription</th><th></th></tr>");
		synchronized (state) {
			for (TradingState.Ipo ipo : state.ipos.values()) {
				if (ipo.closeDate.compareTo(today) < 0)
					continue;
				html.append("<tr><td>").append(ipo.code).append("</td><td>").append(StubHttp.esc(lang.equals("en") ? ipo.name : ipo.nameZh))
						.append("</td><td>HKD ").append(ipo.lowPrice != null ? ipo.lowPrice + "-" : "").append(ipo.price).append("</td><td>")
						.append(ipo.openDate).append("-").append(ipo.closeDate).append("</td><td><a href=\"javascript:Android.applyIPOFromWeb('")
						.append(ipo.code).append(".HK')\">Apply</a></td></tr>");
			}
		}
		html.append("</table>");
	}

	/**
	 * The news list (News/List): two items of each group of each source asked for (source: ids with
	 * commas, 0 for all) about the stock asked for, each a link to its item (News/Detail?id=), which
	 * the news screen's web view opens in place.
	 */
	static void newsList(StringBuilder html, Map<String, String> q, String lang) {
		List<String> sources = Arrays.asList(q.getOrDefault("source", "0").split(","));
		html.append("<ul>");
		for (String[][] source : VendorServer.SOURCES)
			for (int g = 1; g < source.length; g++)
				for (int n = 0; n < 2 && (sources.contains("0") || sources.contains(source[0][0])); n++) {
					String id = source[g][0] + "-" + q.getOrDefault("stock", "0") + "-" + n;
					String[] item = newsItem(id, lang);
					if (item != null)
						html.append("<li>").append(item[0]).append(" <a href=\"Detail?id=").append(id).append("\">")
								.append(StubHttp.esc(item[1])).append("</a></li>");
				}
		html.append("</ul>");
	}

	/**
	 * The news item of an id "GROUP-STOCK-N" (stock 0: one of the named Hong Kong stocks, picked by
	 * group and N): its time, headline and text, from the stock's quote; null for no such item.
	 */
	static String[] newsItem(String id, String lang) {
		String[] p = id.split("-");
		if (p.length != 3 || !p[1].matches("[0-9]{1,5}") || !p[2].matches("[01]"))
			return null;
		for (String[][] source : VendorServer.SOURCES)
			for (int g = 1; g < source.length; g++)
				if (source[g][0].equals(p[0])) {
					List<Quotes.Instrument> stocks = new ArrayList<Quotes.Instrument>();
					for (Quotes.Instrument in : Quotes.named("HK"))
						if (!in.isIndex())
							stocks.add(in);
					int n = Integer.parseInt(p[2]);
					Quotes.Instrument in = "0".equals(p[1]) ? stocks.get((g * 2 + n + source[0][0].hashCode()) % stocks.size()) : Quotes.find(p[1], null);
					if (in == null)
						return null;
					Map<String, Object> f = Quotes.fields(in, lang, System.currentTimeMillis());
					int name = "tc".equals(lang) ? 2 : "sc".equals(lang) ? 3 : 1;
					String time = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() - (g * 2L + n - 1) * 45 * 60000));
					String headline = source[g][name] + ": " + f.get("Desp") + " (" + in.code + ") " + (n == 0 ? "trades at " + f.get("Last")
							: "closed at " + f.get("PrevClose") + " yesterday");
					return new String[] { time, headline, source[0][name] + ", " + source[g][name] + ". " + f.get("Desp") + " (" + in.code
							+ ") last " + f.get("Last") + ", change " + f.get("Change") + " (" + f.get("PctChange") + "%), volume "
							+ f.get("Volume") + "." };
				}
		return null;
	}

	/**
	 * The market info tables: an index's constituents (Quote/IndexConsti?index=SYMBOL), a sector's
	 * Hong Kong stocks (Quote/SectorSearch?sector=ID) and the stocks of a ranking sector (S the main
	 * board's stocks, H, R, G, W, C) ranked by a category (Quote/TopRank?sector=&category=), from
	 * Quotes' table: each row the stock's code, name, price and change, and the ranked figure.
	 */
	static void quoteTable(StringBuilder html, String page, Map<String, String> q, String lang) {
		long now = System.currentTimeMillis();
		Quotes.Instrument index = Quotes.find(q.getOrDefault("index", ""), null);
		String sector = q.getOrDefault("sector", ""), category = q.getOrDefault("category", "");
		String figure = category.matches("VOLUME|TURNOVER|52HIGH|52LOW") ? RANKED.get(category) : null;
		List<Quotes.Instrument> stocks = new ArrayList<Quotes.Instrument>();
		if (page.equals("IndexConsti") && index != null && index.isIndex()) {
			stocks = Quotes.constituents(index);
			html.append("<h2>").append(StubHttp.esc(index.name(lang))).append("</h2>");
		}
		for (String[] s : QuoteFeedServer.SECTORS)
			if (page.equals("SectorSearch") && s[0].equals(sector)) {
				for (Quotes.Instrument in : Quotes.named("HK"))
					if (String.valueOf(in.sector).equals(sector))
						stocks.add(in);
				html.append("<h2>").append(StubHttp.esc(s["tc".equals(lang) ? 2 : "sc".equals(lang) ? 3 : 1])).append("</h2>");
			}
		if (page.equals("TopRank") && sector.matches("[SHRGWC]") && RANKED.containsKey(category)) {
			for (Quotes.Instrument in : Quotes.named("HK"))
				if (!in.board.isEmpty() && ("S".equals(sector) ? "SHR".contains(in.board) : in.board.equals(sector)))
					stocks.add(in);
			stocks.sort(java.util.Comparator.comparingDouble(in -> -rank(Quotes.fields(in, lang, now), category)));
		}
		html.append("<table><tr><th>Code</th><th>Name</th><th>Price</th><th>Change</th>").append(figure == null ? "" : "<th>" + figure + "</th>")
				.append("</tr>");
		for (Quotes.Instrument in : stocks) {
			Map<String, Object> f = Quotes.fields(in, lang, now);
			html.append("<tr><td>").append("HK".equals(in.market) ? String.format("%05d", Integer.parseInt(in.code)) : in.code).append("</td><td>")
					.append(StubHttp.esc((String) f.get("Desp"))).append("</td><td>").append(f.get("Last")).append("</td><td>").append(f.get("Change"))
					.append(" (").append(f.get("PctChange")).append("%)</td>").append(figure == null ? "" : "<td>" + f.get(figure) + "</td>").append("</tr>");
		}
		html.append("</table>");
	}

	/** The ranking categories (RankingPage's tabs) and the quote field each ranks by. */
	static final Map<String, String> RANKED = Map.of("GAIN", "Change", "LOSS", "Change", "PGAIN", "PctChange", "PLOSS", "PctChange", "VOLUME", "Volume",
			"TURNOVER", "Turnover", "52HIGH", "WeekHigh52W", "52LOW", "WeekLow52W");

	/** The figure a ranking category puts first, highest first: the change, the volume, the turnover, the nearness to the 52-week high or low. */
	private static double rank(Map<String, Object> f, String category) {
		double value = Double.parseDouble(f.get(RANKED.get(category)).toString());
		if (category.startsWith("52"))
			value = Double.parseDouble(f.get("Last").toString()) / value;
		return category.matches("P?LOSS|52LOW") ? -value : value;
	}

	/** A quote vendor web page (web/url/UrlBuilder: SITE/LANG/SECTION/PAGE?...): its title, the stock's quote when stock_id is given, the IPO timetable, the news list and its items, the market info tables. */
	static void webPage(HttpExchange ex) throws Exception {
		String[] parts = ex.getRequestURI().getPath().substring("/project_app/app_mobile/".length()).split("/");
		Map<String, String> q = StubHttp.query(ex);
		String lang = parts.length > 1 ? parts[1] : "en";
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
		html.append(StubHttp.esc(String.join(" ", parts))).append("</title></head><body><h1>").append(StubHttp.esc(String.join(" / ", parts)));
		html.append("</h1>");
		String stock = q.getOrDefault("stock_id", q.get("stock"));
		Quotes.Instrument in = stock == null ? null : Quotes.find(stock.replaceFirst("\\.HK$", ""), null);
		if (in != null) {
			Map<String, Object> f = Quotes.fields(in, lang, System.currentTimeMillis());
			html.append("<p>").append(StubHttp.esc(in.code + " " + f.get("Desp"))).append(": ").append(f.get("Last")).append(" (")
					.append(f.get("Change")).append(")</p>");
		}
		if (parts.length > 3 && parts[2].equals("IPO") && parts[3].equals("IPOList"))
			ipoTimetable(html, lang);
		if (parts.length > 3 && parts[2].equals("News") && parts[3].equals("List"))
			newsList(html, q, lang);
		if (parts.length > 3 && parts[2].equals("Quote") && parts[3].matches("IndexConsti|SectorSearch|TopRank") && !q.containsKey("stock_id"))
			quoteTable(html, parts[3], q, lang);
		if (parts.length > 3 && parts[2].equals("News") && parts[3].equals("Detail")) {
			String[] item = newsItem(q.getOrDefault("id", ""), lang);
			html.append(item == null ? "<p>No such news item</p>" : "<h2>" + StubHttp.esc(item[1]) + "</h2><p>" + item[0] + "</p><p>"
					+ StubHttp.esc(item[2]) + "</p>");
		}
		for (Map.Entry<String, String> param : q.entrySet()) {
			html.append("<p>").append(StubHttp.esc(param.getKey() + " = " + param.getValue())).append("</p>");
		}
		StubHttp.text(ex, 200, "text/html", html.append("</body></html>").toString());
	}
}
