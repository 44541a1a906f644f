/*
 * Callback with three methods taking Reference, OrderDetailExtended (via onSecurity) and Deposit;
 * implementers must supply all three.
 */
package com.evvevik.bcm.listener2;

import com.evvevik.bcm.order.model.Deposit;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.Reference;

public interface ReferenceDepositListener {


    void onReference(Reference symbolResponse);
    void onSecurity(OrderDetailExtended symbolResponse);
    void onDeposit(Deposit symbolResponse);
}
