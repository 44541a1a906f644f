package com.evvevik.protocol.tags;

import java.util.HashMap;

/** The result tags with their text forms.
 * 
 */
public enum ResultTag {

	WID("wid"),
	ERR("err"),
	RID("rid"),
	/**
	 * NULL is the tag for empty text.
	 */
	NULL("");
	
	/**
	 * Maps text back to its tag. A new constant needs its own put below, or looking up its text
	 * returns null.
	 */
	public static final HashMap<String, ResultTag> lookup = new HashMap<String, ResultTag>();
	
	static {
		lookup.put("", NULL); lookup.put("err", ERR);
		lookup.put("rid", RID); lookup.put("wid", WID);
	}
	
	/** Text equivalent to this enum tag.
	 */
	private String text = null;
	
	private ResultTag(String text) {
		this.text = text;
	}
	
	@Override
	public String toString() {
		return this.text;
	}
	
}
