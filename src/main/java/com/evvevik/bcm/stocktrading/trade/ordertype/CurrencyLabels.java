/*
 * Maps currency codes to string resource ids for display, using one of three fixed tables that
 * differ only in which label CNY gets and whether a CNY-HK or CNY-SHA key exists.
 */
package com.evvevik.bcm.stocktrading.trade.ordertype;

import android.util.Log;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

public class CurrencyLabels {

	private static HashMap<String, Integer> shaLabels = new HashMap<String, Integer>();
	static {
		shaLabels.put("HKD", R.string.hkd);
    	shaLabels.put("USD", R.string.usd);    	
    	shaLabels.put("CNY", R.string.cny);
	}
	
	private static HashMap<String, Integer> hkShareLabels = new HashMap<String, Integer>();
	static {
		hkShareLabels.put("HKD", R.string.hkd);
    	hkShareLabels.put("USD", R.string.usd);    	
    	hkShareLabels.put("CNY", R.string.cny_hk_share);
		hkShareLabels.put("CNY-HK", R.string.cny_hk_share);
	}
	
	private static HashMap<String, Integer> defaultLabels = new HashMap<String, Integer>();
	static {
		defaultLabels.put("HKD", R.string.hkd);
		defaultLabels.put("USD", R.string.usd);		
		defaultLabels.put("CNY", R.string.cny_sh_a_share);
		defaultLabels.put("CNY-SHA", R.string.cny_sh_a_share);
	}
	
	/**
	 * Logs a currency name that NameTranslator could not translate.
	 */
	public static void reportUnknownCurrency(String code) {
		// Only writes a warning to the Android log under the tag CurrencyLabels; it neither throws
		// nor adds the code to any table.
		Log.w("CurrencyLabels", "Unknown currency: " + code);
	}

	/**
	 * The table returns an Integer; a code missing from it yields null, and unboxing that to int
	 * throws NullPointerException.
	 */
	public static int getShaLabel(String code) {
        return defaultLabels.get(code);
    }

	/**
	 * The same unboxing rule holds here: only HKD, USD, CNY and CNY-HK are held in this table.
	 */
	public static int getHkShareLabel(String code) {
        return hkShareLabels.get(code);
    }

	public static int getDefaultLabel(String code) {
        return shaLabels.get(code);
    }
	
}
