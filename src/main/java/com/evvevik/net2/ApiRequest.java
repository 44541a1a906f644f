/*
 * Holds a request code, a base URL and the query parameters that subclasses fill before calling
 * updateUrl. toString then returns the composed URL, or null if updateUrl was never called.
 */
package com.evvevik.net2;

import java.util.HashMap;
import java.util.Iterator;

public abstract class ApiRequest {

	protected final int code;
	protected HashMap<String, String> params;

	private String url = null;
	private final String baseUrl;

	public ApiRequest(final int code, final String baseUrl) {
		this.params = new HashMap<String, String>();
		this.code = code;
		this.baseUrl = baseUrl;
	}

	/**
	 * Rebuilds url from scratch. For example, params {u=x, b=3} on base B give B?u=x&b=3 or
	 * B?b=3&u=x, since HashMap order is not fixed, and empty params give B alone.
	 */
	private void composeUrl() {
		final StringBuffer builder = new StringBuffer();
		builder.setLength(0);

		builder.append(baseUrl);
		if (params.size() > 0) {
			builder.append("?");
		}

		final Iterator<String> keys = params.keySet().iterator();
		String key = null;
		while (keys.hasNext()) {
			key = keys.next();
			builder.append(key);
			builder.append("=");
			builder.append(params.get(key));
			if (keys.hasNext()) {
				builder.append("&");
			}
		}

		url = builder.toString();
		builder.setLength(0);
	}

	protected void updateUrl() {
		composeUrl();
	}

	public int getCode() {
		return code;
	}

	@Override
	public String toString() {
		return url;
	}

}
