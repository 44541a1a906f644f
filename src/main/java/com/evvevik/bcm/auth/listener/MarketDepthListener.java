/*
 * Callback interface that hands implementers an AccountListResponse through onMarketDepth.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.AccountListResponse;

public interface MarketDepthListener {
	public void onMarketDepth(AccountListResponse depth);
}
