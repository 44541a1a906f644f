/*
 * Eagerly built singleton whose getter and setter read and write the application id.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import java.util.HashSet;

public class AppConfig
{
    private static AppConfig instance = new AppConfig();
    private HashSet<String> seenValues = new HashSet<String>();
    
    /**
     * Static field, so setAppId on the singleton changes the one value shared by all code,
     * including direct readers of AppConfig.appId.
     */
    public static String appId = "YOUR_APP_ID";
    
    public static AppConfig getInstance()
    {
        return instance;
    }
    
    private AppConfig()
    {
    }
    
    public void setAppId(String appId)
    {
        this.appId = appId;
    }
    
    public String getAppId()
    {
        return this.appId;
    }
}
