/*
 * One-method callback receiving an AccountBalance; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.AccountBalance;

public interface AlertListener {

    void onAlert(AccountBalance symbolResponse);
}
