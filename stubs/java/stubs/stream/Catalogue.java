// Stand-in for the quote streaming server: the bodies of its catalogue and names answers (101) and security data (103).
package stubs.stream;

import stubs.http.QuoteFeedServer;
import stubs.http.Quotes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Builds the answers to the id-list requests: op 100 (IntListRequest) gets an AckMessage body,
 * op 102 (KeyListRequest) a SecurityDataPacket body, in the layouts those decoders read.
 */
public final class Catalogue {

	/** Ids of the tables the flag-32 section carries (405000 spread tables). */
	private static final int SPREAD_TABLES = 405000;
	private static final int SORTED_TABLE = 405001;
	private static final int ID_SET_A = 409998;
	private static final int ID_SET_B = 409999;

	/** Languages of the labels: en, tc, sc, jp (LanguageCodeParser 1..4). */
	private static final byte[] LANGUAGES = { 1, 2, 3, 4 };

	/** The quote feed's language codes of those labels (no jp names there: English). */
	private static final String[] LANGUAGE_CODES = { "en", "tc", "sc", "en" };

	private Catalogue() {
	}

	private static boolean isList(int id) {
		return id >= 400000 && id < 410000;
	}

	private static void item(StreamServer.Body b, int id, String name, int flags, String label) throws IOException {
		b.i(id).text(name).b(flags);
		if (label == null) {
			b.b(0);
			return;
		}
		b.b(LANGUAGES.length);
		for (byte lang : LANGUAGES) {
			b.b(lang).text(label);
		}
	}

	/**
	 * AckMessage body: the catalogue lists asked for by their ids (400000 feeds, 400001 topics,
	 * 400002 symbols, 400005 channels, 400200 local indices, any other 400xxx names), and one names
	 * list (under the request's key) for the other ids this market knows; unknown ids are left out.
	 */
	public static StreamServer.Body lists(byte cmd, byte lang, int key, int[] ids) throws IOException {
		ArrayList<Integer> lists = new ArrayList<Integer>();
		ArrayList<Integer> named = new ArrayList<Integer>();
		for (int id : ids) {
			if (isList(id)) {
				lists.add(id);
			} else if (Market.isKnown(id)) {
				named.add(id);
			}
		}
		StreamServer.Body b = StreamServer.body().b(cmd).b(lang).i(lists.size() + (named.isEmpty() ? 0 : 1));
		for (int list : lists) {
			b.i(list);
			switch (list) {
			case 400000: // feeds: the indices by name, enabled
				b.i(Market.INDICES.size());
				for (Map.Entry<Integer, Object[]> index : Market.INDICES.entrySet()) {
					item(b, index.getKey(), (String) index.getValue()[1], 0x01, (String) index.getValue()[1]);
				}
				break;
			case 400001: // topics: currency code to its name
				b.i(Market.CURRENCIES.length);
				for (int i = 0; i < Market.CURRENCIES.length; i++) {
					item(b, i + 1, Market.CURRENCIES[i][0], 0, Market.CURRENCIES[i][1]);
				}
				break;
			case 400002: // symbols: the indices by code, active, visible, enabled
				b.i(Market.INDICES.size());
				for (Map.Entry<Integer, Object[]> index : Market.INDICES.entrySet()) {
					item(b, index.getKey(), (String) index.getValue()[0], 0x07, (String) index.getValue()[0]);
				}
				break;
			case 400005: // channels: broker firms and their broker numbers
				b.i(Market.BROKERS.length);
				for (Object[] firm : Market.BROKERS) {
					item(b, (Integer) firm[0], (String) firm[1], 0, (String) firm[1]);
					b.s(4);
					for (int i = 0; i < 4; i++) {
						b.s((Integer) firm[2] + i);
					}
				}
				break;
			case 400200: // local indices: the quote feed's Hong Kong indices by code and name, active, visible, enabled when they have constituents
				ArrayList<Quotes.Instrument> indices = new ArrayList<Quotes.Instrument>();
				for (Quotes.Instrument in : Quotes.named("HK")) {
					if (in.isIndex()) {
						indices.add(in);
					}
				}
				b.i(indices.size());
				for (Quotes.Instrument in : indices) {
					b.i(QuoteFeedServer.INDEX_IDS.get(in.code)).text(in.code).b(Quotes.constituents(in).isEmpty() ? 0x03 : 0x07).b(LANGUAGES.length);
					for (byte language : LANGUAGES) {
						b.b(language).text(in.name(LANGUAGE_CODES[language - 1]));
					}
				}
				break;
			default: // other lists: index names
				b.i(Market.INDICES.size());
				for (Map.Entry<Integer, Object[]> index : Market.INDICES.entrySet()) {
					item(b, index.getKey(), (String) index.getValue()[1], 0x01, null);
				}
				break;
			}
		}
		if (!named.isEmpty()) {
			b.i(key).i(named.size());
			for (int id : named) {
				item(b, id, Market.nameOf(id), 0x07, null);
			}
		}
		return b;
	}

