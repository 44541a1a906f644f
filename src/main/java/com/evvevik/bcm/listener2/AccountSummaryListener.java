/*
 * One-method callback receiving a StatusFlagRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.StatusFlagRecord;

public interface AccountSummaryListener {

    void onAccountSummary(StatusFlagRecord symbolResponse);
}
