/*
 * Builds a type 100004 request on the configured forexUrl, with a company name and a comma-joined
 * currency list as query parameters. Both constructors fill params before calling updateUrl, which
 * fixes the URL string.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.request.RequestBase;
import com.evvevik.util.ArgumentErrorCache;

import java.util.ArrayList;
import java.util.Iterator;

public class CompanyInfoRequest extends RequestBase
{
    public CompanyInfoRequest() throws LibraryNotLoadedException
    {
        super( 100004, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).forexUrl );
        
        // The no-argument form uses fixed company and currency values.
        params.put( "company", "examplecompany" );
        params.put( "currency", "HKD,USD" );
        
        updateUrl();
    }
    
    public CompanyInfoRequest( String company, ArrayList< String > currencies ) throws LibraryNotLoadedException
    {
        super( 100004, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).forexUrl );
        
        // A null or empty argument throws the ArgumentErrorCache error from the constructor, so no
        // request object is produced.
        if ( company == null || company.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "company", company );
        }
        
        if ( currencies == null || currencies.size() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            StringBuffer strBuf = new StringBuffer();
            strBuf.setLength( 0 );
            
            // Joins with commas and no trailing separator: [HKD, USD] gives "HKD,USD", and a
            // single entry is used alone.
            Iterator< String > iterCurrency = currencies.iterator();
            while ( iterCurrency.hasNext() )
            {
                strBuf.append( iterCurrency.next() );
                if ( iterCurrency.hasNext() == true )
                {
                    strBuf.append( "," );
                }
            }
            
            String param = strBuf.toString();
            params.put( "currency", param );
        }
        updateUrl();
    }
}
