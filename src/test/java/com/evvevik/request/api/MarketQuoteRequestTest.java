package com.evvevik.request.api;

import static org.junit.Assert.assertTrue;

import com.evvevik.bcm.stocktrading.AppTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The market suffix of the snapshot quote request: six-digit codes are Shanghai, the rest Hong
 * Kong (StockCodeChecker.isSixDigit); with a market given, every code gets that market.
 */
@RunWith(AppTestRunner.class)
public class MarketQuoteRequestTest {

	@Test
	public void suffixFromTheCodeOrTheMarket() throws Exception {
		ArrayList<String> fields = new ArrayList<String>(Arrays.asList("Q3"));
		String url = new MarketQuoteRequest(248, "en", new ArrayList<String>(Arrays.asList("00700", "HSI", "600000")), fields).toString();
		assertTrue(url, url.contains("00700.HK") && url.contains("HSI.HK") && url.contains("600000.SH"));

		url = new MarketQuoteRequest(248, "en", new ArrayList<String>(Arrays.asList("000001")), fields, "SZ").toString();
		assertTrue(url, url.contains("000001.SZ"));
	}
}
