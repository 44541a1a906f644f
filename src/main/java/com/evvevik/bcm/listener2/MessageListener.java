/*
 * One-method callback receiving a DetailRecord2; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.DetailRecord2;

public interface MessageListener {


    void onMessage(DetailRecord2 symbolResponse);
}
