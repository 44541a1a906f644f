/*
 * InstrumentRecord that also carries a session id, a list of indices, a depth and a threshold;
 * only the threshold can be read back here.
 */
package com.evvevik.marketdata.model;

import java.util.ArrayList;

public class ListRecord extends InstrumentRecord {

	private int sessionId = -1;
	private ArrayList<Integer> indices = null;
	private float threshold = Float.NaN;
	private int depth = -1;

	public ListRecord() {
		super();
	}

	public float getThreshold() {
		return threshold;
	}

	/**
	 * Keeps the caller's list reference, not a copy.
	 */
	public void setIndices(ArrayList<Integer> indices) {
		this.indices = indices;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

}
