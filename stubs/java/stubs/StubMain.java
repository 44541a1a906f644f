// Starts the stand-ins for the app's servers (so far: the brokerage trading server) on the addresses in stubs/hosts.
package stubs;

import stubs.trading.TradingServer;
import stubs.trading.TradingState;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Starts the stand-ins from the command line: {@code StubMain [dir]} starts the trading stand-in
 * at server.example:8000 (its address from stubs/hosts, read through -Djdk.net.hosts.file) and
 * writes its certificate (server.pem) and a trust store (truststore.p12, password "changeit") to
 * dir (default target/stubs), then runs until killed.
 */
public class StubMain {

	/** The trading stand-in's starting state: one login id with one account, cash, a holding and an open IPO. */
	public static TradingState tradingState() {
		TradingState state = new TradingState();
		TradingState.User user = state.addUser("demo01", "19800101", "Demo User");
		TradingState.Account account = state.addAccount(user, "80012345", "024", "024-123456-001");
		account.cash.put("HKD", new BigDecimal("500000.00"));
		account.cash.put("USD", new BigDecimal("10000.00"));
		account.holdings.put("5", 2000L);
		state.lastPrices.put("5", new BigDecimal("65.50"));
		TradingState.Ipo ipo = new TradingState.Ipo();
		ipo.code = "9999";
		ipo.name = "Demo IPO";
		ipo.price = new BigDecimal("3.20");
		ipo.lot = 1000;
		ipo.fee = new BigDecimal("50.00");
		ipo.openDate = offset(-2);
		ipo.closeDate = offset(5);
		state.ipos.put(ipo.code, ipo);
		return state;
	}

	/** Starts the trading stand-in and writes its certificate and trust store into dir. */
	public static TradingServer startTrading(File dir) throws Exception {
		TradingServer server = new TradingServer(InetAddress.getByName("server.example"), 8000, tradingState());
		dir.mkdirs();
		server.writeCertificate(new File(dir, "server.pem"));
		server.writeTrustStore(new File(dir, "truststore.p12"), "changeit");
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "target/stubs");
		TradingServer trading = startTrading(dir);
		System.out.println("trading stand-in: " + InetAddress.getByName("server.example").getHostAddress() + ":"
				+ trading.getPort() + ", certificate " + new File(dir, "server.pem").getAbsolutePath());
		Thread.currentThread().join();
	}

	/** The date days from today, yyyyMMdd. */
	private static String offset(int days) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyyMMdd").format(day.getTime());
	}
}
