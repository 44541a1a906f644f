// Stand-in for the chart image servers charts.quotevendor.example (MHImageChart, OneDayChartServlet; imagechart/config/ImageChartConfig) and the time service xml.quoteserver.example that imagechart/loader/ChartImageTask asks first, plain HTTP port 80.
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws the price chart of sid (a code, with .SH for Shanghai) as a PNG of cwidth x cheight pixels:
 * one point per tick of the period cperiod ("duration,tick" as ISO-8601 periods, e.g. "P6M,P1D";
 * the one-day servlet always draws today's session by the minute), prices from {@link Quotes},
 * drawn as ctype asks (1 candles, 2 OHLC bars, else a line; each bar opens at the previous close),
 * volume bars when vol=1, and a legend line with the technical analysis asked for (intTech1 with
 * it1pN, mChartN with mNpM). The request must be signed as the app signs it (key = MD5 hex of
 * "SECRET_PREFIX" + t + "SECRET_SUFFIX"), else 403. An unknown code is answered 404.
 */
public class ChartServer {

	/** The query of every chart request received, oldest first (the state tests look at). */
	public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** The Hong Kong sub-indices the chart's index menu offers besides those in {@link Quotes}: symbol, name, base level. */
	static final Object[][] INDICES = { { "HSCCI", "HS China-Affiliated Corporations Index", 4000.0 }, { "HSF", "HS Finance Index", 35000.0 },
			{ "HSU", "HS Utilities Index", 36000.0 }, { "HSP", "HS Properties Index", 20000.0 }, { "HSC", "HS Commerce & Industry Index", 11000.0 },
			{ "HSIF", "HSI Futures", 20010.0 } };

	public static List<HttpServer> start() throws Exception {
		Map<String, StubHttp.Handler> charts = new LinkedHashMap<String, StubHttp.Handler>();
		charts.put("/servlets/MHImageChart", ex -> chart(ex, false));
		charts.put("/servlets/OneDayChartServlet", ex -> chart(ex, true));
		Map<String, StubHttp.Handler> time = new LinkedHashMap<String, StubHttp.Handler>();
		time.put("/Xml/StaticInfo/GetTime.ashx", ex -> StubHttp.xml(ex, StubHttp.timeXml(ex)));
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(StubHttp.start("charts.quotevendor.example", 80, false, charts));
		servers.add(StubHttp.start("xml.quoteserver.example", 80, false, time));
		return servers;
	}

	/** Trading minutes in an ISO-8601 period (a session day is 390 minutes, a month 21 days, a year 250). */
	static int minutes(String period, int fallback) {
		Matcher m = Pattern.compile("P(T?)([0-9]+)([MHDWY])").matcher(period == null ? "" : period.trim());
		if (!m.matches()) {
			return fallback;
		}
		int n = Integer.parseInt(m.group(2));
		if (!m.group(1).isEmpty()) {
			return "H".equals(m.group(3)) ? n * 60 : n;
		}
		switch (m.group(3)) {
		case "D":
			return n * 390;
		case "W":
			return n * 5 * 390;
		case "M":
			return n * 21 * 390;
		default:
			return n * 250 * 390;
		}
	}

	static void chart(HttpExchange ex, boolean oneDay) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		requests.add(q);
		if (!md5Hex("SECRET_PREFIX" + q.get("t") + "SECRET_SUFFIX").equals(q.get("key"))) {
			StubHttp.text(ex, 403, "text/plain", "bad key");
			return;
		}
		String sid = q.getOrDefault("sid", "");
		int dot = sid.lastIndexOf('.');
		Quotes.Instrument in = dot < 0 ? Quotes.find(sid, null) : Quotes.find(sid.substring(0, dot), sid.substring(dot + 1));
		for (Object[] row : INDICES) {
			if (in == null && row[0].equals(sid)) {
				in = new Quotes.Instrument();
				in.code = sid;
				in.market = "HK";
				in.en = (String) row[1];
				in.prevClose = (Double) row[2];
			}
		}
		if (in == null) {
			StubHttp.text(ex, 404, "text/plain", "no such stock: " + sid);
			return;
		}
		String[] period = q.getOrDefault("cperiod", "").split(",");
		int duration = oneDay ? 390 : minutes(period[0], 390);
		int tick = oneDay ? 1 : minutes(period.length > 1 ? period[1] : null, duration >= 390 * 5 ? 390 : 1);
		long now = System.currentTimeMillis();
		int minute = Quotes.minuteOf(now), day = Quotes.dayOf(now);
		int points = Math.max(2, Math.min(500, (tick < 390 && duration <= 390 ? Math.max(minute, 1) : duration) / Math.max(tick, 1)));
		double[] prices = new double[points];
		long[] volumes = new long[points];
		for (int i = 0; i < points; i++) {
			int back = (points - 1 - i) * tick;
			if (tick < 390) {
				int at = minute - back;
				prices[i] = at >= 0 ? in.priceAt(at, day) : in.priceAt(390 + at % 390, day - 1 + at / 390);
			} else {
				prices[i] = in.closeBefore(back / 390, minute, day);
			}
			volumes[i] = in.isIndex() ? 0 : (long) Math.max(in.lot, 1) * tick * (1 + Math.floorMod(i * 7919L + in.code.hashCode(), 13));
		}
		BufferedImage image = draw(in, prices, volumes, size(q.get("cwidth"), 320), size(q.get("cheight"), 240), "1".equals(q.get("vol")), q.get("ctype"));
		Graphics2D g = image.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
		g.drawString(q.get("cperiod") + "  " + legend(q), 4, 26);
		g.dispose();
		StubHttp.png(ex, image);
	}

	/** The technical analysis asked for: "TA 1 (10,20,50)" for intTech1 and its it1pN, "3 (5,26,9)" for each mChartN and its mNpM. */
	static String legend(Map<String, String> q) {
		StringBuilder text = new StringBuilder();
		if (q.containsKey("intTech1")) {
			text.append("TA ").append(q.get("intTech1")).append(params(q, "it1p"));
		}
		for (int n = 1; q.containsKey("mChart" + n); n++) {
			text.append(text.length() > 0 ? "  " : "").append(q.get("mChart" + n)).append(params(q, "m" + n + "p"));
		}
		return text.toString();
	}

	private static String params(Map<String, String> q, String prefix) {
		List<String> values = new ArrayList<String>();
		for (int i = 1; q.containsKey(prefix + i); i++) {
			values.add(q.get(prefix + i));
		}
		return values.isEmpty() ? "" : " (" + String.join(",", values) + ")";
	}

	static String md5Hex(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static int size(String text, int fallback) {
		return text != null && text.matches("[0-9]{1,4}") ? Math.max(40, Math.min(2000, Integer.parseInt(text))) : fallback;
	}

	static BufferedImage draw(Quotes.Instrument in, double[] prices, long[] volumes, int width, int height, boolean vol, String ctype) {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		int left = 4, top = 30, right = width - 4, bottom = vol ? height - height / 5 - 4 : height - 4;
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		long maxVolume = 1;
		for (int i = 0; i < prices.length; i++) {
			min = Math.min(min, prices[i]);
			max = Math.max(max, prices[i]);
			maxVolume = Math.max(maxVolume, volumes[i]);
		}
		if (max - min < 1e-9) {
			max = min + 1;
		}
		g.setColor(new Color(225, 225, 225));
		for (int i = 0; i <= 4; i++) {
			int y = top + (bottom - top) * i / 4;
			g.drawLine(left, y, right, y);
		}
		g.setColor(new Color(20, 80, 170));
		g.setStroke(new BasicStroke(1.5f));
		int half = Math.max(1, (right - left) / Math.max(1, prices.length) / 3);
		for (int i = 1; i < prices.length; i++) {
			int x = x(i, prices.length, left, right), open = y(prices[i - 1], min, max, top, bottom), close = y(prices[i], min, max, top, bottom);
			if ("1".equals(ctype)) {
				g.setColor(prices[i] >= prices[i - 1] ? new Color(0, 138, 0) : new Color(208, 0, 0));
				g.fillRect(x - half, Math.min(open, close), 2 * half, Math.max(1, Math.abs(close - open)));
			} else if ("2".equals(ctype)) {
				g.drawLine(x, open, x, close);
				g.drawLine(x - half, open, x, open);
				g.drawLine(x, close, x + half, close);
			} else {
				g.drawLine(x(i - 1, prices.length, left, right), open, x, close);
			}
		}
		if (vol) {
			g.setColor(new Color(150, 150, 150));
			for (int i = 0; i < volumes.length; i++) {
				int h = (int) ((height / 5) * volumes[i] / maxVolume);
				g.drawLine(x(i, prices.length, left, right), height - 2, x(i, prices.length, left, right), height - 2 - h);
			}
		}
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 11));
		g.drawString(in.code + " " + in.en + "  " + Quotes.fmt(prices[prices.length - 1]), left, 12);
		g.dispose();
		return image;
	}

	private static int x(int i, int n, int left, int right) {
		return left + (right - left) * i / Math.max(1, n - 1);
	}

	private static int y(double price, double min, double max, int top, int bottom) {
		return bottom - (int) ((bottom - top) * (price - min) / (max - min));
	}
}
