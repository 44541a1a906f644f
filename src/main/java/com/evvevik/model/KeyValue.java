/*
 * Plain pair of a code string and a name string, both null until set.
 */
package com.evvevik.model;

public class KeyValue {
	
	private String code = null;
	private String name = null;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
}
