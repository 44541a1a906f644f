/*
 * Holds a book's id and name, fixed at construction, and a byte-keyed label map that is null until
 * setLabels runs.
 */
package com.evvevik.net.message;

import java.util.HashMap;

public class BookInfo {

	private HashMap<Byte, String> labels = null;

	private final int id;
	private final String name;

	public BookInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}
}
