/*
 * Checks whether session symbol names are loaded and whether an order detail has no bid, ask or
 * close.
 */
package com.evvevik.bcm.stocktrading.util;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.session.core.SessionConfig;

public class OrderChecks {

    public static final boolean isSessionMissing() {
        return SessionConfig.getInstance().getSymbolNames() == null;
    }

    public static final boolean hasBlankFields(OrderDetailExtended od) {
        // True only when all three are null or empty, so one filled field makes it false.
        return TextChecks.isEmpty(od.getBid()) && TextChecks.isEmpty(od.getAsk()) && TextChecks.isEmpty(od.getClose());
    }
}
