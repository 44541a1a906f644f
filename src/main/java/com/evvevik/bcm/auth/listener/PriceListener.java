/*
 * Callback interface that hands implementers a TokenResponse through onPriceUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.TokenResponse;

public interface PriceListener {
	public void onPriceUpdate(TokenResponse price);
}
