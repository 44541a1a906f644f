/*
 * Orders extended order details by price and breaks price ties by the timestamp held in each name.
 * The ascending flag sets the price direction only; among equal prices the later timestamp always
 * comes first.
 */
package com.evvevik.bcm.stocktrading.trade.comparator;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;

import java.util.Comparator;
import java.util.Date;

public class OrderSequenceComparator implements Comparator {
    private boolean ascending = false;

    public OrderSequenceComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareEntries(OrderDetailExtended m1, OrderDetailExtended m2) {
        int result = 0;
        Date date1 = null;
        Date date2 = null;

        // Prices are boxed into Integers so that equals compares values; with == two Integers
        // outside the small-value cache would not match even when equal.
        Integer price1 = Integer.valueOf(m1.getPrice());
        Integer price2 = Integer.valueOf(m2.getPrice());

        if (price1.equals(price2)) {
            // if price is equal compare using timestamp
            String v1 = m1.getName().trim();
            // The tie break reads both names in the compact yyyyMMddHHmmss form; one that does
            // not parse makes the pair equal.
            try {
                date1 = DateFormats.compactDateTimeFormat.parse(v1);
            } catch(java.text.ParseException e) {
                // ignore
            }

            // trim runs outside the try, so a null name throws NullPointerException rather than
            // counting as equal.
            String v2 = m2.getName().trim();
            try {
                date2 = DateFormats.compactDateTimeFormat.parse(v2);
            } catch(java.text.ParseException e) {
                // ignore
            }

            // see TimestampComparator for explanation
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
        else {
            // Example: prices 12 and 10; ascending gives 12.compareTo(10) = 1, so 10 sorts first,
            // otherwise 10.compareTo(12) = -1 and 12 sorts first.
            result = ascending ?
                    price1.compareTo(price2) :
                    price2.compareTo(price1);
        }

        return result;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareEntries((OrderDetailExtended) a, (OrderDetailExtended) b);
    }
}
