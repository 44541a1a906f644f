/*
 * One-method callback receiving a QuoteListRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.QuoteListRecord;

public interface LimitListener {

    void onLimit(QuoteListRecord symbolResponse);
}
