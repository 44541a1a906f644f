/*
 * Names the protocol message tags with their text forms and offers a static map from text back to
 * tag.
 */
package com.evvevik.protocol.tags;

import java.util.HashMap;

public enum MessageTag {

	R("R"), AUTH("AUTH"), 
	A("A"), B("B"), U("U"), 
	TGT("TGT"), RQT("RQT"), 
	WN("WN"), W("W"), 
	D("D"), RES("RES"), 
	WID("WID"), SN("SN"), 
	S("S"), C("C"), 
	BP("BP"), BV("BV"), 
	BD("BD"), T("T"),
	DEFAULT("DEFAULT"),
	NULL("");
	
	
	/** Lookup table useful for value anchoring.
	 */
	public final static HashMap<String, MessageTag> lookup = new HashMap<String, MessageTag>();
	
	static {
		// Every constant is entered under its own text, so lookup.get(tag.toString()) returns the
		// tag itself; the empty string maps to NULL.
		lookup.put("R", R); lookup.put("AUTH", AUTH); 
		lookup.put("A", A); lookup.put("B", B); lookup.put("U", U);
		lookup.put("TGT", TGT); lookup.put("WN", WN); lookup.put("W", W);
		lookup.put("D", D); lookup.put("RES", RES); lookup.put("WID", WID);
		lookup.put("SN", SN); lookup.put("S", S); lookup.put("C", C);
		lookup.put("BP", BP); lookup.put("BV", BV); lookup.put("RQT", RQT);
		lookup.put("T", T); lookup.put("BD", BD); lookup.put("DEFAULT", DEFAULT);
		lookup.put("", NULL);
	}
	
	/** String representation of <code>MessageTag</code>.
	 */
	private String text = null;
	
	private MessageTag(String text) {
		this.text = text;
	}
	
	/**
	 * Returns the text given at construction, for example "" for NULL.
	 */
	@Override
	public String toString() {
		return this.text;
	}
}
