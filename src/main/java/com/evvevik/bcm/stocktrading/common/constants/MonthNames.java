/*
 * Holds two lookup tables from month number to string resource ID, one for long and one for short
 * month names, filled once when the class loads.
 */
package com.evvevik.bcm.stocktrading.common.constants;

import android.util.SparseIntArray;

import com.evvevik.bcm.stocktrading.activity.R;

public class MonthNames
{
    /**
     * Keys run from 1 to 12, so a 0-based Calendar.MONTH value needs +1 first, e.g. Calendar.MARCH
     * (2) gives key 3. SparseIntArray.get returns 0 for a missing key such as 0 or 13, and 0 is
     * not a usable resource ID.
     */
    public static final SparseIntArray longMonthNames = new SparseIntArray();
    static
    {
        longMonthNames.put(1, R.string.jan_long);
        longMonthNames.put(2, R.string.feb_long);
        longMonthNames.put(3, R.string.mar_long);
        longMonthNames.put(4, R.string.apr_long);
        longMonthNames.put(5, R.string.may_long);
        longMonthNames.put(6, R.string.jun_long);
        longMonthNames.put(7, R.string.jul_long);
        longMonthNames.put(8, R.string.aug_long);
        longMonthNames.put(9, R.string.sep_long);
        longMonthNames.put(10, R.string.oct_long);
        longMonthNames.put(11, R.string.nov_long);
        longMonthNames.put(12, R.string.dec_long);
    }

    /**
     * Uses the same 1 to 12 keys as longMonthNames.
     */
    public static final SparseIntArray shortMonthNames = new SparseIntArray();
    static
    {
        shortMonthNames.put(1, R.string.jan_short);
        shortMonthNames.put(2, R.string.feb_short);
        shortMonthNames.put(3, R.string.mar_short);
        shortMonthNames.put(4, R.string.apr_short);
        shortMonthNames.put(5, R.string.may_short);
        shortMonthNames.put(6, R.string.jun_short);
        shortMonthNames.put(7, R.string.jul_short);
        shortMonthNames.put(8, R.string.aug_short);
        shortMonthNames.put(9, R.string.sep_short);
        shortMonthNames.put(10, R.string.oct_short);
        shortMonthNames.put(11, R.string.nov_short);
        shortMonthNames.put(12, R.string.dec_short);
    }
}
