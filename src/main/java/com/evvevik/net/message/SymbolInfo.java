/*
 * Holds a symbol's id, its name and its active, visible and enabled flags, all fixed at
 * construction. It also holds a byte-keyed label map, which getLabels returns as is and which is
 * null until setLabels runs.
 */
package com.evvevik.net.message;

import java.util.HashMap;

public class SymbolInfo {

	private HashMap<Byte, String> labels = null;

	private final int id;
	private final String name;

	private final boolean active;
	private final boolean visible;
	private final boolean enabled;

	public SymbolInfo(int id, String name, boolean active, boolean visible, boolean enabled) {
		this.id = id;
		this.name = name;
		this.active = active;
		this.visible = visible;
		this.enabled = enabled;
	}

	public HashMap<Byte, String> getLabels() {
		return labels;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
