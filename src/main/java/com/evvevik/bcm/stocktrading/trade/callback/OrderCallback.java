package com.evvevik.bcm.stocktrading.trade.callback;

import com.evvevik.bcm.order.model.OrderDetailExtended;

/**
 * Order actions pass the order along with the stock name to display for it.
 */
public interface OrderCallback
{
	public void onRefresh();
	public void onOrderSelected(OrderDetailExtended response, String stockName);
	public void onModifyOrder(OrderDetailExtended response, String stockName);
	public void onCancelOrder(OrderDetailExtended response, String stockName);
}
