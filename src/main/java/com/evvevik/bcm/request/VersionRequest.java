package com.evvevik.bcm.request;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.protocol.BaseRequest;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class VersionRequest extends BaseRequest {

	public VersionRequest() throws LibraryNotLoadedException {
		// request type code and target address from the app configuration
		super(10000002, ((AppConfig)ConfigHolder.getInstance().getConfig()).versionUrl);
		// prepare() runs only after super(...) has received the type code and address.
		prepare();
	}
}
