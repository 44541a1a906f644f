// Stand-in for the quote streaming server: the market data it serves (catalogue, names, generated prices and trades).
package stubs.stream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

import stubs.http.Quotes;

/**
 * The market the streaming stand-in serves. Stocks are the ids 1 to 99999 and the indices listed in
 * {@link #INDICES}; any other id is unknown. Names, lots, previous closes and prices are those of
 * the quote feed's instruments ({@link Quotes}), so one stock looks the same in every stand-in.
 * Each instrument takes one step every {@link #stepMillis}: a tick (for an index a few hundredths of
 * a per cent) either side of the feed's price at that time, drawn from a generator seeded with the
 * id; an index the feed does not know walks from its starting value in {@link #INDICES}. Every step
 * is one trade in the instrument's transaction log.
 */
public class Market {

	/** Index ids (as the app's SymbolRegistry and quote screens name them) with code, name and starting value. */
	public static final LinkedHashMap<Integer, Object[]> INDICES = new LinkedHashMap<Integer, Object[]>();

	/** Currencies named by the stocks' profiles: code and name. */
	public static final String[][] CURRENCIES = { { "HKD", "Hong Kong Dollar" }, { "USD", "US Dollar" }, { "CNY", "Renminbi" } };

	/** Broker firms of the broker queues: firm id, name, first broker number; each firm has four broker numbers. */
	public static final Object[][] BROKERS = { { 1, "Demo Securities", 1000 }, { 2, "Sample Brokerage", 2000 }, { 3, "Harbour Capital", 3000 },
			{ 4, "Peak Investments", 4000 } };

	/** The spread table (table type 1): upper price limit and tick size below it, ascending. */
	public static final float[][] SPREADS = { { 0.25f, 0.001f }, { 0.5f, 0.005f }, { 10f, 0.01f }, { 20f, 0.02f }, { 100f, 0.05f },
			{ 200f, 0.1f }, { 500f, 0.2f }, { 1000f, 0.5f }, { 2000f, 1f }, { 5000f, 2f }, { 9995f, 5f } };

	static {
		INDICES.put(1000000, new Object[] { "HSI", "Hang Seng Index", 20000f });
		INDICES.put(1000006, new Object[] { "HSCEI", "HS China Enterprises Index", 7000f });
		INDICES.put(1000036, new Object[] { "HSTECH", "Hang Seng TECH Index", 4500f });
		INDICES.put(2000011, new Object[] { "HSIF", "HSI Futures", 20010f });
	}

	/** Milliseconds between two steps of every instrument's walk. */
	public long stepMillis = 2000;

	/** Steps already walked when an instrument is first asked for, so its log has history. */
	public int historySteps = 120;

	private final HashMap<Integer, Instrument> instruments = new HashMap<Integer, Instrument>();

	/** True for the ids this market knows. */
	public static boolean isKnown(int id) {
		return (id > 0 && id < 100000) || INDICES.containsKey(id);
	}

	public static boolean isIndex(int id) {
		return INDICES.containsKey(id);
	}

	/** The instrument's name: the index name, or the quote feed's English name of the stock. */
	public static String nameOf(int id) {
		if (isIndex(id)) {
			return (String) INDICES.get(id)[1];
		}
		return Quotes.find(String.valueOf(id), "HK").en;
	}

	/** The tick size of the spread table at the given price (moving up from it). */
	public static float tickAt(float price) {
		for (float[] level : SPREADS) {
			if (price < level[0]) {
				return level[1];
			}
		}
		return SPREADS[SPREADS.length - 1][1];
	}

	static float round(float price, float tick) {
		return (float) (Math.round(Math.round(price / tick) * (double) tick * 1000) / 1000.0);
	}

