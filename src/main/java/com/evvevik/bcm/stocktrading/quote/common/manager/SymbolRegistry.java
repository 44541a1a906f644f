/*
 * Singleton index of quote symbols: maps between ids, names and codes, plus lists of symbol
 * records and of names to subscribe. It is filled either by load, from the symbols in the login
 * response, or by loadFromResponse, from a ChartParser index list. Both clear the record list they
 * fill and the subscribed names, then set initialized. The three maps are never cleared, so
 * entries from earlier loads remain, and reset only clears the initialized flag.
 */
package com.evvevik.bcm.stocktrading.quote.common.manager;

import android.annotation.SuppressLint;

import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.dispatch.LoginSession;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.message.SymbolInfo;
import com.evvevik.client.request.event.ChartParser;
import com.evvevik.model.OrderRecord;
import com.evvevik.util.LanguageCodeParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SymbolRegistry
{
    private static SymbolRegistry instance = new SymbolRegistry();
    
    /**
     * idsByName and namesById are filled together by register; idsByCode holds a separate
     * code-to-id mapping.
     */
    private HashMap<String, Integer> idsByName = null;
    private HashMap<Integer, String> namesById = null;
    private HashMap<String, Integer> idsByCode = null;
    /**
     * Fixed set of ids checked by isSpecialId.
     */
    private HashSet<Integer> specialIds = null;
    private ArrayList<SymbolInfo> quoteInfos = null;
    private ArrayList<OrderRecord> marketInfos = null;
    private ArrayList<String> subscribedNames = null;
    
    private ArrayList<String> indexCodes = null;
    private ArrayList<String> futuresCodes = null;
    private ArrayList<String> optionCodes = null;
    
    private boolean initialized = false;
    
    public static SymbolRegistry getInstance()
    {
        return instance;
    }
    
    public boolean isSpecialId(int id)
    {
        return this.specialIds.contains(id);
    }
    
    public boolean isInitialized()
    {
        return initialized;
    }
    
    @SuppressLint("UseSparseArrays")
    private SymbolRegistry()
    {
        this.idsByName = new HashMap<String, Integer>();
        this.namesById = new HashMap<Integer, String>();
        this.idsByCode = new HashMap<String, Integer>();
        this.quoteInfos = new ArrayList<SymbolInfo>();
        this.marketInfos = new ArrayList<OrderRecord>();
        this.subscribedNames = new ArrayList<String>();
        this.specialIds = new HashSet<Integer>();
        this.specialIds.add(1000000);
        this.specialIds.add(1000006);
        this.specialIds.add(2000011);
        this.specialIds.add(1000036);
        
        this.indexCodes = new ArrayList<String>();
        this.indexCodes.add("000300");
        this.indexCodes.add("000001");
        this.indexCodes.add("000002");
        this.indexCodes.add("000003");
        this.indexCodes.add("000004");
        this.indexCodes.add("000005");
        this.indexCodes.add("000006");
        this.indexCodes.add("000007");
        this.indexCodes.add("000008");
        this.indexCodes.add("000020");
        
        this.futuresCodes = new ArrayList<String>();
        this.futuresCodes.add("000009");
        this.futuresCodes.add("000010");
        this.futuresCodes.add("000016");
        
        this.optionCodes = new ArrayList<String>();
        this.optionCodes.add("000032");
        this.optionCodes.add("000033");
        this.optionCodes.add("000034");
        this.optionCodes.add("000035");
        this.optionCodes.add("000036");
        this.optionCodes.add("000037");
        this.optionCodes.add("000038");
        this.optionCodes.add("000039");
        this.optionCodes.add("000040");
        this.optionCodes.add("000041");
    }
    
    /**
     * Looks the argument up in idsByCode, not idsByName, so it expects a code (a record's side or
     * a symbol's language label) and returns null when that code is absent.
     */
    public Integer getIdByName(String name)
    {
        return this.idsByCode.get(name);
    }
    
    public String getNameById(int id)
    {
        return this.namesById.get(id);
    }
    
    /**
     * Chains two maps: code to id through idsByCode, then id to name through namesById. After a
     * record with side "X", id 7 and symbol "ABC", getNameByCode("X") yields "ABC"; a miss at
     * either step returns null.
     */
    public String getNameByCode(String code)
    {
        String name = null;
        Integer id = getIdByName(code);
        if (id != null)
        {
            name = getNameById(id.intValue());
        }
        
        return name;
    }
    
    /**
     * Duplicate ids or names overwrite earlier entries, so the two maps can disagree: register(1,
     * "A") then register(2, "A") leaves idsByName with A mapped to 2 while namesById still maps 1
     * to A.
     */
    public void register(int id, String name)
    {
        this.idsByName.put(name, id);
        this.namesById.put(id, name);
    }
    
    /**
     * Rebuilds marketInfos and subscribedNames from the parser's index list; a record's side joins
     * subscribedNames only when its status is the string "1".
     */
    public void loadFromResponse(ChartParser parser)
    {
        Iterator<OrderRecord> it = parser.getIndexList().iterator();
        
        this.marketInfos.clear();
        this.subscribedNames.clear();
        
        while (it.hasNext())
        {
            OrderRecord record = it.next();
            
            register(record.getOrderId(), record.getSymbol());
            this.idsByCode.put(record.getSide(), record.getOrderId());
            this.marketInfos.add(record);
            
            if ("1".equals(record.getStatus()))
            {
                this.subscribedNames.add(record.getSide());
            }
        }
        
        this.initialized = true;
    }
    
    public void reset()
    {
        this.initialized = false;
    }
    
    /**
     * Clears quoteInfos and subscribedNames even when there is no login response, but then leaves
     * initialized unchanged.
     */
    public void load()
    {
        AckMessage ack = LoginSession.getInstance().getLoginResponse();
        this.quoteInfos.clear();
        this.subscribedNames.clear();
        
        if (ack != null)
        {
            for (SymbolInfo sym : ack.getSymbols())
            {
                register(sym.getId(), sym.getName());
                // The code key is the symbol's label in the settings language; a symbol lacking
                // that label is stored under the null key, which HashMap allows.
                this.idsByCode.put(sym.getLabels().get(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2())), sym.getId());
                this.quoteInfos.add(sym);
                
                // Only inactive symbols have their label added to subscribedNames.
                if (!sym.isActive())
                {
                    this.subscribedNames.add(sym.getLabels().get(Byte.valueOf(LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()))));
                }
            }
            
            this.initialized = true;
        }
    }
    
    /**
     * Returns the live list, which the next load or loadFromResponse clears.
     */
    public ArrayList<String> getSubscribedNames()
    {
        return subscribedNames;
    }
}
