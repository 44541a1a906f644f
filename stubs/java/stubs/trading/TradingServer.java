// Stand-in for the brokerage trading server (TLS socket at app.config.AppConfig host:port).
package stubs.trading;

import com.evvevik.bcm.util.CharSubstitution;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the brokerage trading server: the clear handshake, then int32-framed
 * Blowfish-CBC text lines with chained IVs both ways, keepalives carrying the business date, and
 * answers computed from the requests against a {@link TradingState}.
 */
public class TradingServer {
	private static final int MAGIC = 20100205;
	private static final Charset BIG5 = Charset.forName("Big5");
	/** Exchange rates to HKD of the currencies an account may hold. */
	private static final Map<String, String> RATES = Map.of("HKD", "1", "USD", "7.8", "CNY-HK", "1.08", "CNY-SHA", "1.08");

	private final InetAddress address;
	private final int port;
	private final TradingState state;
	private final SecureRandom random = new SecureRandom();
	private final RSAPublicKey publicKey;
	private final String keyId;
	private KeyStore keyStore;
	private String keyPassword;
	private ServerSocket serverSocket;
	private int nextSession = 1000;
	/** Seconds between keepalives; the app's watchdog gives up after 60 s without one. */
	public int keepaliveSeconds = 20;

	/** A stand-in using the PKCS12 key store file (entry "server", store and key password the same). */
	public TradingServer(InetAddress address, int port, TradingState state, File keyStoreFile, String password) throws Exception {
		this.address = address;
		this.port = port;
		this.state = state;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		publicKey = (RSAPublicKey) generator.generateKeyPair().getPublic();
		keyId = String.valueOf(1 + random.nextInt(99));
		keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, password.toCharArray());
		}
		keyPassword = password;
	}

	public TradingState getState() {
		return state;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() throws Exception {
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, keyPassword.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, random);
		SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(port, 50, address);
		socket.setEnabledProtocols(new String[] { "TLSv1.2" });
		serverSocket = socket;
		Thread acceptor = new Thread(() -> {
			while (!serverSocket.isClosed()) {
				try {
					new Thread(new Connection(serverSocket.accept()), "trading-stub-client").start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "trading-stub-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() throws IOException {
		serverSocket.close();
	}

	/**
	 * The status of the main board: -Dstubs.marketStatus if set, else by this machine's clock: "CT"
	 * (continuous trading) on weekdays 09:30-16:00, "DC" (day close) otherwise.
	 */
	static String marketStatus() {
		if (System.getProperty("stubs.marketStatus") != null)
			return System.getProperty("stubs.marketStatus");
		Calendar now = Calendar.getInstance();
		int day = now.get(Calendar.DAY_OF_WEEK), minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		boolean weekday = day != Calendar.SATURDAY && day != Calendar.SUNDAY;
		return weekday && minute >= 9 * 60 + 30 && minute < 16 * 60 ? "CT" : "DC";
	}

	static String today(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/** The application tiers of an IPO: 1 to 10 board lots. */
	static final int IPO_TIERS = 10;

	static String money(BigDecimal value) {
		return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** One client connection: handshake, then the framed and encrypted exchange. */
	private class Connection implements Runnable {
		private final Socket socket;
		private DataOutputStream out;
		private byte[] key;
		private byte[] inIv;
		private byte[] outIv;
		private String sessionId;
		private String randomNumber;
		private TradingState.User user;
		private String account;
		/** The user's last login before this one (this one for the first), yyyyMMddHHmmss. */
		private String lastLogin;
		private volatile boolean open = true;

		Connection(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = new DataOutputStream(socket.getOutputStream());
				if (in.readInt() != MAGIC)
					throw new IOException("bad handshake");
				byte[] challenge = new byte[8];
				for (int i = 0; i < challenge.length; i++)
					challenge[i] = (byte) (33 + random.nextInt(94));
				write(challenge);
				byte[] answer = new byte[8];
				in.readFully(answer);
				key = CharSubstitution.substitute(challenge);
				if (!Arrays.equals(key, answer))
					throw new IOException("client key does not match the challenge");
				inIv = key.clone();
				outIv = key.clone();
				synchronized (TradingServer.this) {
					sessionId = String.valueOf(nextSession++);
				}
				write(int32(Integer.parseInt(sessionId)));
				startKeepalive();
				while (open) {
					int length = in.readInt();
					byte[] frame = new byte[length];
					in.readFully(frame);
					handle(decrypt(frame));
				}
			} catch (java.io.EOFException e) {
				// the client closed the connection
			} catch (Exception e) {
				if (open)
					System.err.println("trading stub: connection ended: " + e);
			} finally {
				open = false;
				try {
					socket.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
		}

		private void write(byte[] data) throws IOException {
			synchronized (out) {
				out.write(data);
				out.flush();
			}
		}

		private void startKeepalive() {
			Thread keepalive = new Thread(() -> {
				try {
					while (open) {
						write(int32(Integer.parseInt(today("yyyyMMdd"))));
						Thread.sleep(keepaliveSeconds * 1000L);
					}
				} catch (Exception e) {
					open = false;
				}
			}, "trading-stub-keepalive");
			keepalive.setDaemon(true);
			keepalive.start();
		}

		private String decrypt(byte[] frame) throws Exception {
			Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(inIv));
			byte[] plain = cipher.doFinal(frame);
			inIv = Arrays.copyOfRange(frame, frame.length - 8, frame.length);
			int end = plain.length;
			while (end > 0 && plain[end - 1] == 0)
				end--;
			return new String(plain, 0, end, StandardCharsets.UTF_8);
		}

		/** Sends one text line: Big5, CRLF, encrypted with the chained IV, int32 length first. */
		private void send(List<String> fields) throws Exception {
			byte[] plain = (String.join("\t", fields) + "\r\n").getBytes(BIG5);
			synchronized (out) {
				Cipher cipher = Cipher.getInstance("Blowfish/CBC/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(outIv));
				byte[] frame = cipher.doFinal(plain);
				outIv = Arrays.copyOfRange(frame, frame.length - 8, frame.length);
				out.writeInt(frame.length);
				out.write(frame);
				out.flush();
			}
		}

		private void reply(String reqId, String name, Object... values) throws Exception {
			List<String> fields = new ArrayList<String>();
			fields.add(sessionId);
			fields.add(reqId);
			fields.add(name);
			for (Object value : values)
				fields.add(value == null ? "" : value.toString());
			send(fields);
		}

		private void handle(String line) throws Exception {
			String[] t = line.split("\r\n")[0].split("\t", -1);
			String id = t[1];
			String name = t[2];
			String[] f = Arrays.copyOfRange(t, 3, t.length);
			try {
				synchronized (state) {
					switch (name) {
					case "GetPublicKeyReq":
						reply(id, "GetPublicKeyRes", "900000", publicKey.getModulus().toString(16).toUpperCase(),
								publicKey.getPublicExponent().toString(16).toUpperCase(), keyId);
						break;
					case "GetRandomNoReq":
						randomNumber = String.valueOf(10000000 + random.nextInt(90000000));
						state.randomNumbers.put(sessionId, randomNumber);
						reply(id, "GetRandomNoRes", "900000", randomNumber);
						break;
					case "LoginReqNew3":
						login(id, f);
						break;
					case "MobileRegReq":
						register(id, f);
						break;
					case "tcokReq":
						TradingState.User terms = state.users.get(arg(f, 1));
						if (terms != null)
							terms.termsAccepted = true;
						reply(id, "tcokRes", terms != null ? "900000" : "Unknown login ID");
						break;
					case "Login":
						openAccount(t[0], id, f);
						break;
					case "Connect Start":
						// letters: one Y per order type L, E, S, A, O
						reply(id, "Connect OK", sessionId, "1", "1", "YYYYY", account, "N", "N");
						// the market status (MessageParser 4501, BasicRecord: first value the server time
						// yyyyMMddHHmmss as ClockManager reads it, fourth the board, fifth its status)
						send(Arrays.asList("MarketStatus", today("yyyyMMddHHmmss"), "HKEX", "HK", "MAIN", marketStatus()));
						break;
					case "ReqTradeDate":
						tradeDate(id);
						break;
					case "CurrReq":
						cash(id);
						break;
					case "StockReq":
						holdings(id);
						break;
					case "GetTradeHistory":
						// [broker code as the app holds it (the account list's 12 digits), from, to]
						reply(id, "Load Ctrade Start", tradesOf(arg(f, 0).replaceFirst("^0+(?=.)", ""), arg(f, 1), arg(f, 2)).size());
						reply(id, "Load Ctrade End");
						break;
					case "GetTradeHistoryPage":
						tradePage(id, f);
						break;
					case "Order Check Req":
						preCheck(id, f);
						break;
					case "New":
					case "Modify":
					case "Cancel":
						order(id, name, f);
						break;
					case "Load OrderReq":
						orderList(id, "Load Order", true, "", "");
						break;
					case "Load OrderHistReq":
						// [sid, bc, ip, "", from, to, ""]
						orderList(id, "Load OrderHist", false, arg(f, 4), arg(f, 5));
						break;
					case "Load DetailsReq":
						orderDetails(id, arg(f, 0));
						break;
					case "GetIPOList":
					case "GetIPODetail":
					case "GetIPOApplyDetail":
					case "GetIPOApplicationDetail":
					case "GetIPOOrderDetail":
					case "AddNewIPORequest":
					case "ClientReq":
						ipo(id, name, f);
						break;
					case "GetAcctlistReq":
					case "FundTransferVer":
					case "FundTransferAdd":
					case "GetTranHistReq":
						transfer(id, name, f);
						break;
					default:
						reply(id, "Sys Msg", "002", "Unknown request " + name);
					}
				}
			} catch (NumberFormatException | IndexOutOfBoundsException e) {
				reply(id, "Sys Msg", "002", "Bad request " + name + ": " + e.getMessage());
			}
		}

		private String arg(String[] f, int i) {
			return i < f.length ? f[i] : "";
		}

		private void login(String id, String[] f) throws Exception {
			TradingState.User known = state.users.get(arg(f, 1));
			String error = null;
			if (known == null)
				error = "Unknown login ID";
			else if (!known.devices.contains(arg(f, 3)))
				error = "Device not registered";
			else if (!keyId.equals(arg(f, 4)) || randomNumber == null || !randomNumber.equals(arg(f, 9)))
				error = "Login session expired";
			// The PIN token (f[2]) is made by the app's token library; the stand-in cannot check it.
			if (error != null) {
				reply(id, "LoginFailureRes", error, "", "", "", "");
				return;
			}
			user = known;
			StringBuilder list = new StringBuilder();
			for (String number : user.accounts) {
				if (list.length() > 0)
					list.append('@');
				list.append(String.format("%012d", Long.valueOf(number)));
				for (int i = 1; i < 13; i++)
					list.append('~').append(i == 1 ? user.name : "");
				list.append("~Y");
			}
			String first = "19000101000000".equals(user.lastLogin) ? "900001" : "900000";
			reply(id, "AcctListRes", first, user.name, user.lastLogin, "", list);
			lastLogin = "900001".equals(first) ? today("yyyyMMddHHmmss") : user.lastLogin;
			user.lastLogin = today("yyyyMMddHHmmss");
		}

		private void register(String id, String[] f) throws Exception {
			TradingState.User known = state.users.get(arg(f, 1));
			if (known == null)
				reply(id, "MobileRegRes", "Login ID " + arg(f, 1) + " is not known");
			else if (!known.dob.equals(arg(f, 2).replaceAll("\\D", "")))
				reply(id, "MobileRegRes", "Date of birth does not match");
			else {
				String device = arg(f, 4).length() > 0 ? arg(f, 4) : arg(f, 3);
				if (!known.devices.contains(device))
					known.devices.add(device);
				reply(id, "MobileRegRes", "900000");
			}
		}

		private void openAccount(String sid, String id, String[] f) throws Exception {
			String number = arg(f, 1).replaceFirst("^0+(?=.)", "");
			boolean ok = user != null && user.accounts.contains(number);
			if (ok)
				account = number;
			// the account number goes back in the form the app sent it (as the account list gave it);
			// field 6 is the last login time the login-success dialog shows
			String sent = arg(f, 1);
			List<String> fields = new ArrayList<String>(Arrays.asList(sid, id, ok ? "Y" : "N", "HKD", "",
					"", ok ? lastLogin : "", ok ? sent : "", ok ? sent : "", ""));
			send(fields);
		}

		private void tradeDate(String id) throws Exception {
			Calendar day = Calendar.getInstance();
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			String date = format.format(day.getTime());
			StringBuilder dates = new StringBuilder();
			for (int n = 0; n < 10;) {
				day.add(Calendar.DATE, 1);
				int weekday = day.get(Calendar.DAY_OF_WEEK);
				if (weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY)
					continue;
				dates.append(n++ == 0 ? "" : "~").append(format.format(day.getTime()));
			}
			reply(id, "TradeDate", date, dates);
		}

		private TradingState.Account current() {
			return account == null ? null : state.accounts.get(account);
		}

		private void cash(String id) throws Exception {
			TradingState.Account acct = current();
			if (acct == null) {
				reply(id, "Sys Msg", "002", "No trading account open");
				return;
			}
			List<Object> rows = new ArrayList<Object>();
			rows.add(acct.bankAccount);
			for (Map.Entry<String, BigDecimal> entry : acct.cash.entrySet()) {
				BigDecimal held = state.heldCash(acct.number, entry.getKey());
				BigDecimal usable = entry.getValue().subtract(held);
				// as EntryGroup and its readers take them: 0 account, 1 held by orders, 5 rate to HKD,
				// 6 currency (the key), 7 available balance, 8 usable fund, 9 sale proceeds not yet
				// settled (today's sells)
				rows.add(String.join("~", acct.number, money(held), "0", "0", "0",
						RATES.getOrDefault(entry.getKey(), "1"), entry.getKey(), money(entry.getValue()), money(usable),
						money(state.saleProceeds(acct.number, entry.getKey(), today("yyyyMMdd")))));
			}
			reply(id, "Curr", rows.toArray());
		}

		private void holdings(String id) throws Exception {
			TradingState.Account acct = current();
			reply(id, "Clear Stock", account);
			reply(id, "Stock Start", account);
			int sequence = 0;
			if (acct != null)
				for (Map.Entry<String, Long> entry : acct.holdings.entrySet()) {
					long held = state.heldShares(acct.number, entry.getKey());
					// fields 3-11 as OrderPreCheck is read: sec, sequence, currency, quantity held,
					// two unsettled additions, quantity held by open sell orders, China Connect
					// deduction, extra charge (none)
					reply(id, "Stock", "HK;H;" + entry.getKey(), ++sequence, "HKD", entry.getValue(), 0, 0, held, 0, "");
				}
			reply(id, "Stock End", account);
		}

		private List<TradingState.Trade> tradesOf(String number, String from, String to) {
			List<TradingState.Trade> list = new ArrayList<TradingState.Trade>();
			for (TradingState.Trade trade : state.trades)
				if (trade.account.equals(number) && (from.isEmpty() || trade.date.compareTo(from) >= 0)
						&& (to.isEmpty() || trade.date.compareTo(to) <= 0))
					list.add(trade);
			return list;
		}

		private void tradePage(String id, String[] f) throws Exception {
			List<TradingState.Trade> list = tradesOf(account == null ? "" : account, "", "");
			int page = Integer.parseInt(arg(f, 0).isEmpty() ? "0" : arg(f, 0));
			int size = Integer.parseInt(arg(f, 1).isEmpty() ? "20" : arg(f, 1));
			String sort = arg(f, 2);
			if ("Buy".equals(sort) || "Sell".equals(sort))
				list.removeIf(trade -> trade.buy != "Buy".equals(sort));
			list.sort((a, b) -> (a.date + a.time).compareTo(b.date + b.time));
			if (!"DateA".equals(sort))
				java.util.Collections.reverse(list);
			// a page starts like the count reply; the app drops the previous page's records there
			reply(id, "Load Ctrade Start", list.size());
			for (int i = page * size; i < Math.min(list.size(), (page + 1) * size); i++) {
				TradingState.Trade trade = list.get(i);
				// fields 3-13 as TradeRecord is read: order id, sec, settlement amount, trade date,
				// stock code, side, price, quantity, settlement date, currency, note
				BigDecimal amount = trade.price.multiply(BigDecimal.valueOf(trade.qty));
				BigDecimal charges = BigDecimal.ZERO;
				for (BigDecimal fee : fees(amount))
					charges = charges.add(fee);
				reply(id, "Load CTrade", trade.orderId, trade.sec, money(trade.buy ? amount.add(charges) : amount.subtract(charges)),
						trade.date, TradingState.codeOf(trade.sec), trade.buy ? "Buy" : "Sell", trade.price.toPlainString(),
						trade.qty, settlementDate(trade.date), TradingState.currencyOf(trade.sec), "");
			}
			reply(id, "Load Ctrade End", list.size());
		}

		/** Two business days after the trade date (yyyyMMdd). */
		private String settlementDate(String tradeDate) throws Exception {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Calendar day = Calendar.getInstance();
			day.setTime(format.parse(tradeDate));
			for (int n = 0; n < 2;) {
				day.add(Calendar.DATE, 1);
				if (day.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY && day.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
					n++;
			}
			return format.format(day.getTime());
		}

		/**
		 * Charges on an order amount: brokerage 0.25% (at least 50), stamp duty 0.1%, trading fee
		 * 0.00565%, levy 0.0027%, settlement fee 0.002% (at least 2).
		 */
		private BigDecimal[] fees(BigDecimal amount) {
			return new BigDecimal[] { amount.multiply(new BigDecimal("0.0025")).max(new BigDecimal("50")),
					amount.multiply(new BigDecimal("0.001")), amount.multiply(new BigDecimal("0.0000565")),
					amount.multiply(new BigDecimal("0.000027")),
					amount.multiply(new BigDecimal("0.00002")).max(new BigDecimal("2")) };
		}

		private void preCheck(String id, String[] f) throws Exception {
			// [type, orderId, bc, sec, side, price, qty, pw, bc, goodPeriod, Y/N, ...]
			String sec = arg(f, 3);
			BigDecimal price = new BigDecimal(arg(f, 5).isEmpty() ? "0" : arg(f, 5));
			long qty = Long.parseLong(arg(f, 6).isEmpty() ? "0" : arg(f, 6));
			BigDecimal last = state.lastPrice(sec);
			String code = "7001";
			TradingState.Order order = state.orders.get(arg(f, 1));
			boolean sell = "Sell".equals(arg(f, 4));
			TradingState.Account acct = current();
			if (!"New".equals(arg(f, 0)) && (order == null || !TradingState.isOpen(order)))
				code = "7002";
			else if ("New".equals(arg(f, 0)) && sell && (acct == null || qty > acct.holdings.getOrDefault(TradingState.codeOf(sec), 0L)
					- state.heldShares(acct.number, TradingState.codeOf(sec))))
				// more shares than the account holds free of other sell orders
				code = "7004";
			else if (last != null && last.signum() > 0 && price.signum() > 0
					&& price.subtract(last).abs().compareTo(last.multiply(new BigDecimal("0.24"))) > 0)
				// the price is far from the last price: the app asks before going on
				code = "7222";
			BigDecimal amount = price.multiply(BigDecimal.valueOf(qty));
			BigDecimal[] fee = fees(amount);
			BigDecimal charges = fee[0].add(fee[1]).add(fee[2]).add(fee[3]).add(fee[4]);
			boolean buy = "Buy".equals(arg(f, 4));
			// value3-17 as DetailRecord2 is read: 6 return code, 7 currency, 8 stamp duty, 9 trading
			// fee, 10 brokerage, 11 levy, 13 settlement fee; then amount, total, type, order, last
			reply(id, "Order Check", TradingState.codeOf(sec), arg(f, 4), qty, code, TradingState.currencyOf(sec),
					money(fee[1]), money(fee[2]), money(fee[0]), money(fee[3]), money(amount), money(fee[4]),
					money(buy ? amount.add(charges) : amount.subtract(charges)), arg(f, 0), arg(f, 1),
					last == null ? "" : last.toPlainString());
		}

		private void order(String id, String name, String[] f) throws Exception {
			// [orderId or "", bc, sec, side, price, qty, pw, bc, type, Y/N, clientRef, goodTill, stop]
			TradingState.Account acct = current();
			TradingState.Order order;
			String status = name;
			if ("New".equals(name)) {
				order = new TradingState.Order();
				order.id = state.nextOrderId();
				order.account = account;
				order.sec = arg(f, 2);
				order.buy = "Buy".equals(arg(f, 3));
				order.price = new BigDecimal(arg(f, 4).isEmpty() ? "0" : arg(f, 4));
				order.qty = Long.parseLong(arg(f, 5));
				order.type = arg(f, 8).isEmpty() ? "L" : arg(f, 8);
				order.clientRef = arg(f, 10);
				order.goodTill = arg(f, 11);
				order.stop = arg(f, 12);
				order.time = today("yyyyMMddHHmmss");
				String code = TradingState.codeOf(order.sec);
				long free = acct == null || !acct.holdings.containsKey(code) ? 0
						: acct.holdings.get(code) - state.heldShares(acct.number, code);
				BigDecimal cash = acct == null || !acct.cash.containsKey(TradingState.currencyOf(order.sec)) ? BigDecimal.ZERO
						: acct.cash.get(TradingState.currencyOf(order.sec)).subtract(state.heldCash(acct.number, TradingState.currencyOf(order.sec)));
				if (acct == null || (order.buy ? cash.compareTo(order.price.multiply(BigDecimal.valueOf(order.qty))) < 0 : free < order.qty)) {
					order.status = "Rejected";
					status = "Reject New";
				} else
					order.status = "Queuing";
				state.orders.put(order.id, order);
			} else {
				order = state.orders.get(arg(f, 0));
				if (order == null || !order.account.equals(account) || !TradingState.isOpen(order)) {
					reply(id, "Sys Msg", "002", "Order " + arg(f, 0) + " cannot be changed");
					return;
				}
				if ("Modify".equals(name)) {
					order.price = new BigDecimal(arg(f, 4));
					order.qty = Long.parseLong(arg(f, 5));
				} else
					order.status = order.filled > 0 ? "Partially Cancelled" : "Cancelled";
			}
			statusLine(id, status, order);
			String date = today("yyyyMMdd");
			if (state.match(order, date, today("HHmmss")) != null)
				statusLine(id, "Filled", order);
		}

		private void statusLine(String id, String status, TradingState.Order order) throws Exception {
			reply(id, status, order.id, order.sec, order.buy ? "Buy" : "Sell", order.price.toPlainString(),
					order.qty, order.filled, order.status, order.account, order.clientRef);
		}

		/** The Load Order / Load OrderHist item fields, at the positions OrderDetailExtended reads. */
		private Object[] orderFields(TradingState.Order order) {
			String avg = order.filled == 0 ? "0" : order.filledAmount.divide(BigDecimal.valueOf(order.filled), 3,
					RoundingMode.HALF_UP).toPlainString();
			long remaining = TradingState.isOpen(order) ? order.qty - order.filled : 0;
			// 3 code, 4 order id, 5 account, 6 order time, 7 sec, 8 side, 9 price, 10 quantity,
			// 11 executed, 12 outstanding, 13 status, 15/17 type, 19 average price, 20 currency,
			// 22 order id, 23 client ref, 25 confirmed, 28 start date (yyyyMMdd), 29 good till,
			// 30 input time, 31 quantity, 32 executed, 33 order id, 34 stop price
			return new Object[] { TradingState.codeOf(order.sec), order.id, order.account, order.time, order.sec,
					order.buy ? "Buy" : "Sell", order.price.toPlainString(), order.qty, order.filled, remaining,
					order.status, "", order.type, "", order.type, "N", avg, TradingState.currencyOf(order.sec), "",
					order.id, order.clientRef, "", TradingState.isOpen(order) ? "N" : "Y", "", "", order.time.substring(0, 8),
					order.goodTill, order.time, order.qty, order.filled, order.id, order.stop, "", "" };
		}

		/** The account's orders of today, or those placed from..to (yyyyMMdd, either may be empty). */
		private void orderList(String id, String name, boolean todayOnly, String from, String to) throws Exception {
			String date = today("yyyyMMdd");
			reply(id, name + " Start", account);
			for (TradingState.Order order : state.orders.values())
				if (order.account.equals(account) && (!todayOnly || order.time.startsWith(date))
						&& (from.isEmpty() || order.time.substring(0, 8).compareTo(from) >= 0)
						&& (to.isEmpty() || order.time.substring(0, 8).compareTo(to) <= 0))
				{
					Object[] fields = orderFields(order);
					// OrderDetail (history) takes field 7 as it is, OrderDetailExtended cuts the code out of the sec;
					// the history adapters and OrderDateComparator (for today's rows too) read field 30 as yyyy-MM-dd HH:mm:ss
					if (!todayOnly)
						fields[4] = TradingState.codeOf(order.sec);
					fields[27] = order.time.replaceAll("(....)(..)(..)(..)(..)(..)", "$1-$2-$3 $4:$5:$6");
					reply(id, name, fields);
				}
			reply(id, name + " End", account);
		}

		private void orderDetails(String id, String orderId) throws Exception {
			TradingState.Order order = state.orders.get(orderId);
			reply(id, "Load Details Start", orderId);
			if (order != null && order.account.equals(account))
				for (TradingState.Trade trade : order.trades)
					// fields 3-17 as TradeOrder reads them: account, order price, order qty, sec,
					// order id, side, execution price, client ref, execution qty, good till,
					// filled qty, reject code, settlement date, execution group (the order id), time
					reply(id, "Load Details", order.account, order.price.toPlainString(), order.qty, order.sec,
							order.id, trade.buy ? "Buy" : "Sell", trade.price.toPlainString(), order.clientRef,
							trade.qty, order.goodTill, order.filled, "", trade.date, order.id, trade.date + trade.time);
			reply(id, "Load Details End", orderId);
		}

		/**
		 * The IPO replies in the layouts the app's parsers read (bcm/order/model): GetIPOList
		 * IndexedListRecord rows, GetIPODetail QuoteListRecord, GetIPOApplyDetail AccountBalance,
		 * GetIPOApplicationDetail ItemListRecord rows, GetIPOOrderDetail ApplicationRecord,
		 * AddNewIPORequest StatusFlagRecord, ClientReq QuoteRecord.
		 */
		private void ipo(String id, String name, String[] f) throws Exception {
			TradingState.Account acct = current();
			switch (name) {
			case "GetIPOList": {
				// [sid, start, end] yyyyMMdd: the IPOs opened in that range. Row: 0 code, 1 "EN   CN"
				// name, 2 upper price, 7 open date, 8 listing date, 9 cut-off yyyyMMddHHmmss,
				// 11 currency, 12 allotment, 13 refund, 14 pricing date, 15 lower price.
				StringBuilder rows = new StringBuilder();
				int count = 0;
				for (TradingState.Ipo ipo : state.ipos.values()) {
					if (ipo.openDate.compareTo(arg(f, 1)) < 0 || ipo.openDate.compareTo(arg(f, 2)) > 0)
						continue;
					rows.append(count++ == 0 ? "" : "@").append(String.join("~", ipo.code, ipo.name + "   " + ipo.nameZh,
							ipo.price.toPlainString(), "", "", "", "", ipo.openDate, TradingState.plusDays(ipo.closeDate, 6),
							ipo.closeDate + "120000", "", "HKD", TradingState.plusDays(ipo.closeDate, 4),
							TradingState.plusDays(ipo.closeDate, 5), TradingState.plusDays(ipo.closeDate, 1),
							(ipo.lowPrice != null ? ipo.lowPrice : ipo.price).toPlainString()));
				}
				reply(id, "GetIPOList", count, rows);
				break;
			}
			case "GetIPODetail": {
				// [3] tiers, [4] code, [5] name, [6] maximum quantity, [7] multiples above it,
				// [8] tiers "shares~amount@..." (amount at the upper price)
				TradingState.Ipo ipo = state.findIpo(arg(f, 0));
				if (ipo == null) {
					reply(id, "Sys Msg", "002", "No IPO " + arg(f, 0));
					return;
				}
				StringBuilder lots = new StringBuilder();
				for (int n = 1; n <= IPO_TIERS; n++) {
					BigDecimal amount = ipo.price.multiply(BigDecimal.valueOf(ipo.lot * n));
					lots.append(n == 1 ? "" : "@").append(ipo.lot * n).append('~').append(money(amount));
				}
				reply(id, "GetIPODetail", IPO_TIERS, ipo.code, ipo.name + "   " + ipo.nameZh, ipo.lot * IPO_TIERS, ipo.lot, lots);
				break;
			}
			case "GetIPOApplyDetail": {
				// [code, broker] -> [3] currency, [4] application fee, [5] available balance
				BigDecimal cash = acct == null ? BigDecimal.ZERO : acct.cash.getOrDefault("HKD", BigDecimal.ZERO)
						.subtract(state.heldCash(acct.number, "HKD"));
				TradingState.Ipo ipo = state.findIpo(arg(f, 0));
				reply(id, "GetIPOApplyDetail", "HKD", ipo == null ? "0.00" : money(ipo.fee), money(cash));
				break;
			}
			case "GetIPOApplicationDetail": {
				// [broker] -> [3] account, [4] count, [5] rows: 0 code, 1 reference, 3 fee, 4 quantity,
				// 5 amount, 8 allotted, 9 status, 10 date yyyy-MM-dd
				StringBuilder rows = new StringBuilder();
				int count = 0;
				for (TradingState.IpoApplication app : state.ipoApplications)
					if (app.account.equals(account))
						rows.append(count++ == 0 ? "" : "@").append(String.join("~", app.code, app.reference, "",
								money(app.fee), String.valueOf(app.qty), money(app.amount), "", "",
								String.valueOf(app.allotted), app.status,
								app.date.substring(0, 4) + "-" + app.date.substring(4, 6) + "-" + app.date.substring(6)));
				reply(id, "GetIPOApplicationDetail", account, count, rows);
				break;
			}
			case "GetIPOOrderDetail":
				// [broker, reference, code]
				for (TradingState.IpoApplication app : state.ipoApplications)
					if (app.account.equals(account) && app.reference.equals(arg(f, 1)))
						reply(id, "GetIPOOrderDetail", app.code, "HKD", "", app.reference, money(app.amount),
								money(app.fee), app.date, app.qty);
				break;
			case "AddNewIPORequest": {
				// [broker, code, "2", qty, "0", "0", fee, "C"] -> [3] Y/N, [4] code or the refusal
				// text, [5] name, [6] price, [7] reference
				TradingState.Ipo ipo = state.findIpo(arg(f, 1));
				long qty = arg(f, 3).matches("\\d+") ? Long.parseLong(arg(f, 3)) : 0;
				if (ipo == null || acct == null || qty <= 0 || qty % ipo.lot != 0 || qty > ipo.lot * IPO_TIERS) {
					reply(id, "AddNewIPORequest", "N", "Invalid application");
					return;
				}
				for (TradingState.IpoApplication app : state.ipoApplications)
					if (app.account.equals(acct.number) && app.code.equals(ipo.code)) {
						reply(id, "AddNewIPORequest", "N", "You have already applied for this IPO.(-42)");
						return;
					}
				BigDecimal amount = ipo.price.multiply(BigDecimal.valueOf(qty));
				BigDecimal cash = acct.cash.getOrDefault("HKD", BigDecimal.ZERO).subtract(state.heldCash(acct.number, "HKD"));
				if (cash.compareTo(amount.add(ipo.fee)) < 0) {
					reply(id, "AddNewIPORequest", "N", "Insufficient fund");
					return;
				}
				TradingState.IpoApplication app = new TradingState.IpoApplication(String.valueOf(state.ipoApplications.size() + 1),
						acct.number, ipo.code, qty, amount, ipo.fee, today("yyyyMMdd"));
				state.ipoApplications.add(app);
				acct.cash.put("HKD", acct.cash.get("HKD").subtract(amount.add(ipo.fee)));
				reply(id, "AddNewIPORequest", "Y", ipo.code, ipo.name, ipo.price.toPlainString(), app.reference);
				break;
			}
			default: {
				// ClientReq [sid, broker, ...] -> "Client" [3] account, [6] name, [7] "tel1;tel2;tel3",
				// [8] mobile, [9] email
				TradingState.User owner = account == null ? null : state.userOfAccount(account);
				reply(id, "Client", account, "", "C", owner == null ? "" : owner.name, owner == null ? "" : owner.phone + ";;",
						owner == null ? "" : owner.phone, owner == null ? "" : owner.email);
			}
			}
		}

		/**
		 * Fund transfer between the user's own accounts. A row of the account list is one
		 * currency of one trading account, keyed by the pair the app sends back (account number,
		 * currency): [0] account, [1] bank account, [2] currency, [3] currency shown, [4] sequence,
		 * [5] bank code, [7] usable balance, [9] debit-able, [10] credit-able, [11] not hidden.
		 */
		private void transfer(String id, String name, String[] f) throws Exception {
			TradingState.User owner = user != null ? user : state.users.get(arg(f, 0));
			List<String> own = owner == null ? new ArrayList<String>() : owner.accounts;
			switch (name) {
			case "GetAcctlistReq": {
				// [userId] -> [user, session, currency of the total, total, time, rows]
				StringBuilder rows = new StringBuilder();
				BigDecimal total = BigDecimal.ZERO;
				int sequence = 0;
				for (String number : own) {
					TradingState.Account acct = state.accounts.get(number);
					for (String currency : acct.cash.keySet()) {
						BigDecimal usable = acct.cash.get(currency).subtract(state.heldCash(number, currency));
						if ("HKD".equals(currency))
							total = total.add(usable);
						rows.append(sequence == 0 ? "" : "@").append(String.join("~", number, acct.bankAccount,
								currency, currency, String.valueOf(sequence++), acct.bank, "", money(usable),
								"", "Y", "Y", "Y", "", "OWN"));
					}
				}
				reply(id, "AcctListRes", arg(f, 0), sessionId, "HKD", money(total), today("yyyyMMddHHmmss"), rows);
				break;
			}
			case "FundTransferVer":
			case "FundTransferAdd": {
				// [userId, "MOT", "OWN", "A1000P", hdr, fromAcct, fromCcy, toAcct, toCcy, amount, ccy, date, sig]
				String header = arg(f, 4);
				String digest = hex(MessageDigest.getInstance("MD5").digest((header.trim()
						+ ("FundTransferVer".equals(name) ? "VER" : "ADD") + arg(f, 5).trim() + arg(f, 7).trim()
						+ arg(f, 9).replace(".", "").trim()).getBytes(StandardCharsets.UTF_8)));
				TradingState.Account from = own.contains(arg(f, 5)) ? state.accounts.get(arg(f, 5)) : null;
				TradingState.Account to = own.contains(arg(f, 7)) ? state.accounts.get(arg(f, 7)) : null;
				BigDecimal amount = arg(f, 9).matches("[0-9]+(\\.[0-9]+)?") ? new BigDecimal(arg(f, 9)) : BigDecimal.ZERO;
				String currency = arg(f, 10);
				String error = null;
				if (owner == null)
					error = "IHDINVUSR";
				else if (!digest.equals(arg(f, 12)))
					error = "IPASS_E_INVALID_KEY";
				else if (from == null || !from.cash.containsKey(arg(f, 6)))
					error = "IPASS_E_ORIGACC";
				else if (to == null || !to.cash.containsKey(arg(f, 8)) || (from == to && arg(f, 6).equals(arg(f, 8))))
					error = "IPASS_E_DESTACC";
				else if (!currency.equals(arg(f, 6)) || !currency.equals(arg(f, 8)))
					error = "IPASS_E_NOCURRENCY";
				else if (amount.signum() <= 0 || from.cash.get(currency).subtract(state.heldCash(from.number, currency)).compareTo(amount) < 0)
					error = "F";
				String date = arg(f, 11).matches("\\d{8}") ? arg(f, 11) : today("yyyyMMdd");
				if ("FundTransferVer".equals(name)) {
					// -> [user, result, -, -, from, to, debit amount, from ccy, credit amount, to ccy, -, rate, time]
					reply(id, "FundTransferVerRes", arg(f, 0), error == null ? "IHDSUCC" : error, "", "",
							arg(f, 5), arg(f, 7), money(amount), arg(f, 6), money(amount), arg(f, 8), "", "1.0000",
							today("yyyyMMddHHmmss"));
					return;
				}
				String reference = "";
				if (error == null) {
					from.cash.put(currency, from.cash.get(currency).subtract(amount));
					to.cash.put(currency, to.cash.get(currency).add(amount));
					reference = state.nextReference();
					state.transfers.add(new TradingState.Transfer(arg(f, 0), arg(f, 5), arg(f, 6), arg(f, 7), arg(f, 8),
							amount, currency, date));
				}
				// -> [user, reference, status, time]
				reply(id, "FundTransferAddRes", arg(f, 0), reference, error == null ? "IHDSUCC" : error, today("yyyyMMddHHmmss"));
				break;
			}
			default: {
				// GetTranHistReq [userId, account, ccy, seq, start, end]: the start line carries the
				// time where the name would be, the rows [count, date, other account, amount, C/D, note]
				reply(id, today("yyyyMMddHHmmss"), "Load TranHist Start");
				int count = 0;
				for (TradingState.Transfer transfer : state.transfers) {
					boolean out = transfer.fromAccount.equals(arg(f, 1)) && transfer.fromCurrency.equals(arg(f, 2));
					boolean in = transfer.toAccount.equals(arg(f, 1)) && transfer.toCurrency.equals(arg(f, 2));
					if (!transfer.userId.equals(arg(f, 0)) || !(in || out)
							|| transfer.date.compareTo(arg(f, 4)) < 0 || (!arg(f, 5).isEmpty() && transfer.date.compareTo(arg(f, 5)) > 0))
						continue;
					String other = out ? transfer.toAccount : transfer.fromAccount;
					reply(id, "Load TranHist", ++count, transfer.date, other, money(transfer.amount), out ? "D" : "C",
							(out ? "Transfer to " : "Transfer from ") + other);
				}
				reply(id, "Load TranHist End", count);
			}
			}
		}
	}

	static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02X", b));
		return text.toString();
	}

	/** A big-endian int32 as bytes. */
	static byte[] int32(int value) {
		return java.nio.ByteBuffer.allocate(4).putInt(value).array();
	}
}
