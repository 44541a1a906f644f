// Stand-in for the brokerage trading server: the state it keeps (users, accounts, orders, trades, IPOs, transfers).
package stubs.trading;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.http.Quotes;

/**
 * State of the trading server stand-in, shared by all connections. All access goes through the
 * server, which locks on this object.
 */
public class TradingState {

	/** A login id with its date of birth, the devices registered to it and its trading accounts. */
	public static class User {
		public final String loginId, dob, name;
		public final List<String> accounts = new ArrayList<String>();
		public final List<String> devices = new ArrayList<String>();
		public String lastLogin = "19000101000000";
		public boolean termsAccepted = false;
		/** Contact details, as the IPO application form shows them (ClientReq). */
		public String phone = "", email = "";

		public User(String loginId, String dob, String name) {
			this.loginId = loginId;
			this.dob = dob;
			this.name = name;
		}
	}

	/** A trading account: cash per currency, holdings per security, and its bank account for transfers. */
	public static class Account {
		public final String number, bank, bankAccount;
		public final Map<String, BigDecimal> cash = new LinkedHashMap<String, BigDecimal>();
		public final Map<String, Long> holdings = new LinkedHashMap<String, Long>();

		public Account(String number, String bank, String bankAccount) {
			this.number = number;
			this.bank = bank;
			this.bankAccount = bankAccount;
		}
	}

	/** An order as placed by the client; sec is the wire form, e.g. "HK;H;5". */
	public static class Order {
		public String id, account, sec, type, goodTill, stop, status, time, clientRef;
		public boolean buy;
		public BigDecimal price;
		public BigDecimal filledAmount = BigDecimal.ZERO;
		public long qty, filled;
		public final List<Trade> trades = new ArrayList<Trade>();
	}

	/** One execution of an order. */
	public static class Trade {
		public String orderId, account, sec, date, time;
		public boolean buy;
		public BigDecimal price;
		public long qty;
	}

	/**
	 * An IPO open for subscription: offer price range lowPrice to price, dates yyyyMMdd; the bank's
	 * cut-off is noon of closeDate, the later dates follow from closeDate.
	 */
	public static class Ipo {
		public String code, name, nameZh, openDate, closeDate;
		public BigDecimal price, lowPrice, fee;
		public long lot;
	}

	/** One IPO application; status as the app's IpoStatus labels (Received, Alloted, ...). */
	public static class IpoApplication {
		public final String reference, account, code, date;
		public final BigDecimal amount, fee;
		public final long qty;
		public String status = "Received";
		public long allotted;

		public IpoApplication(String reference, String account, String code, long qty, BigDecimal amount, BigDecimal fee, String date) {
			this.reference = reference;
			this.account = account;
			this.code = code;
			this.qty = qty;
			this.amount = amount;
			this.fee = fee;
			this.date = date;
		}
	}

	/** One fund transfer between two of a user's accounts, each side an account number and its currency. */
	public static class Transfer {
		public final String userId, fromAccount, fromCurrency, toAccount, toCurrency, currency, date;
		public final BigDecimal amount;

		public Transfer(String userId, String fromAccount, String fromCurrency, String toAccount, String toCurrency,
				BigDecimal amount, String currency, String date) {
			this.userId = userId;
			this.fromAccount = fromAccount;
			this.fromCurrency = fromCurrency;
			this.toAccount = toAccount;
			this.toCurrency = toCurrency;
			this.amount = amount;
			this.currency = currency;
			this.date = date;
		}
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	public final List<Trade> trades = new ArrayList<Trade>();
	public final Map<String, Ipo> ipos = new LinkedHashMap<String, Ipo>();
	public final List<IpoApplication> ipoApplications = new ArrayList<IpoApplication>();
	public final List<Transfer> transfers = new ArrayList<Transfer>();
	/** The random number (the PIN token's seed) last given to each connection, by its session id. */
	public final Map<String, String> randomNumbers = new HashMap<String, String>();
	/** Last prices set here per stock code (the number after the last ';' of sec), before the quote feed's. */
	public final Map<String, BigDecimal> lastPrices = new HashMap<String, BigDecimal>();
	private int nextOrder = 1;
	private int nextReference = 1;

	public User addUser(String loginId, String dob, String name) {
		User user = new User(loginId, dob, name);
		users.put(loginId, user);
		return user;
	}

	public Account addAccount(User user, String number, String bank, String bankAccount) {
		Account account = new Account(number, bank, bankAccount);
		accounts.put(number, account);
		user.accounts.add(number);
		return account;
	}

	public synchronized String nextOrderId() {
		return String.valueOf(100000 + nextOrder++);
	}

