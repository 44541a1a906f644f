/*
 * Holds chart display settings in one lazily created shared instance, so every caller of
 * getInstance reads and writes the same values. On first creation the constructor runs
 * initDefaults, which copies the scale and indicator parameter arrays from ChartTables into
 * editable lists keyed by the same strings, then sets default codes and types. After that the
 * object is a plain store of fields changed through setters and read through getters. Some fields,
 * such as chart type and page size, have no setter and keep the values set in initDefaults.
 */
package com.evvevik.bcm.imagechart.gui.settings;

import java.util.ArrayList;
import java.util.HashMap;

import com.evvevik.bcm.imagechart.gui.tables.ChartTables;

public class ChartSettings {

	private static ChartSettings instance = null;

	private HashMap<String, ArrayList<String>> scaleOptions = null;
	private HashMap<String, ArrayList<String>> indicatorOptions = null;
	private HashMap<String, ArrayList<String>> defaultScaleOptions = null;
	private HashMap<String, ArrayList<String>> defaultIndicatorOptions = null;

	private boolean logScale = false;
	private boolean showGrid = false;
	private boolean showLegend = false;
	private String indexCode = null;
	private String stockCode = null;
	private String period = null;
	/**
	 * Unlike the other string fields, timeRange gets no value in initDefaults and stays null until
	 * setTimeRange is called.
	 */
	private String timeRange = null;
	private String chartType = null;
	/**
	 * Both indicator types start as (byte) 0xFF, which is -1 as a signed byte, but initDefaults
	 * replaces them during construction.
	 */
	private byte mainIndicatorType = (byte) 0xFF;
	private byte subIndicatorType = (byte) 0xFF;
	private String klineType = null;
	private String adjustType = null;
	private String cursorMode = null;
	private boolean highlightOn = false;
	private String pageSize = null;
	private String sortOrder = null;
	/**
	 * Volume and title start shown, while log scale, grid, legend and highlight start off.
	 */
	private boolean showVolume = true;
	private boolean showTitle = true;

	/**
	 * Private constructor for singleton
	 */
	private ChartSettings() {
		initDefaults();
	}

	/**
	 * @return instance of {@link com.evvevik.bcm.imagechart.gui.settings.ChartSettings}
	 */
	public static synchronized ChartSettings getInstance() {
		// The synchronized method ensures concurrent first calls build only one instance; the
		// setters and getters themselves are not synchronized.
		if (null == instance) {
			instance = new ChartSettings();
		}

		return instance;
	}

	/**
	 * Initialize default chart values
	 */
	private synchronized void initDefaults() {

		scaleOptions = new HashMap<String, ArrayList<String>>();
		indicatorOptions = new HashMap<String, ArrayList<String>>();
		ArrayList<String> list = null;

		// Each array becomes a new list, so edits to the lists leave ChartTables unchanged. A key
		// whose array is null still gets an empty list: for example, indicator "9" maps to []
		// while "3" maps to [5, 26, 9].
		for (String key : ChartTables.scaleValues.keySet()) {
			list = new ArrayList<String>();

			if (null != ChartTables.scaleValues.get(key)) {
				for (int i = 0, n = ChartTables.scaleValues.get(key).length; i < n; i++) {
					list.add(ChartTables.scaleValues.get(key)[i]);
				}
			}

			scaleOptions.put(key, list);
		}

		for (String key : ChartTables.indicatorParams.keySet()) {
			list = new ArrayList<String>();

			if (null != ChartTables.indicatorParams.get(key)) {
				for (int i = 0, n = ChartTables.indicatorParams.get(key).length; i < n; i++) {
					list.add(ChartTables.indicatorParams.get(key)[i]);
				}
			}

			indicatorOptions.put(key, list);
		}

		defaultScaleOptions = new HashMap<String, ArrayList<String>>();
		// The defaults map stores the very same list object as scaleOptions under key "1", so a
		// change to one list shows in both maps.
		defaultScaleOptions.put("1", scaleOptions.get("1"));

		defaultIndicatorOptions = new HashMap<String, ArrayList<String>>();
		// Likewise, key "3" shares its list with indicatorOptions, so the default and current
		// indicator parameters are the same object.
		defaultIndicatorOptions.put("3", indicatorOptions.get("3"));

		indexCode = "02356";
		stockCode = "600000";
		period = "1";
		chartType = "1";
		mainIndicatorType = 0xA;
		subIndicatorType = 0x9;
		klineType = "1";
		adjustType = "1";
		cursorMode = "0";
		highlightOn = false;
		pageSize = "115";
		sortOrder = "0";
	}

    public void setMainIndicatorType(byte mainIndicatorType) {
        this.mainIndicatorType = mainIndicatorType;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setLogScale(boolean logScale) {
        this.logScale = logScale;
    }

    public String getStockCode() {
        return stockCode;
    }

    /**
     * Returns the stored list, not a copy, so changes by the caller alter the options; an unknown
     * key gives null.
     */
    public ArrayList<String> getScaleOptions(String period) {
        return scaleOptions.get(period);
    }

    public void setSubIndicatorType(byte subIndicatorType) {
        this.subIndicatorType = subIndicatorType;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    /**
     * As with getScaleOptions, this returns the stored list for the key, or null for a key not in
     * the map.
     */
    public ArrayList<String> getIndicatorOptions(String indicatorType) {
        return indicatorOptions.get(indicatorType);
    }

    public boolean getLogScale() {
        return logScale;
    }

    public void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    /**
     * Returns the map itself; its single entry is shared with scaleOptions.
     */
    public HashMap<String, ArrayList<String>> getDefaultScaleOptions() {
        return defaultScaleOptions;
    }

    public void setIndexCode(String indexCode) {
        this.indexCode = indexCode;
    }

    public void setHighlightOn(boolean highlightOn) {
        this.highlightOn = highlightOn;
    }

    public HashMap<String, ArrayList<String>> getDefaultIndicatorOptions() {
        return defaultIndicatorOptions;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setShowVolume(boolean showVolume) {
        this.showVolume = showVolume;
    }

    public void setTimeRange(String timeRange) {
        this.timeRange = timeRange;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public boolean getShowGrid() {
        return showGrid;
    }

    public boolean getShowLegend() {
        return showLegend;
    }

    public String getIndexCode() {
        return indexCode;
    }

    public String getPeriod() {
        return period;
    }

    public String getTimeRange() {
        return timeRange;
    }

    public String getChartType() {
        return chartType;
    }

    public byte getMainIndicatorType() {
        return mainIndicatorType;
    }

    public byte getSubIndicatorType() {
        return subIndicatorType;
    }

    public String getKlineType() {
        return klineType;
    }

    public String getAdjustType() {
        return adjustType;
    }

    public String getCursorMode() {
        return cursorMode;
    }

    public boolean getHighlightOn() {
        return highlightOn;
    }

    public String getPageSize() {
        return pageSize;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public boolean getShowVolume() {
        return showVolume;
    }

    public boolean getShowTitle() {
        return showTitle;
    }
}
