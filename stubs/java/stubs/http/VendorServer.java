// Stand-in for the quote vendor's login host login.vendor.example (user token, login) and data host data.vendor.example (news sources, server time), HTTPS port 443, e/config/ServiceConfig.
package stubs.http;

import static stubs.http.StubHttp.el;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The vendor login of e/registry/SessionController. GetUserToken (110002: b broker, u login name, a
 * app key) gives the login a numeric vendor user id and a TOKEN = Base64 of TimeMillis + payload +
 * broker + user, the payload being a fresh random text; Login (110102: b, u user id, et TimeMillis,
 * a payload) checks the payload and time against the token given and opens a session with a
 * numeric TGT and the modules the user may use. News sources (110202) answer logged-in users and the app's named anonymous accounts; GetTime
 * (110204) gives the time and the caller's address.
 */
public class VendorServer {

	/** The modules every stand-in user may use (the entitlement names the app checks). */
	static final String[] MODULES = { "MT_A_SHARE", "MT_CCOG", "MT_COMPANY_PROFILE", "MT_FX", "MT_INDEX_FUTURES", "MT_LOCAL_INDEX2",
			"MT_NEWS_BUTTON", "MT_SECTOR", "MT_TELETEXT", "MT_TOP_RANK", "MT_TRANSACTION", "MT_WORLD_INDEX2" };

	/** News sources: id, names (en, tc, sc, jp), then groups of id and names; id 0 is "all". */
	static final String[][][] SOURCES = { { { "0", "All News", "全部新聞", "全部新闻", "全てのニュース" } },
			{ { "1", "Market News", "市場新聞", "市场新闻", "マーケットニュース" }, { "11", "Hong Kong Stocks", "香港股票", "香港股票", "香港株" },
					{ "12", "China Stocks", "中國股票", "中国股票", "中国株" } },
			{ { "2", "Company Announcements", "公司公告", "公司公告", "会社発表" }, { "21", "Results", "業績", "业绩", "決算" },
					{ "22", "Corporate Actions", "公司行動", "公司行动", "コーポレートアクション" } } };

	private static final SecureRandom random = new SecureRandom();
	private static final Map<String, Integer> userIds = new HashMap<String, Integer>();
	private static final Map<Integer, String[]> tokens = new HashMap<Integer, String[]>();
	private static final Map<Integer, Integer> sessions = new HashMap<Integer, Integer>();
	private static final Set<Integer> refused = new HashSet<Integer>();

	public static List<HttpServer> start() throws Exception {
		Map<String, StubHttp.Handler> login = new LinkedHashMap<String, StubHttp.Handler>();
		login.put("/XMLServices/User/GetUserToken", VendorServer::userToken);
		login.put("/XMLServices/User/Login", VendorServer::login);
		Map<String, StubHttp.Handler> data = new LinkedHashMap<String, StubHttp.Handler>();
		data.put("/Xml/NamingService/GetNewsSourceByUser.ashx", VendorServer::newsSources);
		data.put("/Xml/StaticInfo/GetTime.ashx", ex -> StubHttp.xml(ex, StubHttp.timeXml(ex)));
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(StubHttp.start("login.vendor.example", 443, true, login));
		servers.add(StubHttp.start("data.vendor.example", 443, true, data));
		return servers;
	}

	/** True when tgt is the open session of the vendor user id (for the quote stream stand-in's login). */
	public static synchronized boolean isSession(int user, int tgt) {
		Integer session = sessions.get(user);
		return session != null && session.intValue() == tgt;
	}

	/**
	 * Under -Dstubs.vendorLoginError=STATUS (e.g. 503) the vendor session fails right behind its
	 * login: the logged-in user's first request (news sources) is answered with that HTTP status,
	 * which the app takes as a vendor session it cannot have, and behind the trading login it goes
	 * on with realtime snapshot quotes (an error on GetUserToken or Login itself would leave it no
	 * TGT to ask for them with).
	 */
	static boolean sessionRefused(HttpExchange ex, int user) throws Exception {
		Integer status = Integer.getInteger("stubs.vendorLoginError");
		if (status != null) {
			StubHttp.text(ex, status, "text/plain", "vendor session unavailable");
			synchronized (refused) {
				refused.add(user);
				refused.notifyAll();
			}
		}
		return status != null;
	}

