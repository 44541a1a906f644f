/*
 * Builds a type 100018 request on configUrl with no query parameters, so its URL is the base URL
 * unchanged.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.request.RequestBase;

public class ConfigRequest extends RequestBase
{
    public ConfigRequest() throws LibraryNotLoadedException
    {
        super( 100018, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).configUrl );
        
        updateUrl();
    }
}
