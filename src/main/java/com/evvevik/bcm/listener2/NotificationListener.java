/*
 * One-method callback receiving an EntryGroup; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.EntryGroup;

public interface NotificationListener {

    void onNotification(EntryGroup symbolResponse);
}
