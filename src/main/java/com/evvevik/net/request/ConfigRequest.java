/*
 * Builds a request with no query parameters for the configured time URL, so updateUrl leaves the
 * URL equal to that base.
 */
package com.evvevik.net.request;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.net2.ApiRequest;

public class ConfigRequest extends ApiRequest {

	public ConfigRequest() {
		super(110204, ((ServiceConfig) AppContext.getInstance().getDescriptor()).timeUrl);
		updateUrl();
	}
}
