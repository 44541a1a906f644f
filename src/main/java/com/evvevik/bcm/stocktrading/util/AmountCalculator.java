/*
 * Derives order amounts from a pre-check result. grossAmount adds two surcharges to the base
 * amount, and netAmount subtracts deductions, choosing its formula by stock-code kind and by
 * whether an extra charge is present.
 */
package com.evvevik.bcm.stocktrading.util;

import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;

public class AmountCalculator {

    public static BigDecimal netAmount(OrderPreCheck preCheck) {
        // The extra charge is subtracted only when its string is non-empty, which keeps an empty
        // string away from new BigDecimal, where it would throw NumberFormatException.
        if (hasChargeField(preCheck)) {
            // Codes that isSixDigit accepts skip the surcharges. Take base 10000, six-digit
            // deduction 15, deduction 30 and extra charge 2: this gives 9953. Other codes with
            // surcharges 20 and 5 give 10000+20+5-30-2 = 9993.
            if (StockCodeChecker.isSixDigit(preCheck.getStockCode())) {
                return new BigDecimal(preCheck.getBaseAmount()).subtract(new BigDecimal(preCheck.getSixDigitDeduction()))
                        .subtract(new BigDecimal(preCheck.getDeduction()))
                        .subtract(new BigDecimal(preCheck.getExtraCharge()));
            } else {
                return grossAmount(preCheck).subtract(new BigDecimal(preCheck.getDeduction()))
                        .subtract(new BigDecimal(preCheck.getExtraCharge()));
            }
        } else {
            if (StockCodeChecker.isSixDigit(preCheck.getStockCode())) {
                return new BigDecimal(preCheck.getBaseAmount()).subtract(new BigDecimal(preCheck.getSixDigitDeduction()))
                        .subtract(new BigDecimal(preCheck.getDeduction()));
            } else {
                return grossAmount(preCheck).subtract(new BigDecimal(preCheck.getDeduction()));
            }
        }
    }

    public static BigDecimal grossAmount(OrderPreCheck preCheck) {
        return new BigDecimal(preCheck.getBaseAmount()).add(new BigDecimal(preCheck.getFirstSurcharge()))
                .add(new BigDecimal(preCheck.getSecondSurcharge()));
    }

    private static boolean hasChargeField(OrderPreCheck preCheck) {
        return !TextChecks.isEmpty(preCheck.getExtraCharge());
    }
}
