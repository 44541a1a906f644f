/*
 * Orders ItemResponse objects by a yyyyMMdd date read from each item's name, newest first unless
 * built with ascending true. The raw Comparator casts its arguments, so a non-ItemResponse throws
 * ClassCastException before the guarded code runs.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.comparator;

import com.evvevik.bcm.response.ItemResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class DateComparator implements Comparator{

    private boolean ascending = false;
    /**
     * Each comparator owns its own instance, because SimpleDateFormat must not be used by two
     * threads at once.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

    public DateComparator(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * A null item or null name throws inside the outer try and gives 0. With ascending false, a
     * later date1 gives -1, which sorts item1 before item2.
     */
    public int compareItems(ItemResponse item1, ItemResponse item2) {

        // Items whose dates are missing or cannot be parsed compare as equal
        int result = 0;
        try {

            String dateString1 = item1.getName().trim();
            Date date1 = null;
            try {
                date1 = dateFormat.parse(dateString1);
            }
            catch (ParseException ex) {}

            String dateString2 = item2.getName().trim();
            Date date2 = null;
            try {
                date2 = dateFormat.parse(dateString2);
            }
            catch (ParseException ex) {}

            if (date1 != null && date2 != null) {
                if (date1.getTime() > date2.getTime()) {
                    result = ascending ? 1 : -1;
                }
                else if (date1.getTime() < date2.getTime()) {
                    result = !ascending ? 1 : -1;
                }
            }

        }
        catch (Exception ex) {
        }

        return result;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareItems((ItemResponse) lhs, (ItemResponse) rhs);
    }
}
