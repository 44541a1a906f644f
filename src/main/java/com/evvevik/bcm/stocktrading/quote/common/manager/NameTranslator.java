/*
 * Singleton mapping topic names to labels in the settings language, loaded from the topics of the
 * login response. load clears the loaded flag and sets it again only if a response was present.
 * translate returns the stored label, or the input itself for unknown names.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.message.TopicInfo;
import com.evvevik.util.LanguageCodeParser;

import java.util.HashMap;

public class NameTranslator
{
    private static final NameTranslator instance = new NameTranslator();
    private HashMap<String, String> values = null;
    private boolean loaded = false;
    private boolean enabled = true;
    
    private NameTranslator()
    {
        this.values = new HashMap<String, String>();
    }
    
    public static NameTranslator getInstance()
    {
        return instance;
    }
    
    public String translate(String name)
    {
        // containsKey is tested instead of a null result, so a topic stored with a null label (its
        // label map lacks the language) translates to null, not to its own name.
        return this.values.containsKey(name) ? this.values.get(name) : name;
    }
    
    public boolean isLoaded()
    {
        return this.loaded;
    }
    
    public void unload()
    {
        this.loaded = false;
    }
    
    public void load()
    {
        this.loaded = false;
        
        AckMessage ack = LoginSession.getInstance().getLoginResponse();
        if (ack != null)
        {
            for (TopicInfo info : ack.getTopics().values())
            {
                String labelName = (String) info.getLabels().get(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()));
                // Existing entries are overwritten by topic name but never removed across loads.
                this.values.put(info.getName(), labelName);
            }
            
            this.loaded = true;
        }
    }
}
