/*
 * Builds type 100002 quote requests. The query holds a user block (a, tgt, u, realtime), the item
 * count, the locale, a comma-joined list of suffixed symbol ids and a comma-joined field list.
 * Constructors taking an account and a target use liteQuoteUrl and setUserTarget; the others use
 * defaultLiteQuoteUrl and setDefaults. The deprecated constructors choose each symbol's suffix
 * from its form via addSymbols. The rest apply one suffix taken from the market name via
 * addSymbolsInMarket and keep that name for getMarket. Every constructor fills params first and
 * calls updateUrl last.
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

public class MarketQuoteRequest extends RequestBase
{
    /**
     * Market name given to addSymbolsInMarket; stays null when a deprecated constructor is used.
     */
    private String market = null;
    
    @Deprecated
    public MarketQuoteRequest( int itemCount, String accountNumber, String target, String locale, 
                               ArrayList< String > symbols, ArrayList< String > fieldList, boolean isRealTimeUser ) throws LibraryNotLoadedException
    {
        super( 100002, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).liteQuoteUrl );
        
        setUserTarget( accountNumber, target, isRealTimeUser );
        addSymbols( itemCount, locale, symbols, fieldList );
        
        // Must come after every put, because the URL string is only rebuilt here.
        updateUrl();
    }
    
    public MarketQuoteRequest( int itemCount, String accountNumber, String target, String locale, 
                               ArrayList< String > symbols, ArrayList< String > fieldList, boolean isRealTimeUser, String marketName ) throws LibraryNotLoadedException
    {
        super( 100002, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).liteQuoteUrl );
        
        setUserTarget( accountNumber, target, isRealTimeUser );
        addSymbolsInMarket( itemCount, locale, symbols, fieldList, marketName );
        
        updateUrl();
    }
    
    @Deprecated
    public MarketQuoteRequest( int itemCount, String locale, ArrayList< String > symbols, ArrayList< String > fieldList ) throws LibraryNotLoadedException
    {
        super( 100002, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).defaultLiteQuoteUrl );

        // Fills the user block with fixed values instead of validating caller input.
        setDefaults();
        addSymbols( itemCount, locale, symbols, fieldList );
        
        updateUrl();
    }
    
    public MarketQuoteRequest( int itemCount, String locale, ArrayList< String > symbols, ArrayList< String > fieldList, String marketName ) throws LibraryNotLoadedException
    {
        super( 100002, ( (ServiceUrls)ConfigHolder.getInstance().getConfig() ).defaultLiteQuoteUrl );

        setDefaults();
        addSymbolsInMarket( itemCount, locale, symbols, fieldList, marketName );
        
        updateUrl();
    }
    
    /**
     * @deprecated {@link MarketQuoteRequest#addSymbolsInMarket(int, String, ArrayList, ArrayList, String)} should be called instead of this method.
     */
    @Deprecated
    private void addSymbols( int itemCount, String locale, ArrayList< String > symbols, ArrayList< String > fieldList )
    {
        // Written before validation. If a later check throws, the constructor fails and the partly
        // filled params are never used.
        params.put( "service", "MTGetQuote-Android" );
        // item count
        if ( itemCount <= 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
        // Item count must be positive: 20 becomes b=20, while 0 or a negative count throws.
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
            // Each id gets a suffix from its form: ".SH" when StockCodeChecker.isSixDigit accepts
            // it, ".HK" otherwise. If that check accepts "600000" but not "5", the list [600000,
            // 5] becomes "600000.SH,5.HK".
            while ( iterIds.hasNext() == true )
            {
                String id = iterIds.next();
                symbolBuilder.append( id );
                if( StockCodeChecker.isSixDigit( id ))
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
            
            params.put( "id", symbolBuilder.toString() );
            // Emptying the local builder after toString leaves the stored string unchanged.
            symbolBuilder.setLength( 0 ); 
        }
        
        {
            // fields
            if ( fieldList == null || fieldList.size() == 0 )
            {
                throw ArgumentErrorCache.getInstance().getArgumentError();
            }
            StringBuffer fieldBuilder = new StringBuffer();
            Iterator< String > iterFields = fieldList.iterator();

            fieldBuilder.setLength( 0 );
            while ( iterFields.hasNext() == true )
            {
                fieldBuilder.append( iterFields.next() );
                if ( iterFields.hasNext() == true )
                {
                    fieldBuilder.append(",");
                }
            }
            
            params.put( "type", fieldBuilder.toString() );
        }
    }
    
    private void addSymbolsInMarket( int itemCount, String locale, ArrayList< String > symbols, ArrayList< String > fieldList, String marketName )
    {
        // Kept for getMarket; the same name selects the suffix applied below.
        this.market = marketName;
        
        params.put( "service", "MTGetQuote-Android" );
        // item count
        if ( itemCount <= 0 )
        {
            throw ArgumentErrorCache.getInstance().getArgumentError();
        }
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
            
            while ( iterIds.hasNext() == true )
            {
                symbolBuilder.append( iterIds.next() );
                
                // The market name is compared for each id, case-sensitively. "HK", "SH", "SZ" and
                // "US" append the matching dot suffix, and any other name, null included, leaves
                // ids bare. For example, market SZ with [000001, 000002] gives
                // id=000001.SZ,000002.SZ.
                if ( "HK".equals( marketName ))
                {
                    symbolBuilder.append( ".HK" );
                }
                else if ( "SH".equals( marketName ))
                {
                    symbolBuilder.append( ".SH" );
                }
                else if ( "SZ".equals( marketName ))
                {
                    symbolBuilder.append( ".SZ" );
                }
                else if ( "US".equals( marketName ))
                {
                    symbolBuilder.append( ".US" );
                }
                
                if ( iterIds.hasNext() == true )
                {
                    symbolBuilder.append( "," );
                }
            }
            
            params.put( "id", symbolBuilder.toString() );
            symbolBuilder.setLength( 0 ); 
        }
        
        {
            // fields
            if ( fieldList == null || fieldList.size() == 0 )
            {
                throw ArgumentErrorCache.getInstance().getArgumentError();
            }
            StringBuffer fieldBuilder = new StringBuffer();
            Iterator< String > iterFields = fieldList.iterator();

            fieldBuilder.setLength( 0 );
            while ( iterFields.hasNext() == true )
            {
                fieldBuilder.append( iterFields.next() );
                if ( iterFields.hasNext() == true )
                {
                    fieldBuilder.append(",");
                }
            }
            
            params.put( "type", fieldBuilder.toString() );
        }
    }
    
    private void setUserTarget( String accountNumber, String target, boolean isRealTimeUser )
    {
        // a is 2 on this path and -1 in setDefaults.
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
        
        // The boolean is sent as realtime=1 or realtime=0.
        if ( isRealTimeUser )
        {
            params.put( "realtime", "1" );
        }
        else
        {
            params.put( "realtime", "0" );
        }
    }
    
    private void setDefaults()
    {
        // Writes the same four keys as setUserTarget, so both paths yield the same parameter set.
        params.put( "a", "-1" );
        params.put( "tgt", "-1" );
        params.put( "realtime", "0" );
        params.put( "u", "default_user" );
    }
    
    public String getMarket()
    {
        return market;
    }
}
