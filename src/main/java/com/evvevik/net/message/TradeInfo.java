/*
 * Holds a trade's id and name, fixed at construction, and a byte-keyed label map that is null
 * until setLabels runs.
 */
package com.evvevik.net.message;

import java.util.HashMap;

public class TradeInfo {

	private HashMap<Byte, String> labels = null;

	private final String name;
	private final int id;

	public TradeInfo(int id, String name) {
		this.name = name;
		this.id = id;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}
}
