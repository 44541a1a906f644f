package com.evvevik.bcm.core.model;

/**
 * One bank of the settings JSON (code, English and Chinese name), built by LocalizedItemParser and
 * kept by code in ConfigCache.
 */
public class BankInfo {

	private String code = null;
	private String englishName = null;
	private String chineseName = null;

	public BankInfo(String code, String englishName, String chineseName) {
		this.code = code;
		this.englishName = englishName;
		this.chineseName = chineseName;
	}

	public String getCode() {
		return this.code;
	}

	public String getEnglishName() {
		return this.englishName;
	}

	public String getChineseName() {
		return this.chineseName;
	}
}
