/*
 * Callback interface that hands implementers a ValidateRegResponse through a method named
 * onAccountUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.message.response.ValidateRegResponse;

public interface ReportListener {
	public void onAccountUpdate(ValidateRegResponse report);
}
