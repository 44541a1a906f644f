// Starts the stand-ins for the app's servers (trading, quote streaming, HTTP(S)) on the addresses in stubs/hosts.
package stubs;

import stubs.http.ChartServer;
import stubs.http.ContentServer;
import stubs.http.QuoteFeedServer;
import stubs.http.VendorServer;
import stubs.http.WatchlistServer;
import stubs.stream.Market;
import stubs.stream.StreamServer;
import stubs.trading.TradingServer;
import stubs.trading.TradingState;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

/**
 * Starts the stand-ins from the command line, run in the project directory with
 * -Djdk.net.hosts.file=stubs/hosts: {@code StubMain} starts every stand-in and runs until killed.
 */
public class StubMain {

	/**
	 * The trading stand-in's starting state: one login id with two accounts (the second, with HKD
	 * cash only, for transfers between own accounts), cash, a holding and an open IPO.
	 */
	public static TradingState tradingState() {
		TradingState state = new TradingState();
		TradingState.User user = state.addUser("demo01", "198001", "Demo User");
		user.phone = "91234567";
		user.email = "demo01@example.com";
		TradingState.Account account = state.addAccount(user, "80012345", "024", "024-123456-001");
		account.cash.put("HKD", new BigDecimal("500000.00"));
		account.cash.put("USD", new BigDecimal("10000.00"));
		account.holdings.put("5", 2000L);
		state.addAccount(user, "80012346", "024", "024-123456-002").cash.put("HKD", new BigDecimal("20000.00"));
		TradingState.Ipo ipo = new TradingState.Ipo();
		ipo.code = "9999";
		ipo.name = "Demo IPO";
		ipo.nameZh = "示範新股";
		ipo.price = new BigDecimal("3.20");
		ipo.lowPrice = new BigDecimal("2.80");
		ipo.lot = 1000;
		ipo.fee = new BigDecimal("50.00");
		ipo.openDate = offset(-2);
		ipo.closeDate = offset(5);
		state.ipos.put(ipo.code, ipo);
		return state;
	}

	private static TradingServer trading;

	/**
	 * Starts the trading stand-in at server.example:8000 with the stand-ins' key store
	 * stubs/tls/server.p12, once; later calls return the running server.
	 */
	public static synchronized TradingServer startTrading() throws Exception {
		if (trading == null) {
			trading = new TradingServer(InetAddress.getByName("server.example"), 8000, tradingState(), new File("stubs/tls/server.p12"), "changeit");
			trading.start();
		}
		return trading;
	}

	/**
	 * Starts the quote streaming stand-in on the two channels of the app's stream config
	 * (com.evvevik.client.config.AppConfig: channel 2 primary, channel 3 futures), sharing one
	 * market, with session notices at a quarter of the app's read timeout.
	 */
	public static synchronized StreamServer[] startStream() throws Exception {
		if (stream != null) {
			return stream;
		}
		com.evvevik.client.config.AppConfig config = new com.evvevik.client.config.AppConfig();
		Market market = new Market();
		StreamServer primary = new StreamServer(InetAddress.getByName(config.primaryHost), config.primaryPort, (byte) 2, market);
		StreamServer secondary = new StreamServer(InetAddress.getByName(config.secondaryHost), config.secondaryPort, (byte) 3, market);
		for (StreamServer server : new StreamServer[] { primary, secondary }) {
			server.heartbeatMillis = config.readTimeout / 4;
			server.start();
		}
		stream = new StreamServer[] { primary, secondary };
		return stream;
	}

	private static StreamServer[] stream;

	private static List<HttpServer> httpServers;

	/**
	 * Starts the HTTP(S) stand-ins of stubs.http (content, vendor login, quote feed, watchlists,
	 * charts) once; later calls return the running servers.
	 */
	public static synchronized List<HttpServer> startHttp() throws Exception {
		if (httpServers == null) {
			List<HttpServer> servers = new ArrayList<HttpServer>();
			servers.addAll(ContentServer.start());
			servers.addAll(VendorServer.start());
			servers.addAll(QuoteFeedServer.start());
			servers.addAll(WatchlistServer.start());
			servers.addAll(ChartServer.start());
			httpServers = servers;
		}
		return httpServers;
	}

	public static void main(String[] args) throws Exception {
		System.out.println("trading stand-in: server.example:" + startTrading().getPort());
		StreamServer[] stream = startStream();
		System.out.println("quote stream stand-in: quote.example:" + stream[0].getPort() + ", futures.quote.example:" + stream[1].getPort());
		for (HttpServer server : startHttp()) {
			System.out.println("http stand-in: " + server.getAddress());
		}
		Thread.currentThread().join();
	}

	/** The date days from today, yyyyMMdd. */
	private static String offset(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
	}
}
