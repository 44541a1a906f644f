/*
 * Feeds canned XML replies straight into TokenResponseHandler, GroupListResponseHandler and
 * PostTask's private dispatchResponse, then checks what reaches the shared singletons
 * (BrokerSession, SessionController, ListenerRegistry, TickDispatcher) or listeners registered
 * under byte ids 91, 92 and 93. Reflection swaps SessionController's executor so a login request
 * is captured instead of sent, reads private task fields, and points a PostTask's url at a
 * loopback HTTP server. The configs are bound once before any test, and broker 248 there matches
 * the BROKER in every reply.
 */
package com.evvevik.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvevik.auth.config.app.AppContext;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch2.ListenerRegistry;
import com.evvevik.dispatch2.TickDispatcher;
import com.evvevik.e.config.ServiceConfig;
import com.evvevik.e.listener.SessionListener;
import com.evvevik.e.registry.SessionController;
import com.evvevik.listeners3.OrderListener;
import com.evvevik.listeners3.TickListener;
import com.evvevik.net.post.PostTask;
import com.evvevik.net.response.GroupListResponseHandler;
import com.evvevik.net.response.TokenResponseHandler;
import com.evvevik.network.XmlRequestTask;
import com.evvevik.quote.model.QuoteHeader;
import com.evvevik.watchlist.WatchlistConfig;
import com.evvevik.watchlist.session.WatchlistSession;
import com.evvevik.xml.ItemListHandler;
import com.evvevik.xml.request.LogoutRequest;

import com.sun.net.httpserver.HttpServer;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Replies of the vendor login and of the watchlist list, handed to the parsers the way
 * XmlRequestTask and PostTask hand them, reach the next step of their job.
 */
public class ReplyRoutingTest {

	@BeforeClass
	public static void bindConfigs() throws Exception {
		// Both singletons are initialised before any handler runs; the token test builds its
		// expected URL prefix from the ServiceConfig descriptor held here.
		AppContext.getInstance().init(new ServiceConfig(), (byte) 2, "com.evvevik.bcm.stocktrading.activity", 248);
		WatchlistSession.getInstance().init(new WatchlistConfig(), (byte) 2, "com.evvevik.bcm.stocktrading.activity", 248);
	}

	private static InputSource source(String xml) {
		return new InputSource(new StringReader(xml));
	}

	@Test
	public void tokenReplyStartsSignedLogin() throws Exception {
		// SessionController hands its requests to its executor as XmlRequestTasks; this one keeps
		// them instead of fetching, so the test sees the request whether or not a vendor host answers.
		final BlockingQueue<XmlRequestTask> submitted = new ArrayBlockingQueue<XmlRequestTask>(4);
		// The real executor is saved so the finally block can put it back, and later tests on the
		// same singleton get the real one again.
		Field executorField = SessionController.class.getDeclaredField("executor");
		executorField.setAccessible(true);
		Object executor = executorField.get(SessionController.getInstance());
		// Overriding execute keeps each submitted task in the queue instead of running it; the
		// cast fails if something other than an XmlRequestTask is submitted.
		executorField.set(SessionController.getInstance(), new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
			public void execute(Runnable task) { submitted.add((XmlRequestTask) task); }
		});
		BrokerSession.getInstance().setUserId("demo01");
		String time = "1765832400000";
		// The token is Base64 of time, payload, broker and user joined in that order. The
		// assertions expect the handler to take the middle part as the client key, so
		// "1765832400000K3Y-PAYLOAD248demo01" yields "K3Y-PAYLOAD".
		String token = Base64.getEncoder().encodeToString((time + "K3Y-PAYLOAD" + "248" + "demo01").getBytes(StandardCharsets.UTF_8));
		try {
			new TokenResponseHandler(source("<Root><AUTHENTICATE>1</AUTHENTICATE><BROKER>248</BROKER><USER>demo01</USER>"
					+ "<TOKEN>" + token + "</TOKEN><TIMEMILLIS>" + time + "</TIMEMILLIS></Root>")).publish();
		} finally {
			executorField.set(SessionController.getInstance(), executor);
		}

