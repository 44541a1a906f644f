/*
 * Callbacks for order events: a plain refresh signal, and rejected, placed or updated notices,
 * each with the order detail and stock name.
 */
package com.evvevik.bcm.stocktrading.trade.callback;

import com.evvevik.bcm.order.model.OrderDetailExtended;

public interface OrderCallback
{
	public void onRefresh();
	public void onOrderRejected(OrderDetailExtended response, String stockName);
	public void onOrderPlaced(OrderDetailExtended response, String stockName);
	public void onOrderUpdated(OrderDetailExtended response, String stockName);
}
