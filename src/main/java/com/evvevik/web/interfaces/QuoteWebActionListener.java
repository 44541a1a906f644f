package com.evvevik.web.interfaces;

/** Actions a quote web page calls back into the screen that shows it (the "Android" script bridge). */
public interface QuoteWebActionListener {

	public void setStockCodeFromWeb(String stockCode);

	public void toggleWebShowAll();
}