		assertEquals("K3Y-PAYLOAD", BrokerSession.getInstance().getClientKey());
		// The signed login request (110102) goes out to the login URL with the payload as key.
		XmlRequestTask task = submitted.poll(5, TimeUnit.SECONDS);
		assertEquals(110102, field(task, "responseType"));
		String url = (String) field(task, "url");
		assertTrue(url, url.startsWith(((ServiceConfig) AppContext.getInstance().getDescriptor()).loginUrl + "?"));
		// The login query must carry user, broker, the reply's time and the extracted key.
		assertTrue(url, url.contains("u=demo01") && url.contains("b=248") && url.contains("et=" + time) && url.contains("a=K3Y-PAYLOAD"));
	}

	private static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the owner's own class, not its superclasses, and throws
		// NoSuchFieldException if the name is absent there.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	@Test
	public void loginReplyMakesSessionReady() throws Exception {
		final BlockingQueue<String> events = new ArrayBlockingQueue<String>(4);
		// Each callback adds one string, so the order of entries shows the order of the calls; the
		// queue holds at most four.
		SessionController.getInstance().registerSessionListener((byte) 91, new SessionListener() {
			public void onCode(int code) { events.add("code " + code); }
			public void onReady() { events.add("ready"); }
			public void onActive() { }
			public void onInactive() { }
		});

		// a reply with neither a target nor an error code is told as a failed login
		new GroupListResponseHandler(source("<Root><AUTHENTICATE>0</AUTHENTICATE><BROKER>248</BROKER></Root>")).publish();
		assertEquals("code -1", events.poll(5, TimeUnit.SECONDS));

		// MODULE holds ";"-separated group names, and the test expects MT_INDEX_FUTURES among the
		// session's groups afterwards.
		new GroupListResponseHandler(source("<Root><AUTHENTICATE>1</AUTHENTICATE><BROKER>248</BROKER><USER>demo01</USER>"
				+ "<TGT>TGT-1</TGT><MODULE>MT_TELETEXT:;MT_INDEX_FUTURES</MODULE><IP>127.0.0.1</IP></Root>")).publish();

		assertEquals("ready", events.poll(5, TimeUnit.SECONDS));
		assertTrue(BrokerSession.getInstance().isLoggedIn());
		assertTrue(BrokerSession.getInstance().getGroups().contains("MT_INDEX_FUTURES"));
	}

	@Test
	public void watchlistListReachesItemListListener() throws Exception {
		final BlockingQueue<ArrayList<QuoteHeader>> lists = new ArrayBlockingQueue<ArrayList<QuoteHeader>>(4);
		// Whatever list the handler delivers is queued; the listener is removed again once one
		// list has arrived.
		ListenerRegistry.getInstance().addOrderListener((byte) 92, new OrderListener() {
			public void onPriceUpdate(ItemListHandler handler) { lists.add(handler.getItems()); }
		});
		PostTask task = new PostTask(new LogoutRequest("-1", 248, "demo01"));
		// PostTask.run hands the body of an HTTP 200 reply to this method.
		Method dispatch = PostTask.class.getDeclaredMethod("dispatchResponse", InputSource.class);
		dispatch.setAccessible(true);

		// Two W entries. Per the assertions, the wid attribute becomes getTimeout, the CDATA
		// description becomes the symbol, and the first entry (DEFAULT 1) is active.
		dispatch.invoke(task, source("<R><WN>2</WN><W wid=\"7\"><D><![CDATA[Tech]]></D><T>1</T><SN>3</SN><DEFAULT>1</DEFAULT></W>"
				+ "<W wid=\"9\"><D><![CDATA[Banks]]></D><T>1</T><SN>0</SN><DEFAULT>0</DEFAULT></W></R>"));

		ArrayList<QuoteHeader> items = lists.poll(5, TimeUnit.SECONDS);
		ListenerRegistry.getInstance().removeOrderListener((byte) 92);
		assertEquals(2, items.size());
		assertEquals(7, items.get(0).getTimeout());
		assertEquals("Tech", items.get(0).getSymbol());
		assertTrue(items.get(0).isActive());
		assertEquals("Banks", items.get(1).getSymbol());
	}

	@Test
	public void watchlistErrorStatusIsReportedAsAFailure() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		final List<String> failures = new ArrayList<String>();
		// Each callback is recorded as a distinct string, so the single expected entry also proves
		// which callback fired and with what numbers.
		TickDispatcher.getInstance().addListener((byte) 93, new TickListener() {
			public void onIndexChanged(int newIndex) { failures.add("timeout " + newIndex); }
			public void onPageChanged(int newPage) { failures.add("connect " + newPage); }
			public void onRangeChanged(int type, int code) { failures.add(type + " " + code); }
		});
		try {
			PostTask task = new PostTask(new LogoutRequest("-1", 248, "demo01"));
			Field url = PostTask.class.getDeclaredField("url");
			url.setAccessible(true);
			url.set(task, "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/");
			// run executes on the test thread, and the assertion follows without waiting, so the
			// failure callback is expected before run returns.
			task.run();
		} finally {
			// Removal in finally keeps listener 93 and the server from outliving a failed run.
			TickDispatcher.getInstance().removeListener((byte) 93);
			server.stop(0);
		}
		// the watchlist list request (110010) fails as an I/O failure does
		assertEquals(Arrays.asList("110010 100001"), failures);
	}
}
