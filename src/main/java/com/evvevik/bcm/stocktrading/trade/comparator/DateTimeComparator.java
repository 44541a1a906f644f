package com.evvevik.bcm.stocktrading.trade.comparator;

import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;

import java.util.Comparator;
import java.util.Date;

/**
 * Sorts by the "yyyy-MM-dd HH:mm:ss" time in the last field, newest first unless ascending is set.
 */
public class DateTimeComparator implements Comparator {
    private boolean ascending = false;

    public DateTimeComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareEntries(OrderDetail m1, OrderDetail m2) {
        int result = 0;
        try {
            Date date1 = null;
            Date date2 = null;

            String v1 = m1.getLast().trim();
            try {
                date1 = DateFormats.dateTimeFormatAlt.parse(v1);
            } catch (java.text.ParseException e) {
                // ignore
            }

            String v2 = m2.getLast().trim();
            try {
                date2 = DateFormats.dateTimeFormatAlt.parse(v2);
            } catch (java.text.ParseException e) {
                // ignore
            }

            // An unparseable time on either side compares equal, so a stable sort leaves that pair
            // in its incoming order.
            if (date1 == null || date2 == null) {
                result = 0;
            }
            else {
                // later comes before older unless ascending
                if (date1.getTime() > date2.getTime()) {
                    result = ascending ? 1 : -1;
                } else if (date1.getTime() < date2.getTime()) {
                    result = ascending ? -1 : 1;
                } else {
                    result = 0;
                }
            }
        }catch (Exception e) {
            // Any other exception, such as a null last field, also yields 0 for the pair.
            return result;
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
        return compareEntries((OrderDetail) a, (OrderDetail) b);
    }
}
