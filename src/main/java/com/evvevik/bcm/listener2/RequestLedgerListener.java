/*
 * Callback with four methods receiving OrderAck, OrderPreCheck, SimpleRecord and Invoice; having
 * more than one abstract method, it cannot be implemented by a single lambda.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;

public interface RequestLedgerListener {

    void onRequest(OrderAck symbolResponse);
    void onResponse(OrderPreCheck symbolResponse);
    void onLedger(SimpleRecord symbolResponse);
    void onInvoice(Invoice symbolResponse);
}
