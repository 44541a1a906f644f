/*
 * One-method callback receiving a BasicRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.BasicRecord;

public interface TariffListener {

    void onTariff(BasicRecord symbolResponse);
}
