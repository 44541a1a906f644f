/*
 * One-method callback receiving an IndexedListRecord; a lambda can implement it.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.IndexedListRecord;

public interface ProductListener {

    void onProduct(IndexedListRecord symbolResponse);
}
