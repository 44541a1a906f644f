package com.evvevik.bcm.request;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.protocol.BaseRequest;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

/**
 * prepare() runs only after super(...) has received the type code and address.
 */
public class SettingsRequest extends BaseRequest {

	public SettingsRequest() throws LibraryNotLoadedException {
		// request type code and target address from the app configuration
		super(10000005, ((AppConfig)ConfigHolder.getInstance().getConfig()).settingsUrl);
		// Must follow super(...), which supplies the type code and address prepare() may use.
		prepare();
	}
	
}
