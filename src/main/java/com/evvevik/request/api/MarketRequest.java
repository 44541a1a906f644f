/*
 * Builds a request on spreadUrl whose request type depends on an optional market name.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.request.RequestBase;

public class MarketRequest extends RequestBase
{
    public MarketRequest() throws LibraryNotLoadedException
    {
        super( 100008, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).spreadUrl );

        updateUrl();
    }
    
    public MarketRequest( String marketName ) throws LibraryNotLoadedException
    {
        // The type has to be worked out before super runs, so it comes from a static helper rather
        // than an instance method.
        super( marketToServiceId( marketName ), ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).spreadUrl );
        
        // market
        params.put( "market", marketName );

        updateUrl();
    }
    
    private static int marketToServiceId( String market )
    {
        if ( "SH".equals( market ))
        {
            return 100022;
        }
        else if ( "SZ".equals( market ))
        {
            return 100023;
        }
        else if ( "US".equals( market ))
        {
            return 100026;
        }
        
        return 100008;
    }
}
