package com.evvevik.bcm.stocktrading.trade.comparator;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;

import java.util.Comparator;
import java.util.Date;

/**
 * Sorts by order time, newest first unless ascending is set. Which field is read depends on
 * hasBlankFields.
 */
public class OrderDateComparator implements Comparator {
    private boolean ascending = false;

    public OrderDateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareEntries(OrderDetailExtended m1, OrderDetailExtended m2) {
        int result = 0;
        Date date1 = null;
        Date date2 = null;

        // The compact name timestamp is used only when both orders have blank fields. If just one
        // does, both are read from the last field in the dash format.
        if(OrderChecks.hasBlankFields(m1) && OrderChecks.hasBlankFields(m2)) {
            // compare using the compact timestamp
            try {
                String v1 = m1.getName().trim();
                try {
                    date1 = DateFormats.compactDateTimeFormat.parse(v1);
                } catch (java.text.ParseException e) {
                    // ignore
                }

                String v2 = m2.getName().trim();
                try {
                    date2 = DateFormats.compactDateTimeFormat.parse(v2);
                } catch (java.text.ParseException e) {
                    // ignore
                }
            }catch (Exception e) {
                // Any failure here, such as a null name, ends with 0 for the pair.
                return result;
            }
        }
        else {

            try {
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
            }catch (Exception e) {
                // Any failure here, such as a null last field, ends with 0 for the pair.
                return result;
            }
        }
        // An unparseable time on either side counts as equal.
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
        return result;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareEntries((OrderDetailExtended) a, (OrderDetailExtended) b);
    }
}
