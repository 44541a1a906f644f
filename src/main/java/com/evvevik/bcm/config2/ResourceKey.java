/*
 * Enumerates configuration keys, each tied to a text label, and builds a static lookup from each
 * label back to its constant; NULL carries an empty label.
 */
package com.evvevik.bcm.config2;

import java.util.HashMap;

public enum ResourceKey {
	GAME("Game"), 
	COUNT_DOWN_SECOND("Count_Down_Second"),  
	MAINTENANCE("Maintenance"),  
	TIMESTAMP("AndroidTimestamp"),  
	FORCE_UPDATE("AndroidForceUpdate"),  
	LATEST_VERSION("AndroidLatestVersion"),  
	ITUNE_LINKS("ItuneLinks"), 
	ITUNE_LINKS_EN("ItuneLinkEN"),
	ITUNE_LINKS_TC("ItuneLinkTC"), 
	ITUNE_LINKS_SC("ItuneLinkSC"),
	VERSION_DETAILS("AndroidVersionDetails"),
	VERSION_DETAIL_EN("AndroidVersionDetailEN"),
	VERSION_DETAIL_TC("AndroidVersionDetailTC"),
	VERSION_DETAIL_SC("AndroidVersionDetailSC"),
	ANDROID_VERSION("AndroidVersion"),
	ANDROID_PALY_LINKS("AndroidLinks"),
	ANDROID_PLAY_LINKS_EN("AndroidLinkEN"),
	ANDROID_PLAY_LINKS_TC("AndroidLinkTC"),
	ANDROID_PLAY_LINKS_SC("AndroidLinkSC"),
	A_SHARE_READY("AshareReady"),
	DISCLAIMER("Disclaimer"),
	DISCLAIMER_EN("DisclaimerEN"),
	DISCLAIMER_TC("DisclaimerTC"),
	DISCLAIMER_SC("DisclaimerSC"),
	REGISTRATION("registration"),
	NULL("");

	/**
	 * Filled once when the enum is initialized; get returns null for a label no constant has, and
	 * labels are case-sensitive, so "registration" matches but "Registration" does not.
	 */
	public static final HashMap<String, ResourceKey> BY_LABEL = new HashMap<String, ResourceKey>();
	private String label = null;

	static {
		for (ResourceKey key : ResourceKey.values()) {
			BY_LABEL.put(key.label, key);
		}
	}

	private ResourceKey(String label) {
		this.label = label;
	}
}
