/*
 * Named list of DetailRecord entries whose title is set separately from the items.
 */
package com.evvevik.model;

import java.util.ArrayList;

public class ItemGroup {

	private String title = null;
	private ArrayList<DetailRecord> items = null;
	
	public ItemGroup() {
		items = new ArrayList<DetailRecord>();
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the live list, so callers add to or clear it directly; it is never null because the
	 * constructor creates it.
	 */
	public ArrayList<DetailRecord> getItems() {
		return items;
	}
	
}
