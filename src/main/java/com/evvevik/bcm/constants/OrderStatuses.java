/*
 * Keeps a fixed set of order-status strings and answers membership checks against it.
 */
package com.evvevik.bcm.constants;

import java.util.HashSet;

public class OrderStatuses {
	private static final HashSet<String> ORDER_STATUSES = new HashSet<String>();

	static {
		ORDER_STATUSES.add("Cancel");
		ORDER_STATUSES.add("Filled");
		ORDER_STATUSES.add("Host Reg");
		ORDER_STATUSES.add("Modify");
		ORDER_STATUSES.add("New");
		ORDER_STATUSES.add("Partially Filled");
		ORDER_STATUSES.add("Reject New");
	}

	/**
	 * Exact, case-sensitive match; null returns false.
	 */
	public static boolean isOrderStatus(String value) {
		return ORDER_STATUSES.contains(value);
	}
}
