/*
 * Callback interface that hands implementers a ResultResponse through onAccountUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.ResultResponse;

public interface AccountListener {
	public void onAccountUpdate(ResultResponse account);
}
