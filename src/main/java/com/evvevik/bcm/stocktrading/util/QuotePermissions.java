/*
 * Decides quote access from the session's update-pending flag and the broker session's
 * entitlements.
 */
package com.evvevik.bcm.stocktrading.util;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.broker.session.BrokerSession;

public class QuotePermissions {

    public static boolean hasFuturesQuoteAccess() {
        // While no update is pending, access is granted without looking at entitlements. Otherwise
        // full entitlement, or either futures code, grants it.
        if (!SessionManager.getInstance().isUpdatePending() || (BrokerSession.getInstance().hasAllEntitlements())) {
            return true;
        }
        if (BrokerSession.getInstance().getEntitlements().contains("MT_INDEX_FUTURES") || (BrokerSession.getInstance().getEntitlements().contains("MT_DELAY_FUTURES"))) {
            return true;
        }
        return false;
    }

    public static boolean hasQuoteAccess(String ric) {
        if (!SessionManager.getInstance().isUpdatePending() || BrokerSession.getInstance().hasAllEntitlements() || BrokerSession.getInstance().getEntitlements().contains(ric)) {
            return true;
        }
        return false;
    }
}
