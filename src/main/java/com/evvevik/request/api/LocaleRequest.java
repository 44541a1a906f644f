/*
 * Builds a type 100007 request on sectorNameUrl that carries the caller's locale as the lang
 * parameter.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.request.RequestBase;
import com.evvevik.util.ArgumentErrorCache;

public class LocaleRequest extends RequestBase
{
    public LocaleRequest( String locale ) throws LibraryNotLoadedException
    {
        super( 100007, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).sectorNameUrl );

        // locale
        if ( locale == null || locale.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "lang", locale );
        }
        
        updateUrl();
    }
}
