/*
 * Builds the left half of the quote snapshot screen: a tab host with five content pages, plus
 * three toggle buttons that switch between basic data, technical indicators and related
 * securities. The constructor wires each scroll view to its panel object and registers the pages
 * by tag. updateQuote then sends each new quote to the technical panel, the related-securities
 * panel and one basic-data panel, chosen by security type. The last security type is kept so that
 * a later click on the basic-data toggle reopens the matching basic page, and destroy releases the
 * related-securities web view.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.view.View;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.model.Quote;

/**
 * A class represent the Left panel of the Quote Snapshot page
 * 
 */
public class QuoteLeftPanel implements View.OnClickListener{

	private BaseActivity activity = null;
	private TabHost tabHost = null;

	// ========================= TAB BUTTONS =================================
	private ToggleButton basicDataToggle = null;
	private ToggleButton technicalToggle = null;
	private ToggleButton relatedSecToggle = null;
	/**
	 * Last security type received by updateQuote; it is "S" until the first quote arrives. onClick
	 * maps any value other than "W" or "C" to the stock basic page.
	 */
	private String securityType = "S";

	// ================== CONTENT PANEL ========================================
	private View rootView = null;
	
	// ======================= CONTENT PANELS =================================
	
	// =============== stock basic panel ================
	private EquityQuoteBinder stockBasicPanel = null;

	// =============== warrant basic panel ================
	private WarrantQuoteBinder warrantBasicPanel = null;
	
	// =============== cbbc basic panel ================
	private WarrantDetailsView cbbcBasicPanel = null;
	
	// =============== tech panel ================
	private IndicatorPanel technicalPanel = null;
	
	// =============== related security panel ================
	private RelatedSecuritiesView relatedSecPanel = null;
	
	
	// ============= INITIALIZATION ==========================
    public QuoteLeftPanel(BaseActivity activity){

    	this.activity = activity;
        
        // Screens at most 853 pixels tall get the alternate layout. Both layouts must contain
        // every view id looked up below, because the casts and calls that follow depend on them.
        if (activity.getResources().getDisplayMetrics().heightPixels <= 853){
        	rootView = activity.getLayoutInflater().inflate(R.layout.layout_snapshot_quote_left_800, null);
        }else{
        	rootView = activity.getLayoutInflater().inflate(R.layout.layout_snapshot_quote_left, null);
        }
        stockBasicPanel = new EquityQuoteBinder(activity, (ScrollView)rootView.findViewById(R.id.sv_stock_basic_data));
        warrantBasicPanel = new WarrantQuoteBinder(activity, (ScrollView)rootView.findViewById(R.id.sv_warrant_basic_data));
        cbbcBasicPanel = new WarrantDetailsView(activity, (ScrollView)rootView.findViewById(R.id.sv_cbbc_basic_data));
        technicalPanel = new IndicatorPanel(activity, (ScrollView)rootView.findViewById(R.id.sv_technical));
        relatedSecPanel = new RelatedSecuritiesView(activity, (ScrollView)rootView.findViewById(R.id.sv_related_securities));
        
        tabHost = (TabHost) rootView.findViewById(R.id.th_quote);
        tabHost.setup();
        // These tags are the strings later passed to setCurrentTabByTag in updateQuote and
        // onClick, so the two must match exactly.
        tabHost.addTab(tabHost.newTabSpec("STOCK_BASIC_DATA_TAB").setContent(R.id.sv_stock_basic_data).setIndicator("STOCK_BASIC_DATA_TAB"));
        tabHost.addTab(tabHost.newTabSpec("WARRANT_BASIC_DATA_TAB").setContent(R.id.sv_warrant_basic_data).setIndicator("WARRANT_BASIC_DATA_TAB"));
        tabHost.addTab(tabHost.newTabSpec("CBBC_BASIC_DATA_TAB").setContent(R.id.sv_cbbc_basic_data).setIndicator("CBBC_BASIC_DATA_TAB"));
        tabHost.addTab(tabHost.newTabSpec("TECHNICAL_TAB").setContent(R.id.sv_technical).setIndicator("TECHNICAL_TAB"));
        tabHost.addTab(tabHost.newTabSpec("RELATED_SECURITIES_TAB").setContent(R.id.sv_related_securities).setIndicator("RELATED_SECURITIES_TAB"));

        basicDataToggle = (ToggleButton)rootView.findViewById(R.id.tbtn_basic_data);
        basicDataToggle.setOnClickListener(this);

        technicalToggle = (ToggleButton)rootView.findViewById(R.id.tbtn_technical);
        technicalToggle.setOnClickListener(this);
 
        relatedSecToggle = (ToggleButton)rootView.findViewById(R.id.tbtn_related_sec);
        relatedSecToggle.setOnClickListener(this);
        
        selectBasicData();
    }
    
