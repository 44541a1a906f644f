/*
 * Builds a type 100003 request on worldIndexUrl carrying an item count, a platform label and an
 * account number. A null platform, or a null or empty account, throws the ArgumentErrorCache error
 * before updateUrl runs.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.platform.PlatformType;
import com.evvevik.request.RequestBase;
import com.evvevik.util.ArgumentErrorCache;

public class PlatformRequest extends RequestBase
{
    public PlatformRequest( int itemCount, String accountNumber, PlatformType platFormType ) throws LibraryNotLoadedException
    {
        super( 100003, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).worldIndexUrl );

        // item count
        params.put( "b", String.valueOf( itemCount ) );
        
        // platform type
        if ( platFormType == null )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            // The platform is sent as the string from getLabel.
            params.put( "platform", platFormType.getLabel() );
        }
        
        // account number
        if ( accountNumber == null || accountNumber.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        else
        {
            params.put( "u", accountNumber );
        }
        
        updateUrl();
    }
}