	/** The instrument with the given id walked up to now, or null for an unknown id. */
	public synchronized Instrument get(int id) {
		if (!isKnown(id)) {
			return null;
		}
		Instrument instrument = instruments.get(id);
		if (instrument == null) {
			instrument = new Instrument(id, System.currentTimeMillis() - historySteps * stepMillis);
			instruments.put(id, instrument);
		}
		instrument.advanceTo(System.currentTimeMillis());
		return instrument;
	}

	/** One trade of an instrument's log. */
	public static class Trade {
		public int seq;
		public short hhmm;
		public long time;
		public long quantity;
		public char marker;
		public float price;
		public char flag;
	}

	/** One stock or index and the walk of its price. */
	public class Instrument {
		public final int id;
		public final boolean index;
		public final int lot;
		public final float prevClose;
		public float open;
		public float high;
		public float low;
		public float last;
		public long volume;
		public long turnover;
		public long time;
		public final ArrayList<Trade> trades = new ArrayList<Trade>();
		private final Random random;
		/** The quote feed's instrument, or null for an index the feed does not know. */
		private final Quotes.Instrument quote;
		private final long start;
		private long steps = 0;

		Instrument(int id, long start) {
			this.id = id;
			this.start = start;
			this.index = isIndex(id);
			this.random = new Random(id);
			quote = Quotes.find(index ? (String) INDICES.get(id)[0] : String.valueOf(id), "HK");
			prevClose = quote == null ? (Float) INDICES.get(id)[2] : (float) quote.prevClose;
			lot = quote == null ? 1 : Math.max(quote.lot, 1);
			open = prevClose;
			high = prevClose;
			low = prevClose;
			last = prevClose;
			time = start;
		}

		/** Walks every step due by the given time. */
		synchronized void advanceTo(long now) {
			long due = (now - start) / stepMillis;
			while (steps < due) {
				steps++;
				step(start + steps * stepMillis);
			}
		}

		private void step(long when) {
			int move = random.nextInt(3) - 1;
			float from = quote == null ? last : (float) quote.priceAt(Quotes.minuteOf(when), Quotes.dayOf(when));
			float price;
			if (index) {
				price = round(from * (1 + move * 0.0005f * (1 + random.nextInt(3))), 0.01f);
			} else {
				float tick = move < 0 ? downTick(from) : tickAt(from);
				price = round(Math.max(tick, from + move * tick), tickAt(from + move * tick));
			}
			long quantity = index ? 0 : lot * (1 + random.nextInt(10));
			if (trades.isEmpty()) {
				open = price;
			}
			high = Math.max(high, price);
			low = Math.min(low, price);
			Trade trade = new Trade();
			trade.seq = trades.size() + 1;
			trade.time = when;
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(when);
			trade.hhmm = (short) (calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE));
			trade.quantity = quantity;
			trade.marker = ' ';
			trade.price = price;
			trade.flag = price > last ? 'U' : (price < last ? 'D' : ' ');
			trades.add(trade);
			last = price;
			volume += quantity;
			turnover += (long) (quantity * price);
			time = when;
		}

		/** The tick below the price (the lower table's tick at a table boundary). */
		private float downTick(float price) {
			for (float[] level : SPREADS) {
				if (price <= level[0]) {
					return level[1];
				}
			}
			return SPREADS[SPREADS.length - 1][1];
		}

		/** Best bid: one tick under the last price for stocks, the last value for indices. */
		public synchronized float bid() {
			return index ? last : round(last - downTick(last), downTick(last));
		}

		/** Best ask: the last price. */
		public synchronized float ask() {
			return last;
		}

		/** Trades numbered from to to (1-based, clamped to the log). */
		public synchronized ArrayList<Trade> tradesBetween(int from, int to) {
			ArrayList<Trade> list = new ArrayList<Trade>();
			for (int seq = Math.max(1, from); seq <= Math.min(trades.size(), to); seq++) {
				list.add(trades.get(seq - 1));
			}
			return list;
		}

		public synchronized int tradeCount() {
			return trades.size();
		}
	}
}
