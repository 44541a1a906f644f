/*
 * Builds a signed authentication request for the configured login URL. The query carries the
 * caller's time value and an MD5 signature built from that same time and the uuid, so the et and
 * ep parameters always come from the same timeSeconds.
 */
package com.evvevik.net.request;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.util.hash.md5.Md5Helper;
import com.evvevik.net2.ApiRequest;

public class SignedAuthRequest extends ApiRequest {

	public SignedAuthRequest(final int partId, final String user, final String uuid, final String timeSeconds, final String key) {
		super(110102, ((ServiceConfig) AppContext.getInstance().getDescriptor()).loginUrl);
		params.put("p", "ANDROID");
		params.put("b", String.valueOf(partId));
		params.put("u", user);
		params.put("et", timeSeconds);
		params.put("ep", buildSignature(timeSeconds, uuid));
		params.put("a", key);
		updateUrl();
	}

	/**
	 * Joins fixed strings around timeSeconds and uuid, in that order, and hashes the bytes from
	 * the default charset with Md5Helper; swapping the order changes the signature.
	 */
	private String buildSignature(final String timeSeconds, final String uuid) {
		return Md5Helper.md5(("<SALT_PREFIX>" + timeSeconds + "<SALT_MIDDLE>" + uuid + "<SALT_SUFFIX>").getBytes());
	}

}
