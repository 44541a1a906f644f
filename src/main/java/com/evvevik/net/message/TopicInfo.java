/*
 * Holds a topic's fixed id and name and a byte-keyed label map, which getLabels returns as null
 * until setLabels stores one.
 */
package com.evvevik.net.message;

import java.util.HashMap;

public class TopicInfo {

	private HashMap<Byte, String> labels = null;

	private final String name;
	private final int id;

	public TopicInfo(int id, String name) {
		this.name = name;
		this.id = id;
	}

	public HashMap<Byte, String> getLabels() {
		return labels;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}

	public String getName() {
		return name;
	}
}