    public void destroy(){
    	relatedSecPanel.destroyWebView();
    }
    
    // ============= UPDATE WHEN RECEIVE NEW QUOTE ==========================
    public void updateQuote(Quote quote){
    	// The type is stored first so that the toggle handling at the end sees the new quote's
    	// type. A non-numeric quote code makes Integer.valueOf throw before any basic panel is
    	// bound.
    	this.securityType = quote.getSecurityType();

    	// 1. update technical indicators here
    	technicalPanel.updateIndicators(quote);
    	// 2. load the related securities page for the specific security
    	relatedSecPanel.loadRelatedPage(Integer.valueOf(quote.getCode()), "S".equals(quote.getSecurityType()));
    	
    	// The tab is switched here as well as in selectBasicData, because that call leaves the tab
    	// unchanged when the basic toggle is already on. Example: when a stock is followed by a
    	// "W" quote, only this branch moves the view from the stock page to the warrant page.
    	if ("W".equals(securityType)){
    		warrantBasicPanel.bind(quote); 
    		tabHost.setCurrentTabByTag("WARRANT_BASIC_DATA_TAB");
    	}else if ("C".equals(securityType)){
    		cbbcBasicPanel.bindWarrant(quote); 
    		tabHost.setCurrentTabByTag("CBBC_BASIC_DATA_TAB");
    	}else{
    		stockBasicPanel.bind(quote); // update stock basic panel here
    		tabHost.setCurrentTabByTag("STOCK_BASIC_DATA_TAB");
    	}
    	
    	selectBasicData();
    }
    
    /**
     * Goes through the toggle's own click path. If the toggle was off, it turns on and onClick
     * shows the basic page for securityType. If it was already on, the click turns it off, onClick
     * turns it back on, and the tab stays where it was.
     */
    public void selectBasicData(){
    	basicDataToggle.performClick();
    }
    
    public View getView(){
    	return rootView;
    }

	public void resetToDefault() {
		selectBasicData();
	}

    
    @Override
	public void onClick(View v) {
		// ToggleButton flips its checked state before this listener runs, so isChecked reports the
		// new state. Clicking the toggle that is already on would uncheck it, so each else branch
		// turns it back on and the active toggle cannot be switched off by clicking it.
		if (v.equals(basicDataToggle)){
			if (basicDataToggle.isChecked()){
				technicalToggle.setChecked(false);
				relatedSecToggle.setChecked(false);
				if ("S".equals(securityType)){
					tabHost.setCurrentTabByTag("STOCK_BASIC_DATA_TAB");
				}else if ("W".equals(securityType)){
					tabHost.setCurrentTabByTag("WARRANT_BASIC_DATA_TAB");
				}else if ("C".equals(securityType)){
					tabHost.setCurrentTabByTag("CBBC_BASIC_DATA_TAB");
				}else{
					tabHost.setCurrentTabByTag("STOCK_BASIC_DATA_TAB");
				}
			}else{
				basicDataToggle.setChecked(true);
			}
    	}else if (v.equals(technicalToggle)){
    		if (technicalToggle.isChecked()){
    			basicDataToggle.setChecked(false);
    			relatedSecToggle.setChecked(false);
    			tabHost.setCurrentTabByTag("TECHNICAL_TAB");
    		}else{
    			technicalToggle.setChecked(true);
    		}
    	}else if (v.equals(relatedSecToggle)){
    		if (relatedSecToggle.isChecked()){
    			basicDataToggle.setChecked(false);
    			technicalToggle.setChecked(false);
    			tabHost.setCurrentTabByTag("RELATED_SECURITIES_TAB");
    		}else{
    			relatedSecToggle.setChecked(true);
    		}
    	}
	}
}
