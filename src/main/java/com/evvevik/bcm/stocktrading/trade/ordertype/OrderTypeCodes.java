/*
 * Maps one-letter order type codes to string resource ids, and maps localized order type names
 * back to codes. The map is filled once in a static block and is only read afterwards. The reverse
 * lookup compares names against the texts in the given context's current language.
 */
package com.evvevik.bcm.stocktrading.trade.ordertype;

import android.content.Context;

import com.evvevik.bcm.stocktrading.activity.R;

import java.util.HashMap;

public class OrderTypeCodes
{
	private static final HashMap<String, Integer> resIdByCode = new HashMap<String, Integer>();
	static
	{
		resIdByCode.put("A", R.string.at_auction_limit_order);
		resIdByCode.put("E", R.string.enhanced_limit_order);
		resIdByCode.put("L", R.string.limit_order);
		resIdByCode.put("S", R.string.special_limit_order);
		resIdByCode.put("D", R.string.odd_lot_order);
	}
	
	public static int getResId(final String code)
	{
		// An unknown or null code returns null from the map, and unboxing that null to int throws
		// a NullPointerException.
		return resIdByCode.get(code);
	}
	
	public static String toOrderTypeCode(final Context context, final String orderType)
	{	
		// Only four names are recognised; the odd-lot text, like any other text, returns null.
		if (context.getText(R.string.at_auction_limit_order).toString().equals(orderType))
		{
			return "A";
		}
		else if (context.getText(R.string.enhanced_limit_order).toString().equals(orderType))
		{
			return "E";
		}
		else if (context.getText(R.string.limit_order).toString().equals(orderType))
		{
			return "L";
		}
		else if (context.getText(R.string.special_limit_order).toString().equals(orderType))
		{
			return "S";
		}
		else
		{
			return null;
		}
	}

	
}
