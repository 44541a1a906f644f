/*
 * Maps each six-character message code string to the Android string resource ID of its text, so a
 * code received at run time can be turned into a displayable message. The whole table is built
 * once, in the static initializer, when the class is first used. After that, callers only read
 * from it by code.
 */
package com.evvevik.bcm.stocktrading.common.constants;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

/**
 * A Hashmap that maps each EMS item code to the corresponding string ID stored
 * in R.class.
 */
public class EmsMessageCodes
{

	/**
	 * Keys are the codes exactly as text, so leading zeros count: "000050" finds an entry, while
	 * "50" or "0050" does not. Looking up a code that is not listed returns null. A caller that
	 * unboxes that result straight into an int would get a NullPointerException, so unknown codes
	 * need their own fallback.
	 */
	public static final HashMap<String, Integer> emsMessageMap;

	/**
	 * Runs once, on first access to the class, so the map is fully filled before any caller can
	 * read it.
	 */
	static
	{
		// A HashMap does not keep insertion order, so the order of the put calls below only
		// matters for reading the source. Iterating the map will not follow it.
		emsMessageMap = new HashMap<String, Integer>();
		// Each code below appears once. A repeated put with the same key would silently replace
		// the earlier resource ID rather than add a second entry.
		emsMessageMap.put("900000", R.string.ems_900000);
		emsMessageMap.put("000000", R.string.ems_000000);
		emsMessageMap.put("000050", R.string.ems_000050);
		emsMessageMap.put("000051", R.string.ems_000051);
		emsMessageMap.put("000052", R.string.ems_000052);
		emsMessageMap.put("000053", R.string.ems_000053);
		emsMessageMap.put("000054", R.string.ems_000054);
		emsMessageMap.put("000055", R.string.ems_000055);
		emsMessageMap.put("000056", R.string.ems_000056);
		emsMessageMap.put("000057", R.string.ems_000057);
		emsMessageMap.put("000058", R.string.ems_000058);
		emsMessageMap.put("000059", R.string.ems_000059);
		emsMessageMap.put("000060", R.string.ems_000060);
		emsMessageMap.put("000061", R.string.ems_000061);
		emsMessageMap.put("000062", R.string.ems_000062);
		// Codes are listed in ascending numeric order within each leading two-digit group, which
		// makes it easier to spot where a new code belongs. Lookups do not depend on this order.
		emsMessageMap.put("030099", R.string.ems_030099);
		emsMessageMap.put("031001", R.string.ems_031001);
		emsMessageMap.put("031002", R.string.ems_031002);
		emsMessageMap.put("031003", R.string.ems_031003);
		emsMessageMap.put("031004", R.string.ems_031004);
		emsMessageMap.put("031005", R.string.ems_031005);
		emsMessageMap.put("031099", R.string.ems_031099);
		emsMessageMap.put("031101", R.string.ems_031101);
		emsMessageMap.put("031102", R.string.ems_031102);
		emsMessageMap.put("031103", R.string.ems_031103);
		emsMessageMap.put("032001", R.string.ems_032001);
		emsMessageMap.put("032002", R.string.ems_032002);
		emsMessageMap.put("033001", R.string.ems_033001);
		emsMessageMap.put("033002", R.string.ems_033002);
		emsMessageMap.put("033003", R.string.ems_033003);
		emsMessageMap.put("033004", R.string.ems_033004);
		emsMessageMap.put("033006", R.string.ems_033006);
		emsMessageMap.put("033099", R.string.ems_033099);
		emsMessageMap.put("039999", R.string.ems_039999);
		emsMessageMap.put("080001", R.string.ems_080001);
		emsMessageMap.put("080002", R.string.ems_080002);
		emsMessageMap.put("080003", R.string.ems_080003);
		emsMessageMap.put("080004", R.string.ems_080004);
		emsMessageMap.put("080005", R.string.ems_080005);
		emsMessageMap.put("080006", R.string.ems_080006);
		emsMessageMap.put("080007", R.string.ems_080007);
		emsMessageMap.put("080008", R.string.ems_080008);
		emsMessageMap.put("080009", R.string.ems_080009);
		emsMessageMap.put("080010", R.string.ems_080010);
		emsMessageMap.put("080011", R.string.ems_080011);
		emsMessageMap.put("080012", R.string.ems_080012);
		emsMessageMap.put("080013", R.string.ems_080013);
		emsMessageMap.put("080014", R.string.ems_080014);
		emsMessageMap.put("080015", R.string.ems_080015);
		emsMessageMap.put("080020", R.string.ems_080020);
		emsMessageMap.put("080021", R.string.ems_080021);
		emsMessageMap.put("081001", R.string.ems_081001);
		emsMessageMap.put("081002", R.string.ems_081002);
		emsMessageMap.put("081003", R.string.ems_081003);
		emsMessageMap.put("081004", R.string.ems_081004);
		emsMessageMap.put("081005", R.string.ems_081005);
		emsMessageMap.put("081006", R.string.ems_081006);
		emsMessageMap.put("081007", R.string.ems_081007);
		// The 9999xx run skips "999998". Looking up that code falls into the same null result as
		// any other unlisted code.
		emsMessageMap.put("999991", R.string.ems_999991);
		emsMessageMap.put("999992", R.string.ems_999992);
		emsMessageMap.put("999993", R.string.ems_999993);
		emsMessageMap.put("999994", R.string.ems_999994);
		emsMessageMap.put("999995", R.string.ems_999995);
		emsMessageMap.put("999996", R.string.ems_999996);
		emsMessageMap.put("999997", R.string.ems_999997);
		emsMessageMap.put("999999", R.string.ems_999999);

		// These three codes come after the ascending run, even though "900000" was added first.
		// The position has no effect on lookup.
		emsMessageMap.put("900001", R.string.ems_900001);
		emsMessageMap.put("900002", R.string.ems_900002);
		emsMessageMap.put("901100", R.string.ems_901100);

	}

}
