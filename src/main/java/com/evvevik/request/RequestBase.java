/*
 * Holds a request's type, base URL and query parameters, and turns them into the full URL that
 * toString returns. Subclass constructors fill params and then call updateUrl. Until updateUrl
 * runs, toString returns null, because url is only set by buildUrl.
 */
package com.evvevik.request;

import java.util.HashMap;
import java.util.Iterator;

public abstract class RequestBase
{
    private Byte flags = null;
    private String baseUrl = null;
    private String url = null;
    private int requestId = -1;
    
    protected int type = -1;
    /**
     * Query parameters keyed by name. A repeated put replaces the earlier value, so each key
     * appears once in the URL.
     */
    protected HashMap< String, String > params = new HashMap< String, String >();
    
    public RequestBase( int type, String url )
    {
        this.type = type;
        this.baseUrl = url;
    }

    // re-build the url when some parameter is updated
    protected void updateUrl()
    {
        buildUrl();
    }
    
    // constructs the url that is to be used
    private void buildUrl()
    {
        StringBuffer urlBuilder = new StringBuffer();
        urlBuilder.setLength( 0 );
        urlBuilder.append( baseUrl );
        
        // append (key, value) using "key1=value1&key2=value2&..." format
        if ( params.size() > 0 )
        {
            urlBuilder.append( "?" );
        
            Iterator< String > iterKeys = params.keySet().iterator();
            while ( iterKeys.hasNext() )
            {
                String key = iterKeys.next();
                urlBuilder.append( key );
                urlBuilder.append( "=" );
                urlBuilder.append( params.get( key ) );
                
                if ( iterKeys.hasNext() == true )
                {
                    urlBuilder.append( "&" );
                }
            }
        }
        
        url = urlBuilder.toString();
        urlBuilder.setLength( 0 );
    }
    
    public void setFlags( Byte flags )
    {
        this.flags = flags;
    }
    
    public int getType()
    {
        return type;
    }
    
    public Byte getFlags()
    {
        return flags;
    }
    
    @Override
    public String toString()
    {
        return url;
    }
}
