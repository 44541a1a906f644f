package com.evvevik.bcm.stocktrading.trade.comparator;

import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;

import java.util.Comparator;
import java.util.Date;

/**
 * Orders are grouped by side first, then by the 14-digit yyyyMMddHHmmss timestamp held in the name
 * field, with the newest first.
 */
public class TimestampComparator implements Comparator {
    private boolean ascending = true;

    /**
     * The flag only decides which side leads. Within one side the newest order always comes first.
     */
    public TimestampComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareEntries(OrderDetail m, OrderDetail m2) {
        boolean b1 = m.isBuy();
        boolean b2 = m2.isBuy();

        int result = 0;
        Date date1 = null;
        Date date2 = null;

        // With ascending true a buy compares greater than a sell, so sells lead. With false, buys
        // lead.
        if (b1 == true && b2 == false) {
            // only the first is a buy
            result = ascending ? 1 : -1;
        }
        else if (b1 == true && b2 == true) {
            // both buy
            String v1 = m.getName().trim();
            // A name that fails to parse leaves its date null, and the pair then counts as equal.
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
                result = 0;
            } else if (date1.getTime() > date2.getTime()) {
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

    /**
     * <p>
     * Comparator interface requires defining compare method.
     * </p>
     *
     * @param a OrderDetail
     * @param b OrderDetail
     * @return a negative integer, zero, or a positive integer if object a is
     *         less than, equal to, or greater than object b.
     **/
    @Override
    public int compare(Object a, Object b) {
        // Any element that is not an OrderDetail fails the cast with ClassCastException, so the
        // list must hold only those.
        return compareEntries((OrderDetail) a, (OrderDetail) b);
    }
}
