/*
 * Builds a request for the configured newsSourceUrl with partId and user as query parameters;
 * updateUrl runs last so that both appear in the URL.
 */
package com.evvevik.net.request;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.net2.ApiRequest;

public class UserInfoRequest extends ApiRequest{

	public UserInfoRequest(int partId, String user) {
		super(110202, ((ServiceConfig)AppContext.getInstance().getDescriptor()).newsSourceUrl);
        params.put("b", String.valueOf(partId));
        params.put("u", user);
        updateUrl();
	}

}
