/*
 * One-method callback receiving an OrderAck2; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.OrderAck2;

public interface ContactListener {

    void onContact(OrderAck2 symbolResponse);
}
