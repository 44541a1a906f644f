/*
 * Runs a snapshot quote request through DataFetcher against an in-process HTTP server and checks
 * what reaches a registered settings listener. A URL stream handler factory sends every https URL
 * to that server over plain http, handing back an HttpsURLConnection whose calls go to the plain
 * connection. The static fields lastQuery, status and doctype are shared between the server's
 * handler thread and the tests. Each test sets status or doctype before fetchQuotes, and tearDown
 * resets them and removes the listener so the next test starts clean.
 */
package com.evvevik.client.request.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvevik.config.ServiceUrls;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.events.EventDispatcher;
import com.evvevik.listeners.SettingsListener;
import com.evvevik.model.Quote;
import com.evvevik.net.DataFetcher;
import com.evvevik.request.api.MarketQuoteRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A snapshot quote request (type 100002) run by net/DataFetcher against a local feed: the reply
 * is parsed by the parser DataFetcher picks for the type and reaches a settings listener through
 * events/EventDispatcher.
 */
public class QuoteXmlTest {

	/**
	 * The handler thread and the test thread both touch these: the handler writes lastQuery and
	 * reads status and doctype, the tests do the reverse, hence volatile.
	 */
	private static HttpServer feed;
	private static volatile String lastQuery;
	private static volatile int status = 200;
	private static volatile String doctype = "";

	/**
	 * Collects every parser delivered to the listener, so the tests can check whether it got zero
	 * or exactly one.
	 */
	private final ArrayList<GenericParser> received = new ArrayList<GenericParser>();
	private final SettingsListener listener = new SettingsListener() {
		@Override
		public void onOrder(GenericParser result) {
			received.add(result);
		}
	};

	/** The feed: one Quote per requested id, code sent back without its market suffix. */
	@BeforeClass
	public static void startFeed() throws Exception {
		ConfigHolder.getInstance().bind(new ServiceUrls(), (byte) 2, null, -1);

		// Port 0 lets the system pick a free port, which the stream handler reads back from
		// feed.getAddress().
		feed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		feed.createContext("/", exchange -> {
			// The raw, undecoded query is kept so the asserts see exactly what the request sent.
			lastQuery = exchange.getRequestURI().getRawQuery();
			StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + doctype
					+ "<Root><LastUpdate>2026-12-15 16:08</LastUpdate><Realtime>0</Realtime>");
			// For id "700.HK" the code is "700" (text before the first dot) and Last is 700 + 0.5
			// = 700.5; an id with no dot makes indexOf return -1 and substring throw.
			for (String part : lastQuery.split("&")) {
				if (part.startsWith("id=")) {
					for (String id : part.substring(3).split(",")) {
						String code = id.substring(0, id.indexOf('.'));
						// With a doctype set, Desp holds the entity reference instead of a name,
						// so the parsed name shows whether the entity was expanded.
						xml.append("<Quote><Code>").append(code).append("</Code>")
							.append("<Desp>").append(doctype.isEmpty() ? "STOCK " + code : "&ext;").append("</Desp>")
							.append("<Last>").append(Integer.parseInt(code) + 0.5f).append("</Last>")
							.append("<Change>-1.4</Change><PctChange>-0.36</PctChange><Volume>1200</Volume></Quote>");
					}
				}
			}
			byte[] body = xml.append("</Root>").toString().getBytes("UTF-8");
			// The length is the byte count of the UTF-8 body; the same body goes out even when
			// status is 503.
			exchange.sendResponseHeaders(status, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		feed.start();

		// The feed's https host is answered by the local feed over plain http.
		URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				// getFile() carries path and query, so the local feed receives the same query the
				// request built.
				URL local = new URL("http", "127.0.0.1", feed.getAddress().getPort(), u.getFile());
				return new Forward(u, (HttpURLConnection) local.openConnection());
			}
		});
	}

	@After
	public void tearDown() {
		EventDispatcher.getInstance().removeSettingsListener(listener);
		status = 200;
		doctype = "";
		lastQuery = null;
	}

	private void fetchQuotes() throws Exception {
		// run() is called directly on the test thread, and the asserts read received right after
		// it returns.
		EventDispatcher.getInstance().addSettingsListener(listener);
		new DataFetcher(new MarketQuoteRequest(2, "en", new ArrayList<String>(Arrays.asList("700", "5")),
				new ArrayList<String>(Arrays.asList("Q3", "Q11")), "HK")).run();
	}

	@Test
	public void quoteReplyReachesListener() throws Exception {
		fetchQuotes();

		// Codes are sent with the market suffix ".HK" appended, in the order given.
		assertTrue(lastQuery.contains("id=700.HK,5.HK"));
		assertTrue(lastQuery.contains("service=MTGetQuote-Android"));
		assertEquals(1, received.size());
		GenericParser parser = received.get(0);
		assertEquals("HK", parser.getMarket());
		assertEquals("2026-12-15 16:08", parser.getLastUpdateTime());
		// The quote map keeps the order of the reply, which follows the requested ids.
		assertEquals(Arrays.asList("700", "5"), new ArrayList<String>(parser.getQuotes().keySet()));
		Quote quote = parser.getQuotes().get("700");
		assertEquals("STOCK 700", quote.getName());
		assertEquals(700.5f, quote.getNominal(), 0f);
		assertEquals(-1.4f, quote.getChange(), 0f);
		assertEquals(1200L, quote.getVolume());
		assertEquals(5.5f, parser.getQuotes().get("5").getNominal(), 0f);
	}

	@Test
	public void errorStatusNotifiesNoListener() throws Exception {
		// A 503 still reaches the feed, as the non-null lastQuery shows, but no parser is
		// delivered.
		status = 503;
		fetchQuotes();

		assertNotNull(lastQuery);
		assertEquals(0, received.size());
	}

	@Test
	public void externalEntityResolvesEmpty() throws Exception {
		// Had the entity been expanded, the quote name would hold this file's text; the test
		// expects an empty name and no currency instead.
		File secret = File.createTempFile("entity", ".txt");
		secret.deleteOnExit();
		Files.write(secret.toPath(), "LEAKED".getBytes("UTF-8"));
		doctype = "<!DOCTYPE Root [<!ENTITY ext SYSTEM \"" + secret.toURI() + "\">]>";
		fetchQuotes();

		assertEquals(1, received.size());
		assertEquals("", received.get(0).getQuotes().get("700").getName());
		assertNull(received.get(0).getQuotes().get("700").getCurrency());
	}

	/** An https connection object carried over a plain http one. */
	private static class Forward extends HttpsURLConnection {
		/**
		 * Only connect, getResponseCode, getInputStream and disconnect pass through to this plain
		 * connection; the TLS accessors return null since there is no handshake.
		 */
		private final HttpURLConnection target;

		Forward(URL url, HttpURLConnection target) {
			super(url);
			this.target = target;
		}

		@Override
		public void connect() throws IOException {
			target.connect();
		}

		@Override
		public int getResponseCode() throws IOException {
			return target.getResponseCode();
		}

		@Override
		public InputStream getInputStream() throws IOException {
			return target.getInputStream();
		}

		@Override
		public void disconnect() {
			target.disconnect();
		}

		@Override
		public boolean usingProxy() {
			return false;
		}

		@Override
		public String getCipherSuite() {
			return null;
		}

		@Override
		public Certificate[] getLocalCertificates() {
			return null;
		}

		@Override
		public Certificate[] getServerCertificates() {
			return null;
		}
	}
}
