/*
 * Builds a type 100010 request on balanceUrl carrying the service name, a=2, an item count, a
 * target and an account number as query parameters.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.request.RequestBase;
import com.evvevik.util.ArgumentErrorCache;

public class UserRequest extends RequestBase
{
    public UserRequest( int itemCount, String accountNumber, String target ) throws LibraryNotLoadedException
    {
        super( 100010, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).balanceUrl );
        
        // addUserParams writes every parameter, so it has to run before updateUrl.
        addUserParams( itemCount, accountNumber, target );
        
        updateUrl();
    }
    
    private void addUserParams( int itemCount, String accountNumber, String target )
    {
        params.put( "service", "MTGetQuote-Android" );
        params.put( "a", "2" );
        
        // item count
        params.put( "b", String.valueOf( itemCount ) );
        
        // target
        if ( target == null || target.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "tgt", target );
        }
        
        // user name
        if ( accountNumber == null || accountNumber.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "u", accountNumber );
        }
    }
}
