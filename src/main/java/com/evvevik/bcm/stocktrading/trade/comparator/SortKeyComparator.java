package com.evvevik.bcm.stocktrading.trade.comparator;

import com.evvevik.bcm.order.model.OrderPreCheck;

import java.util.Comparator;

/**
 * Orders pre-checks by sequence, descending unless ascending is set.
 */
public class SortKeyComparator implements Comparator {
    private boolean ascending = false;

    public SortKeyComparator(boolean ascending) {
        this.ascending = ascending;
    }

    public int compareKeys(OrderPreCheck m1, OrderPreCheck m2) {
        int result = 0;

        try {

            // The sequences are compared as numbers first, so "9" sorts before "10" when
            // ascending.
            Integer v1 = Integer.valueOf(m1.getSequence());
            Integer v2 = Integer.valueOf(m2.getSequence());

            if (!v1.equals(v2)) {
                result = ascending ?
                        v1.compareTo(v2) :
                        v2.compareTo(v1);
            }
        }
        catch (Exception e) {
            // compare seq as string
            e.printStackTrace();
            // Reached when either sequence is not an integer. The string order goes character by
            // character, so "10" sorts before "9" when ascending.
            if (! m1.getSequence().equals(m2.getSequence())) {
                result = ascending ?
                        m1.getSequence().compareTo(m2.getSequence()) :
                        m2.getSequence().compareTo(m1.getSequence());
            }
        }

        return result;
    }

    /**
     * <p>Comparator interface requires defining compare method.</p>
     *
     * @param a OrderPreCheck
     * @param b OrderPreCheck
     * @return a negative integer, zero, or a positive integer if object a is
     *         less than, equal to, or greater than object b.
     */
    @Override
    public int compare(Object a, Object b) {
        return compareKeys((OrderPreCheck) a, (OrderPreCheck)b );
    }
}
