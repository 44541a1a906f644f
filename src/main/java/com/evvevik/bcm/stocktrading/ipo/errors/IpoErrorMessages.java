/*
 * Translates full IPO error-message texts into Android string resource ids, so a caller can show a
 * resource string in place of the raw message. The static initializer fills one private HashMap
 * from exact message text to an R.string id when the class is first initialized. After that,
 * getErrorStringId only reads the map. A lookup matches the whole text exactly, including every
 * parenthesised code and each space. Text that is not a key, including null, gets
 * R.string.ipo_error_string_default. When the same text is put twice, the later put decides the id
 * returned.
 */
package com.evvevik.bcm.stocktrading.ipo.errors;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

/**
 * Holds only static state and one static method, so callers use it without creating an instance.
 * All behaviour comes from the map built below and the single lookup method that reads it.
 */
public class IpoErrorMessages {

	/**
	 * Each key is the complete message text, and each value is a boxed R.string resource id.
	 * HashMap compares keys with String.equals, so matching is case-sensitive and
	 * whitespace-sensitive with no trimming or partial match. A key differing by one character,
	 * such as a single space where the keys have two, is a different key. The field is private and
	 * only getErrorStringId reads it, so the map's contents are fixed once class initialization
	 * finishes.
	 */
	private static final HashMap<String, Integer> resourceIdByMessage = new HashMap<String, Integer>();



