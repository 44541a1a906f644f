/*
 * One-method callback receiving an OrderSummary; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.OrderSummary;

public interface QuoteListener {

    void onQuote(OrderSummary symbolResponse);
}
