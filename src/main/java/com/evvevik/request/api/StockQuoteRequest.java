/*
 * Builds type 100011 quote requests on liteQuoteUrl from a user block, an item count, a locale,
 * suffixed symbol ids and a field list, with an optional prepaid flag. Both constructors run
 * setUserTarget and then addSymbols, and the second also runs setPrepaid. Each calls updateUrl
 * last, so the URL includes every parameter written before it.
 */
package com.evvevik.request.api;

import com.evvevik.config.ServiceUrls;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.config.session.ConfigHolder;
import com.evvevik.d.format.StockCodeChecker;
import com.evvevik.request.RequestBase;
import com.evvevik.util.ArgumentErrorCache;

import java.util.ArrayList;
import java.util.Iterator;

public class StockQuoteRequest extends RequestBase
{
    private String market = null;
    
    @Deprecated
    public StockQuoteRequest( int itemCount, String accountNumber, String target, String locale,
                              ArrayList< String > symbols, ArrayList< String > fieldList, boolean isRealTimeUser ) throws LibraryNotLoadedException
    {
        super( 100011, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).liteQuoteUrl );
        
        setUserTarget( accountNumber, target, isRealTimeUser );
        addSymbols( itemCount, locale, symbols, fieldList );
        
        updateUrl();
    }
    
    @Deprecated
    public StockQuoteRequest( int itemCount, String accountNumber, String target, String locale,
                              ArrayList< String > symbols, ArrayList< String > fieldList, boolean isRealTimeUser, boolean isPrepaid ) throws LibraryNotLoadedException
    {
        super( 100011, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).liteQuoteUrl );
        
        setUserTarget( accountNumber, target, isRealTimeUser );
        addSymbols( itemCount, locale, symbols, fieldList );
        // prepaid is sent as 1 or 0 only by this constructor; the other constructor leaves the key
        // out.
        setPrepaid( isPrepaid );
        
        updateUrl();
    }
    
    @Deprecated
    private void addSymbols( int itemCount, String locale, ArrayList< String > symbols, ArrayList< String > fieldList )
    {
        // The service key is written first; if any later check throws, the constructor fails and
        // these params are discarded.
        params.put( "service", "MTGetQuote-Android" );
        
        // item count
        if ( itemCount <= 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        // itemCount must be at least 1: 10 gives b=10, and 0 throws.
        params.put( "b", String.valueOf( itemCount ) );
        
        // localized string
        if ( locale == null || locale.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        params.put( "lang", locale );
        
        // stocks
        if ( symbols == null || symbols.size() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        
        {
            Iterator< String > iterIds = symbols.iterator();
            StringBuffer symbolBuilder = new StringBuffer();
            symbolBuilder.setLength( 0 );
            
            // Suffix per id is ".SH" when StockCodeChecker.isSixDigit accepts the id and ".HK"
            // otherwise. Entries are separated by commas with none at the end, so a single id
            // gives just "id.SUFFIX".
            while ( iterIds.hasNext() == true )
            {
                String id = iterIds.next();
                symbolBuilder.append( id );
                if ( StockCodeChecker.isSixDigit( id ))
                {
                    symbolBuilder.append( ".SH" );
                }
                else
                {
                    symbolBuilder.append( ".HK" );
                }
                
                if ( iterIds.hasNext() == true )
                {
                    symbolBuilder.append( "," );
                }
            }
            
            String symbolBuilderValue = symbolBuilder.toString();
            params.put( "id", symbolBuilderValue );
            symbolBuilder.setLength( 0 );
        }

        // fields
        if ( fieldList == null || fieldList.size() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        {
            StringBuffer fieldBuilder = new StringBuffer();
            Iterator< String > iterFields = fieldList.iterator();
            fieldBuilder.setLength( 0 );
            
            while ( iterFields.hasNext() == true )
            {
                fieldBuilder.append( iterFields.next() );
                if ( iterFields.hasNext() == true )
                {
                    fieldBuilder.append( "," );
                }
            }
            
            String fieldBuilderValue = fieldBuilder.toString();
            params.put( "type", fieldBuilderValue );
        }
    }
    
    private void setUserTarget( String accountNumber, String target, boolean isRealTimeUser )
    {
        // a is fixed at 2. tgt and u must each be non-empty, and tgt is checked first.
        params.put( "a", "2" );
        
        // target
        if ( target == null || target.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        params.put( "tgt", target );
        
        // user name
        if ( accountNumber == null || accountNumber.length() == 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        params.put( "u", accountNumber );
        
        // The boolean becomes realtime=1 or realtime=0.
        if ( isRealTimeUser )
        {
            params.put( "realtime", "1" );
        }
        else
        {
            params.put( "realtime", "0" );
        }
    }
    
    private void setPrepaid( boolean isPrepaid )
    {
        // The flag becomes prepaid=1 or prepaid=0.
        if ( isPrepaid )
        {
            params.put( "prepaid", "1" );
        }
        else
        {
            params.put( "prepaid", "0" );
        }
    }
    
    public String getMarket()
    {
        return market;
    }
}
