/*
 * One-method callback receiving a ListRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.ListRecord;

public interface ScheduleListener {
    void onSchedule(ListRecord symbolResponse);
}
