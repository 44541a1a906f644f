/*
 * Singleton mapping short contract ids to display labels. register subscribes it to the login
 * session under type 0x1b, and onOpened then fills the map from every channel in the login
 * response and marks the instance ready. getName looks up a label by id and returns null for ids
 * not yet seen.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.client.listeners.DepthListener;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.message.ChannelInfo;
import com.evvevik.util.LanguageCodeParser;

import java.util.HashMap;

public class ContractNames implements DepthListener
{
    private static ContractNames instance = new ContractNames();
    private boolean ready = false;
    private HashMap<Short, String> nameMap = new HashMap<Short, String>();
    
    public static ContractNames getInstance()
    {
        return instance;
    }
    
    private ContractNames()
    {
    }
    
    @Override
    public void onOpened()
    {
        // Entries are only added or overwritten, never removed, so ids from an earlier login
        // persist after a reopen; if two channels share an id, the later channel's label wins.
        for (ChannelInfo info : LoginSession.getInstance().getLoginResponse().getChannels())
        {
            // Each channel's label is chosen by the language code parsed from the language
            // setting.
            String labelName = (String) info.getLabels().get(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()));
            for (Short id : info.getShortIds())
            {
                nameMap.put(id, labelName);
            }
        }
        
        this.ready = true;
    }
    
    @Override
    public void onClosed()
    {
        
    }
    
    /**
     * Only clears the ready flag; the stored names stay in place and getName keeps answering.
     */
    public void markNotReady()
    {
        this.ready = false;
    }
    
    public void register()
    {
        LoginSession.getInstance().addListener((byte) 0x1b, this);
    }
    
    public String getName(Short contractId)
    {
        return this.nameMap.get(contractId);
    }
}
