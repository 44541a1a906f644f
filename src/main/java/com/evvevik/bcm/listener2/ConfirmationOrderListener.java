/*
 * Callback with three methods taking TradeRecord, CountRecord and ResetEvent; implementers must
 * supply all three, so no lambda.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.CountRecord;
import com.evvevik.bcm.order.model.ResetEvent;
import com.evvevik.bcm.order.model.TradeRecord;

public interface ConfirmationOrderListener {


    void onOrder(TradeRecord symbolResponse);
    void onConfirmation(CountRecord symbolResponse);

    void onSubscriptionEvent(ResetEvent symbolResponse);
}
