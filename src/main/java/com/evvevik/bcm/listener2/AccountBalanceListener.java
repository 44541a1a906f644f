/*
 * One-method callback receiving a DetailRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.DetailRecord;

public interface AccountBalanceListener {

    void onAccountBalance(DetailRecord symbolResponse);
}
