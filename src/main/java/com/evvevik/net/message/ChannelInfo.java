/*
 * Holds a channel's id, a list of short ids and a byte-keyed label map, both created empty rather
 * than null. The getters return the live collections, so a caller's edits change this object.
 */
package com.evvevik.net.message;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ChannelInfo implements Serializable {

	private ArrayList<Short> shortIds = null;
	private HashMap<Byte, String> labels = null;

	private final int id;

	public ChannelInfo(int id) {
		super();

		this.id = id;
		shortIds = new ArrayList<Short>();
		labels = new HashMap<Byte, String>();
	}

	public ArrayList<Short> getShortIds() {
		return shortIds;
	}

	public void setShortIds(ArrayList<Short> ids) {
		this.shortIds = ids;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}

	public HashMap<Byte, String> getLabels() {
		return labels;
	}
}
