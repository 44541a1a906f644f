/*
 * Callback interface that hands implementers an AccountDetailResponse through onIndexUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.AccountDetailResponse;

public interface IndexListener {
	public void onIndexUpdate(AccountDetailResponse index);
}