	/**
	 * Under stubs.vendorLoginError: waits (at most 5 s) until the user's session request has been
	 * refused, and a little more, so that the app has taken the vendor session as lost before the
	 * stream stand-in's login answer tells it that the quote login is done.
	 */
	public static void awaitRefusal(int user) throws InterruptedException {
		if (Integer.getInteger("stubs.vendorLoginError") == null)
			return;
		long end = System.currentTimeMillis() + 5000;
		synchronized (refused) {
			while (!refused.contains(user) && System.currentTimeMillis() < end)
				refused.wait(Math.max(1, end - System.currentTimeMillis()));
		}
		Thread.sleep(200);
	}

	static synchronized void userToken(HttpExchange ex) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		String broker = q.getOrDefault("b", ""), name = q.getOrDefault("u", ""), key = q.getOrDefault("a", "");
		if (!broker.matches("[0-9]+") || name.isEmpty() || key.isEmpty()) {
			StubHttp.xml(ex, "<Root>" + el("AUTHENTICATE", 0) + el("ERROR", 1) + "</Root>");
			return;
		}
		Integer user = userIds.get(broker + "/" + name);
		if (user == null) {
			user = 100001 + userIds.size();
			userIds.put(broker + "/" + name, user);
		}
		String time = String.valueOf(System.currentTimeMillis());
		String payload = Long.toHexString(random.nextLong() | Long.MIN_VALUE).toUpperCase();
		tokens.put(user, new String[] { time, payload });
		String token = Base64.getEncoder().encodeToString((time + payload + broker + user).getBytes(StandardCharsets.UTF_8));
		StubHttp.xml(ex, "<Root>" + el("AUTHENTICATE", 1) + el("BROKER", broker) + el("USER", user) + el("TOKEN", token)
				+ el("TIMEMILLIS", time) + "</Root>");
	}

	static synchronized void login(HttpExchange ex) throws Exception {
		Map<String, String> q = StubHttp.query(ex);
		String broker = q.getOrDefault("b", "");
		int user = q.getOrDefault("u", "").matches("[0-9]{1,9}") ? Integer.parseInt(q.get("u")) : -1;
		String[] token = tokens.get(user);
		if (token == null || !token[0].equals(q.get("et")) || !token[1].equals(q.get("a"))) {
			StubHttp.xml(ex, "<Root>" + el("AUTHENTICATE", 0) + el("BROKER", broker) + el("ERROR", token == null ? 2 : 3) + "</Root>");
			return;
		}
		tokens.remove(user);
		int tgt = 10000000 + random.nextInt(90000000);
		sessions.put(user, tgt);
		synchronized (refused) {
			refused.remove(user);
		}
		StubHttp.xml(ex, "<Root>" + el("AUTHENTICATE", 1) + el("BROKER", broker) + el("USER", user) + el("TGT", tgt)
				+ el("MODULE", String.join(":;", MODULES)) + el("IP", StubHttp.clientIp(ex)) + "</Root>");
	}

	static void newsSources(HttpExchange ex) throws Exception {
		String user = StubHttp.query(ex).getOrDefault("u", "");
		boolean known;
		synchronized (VendorServer.class) {
			// a logged-in vendor user, or one of the app's named accounts for anonymous quotes
			known = user.matches("[0-9]{1,9}") ? sessions.containsKey(Integer.parseInt(user)) : !user.isEmpty();
		}
		if (known && user.matches("[0-9]{1,9}") && sessionRefused(ex, Integer.parseInt(user)))
			return;
		StringBuilder xml = new StringBuilder("<Root>");
		for (String[][] source : known ? SOURCES : new String[0][][]) {
			xml.append("<Source>").append(el("ID", source[0][0])).append(names(source[0])).append("<GroupList>");
			for (int i = 1; i < source.length; i++) {
				xml.append("<Group>").append(el("ID", source[i][0])).append(names(source[i]));
				xml.append(el("ShowEn", 1)).append(el("ShowChi", 1)).append(el("ShowCn", 1)).append(el("ShowJp", 0)).append("</Group>");
			}
			xml.append("</GroupList></Source>");
		}
		StubHttp.xml(ex, xml.append("</Root>").toString());
	}

	private static String names(String[] row) {
		return el("Desp", row[1]) + el("ChiDesp", row[2]) + el("CnDesp", row[3]) + el("JpDesp", row[4]);
	}
}
