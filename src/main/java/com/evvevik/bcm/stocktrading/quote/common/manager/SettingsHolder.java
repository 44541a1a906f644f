/*
 * Singleton that stores a name and a list of SourceItem values for other code to share. Setters
 * replace the references and getters return the same references, so changes made through a
 * returned list are seen by every caller.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import com.evvevik.core.model.SourceItem;

import java.util.ArrayList;

public class SettingsHolder
{
    private static SettingsHolder instance = new SettingsHolder();
    /**
     * The name starts empty and the items start null until set.
     */
    private String name = "";
    private ArrayList<SourceItem> items = null;
    public static final Integer DEFAULT_VALUE = 0;
    
    private SettingsHolder()
    {
        
    }
    
    public static SettingsHolder getInstance()
    {
        return instance;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setItems(ArrayList<SourceItem> items)
    {
        this.items = items;
    }
    
    public ArrayList<SourceItem> getItems()
    {
        return this.items;
    }
    
    public String getName()
    {
        return this.name;
    }
}
