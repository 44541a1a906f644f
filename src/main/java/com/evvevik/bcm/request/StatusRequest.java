package com.evvevik.bcm.request;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.protocol.BaseRequest;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class StatusRequest extends BaseRequest {

	public StatusRequest() throws LibraryNotLoadedException {
		// request type code and target address from the app configuration
		super(10000001, ((AppConfig)ConfigHolder.getInstance().getConfig()).statusUrl);
		// prepare() runs only after super(...) has received the type code and address.
		prepare();
	}
}
