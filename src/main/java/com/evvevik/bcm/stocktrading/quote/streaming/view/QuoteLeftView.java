/*
 * Builds the left half of the streaming quote screen. It holds a tab host with five content
 * panels: stock, warrant and CBBC basic data, technical indicators, and related securities. Three
 * toggle buttons switch between these panels and behave like radio buttons. Callers push data in
 * through the update methods, which fan each value out to the panels. updateProduct stores the
 * product type that chooses which basic-data tab is shown and the key that updateQuote uses to
 * find its price table; reset and updateProduct both end by re-selecting the basic-data tab.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.InstrumentRecord;
import com.evvevik.marketdata.model.ListRecord;
import com.evvevik.marketdata.model.PriceBand;
import com.evvevik.marketdata.model.PriceStats;
import com.evvevik.marketdata.model.PriceTable;
import com.evvevik.marketdata.model.QuoteRecord;
import com.evvevik.net.packets.QuoteDetail;
import com.evvevik.net.packets.QuoteMessage;

import java.util.HashMap;

public class QuoteLeftView implements OnClickListener {

	private TabHost	quoteTabHost = null;
    private ToggleButton basicDataButton = null;
    private ToggleButton technicalButton = null;
    private ToggleButton relatedSecButton = null;
    
    /**
     * Read from the record's side in updateProduct; in onClick, 2 selects the warrant tab, 3 the
     * CBBC tab, and 1 or any other value the stock tab.
     */
    private byte productType = 1;
    /**
     * Key into the cache's market lists for the price table that updateQuote uses; it is set from
     * the record's status in updateProduct and put back to 0 by reset.
     */
    private byte mapKey = 0;

    private View rootView = null;
    private FundamentalsPanel stockBasicView = null;
    private WarrantDetailView warrantBasicView = null;
    private WarrantDetailsPanel cbbcBasicView = null;
    private TechnicalIndicatorsView technicalView = null;
    private RelatedSecWebController relatedSecuritiesView = null;

    public QuoteLeftView (BaseActivity activity) {
    	LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent, so whoever calls getView must attach the returned root to a
        // container.
        rootView = inflater.inflate(R.layout.layout_streaming_quote_left, null);

        stockBasicView = new FundamentalsPanel(activity, (ScrollView)rootView.findViewById(R.id.sv_stock_basic_data));
        warrantBasicView = new WarrantDetailView(activity, (ScrollView)rootView.findViewById(R.id.sv_warrant_basic_data));
        cbbcBasicView = new WarrantDetailsPanel(activity, (ScrollView)rootView.findViewById(R.id.sv_cbbc_basic_data));
        technicalView = new TechnicalIndicatorsView(activity, (ScrollView)rootView.findViewById(R.id.sv_technical));
        relatedSecuritiesView = new RelatedSecWebController(activity, (ScrollView)rootView.findViewById(R.id.sv_related_securities));
        
        // setup() has to run before any addTab, and each tab tag must match the string that
        // onClick later passes to setCurrentTabByTag.
        quoteTabHost = (TabHost) rootView.findViewById(R.id.th_quote);
    	quoteTabHost.setup();
    	quoteTabHost.addTab(quoteTabHost.newTabSpec("STOCK_BASIC_DATA_TAB").setContent(R.id.sv_stock_basic_data).setIndicator("STOCK_BASIC_DATA_TAB"));
    	quoteTabHost.addTab(quoteTabHost.newTabSpec("WARRANT_BASIC_DATA_TAB").setContent(R.id.sv_warrant_basic_data).setIndicator("WARRANT_BASIC_DATA_TAB"));
    	quoteTabHost.addTab(quoteTabHost.newTabSpec("CBBC_BASIC_DATA_TAB").setContent(R.id.sv_cbbc_basic_data).setIndicator("CBBC_BASIC_DATA_TAB"));
    	quoteTabHost.addTab(quoteTabHost.newTabSpec("TECHNICAL_TAB").setContent(R.id.sv_technical).setIndicator("TECHNICAL_TAB"));
    	quoteTabHost.addTab(quoteTabHost.newTabSpec("RELATED_SECURITIES_TAB").setContent(R.id.sv_related_securities).setIndicator("RELATED_SECURITIES_TAB"));

        basicDataButton = (ToggleButton) rootView.findViewById(R.id.tbtn_basic_data);
        basicDataButton.setOnClickListener(this);

        technicalButton = (ToggleButton) rootView.findViewById(R.id.tbtn_technical);
        technicalButton.setOnClickListener(this);

        relatedSecButton = (ToggleButton) rootView.findViewById(R.id.tbtn_related_sec);
        relatedSecButton.setOnClickListener(this);

        selectBasicDataTab ();
    }
    
    public void refreshRelatedSecurities (){
    	relatedSecuritiesView.release();
    }
    
    public void updateCbbcPrice (float underlyingPx){
    	cbbcBasicView.updatePctToCall(underlyingPx);
    }
    
    /**
     * Sends the same issued size and underlying price to the warrant, CBBC and stock panels,
     * whichever of them is currently shown.
     */
    public void updatePrices(long issuedSize, float underlyingPx) {
    	warrantBasicView.setEntitlementValues(issuedSize, underlyingPx);
    	cbbcBasicView.updateEntitlement(issuedSize, underlyingPx);
    	stockBasicView.updateIndicative(issuedSize, underlyingPx);
    }
    
	/**
	 * Passes the quote price to findNextTick on the price table stored under mapKey, with true for
	 * a bid and false otherwise, and feeds the result to all three basic-data panels. Any
	 * exception is printed and the update is skipped, such as a null entry for mapKey or an entry
	 * that is not a PriceTable.
	 */
	public void updateQuote (QuoteMessage quote){
		try {
			if(quote.isBid()){
				float turnoverScaledPx = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(mapKey)).findNextTick(quote.getPrice(), true);
   	   			warrantBasicView.setAskPrice(turnoverScaledPx);
   	   			cbbcBasicView.updateLeftSpread(turnoverScaledPx);
   	   			stockBasicView.updateBid(turnoverScaledPx);
			} else {
				float turnoverScaledPx = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(mapKey)).findNextTick(quote.getPrice(), false);
   	  			warrantBasicView.setBidPrice(turnoverScaledPx);
   	  			cbbcBasicView.updateRightSpread(turnoverScaledPx);
   	  			stockBasicView.updateAsk(turnoverScaledPx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void updateQuoteDetail(QuoteDetail quoteDetail) {
    	warrantBasicView.updateDerivativeStats (quoteDetail);
    	cbbcBasicView.updateRiskMetrics(quoteDetail);
    	stockBasicView.updateStats(quoteDetail);
    	technicalView.updateIndicators(quoteDetail);
    }

    /**
     * Stores side and status as productType and mapKey, then loads related securities for the
     * record's position, with the flag true when side is 1. For a QuoteRecord it fills the warrant
     * panel for type 2 or the CBBC panel for type 3. Otherwise, for a PriceStats it fills the
     * stock panel, and record must then be a ListRecord or the cast throws. A record that matches
     * none of these cases leaves every basic-data panel unchanged.
     */
    public void updateProduct (BaseRecord qRecord, InstrumentRecord record, HashMap<Byte, PriceBand> priceBands) {
    	productType = qRecord.getSide();
		mapKey = qRecord.getStatus();
		
		relatedSecuritiesView.loadRelatedSecurities(qRecord.getPosition(),  1 == qRecord.getSide()?true:false);

		if(2 == productType && qRecord instanceof QuoteRecord) {
    		warrantBasicView.updateWarrantInfo((QuoteRecord) qRecord, priceBands);
    	} else if(3 == productType && qRecord instanceof QuoteRecord) {
    		cbbcBasicView.updateDetails((QuoteRecord) qRecord, priceBands);
    	} else if (qRecord instanceof PriceStats) {
    		stockBasicView.updateProfile ((PriceStats)qRecord, (ListRecord)record, priceBands);
        }    	
		
		// Unchecked first so the click checks it again and shows the tab for the new product type
		basicDataButton.setChecked (false);
		selectBasicDataTab ();
    }

    /**
     * performClick toggles the button before onClick runs. If the button was unchecked it becomes
     * checked and the basic-data tab for productType is shown. If it was already checked it is
     * toggled off, and onClick checks it again without switching tabs.
     */
    public void selectBasicDataTab () {
    	basicDataButton.performClick();
    }
    
    public View getView(){
        return rootView;
    }
  
    /**
     * Clears the basic-data and technical panels and resets mapKey; productType and the
     * related-securities panel are left as they are.
     */
    public void reset (){
    	mapKey = 0;
    	warrantBasicView.clear();
    	cbbcBasicView.clear();
    	stockBasicView.clearValues();
    	technicalView.clearIndicators();
    	selectBasicDataTab ();
    }

    /**
     * Keeps exactly one toggle checked. If a click leaves the clicked button checked, the other
     * two are unchecked and its tab is shown; if the click unchecked it, it is checked again.
     */
    @Override
    public void onClick(View view) {
    	// A checked button cannot be unchecked by clicking it again
    	if(view.equals(basicDataButton)){
    		if(basicDataButton.isChecked ()){
    			technicalButton.setChecked (false);
    			relatedSecButton.setChecked (false);
    			// Types 2 and 3 have their own panels, while 1 and every unexpected value share
    			// the stock panel.
    			if(1 == productType) {
    				quoteTabHost.setCurrentTabByTag("STOCK_BASIC_DATA_TAB");
    			} else if(2 == productType) {
    				quoteTabHost.setCurrentTabByTag("WARRANT_BASIC_DATA_TAB");
    			} else if(3 == productType) {
    				quoteTabHost.setCurrentTabByTag("CBBC_BASIC_DATA_TAB");
    			} else {
    				quoteTabHost.setCurrentTabByTag("STOCK_BASIC_DATA_TAB");
    			}
    		}else{
    			basicDataButton.setChecked (true);
    		}
    	}else if(view.equals(technicalButton)){
    		if(technicalButton.isChecked ()){
    			basicDataButton.setChecked (false);
    			relatedSecButton.setChecked (false);
    			quoteTabHost.setCurrentTabByTag("TECHNICAL_TAB");
    		}else{
    			technicalButton.setChecked (true);
    		}
    	}else if(view.equals(relatedSecButton)){
    		if(relatedSecButton.isChecked ()){
    			basicDataButton.setChecked (false);
    			technicalButton.setChecked (false);
    			quoteTabHost.setCurrentTabByTag("RELATED_SECURITIES_TAB");
    		}else{
    			relatedSecButton.setChecked (true);
    		}
    	}
    }
}