	/** The IPO with this stock code, compared as numbers ("09999" finds "9999"), or null. */
	public Ipo findIpo(String code) {
		for (Ipo ipo : ipos.values())
			if (code != null && code.trim().matches("\\d+") && Long.parseLong(code.trim()) == Long.parseLong(ipo.code))
				return ipo;
		return null;
	}

	/** The date days after a yyyyMMdd date, yyyyMMdd. */
	public static String plusDays(String date, int days) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			Calendar day = Calendar.getInstance();
			day.setTime(format.parse(date));
			day.add(Calendar.DATE, days);
			return format.format(day.getTime());
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(date);
		}
	}

	public synchronized String nextReference() {
		return String.format("R%08d", nextReference++);
	}

	public User userOfAccount(String number) {
		for (User user : users.values())
			if (user.accounts.contains(number))
				return user;
		return null;
	}

	public static String codeOf(String sec) {
		return sec.contains(";") ? sec.substring(sec.lastIndexOf(';') + 1) : sec;
	}

	public static String currencyOf(String sec) {
		return sec.startsWith("CN;") ? "CNY-SHA" : "HKD";
	}

	/** Cash held by the account's open buy orders in the given currency. */
	public BigDecimal heldCash(String account, String currency) {
		BigDecimal held = BigDecimal.ZERO;
		for (Order order : orders.values())
			if (order.account.equals(account) && order.buy && isOpen(order) && currencyOf(order.sec).equals(currency))
				held = held.add(order.price.multiply(BigDecimal.valueOf(order.qty - order.filled)));
		return held;
	}

	/** Shares of a stock held by the account's open sell orders. */
	public long heldShares(String account, String code) {
		long held = 0;
		for (Order order : orders.values())
			if (order.account.equals(account) && !order.buy && isOpen(order) && codeOf(order.sec).equals(code))
				held += order.qty - order.filled;
		return held;
	}

	/** Amount of the account's sells traded on the date in the currency, not yet settled. */
	public BigDecimal saleProceeds(String account, String currency, String date) {
		BigDecimal proceeds = BigDecimal.ZERO;
		for (Trade trade : trades)
			if (trade.account.equals(account) && !trade.buy && trade.date.equals(date) && currencyOf(trade.sec).equals(currency))
				proceeds = proceeds.add(trade.price.multiply(BigDecimal.valueOf(trade.qty)));
		return proceeds;
	}

	/**
	 * The last price of a security: the one set in lastPrices, else the quote feed's at this minute
	 * (the instruments of stubs.http.Quotes, which the quote stand-ins serve), or null for a code the
	 * feed does not know.
	 */
	public BigDecimal lastPrice(String sec) {
		String code = codeOf(sec);
		Quotes.Instrument quote = Quotes.find(code, sec.startsWith("CN;") ? "SH" : "HK");
		long now = System.currentTimeMillis();
		if (lastPrices.containsKey(code) || quote == null)
			return lastPrices.get(code);
		return BigDecimal.valueOf(quote.priceAt(Quotes.minuteOf(now), Quotes.dayOf(now))).setScale(3, RoundingMode.HALF_UP);
	}

	public static boolean isOpen(Order order) {
		return "Queuing".equals(order.status) || "Partially Executed".equals(order.status);
	}

	/**
	 * Executes an open order at the last price when it crosses it (a buy at or above, a sell at or
	 * below): moves cash and shares and records the trade. A stock with no last price takes the
	 * order's price. Returns the trade made, or null.
	 */
	public Trade match(Order order, String date, String time) {
		String code = codeOf(order.sec);
		BigDecimal last = lastPrice(order.sec);
		if (last == null) {
			lastPrices.put(code, order.price);
			last = order.price;
		}
		if (!isOpen(order) || (order.buy ? order.price.compareTo(last) < 0 : order.price.compareTo(last) > 0))
			return null;
		Account account = accounts.get(order.account);
		long qty = order.qty - order.filled;
		BigDecimal amount = last.multiply(BigDecimal.valueOf(qty));
		String currency = currencyOf(order.sec);
		BigDecimal cash = account.cash.containsKey(currency) ? account.cash.get(currency) : BigDecimal.ZERO;
		long shares = account.holdings.containsKey(code) ? account.holdings.get(code) : 0;
		account.cash.put(currency, order.buy ? cash.subtract(amount) : cash.add(amount));
		shares = order.buy ? shares + qty : shares - qty;
		if (shares == 0)
			account.holdings.remove(code);
		else
			account.holdings.put(code, shares);
		Trade trade = new Trade();
		trade.orderId = order.id;
		trade.account = order.account;
		trade.sec = order.sec;
		trade.buy = order.buy;
		trade.price = last;
		trade.qty = qty;
		trade.date = date;
		trade.time = time;
		order.filled += qty;
		order.filledAmount = order.filledAmount.add(amount);
		order.status = "Fully Executed";
		order.trades.add(trade);
		trades.add(trade);
		return trade;
	}
}
