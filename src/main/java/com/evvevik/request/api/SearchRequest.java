/*
 * Builds a type 100006 search request on stockNameSearchUrl carrying a locale, a URL-encoded query
 * and a page number.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.request.RequestBase;
import com.evvevik.util.ArgumentErrorCache;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SearchRequest extends RequestBase
{
    public SearchRequest( String locale, String query, int pageNumber ) throws LibraryNotLoadedException
    {
        super( 100006, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).stockNameSearchUrl  );
        
        // locale
        if ( locale == null || locale.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "lang", locale );
        }
        
        // search query string, empty when none is given
        if ( query == null || query.length() == 0 )
        {
            // An empty or null query still adds the key, giving search= in the URL.
            params.put( "search", "" );
        }
        else
        {
            try
            {
                // Encoding happens here because buildUrl appends values as stored: "a b&c" becomes
                // "a+b%26c". If UTF-8 is reported unsupported, the raw query is used instead.
                params.put( "search", URLEncoder.encode( query, "UTF-8" ) );
            }
            catch( UnsupportedEncodingException ex )
            {
                params.put( "search", query );
            }
        }
        
        // page number
        if ( pageNumber <= 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "page", String.valueOf( pageNumber ) );
        }
        
        updateUrl();
    }
}
