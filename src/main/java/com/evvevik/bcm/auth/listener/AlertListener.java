/*
 * Callback interface that hands implementers a ProfileResponse through onAlertUpdate.
 */
package com.evvevik.bcm.auth.listener;

import com.evvevik.bcm.response.ProfileResponse;

public interface AlertListener {
	public void onAlertUpdate(ProfileResponse alert);
}
