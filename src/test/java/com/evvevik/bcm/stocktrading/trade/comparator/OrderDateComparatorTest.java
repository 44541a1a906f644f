package com.evvevik.bcm.stocktrading.trade.comparator;

import static org.junit.Assert.assertEquals;

import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.order.model.OrderDetailExtended;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The order-time sort of the order status and order history pages. */
public class OrderDateComparatorTest {

	/** A "Load Order" line: field 4 the order number, 6 the compact time, 29 good till, 30 the time, 33 the order id. */
	private static OrderDetailExtended order(String id, String compact, String goodTill, String time) {
		String[] f = new String[37];
		Arrays.fill(f, "");
		f[2] = "Load Order";
		f[4] = id;
		f[6] = compact;
		f[29] = goodTill;
		f[30] = time;
		f[33] = goodTill.isEmpty() ? "" : id;
		return new OrderDetailExtended(String.join("\t", f));
	}

	private static String sorted(boolean ascending, OrderDetailExtended... orders) {
		List<OrderDetailExtended> list = new ArrayList<OrderDetailExtended>(Arrays.asList(orders));
		Collections.sort(list, new OrderDateComparator(ascending));
		StringBuilder ids = new StringBuilder();
		for (OrderDetailExtended order : list)
			ids.append(order.getExchange()).append(' ');
		return ids.toString().trim();
	}

	@Test
	public void sortsByTheOrderTime() {
		OrderDetailExtended older = order("1", "", "20261231", "2026-12-01 09:30:00");
		OrderDetailExtended newer = order("2", "", "20261231", "2026-12-15 10:00:00");
		assertEquals("2 1", sorted(false, older, newer));
		assertEquals("1 2", sorted(true, newer, older));
		// orders without the good-till, time and id fields sort by their compact time
		assertEquals("2 1", sorted(false, order("1", "20261201093000", "", ""), order("2", "20261215100000", "", "")));
	}

	@Test
	public void anOrderWithoutTheCompactTimeTiesInTheCodeAndSideSorts() {
		// two buy orders of stock 5 whose compact time field is empty
		String[] f = new String[37];
		Arrays.fill(f, "");
		f[2] = "Load Order";
		f[7] = "5";
		f[8] = "Buy";
		String line = String.join("\t", f);
		assertEquals(0, new OrderSequenceComparator(true).compare(new OrderDetailExtended(line), new OrderDetailExtended(line)));
		assertEquals(0, new TimestampComparator(true).compare(new OrderDetail(line), new OrderDetail(line)));
		assertEquals(0, new OrderTimestampComparator(false).compare(new OrderDetailExtended(line), new OrderDetailExtended(line)));
	}
}
