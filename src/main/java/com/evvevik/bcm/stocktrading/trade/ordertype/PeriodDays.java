/*
 * Turns a localized period label back into its day count by comparing it with the context's own
 * strings.
 */
package com.evvevik.bcm.stocktrading.trade.ordertype;

import android.content.Context;

import com.evvevik.bcm.stocktrading.activity.R;

public class PeriodDays {

	/**
	 * A label from another locale, a null, or anything unmatched returns -1; a month counts as a
	 * flat 30 days.
	 */
	public static final int getDaysFromLabel(Context context, String label) {
        if (context.getText(R.string.three_days).toString().equals(label)) {
            return 3;
        }
        else if (context.getText(R.string.one_week).toString().equals(label)) {
            return 7;
        }
        else if (context.getText(R.string.two_weeks).toString().equals(label)) {
            return 14;
        }
        else if (context.getText(R.string.three_weeks).toString().equals(label)) {
            return 21;
        }
        else if (context.getText(R.string.one_month).toString().equals(label)) {
            return 30;
        }
        return -1;
    }
	
}
