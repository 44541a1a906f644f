/*
 * Builds a request for the configured timestamp address and carries the creation time as a
 * parameter.
 */
package com.evvevik.bcm.request;

import com.evvevik.bcm.core.config.AppConfig;
import com.evvevik.bcm.config.ConfigHolder;
import com.evvevik.bcm.protocol.BaseRequest;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

public class TimestampRequest extends BaseRequest {

	public TimestampRequest() throws LibraryNotLoadedException {
		// request type code and target address from the app configuration
		super(10000003, ((AppConfig)ConfigHolder.getInstance().getConfig()).timestampUrl);
		// Milliseconds since the Unix epoch as a decimal string, added before prepare() runs.
		params.put("timestamp", String.valueOf(System.currentTimeMillis()));
		prepare();
	}
}
