/*
 * Builds a login request for the configured user-token URL; the platform, partId, user and key go
 * into the query before updateUrl composes the URL.
 */
package com.evvevik.net.request;

import com.evvevik.e.config.ServiceConfig;
import com.evvevik.auth.config.app.AppContext;
import com.evvevik.net2.ApiRequest;

public class LoginRequest extends ApiRequest{

	public LoginRequest(final int partId, final String user, final String key){
		super(110002, ((ServiceConfig)AppContext.getInstance().getDescriptor()).userTokenUrl);
		params.put("p", "ANDROID");
		params.put("b", String.valueOf(partId));
		params.put("u", user);
		params.put("a", key);
		updateUrl();
	}
}