	/**
	 * SecurityDataPacket body: for each known id (and the table ids) one section per flag bit set,
	 * in the order 1, 2, 4, 8, 16, 32, 64; the flag-32 section only for the table ids.
	 */
	public static StreamServer.Body securityData(Market market, byte cmd, int flags, int[] ids) throws IOException {
		ArrayList<Integer> entries = new ArrayList<Integer>();
		for (int id : ids) {
			if (Market.isKnown(id) || id == SPREAD_TABLES || id == SORTED_TABLE || id == ID_SET_A || id == ID_SET_B) {
				entries.add(id);
			}
		}
		StreamServer.Body b = StreamServer.body().b(cmd).i(flags).i(entries.size());
		for (int id : entries) {
			b.i(id);
			Market.Instrument in = market.get(id);
			for (int flag = 1; flag <= 64; flag <<= 1) {
				if ((flags & flag) == 0) {
					continue;
				}
				if (flag == 32) {
					if (in == null) {
						b.section(tables(id));
					}
				} else if (in == null) {
					b.i(0);
				} else {
					b.section(section(flag, in));
				}
			}
		}
		return b;
	}

	/** One instrument section; figures are worked out from the previous close. */
	private static StreamServer.Body section(int flag, Market.Instrument in) throws IOException {
		StreamServer.Body s = StreamServer.body();
		float close = in.prevClose;
		float eps = close / 15f;
		switch (flag) {
		case 1: // PriceStats: currency, lot, EPS, DPS, authorised capital, shares issued, spread table type
			s.b(1).bytes("HKD".getBytes()).i(in.lot).f(eps).f(0.4f * eps).f(2e9f).f(1e9f).b(1);
			break;
		case 2: // ListRecord: session, no linked ids, NAV, depth, scale, offset, minimum, maximum
			s.b(1).i(1).b(0).f(close * 0.8f).i(10).f(1f).f(0f).f(in.low).f(in.high);
			break;
		case 4: // ChannelLists: six empty lists
			s.b(1).s(0).s(0).s(0).s(0).s(0).s(0);
			break;
		case 8: // value updates: none
			s.b(1).s(0);
			break;
		case 16: // price bands 2..6: band 2 a floor, bands 3..6 (1 month, 3 months, 52 weeks, all time) floor, mid, ceiling
			s.b(1).f(close);
			float[] widths = { 0.05f, 0.1f, 0.2f, 0.3f };
			for (float w : widths) {
				s.f(Market.round(close * (1 - w), Market.tickAt(close))).f(close).f(Market.round(close * (1 + w), Market.tickAt(close)));
			}
			break;
		default: // 64: alert settings: none
			s.s(0);
			break;
		}
		return s;
	}

	/** The flag-32 section of a table id: the spread tables for 405000, empty tables for the others. */
	private static StreamServer.Body tables(int id) throws IOException {
		StreamServer.Body s = StreamServer.body();
		switch (id) {
		case SPREAD_TABLES:
			s.b(1).b(1).s(Market.SPREADS.length);
			for (float[] level : Market.SPREADS) {
				s.f(level[0]).f(level[1]);
			}
			break;
		case ID_SET_A:
			s.i(0);
			break;
		default:
			s.s(0);
			break;
		}
		return s;
	}
}
