package com.evvevik.marketdata.model;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** The streaming trade pages' spread table: the tick of each price band, on a phone whose locale writes decimals with a comma. */
public class PriceTableTest {

	private final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void ticksAreFoundWhereTheLocaleWritesDecimalCommas() {
		Locale.setDefault(Locale.GERMANY);
		PriceTable table = new PriceTable();
		table.addLevel(0.25f, 0.001f);
		table.addLevel(0.5f, 0.005f);
		table.addLevel(10f, 0.01f);
		assertEquals(0.25f, table.findFloorTick(0.3f), 0f);
		// at a band's top the step down takes that band's tick and the step up the next band's
		assertEquals(0.005f, table.findNextTick(0.5f, true), 0f);
		assertEquals(0.01f, table.findNextTick(0.5f, false), 0f);
	}
}
