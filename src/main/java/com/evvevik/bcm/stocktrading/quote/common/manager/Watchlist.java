/*
 * Singleton holding an ordered list of codes, capped at 20 by addCode, plus an in-memory selected
 * code. The list is persisted as one comma-joined string in SharedPreferences, with both the file
 * name and the key produced by Sha256Hex.digestHex from the package name and a fixed label.
 * addCode and removeCode normalize numeric codes before checking membership. hasAllMarkets tests
 * whether the list is exactly the three market names in order.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvevik.bcm.stocktrading.util.Sha256Hex;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class Watchlist
{
    private static Watchlist instance = new Watchlist();
    private Vector<String> codes = null;
    /**
     * Not written by save; held only in memory.
     */
    private String selectedCode = null;
    /**
     * Expected entry at each list position, keyed by index, for hasAllMarkets.
     */
    private final static HashMap<Integer, String> marketNames = new HashMap<Integer, String>();
    
    static
    {
    	marketNames.put(0, "GEM");
    	marketNames.put(1, "VHSI");
    	marketNames.put(2, "HSP");
    }
    
    public static Watchlist getInstance()
    {
        return instance;
    }
    
    private Watchlist()
    {
        this.codes = new Vector<String>();
    }
    
    private void parseList(String list)
    {
        // split drops trailing empty strings but keeps inner ones, so "1,,2" yields three entries
        // including an empty code. Entries are stored exactly as saved, without addCode's
        // normalization or its 20-entry cap.
        String[] pieces = list.split(",");
        codes.clear();
        
        for (String code : pieces)
        {
            codes.add(code);
        }
    }
    
    /**
     * An empty list yields null rather than "", so save writes null for the key, which
     * SharedPreferences treats as removing it; load then finds nothing and leaves the in-memory
     * list untouched.
     */
    private String joinList()
    {
        String joinedList = null;
        if (codes.size() == 0)
        {
            joinedList = null;
        }
        else
        {
            StringBuffer sb = new StringBuffer();
            Iterator<String> it = codes.iterator();
            while (it.hasNext())
            {
                String code = it.next();
                sb.append(code);
                
                if (it.hasNext())
                {
                    sb.append(",");
                }
            }
            
            joinedList = sb.toString();
        }
        
        return joinedList;
    }
    
    public void save(Context context)
    {
        SharedPreferences p = context.getSharedPreferences(Sha256Hex.digestHex(context.getPackageName().getBytes()), Context.MODE_PRIVATE);
        
        SharedPreferences.Editor e = p.edit();
        e.putString(Sha256Hex.digestHex("PRE_LOGIN_WATCHLIST".getBytes()), joinList());
        // commit writes synchronously, so save blocks until the value is stored.
        e.commit();
    }
    
    public void setSelectedCode(String code)
    {
        selectedCode = code;
    }
    
    /**
     * Returns 0x00 when the code is added. The duplicate check runs before the size check, so a
     * full list that already holds the code returns 0x01, not 0x02.
     */
    public byte addCode(String code)
    {
        byte result = 0x00;
        
        try
        {
            // Numeric codes pass through Integer to drop leading zeros, so "00700" becomes "700";
            // non-numeric codes such as "HSP" fail parsing and are kept as given.
            code = String.valueOf(Integer.valueOf(code));
        }
        catch (NumberFormatException e)
        {
            
        }
        
        if (codes.contains(code))
        {
            result = 0x01; // Already in list
        }
        else if (codes.size() >= 20)
        {
            result = 0x02; // Exceeded maximum of 20
        }
        else
        {
            codes.add(code);
        }
            
        return result;
    }
    
    public Vector<String> getCodes()
    {
        return codes;
    }
    
    public void load(Context context)
    {
        SharedPreferences p = context.getSharedPreferences(Sha256Hex.digestHex(context.getPackageName().getBytes()), Context.MODE_PRIVATE);
        // A missing key leaves the current list as it is instead of clearing it.
        String list = p.getString(Sha256Hex.digestHex("PRE_LOGIN_WATCHLIST".getBytes()), null);
        if (list != null)
        {
            parseList(list);
        }
    }
    
    public String getSelectedCode()
    {
        return selectedCode;
    }
    
    /**
     * Uses the same normalization as addCode, so removing "0700" matches a stored "700".
     */
    public boolean removeCode(String code)
    {
        boolean result = false;
        try
        {
            code = String.valueOf(Integer.valueOf(code));
        }
        catch (NumberFormatException e)
        {
            
        }
        
        if (!codes.contains(code))
        {
            result = false; // Not in list
        }
        else
        {
            codes.remove(code);
            result = true; // In list and removed from list
        }
        
        return result;
    }
    
    /**
     * True only for exactly three entries with GEM at position 0, VHSI at 1 and HSP at 2. For
     * example, [GEM, VHSI, HSP] passes but [VHSI, GEM, HSP] does not, because each key of
     * marketNames is used as a list index.
     */
    public boolean hasAllMarkets()
    {
    	boolean result = false;
    	
    	if (codes.size() == 3)
    	{
    		result = true;
    		for (Integer index : marketNames.keySet())
    		{
    			String marketName = codes.get(index);
    			if (!marketName.equals(marketNames.get(index)))
    			{
    				result = false;
    				break;
    			}
    		}
    	}
    	
    	return result;
    }
}
