/*
 * One-method callback receiving an ItemListRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.ItemListRecord;

public interface ReminderListener {
    void onReminder(ItemListRecord symbolResponse);
}
