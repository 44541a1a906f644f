/*
 * Builds a validation request for the configured validate URL, carrying partId, user and token
 * plus fixed values for a and service.
 */
package com.evvevik.net.request;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.e.error.ExceptionCache;
import com.evvevik.net2.ApiRequest;

public class ServiceValidateRequest extends ApiRequest{

	public ServiceValidateRequest(final int partId, final String user, final String token) {
		super(110104, ((ServiceConfig)AppContext.getInstance().getDescriptor()).validateUrl);
		// A negative partId or a null user or token throws the cached exception before any
		// parameter is set, so no URL is ever composed.
		if(partId < 0 || user == null || token == null)
			throw ExceptionCache.getInstance().getException();
		params.put("a", "2");
		params.put("b", String.valueOf(partId));
		params.put("u", user);
		params.put("tgt", token);
		params.put("service", "MTValidate-Android");
		updateUrl();
	}

}
