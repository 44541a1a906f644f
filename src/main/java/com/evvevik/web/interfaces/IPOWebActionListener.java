package com.evvevik.web.interfaces;

/** Actions the IPO timetable web page calls back into the app (the "Android" script bridge). */
public interface IPOWebActionListener {

	public void showIPOInfoFromWeb(String companyCode, String jsonData);

	public void applyIPOFromWeb(String stockCode);
}
