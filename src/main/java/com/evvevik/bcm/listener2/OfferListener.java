/*
 * One-method callback receiving a NamedListRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.NamedListRecord;

public interface OfferListener {

    void onOffer(NamedListRecord symbolResponse);
}
