package com.evvevik.platform;

/** Enum of platform type */
public enum PlatformType {
	UNKNOWN(""), ANDROID("Android"), IPHONE("iPhone");
	
	private PlatformType(String label) {
		this.label = label;
	}
	
	/** @return Label of platform type */
	public String getLabel() {
		return label;
	}
	
	private final String label;
}
