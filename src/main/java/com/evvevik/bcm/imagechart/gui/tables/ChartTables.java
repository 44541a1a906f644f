/*
 * Fixed lookup tables are built once by the static initializer when the class is first loaded.
 * They hold scale values and indicator parameters per string key, the folder where chart images
 * go, and a pair of maps between index codes and index names. ChartSettings copies the first two
 * tables into its own editable lists.
 */
package com.evvevik.bcm.imagechart.gui.tables;

import android.os.Environment;

import java.util.HashMap;

public class ChartTables {
	
	public static final HashMap<String, String[]> scaleValues;
	public static final HashMap<String, String[]> indicatorParams;
	public static final String chartImageDir;
	public static final HashMap<String, String> indexCodeToName;
    public static final HashMap<String, String> indexNameToCode;
	
	static {
		scaleValues = new HashMap<String, String[]>();
		scaleValues.put("1", new String[] {"10", "20", "50"});
		scaleValues.put("2", new String[] {"10", "20", "50"});
		scaleValues.put("3", new String[] {"10", "20", "50"});
		scaleValues.put("4", new String[] {"0.02", "0.20"});
		scaleValues.put("5", new String[] {"20", "2.00"});
		
		// Keys without parameters map to null
		indicatorParams = new HashMap<String, String[]>();
		indicatorParams.put("2", new String[] {"14"});
		indicatorParams.put("3", new String[] {"5", "26", "9"});
		indicatorParams.put("4", new String[] {"9"});
		indicatorParams.put("5", new String[] {"12"});
		indicatorParams.put("6", new String[] {"20", "5"});
		indicatorParams.put("7", new String[] {"20", "5"});
		indicatorParams.put("8", new String[] {"14"});
		// Because of these null entries, containsKey is true but get returns null, so callers must
		// check before reading the length, as ChartSettings does.
		indicatorParams.put("9", null);
		indicatorParams.put("10", null);
		indicatorParams.put("11", new String[] {"14"});
		indicatorParams.put("1", null);
		indicatorParams.put("12", null);
		indicatorParams.put("13", null);
		indicatorParams.put("14", null);
		indicatorParams.put("15", new String[] {"7"});
		
		// Built from the external storage root at class load, ending in a slash so a file name can
		// be appended directly.
		chartImageDir = Environment.getExternalStorageDirectory().getPath() + "/SampleVendor_Chart/";

        indexCodeToName = new HashMap<String, String>();
        indexCodeToName.put("000300", "CSI300");
        indexCodeToName.put("000001", "SSECOMP");
        indexCodeToName.put("000002", "SSEA");
        indexCodeToName.put("000003", "SSEB");
        indexCodeToName.put("000009", "SSE380");
        indexCodeToName.put("000010", "SSE180");

        // The reverse of indexCodeToName; any pair added or changed in one map must be mirrored
        // here.
        indexNameToCode = new HashMap<String, String>();
        indexNameToCode.put("CSI300", "000300");
        indexNameToCode.put("SSECOMP", "000001");
        indexNameToCode.put("SSEA", "000002");
        indexNameToCode.put("SSEB", "000003");
        indexNameToCode.put("SSE380", "000009");
        indexNameToCode.put("SSE180", "000010");
	}
}
