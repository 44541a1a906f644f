/*
 * Holds a feed's fixed id and name, a byte-keyed label map that is null until set, and an enabled
 * flag that starts true.
 */
package com.evvevik.net.message;

import java.util.HashMap;

public class FeedInfo {

	private HashMap<Byte, String> labels = null;
	private boolean enabled = true;

	private final int id;
	private final String name;

	public FeedInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getName() {
		return name;
	}
}
