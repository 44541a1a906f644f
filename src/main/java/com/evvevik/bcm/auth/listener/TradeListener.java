/*
 * Three callbacks, each taking one response object through its own method: an ItemResponse, a
 * LogoutEvent and a NoticeResponse.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.ItemResponse;
import com.evvevik.bcm.response.LogoutEvent;
import com.evvevik.bcm.response.NoticeResponse;

public interface TradeListener {
	public void onTradeReport(ItemResponse tradeReport);
	public void onOrderStatus(LogoutEvent order); 
	public void onChartData(NoticeResponse chartData); 
}
