/*
 * Singleton cache of names for integer feed ids, filled from the feeds in the login response. load
 * clears the loaded flag, stores each feed's name and sets the flag again only if a response
 * exists. unload only clears the flag and leaves the names in place.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import android.annotation.SuppressLint;

import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.message.FeedInfo;

import java.util.HashMap;

public class IndexNames
{
    private static IndexNames instance = new IndexNames();
    private boolean loaded = false;
    private boolean active = true;
    
    private HashMap<Integer, String> namesByIndex = null;
    
    public static IndexNames getInstance()
    {
        return instance;
    }
    
    @SuppressLint("UseSparseArrays")
    private IndexNames()
    {
        this.namesByIndex = new HashMap<Integer, String>();
    }
    
    public String getName(int index)
    {
        // Returns null for an id never stored.
        return namesByIndex.get(index);
    }
    
    public void putName(int index, String name)
    {
        // A null or empty name falls back to the id zero-padded to five digits, so putName(42, "")
        // stores "00042".
        if (name == null || name.isEmpty())
        {
            name = String.format("%05d", index);
        }
        
        this.namesByIndex.put(index, name);
    }
    
    public boolean isLoaded()
    {
        return loaded;
    }
    
    public void unload()
    {
        loaded = false;
    }
    
    public void load()
    {
        loaded = false;
        
        AckMessage ack = LoginSession.getInstance().getLoginResponse();
        if (ack != null)
        {
            // Names from earlier loads are overwritten by id but never removed.
            for (FeedInfo info : ack.getFeeds().values())
            {
                putName(info.getId(), info.getName());
            }
            
            loaded = true;
        }
    }
}
