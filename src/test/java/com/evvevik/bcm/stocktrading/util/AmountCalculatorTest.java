package com.evvevik.bcm.stocktrading.util;

import static org.junit.Assert.assertEquals;

import com.evvevik.bcm.order.model.OrderPreCheck;

import java.math.BigDecimal;

import org.junit.Test;

/** The sellable and ledger quantities of a holding ("Stock" line of the holdings load). */
public class AmountCalculatorTest {

	private static OrderPreCheck holding(String sec, String base, String in1, String in2, String held, String cnDeduction, String extra) {
		return new OrderPreCheck(String.join("\t", "1000", "10001", "Stock", sec, "1", "HKD", base, in1, in2, held, cnDeduction, extra));
	}

	@Test
	public void sellableIsTheLedgerLessWhatOrdersAndChargesHold() {
		OrderPreCheck hk = holding("HK;H;5", "2000", "400", "100", "500", "0", "");
		assertEquals(new BigDecimal("2500"), AmountCalculator.grossAmount(hk));
		assertEquals(new BigDecimal("2000"), AmountCalculator.netAmount(hk));
		assertEquals(new BigDecimal("1800"), AmountCalculator.netAmount(holding("HK;H;5", "2000", "400", "100", "500", "0", "200")));
		// China Connect (six digits): only the settled quantity, less its own deduction
		assertEquals(new BigDecimal("1700"), AmountCalculator.netAmount(holding("CN;MAMK;600000", "2000", "400", "100", "200", "100", "")));
	}
}
