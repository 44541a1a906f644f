/*
 * Sorts extended order details so that buys and sells form two groups and, within each group,
 * newer orders come before older ones. The side comes from isBuy and the time from the name,
 * parsed with the shared compact yyyyMMddHHmmss format. The ascending flag only decides whether
 * the buy group goes to the end or the front.
 */
package com.evvevik.bcm.stocktrading.trade.comparator;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;

import java.util.Comparator;
import java.util.Date;

public class OrderTimestampComparator implements Comparator {
    /**
     * The initializer has no lasting effect, because the only constructor overwrites it.
     */
    private boolean ascending = true;

    public OrderTimestampComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareEntries(OrderDetailExtended m, OrderDetailExtended m2) {
        boolean b1 = m.isBuy();
        boolean b2 = m2.isBuy();

        int result = 0;
        Date date1 = null;
        Date date2 = null;

        // Example: a buy against a sell gives 1 when ascending, so sells come first; descending
        // gives -1 and buys lead. The mirrored branch further down returns the opposite sign, so
        // swapping the arguments flips the result.
        if (b1 == true && b2 == false) {
            // only the first is a buy
            result = ascending ? 1 : -1;
        }
        else if (b1 == true && b2 == true) {
            // both buy
            String v1 = m.getName().trim();
            // Names are 14-digit yyyyMMddHHmmss strings; one that fails to parse leaves its date
            // null, and the pair then counts as equal.
            try {
                date1 = DateFormats.compactDateTimeFormat.parse(v1);
            } catch(java.text.ParseException e) {
                // ignore
            }

            // As with the first name, trim sits outside the try, so a null name throws
            // NullPointerException instead of being treated as unparseable.
            String v2 = m2.getName().trim();
            try {
                date2 = DateFormats.compactDateTimeFormat.parse(v2);
            } catch(java.text.ParseException e) {
                // ignore
            }

            // later comes before older
            if (date1 == null || date2 == null) {
                result = 0;
            } else if (date1.getTime() > date2.getTime()) {
                // Same-side ordering ignores ascending: a later timestamp gives -1, so the newest
                // order of each side sorts first.
                result = -1;
            } else if (date1.getTime() < date2.getTime()) {
                result = 1;
            } else {
                result = 0;
            }
        }
        else if (b1 == false && b2 == false) {
            // both sell
            String v1 = m.getName().trim();
            try {
                date1 = DateFormats.compactDateTimeFormat.parse(v1);
            } catch(java.text.ParseException e) {
                // ignore
            }

            String v2 = m2.getName().trim();
            try {
                date2 = DateFormats.compactDateTimeFormat.parse(v2);
            } catch(java.text.ParseException e) {
                // ignore
            }

                // later comes before older
                if (date1 == null || date2 == null) {
                    // Equal timestamps or an unparseable name give 0, which leaves such orders in
                    // their incoming order under a stable sort such as Collections.sort.
                    result = 0;
                } else if (date1.getTime() > date2.getTime()) {
                    result = -1;
                } else if (date1.getTime() < date2.getTime()) {
                    result = 1;
                } else {
                    result = 0;
                }

            }
        else if (b1 == false && b2 == true) {
            // only the second is a buy
            result = ascending ? -1 : 1;
        }
        else {
            // not reached; every flag combination is handled above
            String v1 = m.getName().trim();
            try {
                date1 = DateFormats.compactDateTimeFormat.parse(v1);
            } catch(java.text.ParseException e) {
                // ignore
            }

            String v2 = m2.getName().trim();
            try {
                date2 = DateFormats.compactDateTimeFormat.parse(v2);
            } catch(java.text.ParseException e) {
                // ignore
            }

            if (date1.getTime() > date2.getTime()) {
                result = -1;
            } else if (date1.getTime() < date2.getTime()) {
                result = 1;
            } else {
                result = 0;
            }
        }
        return result;
    }

    @Override
    public int compare(Object a, Object b) {
        // The casts throw ClassCastException when anything other than OrderDetailExtended is
        // passed in.
        return compareEntries((OrderDetailExtended) a, (OrderDetailExtended) b);
    }
}
