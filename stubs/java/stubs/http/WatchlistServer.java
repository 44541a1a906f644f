// Stand-in for the watchlist service shield.example (GetWatchlist, UpdateWatchlist POSTs), HTTPS port 443, watchlist/WatchlistConfig.
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps each user's watchlists in memory and answers the POSTs of net/post/PostTask
 * (messages/XmlRequest: &lt;R&gt;&lt;AUTH&gt;&lt;A/&gt;&lt;B/&gt;&lt;U/&gt;&lt;TGT/&gt;&lt;/AUTH&gt;&lt;RQT/&gt;&lt;WN/&gt;&lt;W&gt;...&lt;/W&gt;&lt;/R&gt;).
 * The user is B (broker) and U. In W, A is the action: G without WID lists the watchlists
 * (110010), G with WID gets one (110002), A adds one (110003), D deletes one (110004), E edits one
 * (110005). Replies: &lt;R&gt;&lt;RES&gt;0 (done) or 1 (refused)&lt;/RES&gt; and the watchlists as
 * &lt;W wid&gt; with D, T, DEFAULT, SN and, for one watchlist (got, added or edited), &lt;S rid&gt; items
 * of C, BP, BV, BD.
 */
public class WatchlistServer {

	/** Watchlists a user may keep (the app hides its add button at this count). */
	public static final int LIMIT = 20;

	static class Watchlist {
		int id;
		String name = "", kind = "";
		boolean isDefault;
		TreeMap<Integer, String[]> items = new TreeMap<Integer, String[]>();
	}

	static class User {
		int nextId = 1;
		LinkedHashMap<Integer, Watchlist> lists = new LinkedHashMap<Integer, Watchlist>();
	}

	private static final Map<String, User> users = new HashMap<String, User>();

	public static List<HttpServer> start() throws Exception {
		Map<String, StubHttp.Handler> paths = new LinkedHashMap<String, StubHttp.Handler>();
		paths.put("/svc/tc/Watchlist/GetWatchlist", WatchlistServer::handle);
		paths.put("/svc/tc/Watchlist/UpdateWatchlist", WatchlistServer::handle);
		List<HttpServer> servers = new ArrayList<HttpServer>();
		servers.add(StubHttp.start("shield.example", 443, true, paths));
		return servers;
	}

	private static String text(Element parent, String name) {
		NodeList nodes = parent.getElementsByTagName(name);
		return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
	}

	static void handle(HttpExchange ex) throws Exception {
		if (!"POST".equals(ex.getRequestMethod())) {
			StubHttp.text(ex, 405, "text/plain", "POST only");
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(StubHttp.body(ex).getBytes(StandardCharsets.UTF_8)))
				.getDocumentElement();
		Element auth = (Element) root.getElementsByTagName("AUTH").item(0);
		Element w = (Element) root.getElementsByTagName("W").item(0);
		if (auth == null || w == null || text(auth, "U").isEmpty()) {
			StubHttp.xml(ex, "<R><RES>1</RES></R>");
			return;
		}
		String action = text(w, "A"), wid = text(w, "WID");
		StringBuilder out = new StringBuilder();
		int res = 0;
		synchronized (users) {
			String key = text(auth, "B") + "/" + text(auth, "U");
			User user = users.computeIfAbsent(key, k -> new User());
			Watchlist list = wid.matches("[0-9]+") ? user.lists.get(Integer.valueOf(wid)) : null;
			if ("G".equals(action) && wid.isEmpty()) {
				for (Watchlist each : user.lists.values()) {
					out.append(write(each, false));
				}
			} else if ("G".equals(action) && list != null) {
				out.append(write(list, true));
			} else if ("A".equals(action) && user.lists.size() < LIMIT) {
				list = new Watchlist();
				list.id = user.nextId++;
				list.name = text(w, "D");
				list.kind = text(w, "T");
				user.lists.put(list.id, list);
				update(user, list, w);
				out.append(write(list, true));
			} else if ("D".equals(action) && list != null) {
				user.lists.remove(list.id);
				if (list.isDefault && !user.lists.isEmpty()) {
					user.lists.values().iterator().next().isDefault = true;
				}
				for (Watchlist each : user.lists.values()) {
					if (each.isDefault) {
						out.append(write(each, true));
					}
				}
			} else if ("E".equals(action) && list != null) {
				update(user, list, w);
				out.append(write(list, true));
			} else {
				res = 1;
			}
		}
		StubHttp.xml(ex, "<R><RES>" + res + "</RES>" + out + "</R>");
	}

	/** Takes the default flag and the items (S rid with C, BP, BV) of an add or edit. */
	private static void update(User user, Watchlist list, Element w) {
		if ("1".equals(text(w, "DEFAULT")) || user.lists.size() == 1) {
			for (Watchlist each : user.lists.values()) {
				each.isDefault = each == list;
			}
		}
		// the rows in the order of their rid; a row whose code the app cleared (0) is dropped,
		// and the rest are numbered again from 0, as the app's quote book uses the row position
		// as the key (WatchlistAdapter removeFromBook / removeAt)
		TreeMap<Integer, String[]> rows = new TreeMap<Integer, String[]>();
		NodeList items = w.getElementsByTagName("S");
		for (int i = 0; i < items.getLength(); i++) {
			Element s = (Element) items.item(i);
			String rid = s.getAttribute("rid");
			int at = rid.matches("[0-9]+") ? Integer.parseInt(rid) : i;
			rows.put(at, new String[] { text(s, "C"), text(s, "BP"), text(s, "BV") });
		}
		list.items.clear();
		for (String[] row : rows.values()) {
			if (!row[0].isEmpty() && !"0".equals(row[0])) {
				list.items.put(list.items.size(), row);
			}
		}
	}

	private static String write(Watchlist list, boolean items) {
		StringBuilder out = new StringBuilder("<W wid=\"" + list.id + "\">");
		out.append("<D><![CDATA[").append(list.name.replace("]]>", "]]]]><![CDATA[>")).append("]]></D>");
		out.append(StubHttp.el("T", list.kind)).append(StubHttp.el("DEFAULT", list.isDefault ? 1 : 0));
		out.append(StubHttp.el("SN", list.items.size()));
		if (items) {
			int sequence = 0;
			for (Map.Entry<Integer, String[]> item : list.items.entrySet()) {
				out.append("<S rid=\"").append(item.getKey()).append("\">").append(StubHttp.el("C", item.getValue()[0]));
				out.append(StubHttp.el("BP", item.getValue()[1])).append(StubHttp.el("BV", item.getValue()[2]));
				out.append(StubHttp.el("BD", ++sequence)).append("</S>");
			}
		}
		return out.append("</W>").toString();
	}
}
