// Shared plumbing of the HTTP(S) stand-ins in this package (servers on the stubs/hosts addresses, TLS, query and reply helpers).
package stubs.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Helpers of the HTTP(S) stand-ins: a server bound to a host's address from stubs/hosts (HTTPS with
 * the stand-ins' key store stubs/tls/server.p12), query parsing and replies.
 */
public class StubHttp {

	/** The stand-ins' key store: one certificate for all stand-in hosts, signed by the app's CA asset. */
	public static String keyStore = "stubs/tls/server.p12";

	private static SSLContext tls;

	/** A started server at the host's address and port, HTTPS when tls; its threads are daemons. */
	public static HttpServer start(String host, int port, boolean tls, Map<String, Handler> paths) throws Exception {
		InetSocketAddress address = new InetSocketAddress(InetAddress.getByName(host), port);
		HttpServer server;
		if (tls) {
			HttpsServer https = HttpsServer.create(address, 50);
			https.setHttpsConfigurator(new HttpsConfigurator(context()));
			server = https;
		} else {
			server = HttpServer.create(address, 50);
		}
		for (Map.Entry<String, Handler> path : paths.entrySet()) {
			final Handler handler = path.getValue();
			server.createContext(path.getKey(), exchange -> {
				try {
					handler.handle(exchange);
				} catch (Exception e) {
					e.printStackTrace();
					reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				} finally {
					exchange.close();
				}
			});
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread thread = new Thread(r, "stub-http-" + host);
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
		return server;
	}

	private static synchronized SSLContext context() throws Exception {
		if (tls == null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStore)) {
				store.load(in, "changeit".toCharArray());
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, "changeit".toCharArray());
			tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
		}
		return tls;
	}

	/** One path's handler. */
	public interface Handler {
		void handle(HttpExchange exchange) throws Exception;
	}

	/** The query parameters, URL-decoded (the app sends most values unencoded). */
	public static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (Exception e) {
					// a value that is not valid %-encoding is kept as sent
				}
				params.put(key, value);
			}
		}
		return params;
	}

	public static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
	}

	/** Replies an XML document: the declaration and the given root element text. */
	public static void xml(HttpExchange exchange, String root) throws IOException {
		reply(exchange, 200, "text/xml; charset=utf-8",
				("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + root).getBytes(StandardCharsets.UTF_8));
	}

	public static void text(HttpExchange exchange, int status, String type, String text) throws IOException {
		reply(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public static void png(HttpExchange exchange, BufferedImage image) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		reply(exchange, 200, "image/png", out.toByteArray());
	}

	/** An element with the value as escaped text. */
	public static String el(String name, Object value) {
		return "<" + name + ">" + esc(String.valueOf(value)) + "</" + name + ">";
	}

	public static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** The address the request came from, as the vendor's time and login replies report it. */
	public static String clientIp(HttpExchange exchange) {
		return exchange.getRemoteAddress().getAddress().getHostAddress();
	}

	/** The server-time reply of the vendor and chart hosts: DateTime, TimeMillis and the client's IP. */
	public static String timeXml(HttpExchange exchange) {
		long now = System.currentTimeMillis();
		return "<Root>" + el("DateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(now)))
				+ el("TimeMillis", now) + el("IP", clientIp(exchange)) + "</Root>";
	}
}
