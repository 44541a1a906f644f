package com.evvevik.imagechart.util.period;

import com.evvevik.imagechart.param2.ParamErrorFactory;

import java.util.HashMap;

/**
 * Writes the "cperiod" value of a chart request from the duration code and the tick code the
 * chart settings use (durations 0x02 one day to 0x0e eight years, ticks 0x02 one minute to 0x0b
 * one month), as ISO-8601 periods "duration,tick", e.g. "P6M,P1D".
 */
public class ChartPeriodFormatter {

	private static ChartPeriodFormatter instance = null;
	private HashMap<Byte, String> durations = null;
	private HashMap<Byte, String> ticks = null;

	private ChartPeriodFormatter() {
		durations = new HashMap<Byte, String>();
		durations.put((byte) 0x02, "P1D");
		durations.put((byte) 0x03, "P3D");
		durations.put((byte) 0x04, "P5D");
		durations.put((byte) 0x05, "P10D");
		durations.put((byte) 0x06, "P20D");
		durations.put((byte) 0x09, "P1M");
		durations.put((byte) 0x0a, "P3M");
		durations.put((byte) 0x0b, "P6M");
		durations.put((byte) 0x0c, "P1Y");
		durations.put((byte) 0x0d, "P3Y");
		durations.put((byte) 0x0e, "P8Y");

		ticks = new HashMap<Byte, String>();
		ticks.put((byte) 0x02, "PT1M");
		ticks.put((byte) 0x03, "PT3M");
		ticks.put((byte) 0x04, "PT5M");
		ticks.put((byte) 0x05, "PT10M");
		ticks.put((byte) 0x06, "PT15M");
		ticks.put((byte) 0x07, "PT30M");
		ticks.put((byte) 0x08, "PT1H");
		ticks.put((byte) 0x09, "P1D");
		ticks.put((byte) 0x0a, "P1W");
		ticks.put((byte) 0x0b, "P1M");
	}

	public static synchronized ChartPeriodFormatter getInstance() {
		if (instance == null) {
			instance = new ChartPeriodFormatter();
		}
		return instance;
	}

	/**
	 * The text is the same in both chart modes. A code outside the tables throws the shared
	 * IllegalArgumentException of ParamErrorFactory.
	 */
	public String formatPeriod(boolean isRHK, byte duration, byte tick) {
		String durationText = durations.get(duration);
		String tickText = ticks.get(tick);
		if (durationText == null || tickText == null) {
			throw ParamErrorFactory.getInstance().getInvalidArgument();
		}
		return durationText + "," + tickText;
	}
}
