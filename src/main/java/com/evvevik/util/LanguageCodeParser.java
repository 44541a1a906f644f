package com.evvevik.util;

/**
 * Lazily created singleton that maps a short language code to a byte id.
 */
public class LanguageCodeParser {

	private static LanguageCodeParser instance = null;
	
	public static synchronized LanguageCodeParser getInstance() {
		if (instance == null) {		
			instance = new LanguageCodeParser();			
		}		
		return instance;
	}
	
	/**
	 * Matching is case-sensitive: "en", "tc", "sc" and "jp" give 1 to 4. Null or any other string,
	 * "EN" included, throws the shared exception from ArgumentErrorCache.
	 */
	public byte parseLanguage(String locale) {
		byte language;
		if ("en".equals(locale)) {
			language = 1;
			
		} else if ("tc".equals(locale)) {
			language = 2;
			
		} else if ("sc".equals(locale)) {
			language = 3;
			
		} else if ("jp".equals(locale)) {
			language = 4;
			
		} else {
			throw ArgumentErrorCache.getInstance().getArgumentError();
		}		
		return language;
	}
}
