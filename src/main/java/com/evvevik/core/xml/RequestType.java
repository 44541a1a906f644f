package com.evvevik.core.xml;

import java.util.HashMap;

/**
 * Element names of the vendor login, news source and time replies, found by their text through
 * tags. The login host writes its names in capitals; the data host writes them like QuoteField.
 */
public enum RequestType {
	// Login host (token, login, status)
	AUTHENTICATE("AUTHENTICATE"), BROKER("BROKER"), USER("USER"), TOKEN("TOKEN"), TIMEMILLIS("TIMEMILLIS"), TGT("TGT"), MODULE(
			"MODULE"), ERROR("ERROR"), IP("IP"), SUCCESS("SUCCESS"),

	// News sources
	SOURCE("Source"), GROUP_LIST("GroupList"), GROUP("Group"), ID("ID"), DESP("Desp"), CHI_DESP("ChiDesp"), CN_DESP("CnDesp"), JP_DESP(
			"JpDesp"), SHOW_EN("ShowEn"), SHOW_CHI("ShowChi"), SHOW_CN("ShowCn"), SHOW_JP("ShowJp"),

	// Server time
	DATE_TIME("DateTime"), TIME_MILLIS("TimeMillis"),

	/* NULL */
	NULL("");

	/**
	 * Name to element lookup, where get returns null for a name no constant carries.
	 */
	public static final HashMap<String, RequestType> tags;

	static {
		tags = new HashMap<String, RequestType>();
		for (final RequestType m : values()) {
			tags.put(m.label, m);
		}
	}

	/**
	 * Read only by the static block above, to key tags.
	 */
	private String label = null;

	private RequestType(String label) {
		this.label = label;
	}
}
