/*
 * Holds a catalog as a three-level tree: the catalog, its groups and their items, each with its
 * own fixed id and byte-keyed label map. Groups, items and labels stay null until their setters
 * run, and the setters keep the passed collections themselves, not copies.
 */
package com.evvevik.net.message;

import java.util.ArrayList;
import java.util.HashMap;

public class CatalogInfo {

	private HashMap<Byte, String> labels = null;

	private ArrayList<Group> groups = null;

	final private int id;

	public CatalogInfo(int id) {
		super();
		this.id = id;
	}

	public static class Group {

		private HashMap<Byte, String> labels = null;
		private ArrayList<Item> items = null;

		final private int id;

		public Group(int id) {
			super();
			this.id = id;
		}

		public void setItems(ArrayList<Item> items) {
			this.items = items;
		}

		public void setLabels(HashMap<Byte, String> labels) {
			this.labels = labels;
		}
	}

	public static class Item {

		private HashMap<Byte, String> labels = null;

		final private int id;

		public Item(int id) {
			super();
			this.id = id;
		}

		public void setLabels(HashMap<Byte, String> labels) {
			this.labels = labels;
		}
	}

	public void setGroups(ArrayList<Group> groups) {
		this.groups = groups;
	}

	public void setLabels(HashMap<Byte, String> labels) {
		this.labels = labels;
	}
}
