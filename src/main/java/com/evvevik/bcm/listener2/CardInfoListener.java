/*
 * One-method callback receiving a QuoteRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.QuoteRecord;

public interface CardInfoListener {

    void onCardInfo(QuoteRecord symbolResponse);
}