	static {

		// This text is put again further down with ipo_error_string_7. Because put replaces the
		// value, a lookup of this exact text returns ipo_error_string_7, and ipo_error_string_1 is
		// never handed out by this map.
		resourceIdByMessage.put("You do not have eligible securities account.(-41)",R.string.ipo_error_string_1); 
		// This "(-42)" text also reappears below with ipo_error_string_8, which replaces
		// ipo_error_string_2 for lookups. It stays distinct from the "(-4)" and "(-12)" texts
		// later on, because the whole string has to match.
		resourceIdByMessage.put("You have already applied for this IPO.(-42)",R.string.ipo_error_string_2); 
		// Keys of this form contain two spaces after "call" and one space before the first
		// parenthesis. A message must carry exactly that spacing to match, or it falls to the
		// default id. The next put uses identical text, so lookups of this message return
		// ipo_error_string_4.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(99)",R.string.ipo_error_string_3); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(99)",R.string.ipo_error_string_4); 
		// This key differs from the one above in both parenthesised codes. A lookup needs the
		// first and the second code together to match. A message with this first code but a
		// different second code is a different key and gets the default unless it is listed
		// elsewhere.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33007)(8403)",R.string.ipo_error_string_5); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33008)(8404)",R.string.ipo_error_string_6); 
		// This repeats the text from the first put with a new id. Being later, it is the value a
		// lookup of that text receives: ipo_error_string_7.
		resourceIdByMessage.put("You do not have eligible securities account.(-41)",R.string.ipo_error_string_7); 
		// This repeats the "(-42)" text from the second put. As the later put, it decides the
		// result: ipo_error_string_8.
		resourceIdByMessage.put("You have already applied for this IPO.(-42)",R.string.ipo_error_string_8); 
		// A long run of keys begins here, each with the same leading text and the same first code.
		// They differ only in the second parenthesised code. A code between two listed neighbours
		// has no entry of its own unless some put names it, so its message returns the default id.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2257)",R.string.ipo_error_string_9); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2260)",R.string.ipo_error_string_10); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2261)",R.string.ipo_error_string_11); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2262)",R.string.ipo_error_string_12); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2263)",R.string.ipo_error_string_13); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2264)",R.string.ipo_error_string_14); 
		// Put order does not affect lookup cost or results here, since HashMap hashes the whole
		// key. Lookup time is expected constant whatever the map's size or the order in which keys
		// were added.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2265)",R.string.ipo_error_string_15); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2270)",R.string.ipo_error_string_16); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2271)",R.string.ipo_error_string_17); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2272)",R.string.ipo_error_string_18); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2273)",R.string.ipo_error_string_19); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2276)",R.string.ipo_error_string_20); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2281)",R.string.ipo_error_string_21); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2282)",R.string.ipo_error_string_22); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2283)",R.string.ipo_error_string_23); 
		// Adding a mapping needs a put with the exact text and an existing R.string field. A name
		// that is not generated in R stops compilation, because R.string members are compile-time
		// fields.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2284)",R.string.ipo_error_string_24); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2285)",R.string.ipo_error_string_25); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2286)",R.string.ipo_error_string_26); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2287)",R.string.ipo_error_string_27); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2288)",R.string.ipo_error_string_28); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2289)",R.string.ipo_error_string_29); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2290)",R.string.ipo_error_string_30); 
		// The second codes move to a new numeric range here while the first code stays the same.
		// Only the full text matters for matching, so the grouping of these puts by number has no
		// effect on behaviour.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2291)",R.string.ipo_error_string_31); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2292)",R.string.ipo_error_string_32); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2293)",R.string.ipo_error_string_33); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2294)",R.string.ipo_error_string_34); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2295)",R.string.ipo_error_string_35); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2296)",R.string.ipo_error_string_36); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2297)",R.string.ipo_error_string_37); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2298)",R.string.ipo_error_string_38); 
		// This run continues with higher second codes after the run above stopped. The listed
		// codes are not contiguous across the block. Whether a given code has an entry must be
		// checked by searching every put, not by assuming a range is complete.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2393)",R.string.ipo_error_string_39); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2394)",R.string.ipo_error_string_40); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2395)",R.string.ipo_error_string_41); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2396)",R.string.ipo_error_string_42); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2399)",R.string.ipo_error_string_43); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2401)",R.string.ipo_error_string_44); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2402)",R.string.ipo_error_string_45); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3100)",R.string.ipo_error_string_46); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3101)",R.string.ipo_error_string_47); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3102)",R.string.ipo_error_string_48); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3103)",R.string.ipo_error_string_49); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3104)",R.string.ipo_error_string_50); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3105)",R.string.ipo_error_string_51); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3106)",R.string.ipo_error_string_52); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3107)",R.string.ipo_error_string_53); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3108)",R.string.ipo_error_string_54); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3109)",R.string.ipo_error_string_55); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3110)",R.string.ipo_error_string_56); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3111)",R.string.ipo_error_string_57); 
		// Resource id names in this block follow the order of the puts, not the order of the
		// codes. Two neighbouring codes need not have neighbouring id names, and the reverse also
		// holds.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3112)",R.string.ipo_error_string_58); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3113)",R.string.ipo_error_string_59); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3114)",R.string.ipo_error_string_60); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3115)",R.string.ipo_error_string_61); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3116)",R.string.ipo_error_string_62); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3117)",R.string.ipo_error_string_63); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3118)",R.string.ipo_error_string_64); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3119)",R.string.ipo_error_string_65); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3120)",R.string.ipo_error_string_66); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3121)",R.string.ipo_error_string_67); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3122)",R.string.ipo_error_string_68); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3123)",R.string.ipo_error_string_69); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3124)",R.string.ipo_error_string_70); 
		// These two codes resume after a gap from the run that ended just above. Any code absent
		// from every put, even one that looks as if it belongs inside a run, returns
		// ipo_error_string_default.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3131)",R.string.ipo_error_string_71); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3132)",R.string.ipo_error_string_72); 
		// The second codes switch to another numeric range here and are not consecutive: some
		// numbers inside the span are skipped. Each listed code has its own put, and a skipped one
		// only matches if another put names it.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4012)",R.string.ipo_error_string_73); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4100)",R.string.ipo_error_string_74); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4101)",R.string.ipo_error_string_75); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4102)",R.string.ipo_error_string_76); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4103)",R.string.ipo_error_string_77); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4105)",R.string.ipo_error_string_78); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4106)",R.string.ipo_error_string_79); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4108)",R.string.ipo_error_string_80); 
		// The codes jump back to a lower range after the run above. Codes near this range are
		// split across the block: these puts cover the first few, the run just below picks up
		// later, and the numbers between are put much further down. Before adding a key, search
		// the whole block so an unintended repeat does not silently replace an existing id.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2200)",R.string.ipo_error_string_81); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2201)",R.string.ipo_error_string_82); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2202)",R.string.ipo_error_string_83); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2203)",R.string.ipo_error_string_84); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2204)",R.string.ipo_error_string_85); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2216)",R.string.ipo_error_string_86); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2217)",R.string.ipo_error_string_87); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2218)",R.string.ipo_error_string_88); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2219)",R.string.ipo_error_string_89); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2220)",R.string.ipo_error_string_90); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2221)",R.string.ipo_error_string_91); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2222)",R.string.ipo_error_string_92); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2223)",R.string.ipo_error_string_93); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2224)",R.string.ipo_error_string_94); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2225)",R.string.ipo_error_string_95); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2226)",R.string.ipo_error_string_96); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2227)",R.string.ipo_error_string_97); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2228)",R.string.ipo_error_string_98); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2229)",R.string.ipo_error_string_99); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2230)",R.string.ipo_error_string_100); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2231)",R.string.ipo_error_string_101); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2232)",R.string.ipo_error_string_102); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2233)",R.string.ipo_error_string_103); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2234)",R.string.ipo_error_string_104); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2235)",R.string.ipo_error_string_105); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2236)",R.string.ipo_error_string_106); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2299)",R.string.ipo_error_string_107); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2300)",R.string.ipo_error_string_108); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2301)",R.string.ipo_error_string_109); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2302)",R.string.ipo_error_string_110); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2303)",R.string.ipo_error_string_111); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2304)",R.string.ipo_error_string_112); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2305)",R.string.ipo_error_string_113); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2306)",R.string.ipo_error_string_114); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2307)",R.string.ipo_error_string_115); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2308)",R.string.ipo_error_string_116); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2309)",R.string.ipo_error_string_117); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2310)",R.string.ipo_error_string_118); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2311)",R.string.ipo_error_string_119); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2312)",R.string.ipo_error_string_120); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2313)",R.string.ipo_error_string_121); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2314)",R.string.ipo_error_string_122); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2315)",R.string.ipo_error_string_123); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2316)",R.string.ipo_error_string_124); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2325)",R.string.ipo_error_string_125); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2326)",R.string.ipo_error_string_126); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2327)",R.string.ipo_error_string_127); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2328)",R.string.ipo_error_string_128); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2329)",R.string.ipo_error_string_129); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2330)",R.string.ipo_error_string_130); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2331)",R.string.ipo_error_string_131); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2332)",R.string.ipo_error_string_132); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2365)",R.string.ipo_error_string_133); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2366)",R.string.ipo_error_string_134); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2367)",R.string.ipo_error_string_135); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2368)",R.string.ipo_error_string_136); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2369)",R.string.ipo_error_string_137); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2370)",R.string.ipo_error_string_138); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2371)",R.string.ipo_error_string_139); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2372)",R.string.ipo_error_string_140); 
		// A single code put apart from its neighbours. The run that continues from it starts on
		// the next line after a small gap.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2381)",R.string.ipo_error_string_141); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2386)",R.string.ipo_error_string_142); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2387)",R.string.ipo_error_string_143); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2388)",R.string.ipo_error_string_144); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2389)",R.string.ipo_error_string_145); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2390)",R.string.ipo_error_string_146); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2391)",R.string.ipo_error_string_147); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2392)",R.string.ipo_error_string_148); 
		// This "(-4)" key is a separate entry from "(-42)" and "(-12)", even though the texts
		// start the same. HashMap compares the complete string, so a prefix or substring match
		// never happens. A message ending in "(-4)" returns this put's id and no other.
		resourceIdByMessage.put("You have already applied for this IPO.(-4)",R.string.ipo_error_string_149); 
		// The next put uses identical text, so lookups of this message return ipo_error_string_151
		// and this put's id is replaced.
		resourceIdByMessage.put("Warning! Your application data has been malicious changed.(-101)",R.string.ipo_error_string_150); 
		resourceIdByMessage.put("Warning! Your application data has been malicious changed.(-101)",R.string.ipo_error_string_151); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2237)",R.string.ipo_error_string_152); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2238)",R.string.ipo_error_string_153); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2239)",R.string.ipo_error_string_154); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2240)",R.string.ipo_error_string_155); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2241)",R.string.ipo_error_string_156); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2242)",R.string.ipo_error_string_157); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2243)",R.string.ipo_error_string_158); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2248)",R.string.ipo_error_string_159); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2249)",R.string.ipo_error_string_160); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2250)",R.string.ipo_error_string_161); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2251)",R.string.ipo_error_string_162); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2252)",R.string.ipo_error_string_163); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2253)",R.string.ipo_error_string_164); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2254)",R.string.ipo_error_string_165); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2256)",R.string.ipo_error_string_166); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2277)",R.string.ipo_error_string_167); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2278)",R.string.ipo_error_string_168); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2279)",R.string.ipo_error_string_169); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2280)",R.string.ipo_error_string_170); 
		// This key carries a different first code and a negative second code. The first
		// parenthesised code is part of the key, so a message must match on it too. The same
		// second code under another first code would need its own put.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33001)(-43)",R.string.ipo_error_string_171); 
		// Keys from here use wording other than the standard "Request cannot be processed" text.
		// Each one has a single parenthesised code at the end. Matching still needs the full
		// sentence plus that code, so the same sentence with another code, or with no code,
		// returns the default.
		resourceIdByMessage.put("This IPO application is closed.(-1)",R.string.ipo_error_string_172); 
		// This and the next key both cover share-count input but use different wording and codes.
		// They are independent entries, and a message has to match one of them word for word,
		// including the two spaces after the full stop in the second.
		resourceIdByMessage.put("Invalid number of shares input. Please re-enter.(-44)",R.string.ipo_error_string_173); 
		resourceIdByMessage.put("The number of shares input is invalid.  Please try again.(-2)",R.string.ipo_error_string_174); 
		resourceIdByMessage.put("You have already applied for this IPO.(-12)",R.string.ipo_error_string_175); 
		// This key holds two sentences joined by " / " followed by one code. The whole text, slash
		// and surrounding spaces included, has to arrive as one string for the lookup to hit.
		// Either sentence on its own does not match.
		resourceIdByMessage.put("There is insufficient fund in your settlement account. / Your settlement account is not applicable for subscribing this stock.(8402)",R.string.ipo_error_string_176); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33002)(8401)",R.string.ipo_error_string_177); 
		// This wording is longer than the standard request text and includes a time range and a
		// code after it. A lookup distinguishes it from the shorter variant by its full text, so
		// the two wordings never share an id. Another key below uses this same wording with a
		// different code.
		resourceIdByMessage.put("Your request cannot be processed. For assistance, please call our customer service hotline 8796-8888 during office hours (Mon-Fri : 09:00-20:00)(24101)",R.string.ipo_error_string_178); 
		// The first code changes here, and the second codes are short numbers. A short code in a
		// key only matches the text that carries it in exactly this form, with this first code and
		// these brackets.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33004)(10)",R.string.ipo_error_string_179); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33004)(11)",R.string.ipo_error_string_180); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33004)(12)",R.string.ipo_error_string_181); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33004)(13)",R.string.ipo_error_string_182); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33004)(14)",R.string.ipo_error_string_183); 
		// This key shares its second code's form with the next group but has a different first
		// code. The run from the next line switches first codes, so look at both codes when adding
		// an entry near here.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33004)(1000)",R.string.ipo_error_string_184); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1001)",R.string.ipo_error_string_185); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1002)",R.string.ipo_error_string_186); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1003)",R.string.ipo_error_string_187); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1004)",R.string.ipo_error_string_188); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1005)",R.string.ipo_error_string_189); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1006)",R.string.ipo_error_string_190); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1007)",R.string.ipo_error_string_191); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1008)",R.string.ipo_error_string_192); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1009)",R.string.ipo_error_string_193); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1010)",R.string.ipo_error_string_194); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1011)",R.string.ipo_error_string_195); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1012)",R.string.ipo_error_string_196); 
		// After a gap in the codes the run resumes. Codes skipped between the last put and this
		// one are not in the map and return the default id.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1021)",R.string.ipo_error_string_197); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1022)",R.string.ipo_error_string_198); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1023)",R.string.ipo_error_string_199); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1024)",R.string.ipo_error_string_200); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1025)",R.string.ipo_error_string_201); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1026)",R.string.ipo_error_string_202); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1052)",R.string.ipo_error_string_203); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1053)",R.string.ipo_error_string_204); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1054)",R.string.ipo_error_string_205); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1055)",R.string.ipo_error_string_206); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1056)",R.string.ipo_error_string_207); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1057)",R.string.ipo_error_string_208); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1058)",R.string.ipo_error_string_209); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1059)",R.string.ipo_error_string_210); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1060)",R.string.ipo_error_string_211); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1061)",R.string.ipo_error_string_212); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1062)",R.string.ipo_error_string_213); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1063)",R.string.ipo_error_string_214); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1064)",R.string.ipo_error_string_215); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1065)",R.string.ipo_error_string_216); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1066)",R.string.ipo_error_string_217); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1067)",R.string.ipo_error_string_218); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1068)",R.string.ipo_error_string_219); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1069)",R.string.ipo_error_string_220); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2317)",R.string.ipo_error_string_221); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2318)",R.string.ipo_error_string_222); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2319)",R.string.ipo_error_string_223); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2320)",R.string.ipo_error_string_224); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2321)",R.string.ipo_error_string_225); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2322)",R.string.ipo_error_string_226); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2323)",R.string.ipo_error_string_227); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2324)",R.string.ipo_error_string_228); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2333)",R.string.ipo_error_string_229); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2334)",R.string.ipo_error_string_230); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2335)",R.string.ipo_error_string_231); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2336)",R.string.ipo_error_string_232); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2337)",R.string.ipo_error_string_233); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2338)",R.string.ipo_error_string_234); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2339)",R.string.ipo_error_string_235); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2340)",R.string.ipo_error_string_236); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2341)",R.string.ipo_error_string_237); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2342)",R.string.ipo_error_string_238); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2343)",R.string.ipo_error_string_239); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2344)",R.string.ipo_error_string_240); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2345)",R.string.ipo_error_string_241); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2346)",R.string.ipo_error_string_242); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2347)",R.string.ipo_error_string_243); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2348)",R.string.ipo_error_string_244); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2350)",R.string.ipo_error_string_245); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2351)",R.string.ipo_error_string_246); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2352)",R.string.ipo_error_string_247); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2353)",R.string.ipo_error_string_248); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2354)",R.string.ipo_error_string_249); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2355)",R.string.ipo_error_string_250); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2356)",R.string.ipo_error_string_251); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2358)",R.string.ipo_error_string_252); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2359)",R.string.ipo_error_string_253); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2360)",R.string.ipo_error_string_254); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2361)",R.string.ipo_error_string_255); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2362)",R.string.ipo_error_string_256); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2373)",R.string.ipo_error_string_257); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2374)",R.string.ipo_error_string_258); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2375)",R.string.ipo_error_string_259); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2376)",R.string.ipo_error_string_260); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2377)",R.string.ipo_error_string_261); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2378)",R.string.ipo_error_string_262); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2379)",R.string.ipo_error_string_263); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2380)",R.string.ipo_error_string_264); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1070)",R.string.ipo_error_string_265); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1071)",R.string.ipo_error_string_266); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1072)",R.string.ipo_error_string_267); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1074)",R.string.ipo_error_string_268); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1075)",R.string.ipo_error_string_269); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1081)",R.string.ipo_error_string_270); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1082)",R.string.ipo_error_string_271); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1083)",R.string.ipo_error_string_272); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1084)",R.string.ipo_error_string_273); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1085)",R.string.ipo_error_string_274); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1086)",R.string.ipo_error_string_275); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1087)",R.string.ipo_error_string_276); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1088)",R.string.ipo_error_string_277); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1089)",R.string.ipo_error_string_278); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1090)",R.string.ipo_error_string_279); 
		// Two high codes close this first-code family. A message with this first code and any
		// second code not put here or in the earlier runs returns the default id.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1998)",R.string.ipo_error_string_280); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33005)(1999)",R.string.ipo_error_string_281); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2000)",R.string.ipo_error_string_282); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2001)",R.string.ipo_error_string_283); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2002)",R.string.ipo_error_string_284); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2003)",R.string.ipo_error_string_285); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2004)",R.string.ipo_error_string_286); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2005)",R.string.ipo_error_string_287); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2006)",R.string.ipo_error_string_288); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2007)",R.string.ipo_error_string_289); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2008)",R.string.ipo_error_string_290); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2009)",R.string.ipo_error_string_291); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2010)",R.string.ipo_error_string_292); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2011)",R.string.ipo_error_string_293); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2012)",R.string.ipo_error_string_294); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2013)",R.string.ipo_error_string_295); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2014)",R.string.ipo_error_string_296); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33006)(2015)",R.string.ipo_error_string_297); 
		// The first code switches back, and the second codes take another, lower range. The puts
		// are sparse: several jumps of more than one separate the listed codes.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2100)",R.string.ipo_error_string_298); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2101)",R.string.ipo_error_string_299); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2105)",R.string.ipo_error_string_300); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2106)",R.string.ipo_error_string_301); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2107)",R.string.ipo_error_string_302); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2110)",R.string.ipo_error_string_303); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2120)",R.string.ipo_error_string_304); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2130)",R.string.ipo_error_string_305); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2131)",R.string.ipo_error_string_306); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2132)",R.string.ipo_error_string_307); 
		resourceIdByMessage.put("Your request cannot be processed. For assistance, please call our customer service hotline 8796-8888 during office hours (Mon-Fri : 09:00-20:00)(-99)",R.string.ipo_error_string_308); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2205)",R.string.ipo_error_string_309); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2206)",R.string.ipo_error_string_310); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2207)",R.string.ipo_error_string_311); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2208)",R.string.ipo_error_string_312); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2209)",R.string.ipo_error_string_313); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2210)",R.string.ipo_error_string_314); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2211)",R.string.ipo_error_string_315); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2212)",R.string.ipo_error_string_316); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2213)",R.string.ipo_error_string_317); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2214)",R.string.ipo_error_string_318); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(2215)",R.string.ipo_error_string_319); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3125)",R.string.ipo_error_string_320); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3126)",R.string.ipo_error_string_321); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3127)",R.string.ipo_error_string_322); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3128)",R.string.ipo_error_string_323); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3128)",R.string.ipo_error_string_324); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(3130)",R.string.ipo_error_string_325); 
		// From here on the second codes are sparse, with large jumps between groups. Only the
		// exact codes listed have entries, and every other code under this first code returns the
		// default.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4109)",R.string.ipo_error_string_326); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4110)",R.string.ipo_error_string_327); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4111)",R.string.ipo_error_string_328); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4112)",R.string.ipo_error_string_329); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4130)",R.string.ipo_error_string_330); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4131)",R.string.ipo_error_string_331); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4200)",R.string.ipo_error_string_332); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4201)",R.string.ipo_error_string_333); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4202)",R.string.ipo_error_string_334); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4203)",R.string.ipo_error_string_335); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4204)",R.string.ipo_error_string_336); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4210)",R.string.ipo_error_string_337); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4211)",R.string.ipo_error_string_338); 
		// Keys in this area move through widely spaced codes, one or a few at a time. Each needs
		// an exact match, so neighbours of a listed code get nothing from it.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4300)",R.string.ipo_error_string_339); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4400)",R.string.ipo_error_string_340); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4510)",R.string.ipo_error_string_341); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4511)",R.string.ipo_error_string_342); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4900)",R.string.ipo_error_string_343); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4901)",R.string.ipo_error_string_344); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4902)",R.string.ipo_error_string_345); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4903)",R.string.ipo_error_string_346); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(4904)",R.string.ipo_error_string_347); 
		// The last codes under this first code are the highest in the block and fall into small
		// groups. A message with this first code and any other second code gets the default.
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(6000)",R.string.ipo_error_string_348); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(8000)",R.string.ipo_error_string_349); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(8001)",R.string.ipo_error_string_350); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(8010)",R.string.ipo_error_string_351); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(8011)",R.string.ipo_error_string_352); 
		resourceIdByMessage.put("Request cannot be processed. For assistance, please call  8796-8888. (33003)(8020)",R.string.ipo_error_string_353); 
		// The last three keys follow another format: a short phrase, a parenthesised label, then a
		// small code. Their codes also occur inside longer keys above, but the whole text differs,
		// so no lookup confuses them. The label and its spacing have to match exactly.
		resourceIdByMessage.put("Rejected EPI (HKEx Message)(2)",R.string.ipo_error_string_354); 
		resourceIdByMessage.put("Duplicate application (HKEx Message)(3)",R.string.ipo_error_string_355); 
		// This is the last put. Once the block ends, the map holds one entry per distinct text,
		// and repeated texts map to the id of their last put.
		resourceIdByMessage.put("Incomplete information (HKEx Message)(4)",R.string.ipo_error_string_356); 
	}

	/**
	 * Returns an R.string id for the given message text, which the caller resolves to display
	 * text. A message listed in the block returns its mapped id. Anything else returns the default
	 * id, including null (no null key is ever put), the empty string, and text differing only by
	 * case or whitespace. For example, the "(-41)" text returns ipo_error_string_7, while the same
	 * sentence with "(-40)" returns ipo_error_string_default.
	 */
	public static int getErrorStringId(String message) {

		// Return the idendifier number if it exists, otherwise return default
		if (resourceIdByMessage.containsKey(message)) {
			// containsKey has just confirmed the key, and every stored value is an Integer boxed
			// from an R.string int. get therefore returns a non-null Integer, and unboxing it to
			// the int return value cannot throw.
			return resourceIdByMessage.get(message);
		} else {
			// Used for every text the map lacks, so the method always returns a usable resource id
			// and never null or zero from the map. Callers need no separate not-found check.
			return R.string.ipo_error_string_default;
		}
	}
}
