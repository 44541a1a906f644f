/*
 * Callback interface that hands implementers an AlertEvent through onBalanceUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.AlertEvent;

public interface BalanceListener {
	public void onBalanceUpdate(AlertEvent cash);
}
