/*
 * Callback for one order's status change, given its detail record.
 */
package com.evvevik.bcm.stocktrading.trade.callback;

import com.evvevik.bcm.order.model.DetailRecord2;

public interface StatusCallback
{
	public void onOrderStatusChanged(DetailRecord2 detail);
}
