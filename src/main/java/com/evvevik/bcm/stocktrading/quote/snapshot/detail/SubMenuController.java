/*
 * Drives the quote snapshot's sub-menu bar, a tab host with four bars. Three bars hold fixed rows
 * of clickable labels (six for stock, seven for stock derivatives, four for non-stock derivatives)
 * with left and right scroll buttons, and the fourth is handed to a SingleTabSubMenu.
 * updateMenuLabels gives each label a page id as its tag and a title. The select, highlight and
 * visibility methods all find labels by comparing those tags, so they rely on the tags that method
 * sets. A label click reports its tag through the callback and restyles its row so that only the
 * clicked label looks pressed.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.index.AbstractSubMenu;
import com.evvevik.bcm.stocktrading.quote.common.index.SingleTabSubMenu;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

import java.util.ArrayList;

public class SubMenuController extends AbstractSubMenu{

	/**
	 * Holds the four bars; selectTab switches between them using the tags registered in the
	 * constructor.
	 */
	private final TabHost tabHost; 
	
	// ================ FIELDS - STOCK QUOTE ===================
	private ArrayList<TextView> stockMenuItems = null;
	private Button stockScrollLeft = null;
	private Button stockScrollRight = null;
	private HorizontalScrollView stockScrollView = null;
	
	// ================ FIELDS - DERIVATIVES QUOTE ===================
	private ArrayList<TextView> derivMenuItems = null;
	private Button derivScrollLeft = null;
	private Button derivScrollRight = null;
	private HorizontalScrollView derivScrollView = null;
	
	// ================ FIELDS - NON STOCK QUOTE ===================
	private ArrayList<TextView> nonStockMenuItems = null;
	private Button nonStockScrollLeft = null;
	private Button nonStockScrollRight = null;
	private HorizontalScrollView nonStockScrollView = null;

	// ================ FIELDS - QUOTE  ===================
	private TextCallback quoteListener = null;
	
	// ============= INITIALIZATION ==========================
    public SubMenuController(BaseActivity activity, TabHost tabHost, TextCallback callback){
    	super(activity);
    	// Receives the tag of every clicked label, so it must not be null.
    	this.quoteListener = callback;

    	this.tabHost = tabHost;
    	// ========= STOCK QUOTE ============
    	tabHost.setup();
    	// Each tag registered here is also a tabId that selectItem and highlightItem accept,
    	// except INVALID_STOCK, which those methods ignore.
    	tabHost.addTab(tabHost.newTabSpec("STOCK").setContent(R.id.layout_stock_quote_sub_menu_bar).setIndicator("STOCK"));
    	tabHost.addTab(tabHost.newTabSpec("STOCK_DERIVATIVES").setContent(R.id.layout_stock_derivatives_quote_sub_menu_bar).setIndicator("STOCK_DERIVATIVES"));
    	tabHost.addTab(tabHost.newTabSpec("NON_STOCK_DERIVATIVES").setContent(R.id.layout_non_stock_derivatives_quote_sub_menu_bar).setIndicator("NON_STOCK_DERIVATIVES"));
    	tabHost.addTab(tabHost.newTabSpec("INVALID_STOCK").setContent(R.id.layout_invalid_stock_quote_sub_menu_bar).setIndicator("INVALID_STOCK"));
		RelativeLayout layout = (RelativeLayout)tabHost.findViewById(R.id.layout_stock_quote_sub_menu_bar);
		stockMenuItems = new ArrayList<TextView>();
		// All three bars reuse the same child ids. Scoping each lookup to its own bar layout keeps
		// each list pointing at that bar's labels.
		stockMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_1));
		stockMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_2));
		stockMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_3));
		stockMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_4));
		stockMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_5));
		stockMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_6));
		// Loop bounds must equal the number of labels added: six here, seven and four below. The
		// same counts are hard-coded in the loops throughout this class.
		for (int i = 0; i < 6 ; i++){
			stockMenuItems.get(i).setOnClickListener(this);
		}
		stockScrollView = (HorizontalScrollView)layout.findViewById(R.id.sv_sub_menu);
		stockScrollLeft = (Button)layout.findViewById(R.id.btn_scroll_left);
		stockScrollLeft.setOnClickListener(this);
		stockScrollRight = (Button)layout.findViewById(R.id.btn_scroll_right);		
		stockScrollRight.setOnClickListener(this);

		// ========= STOCK DERIVATIVES QUOTE ============
		layout = (RelativeLayout)tabHost.findViewById(R.id.layout_stock_derivatives_quote_sub_menu_bar);
		derivMenuItems = new ArrayList<TextView>();
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_1));
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_2));
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_3));
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_4));
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_5));
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_6));
		derivMenuItems.add((TextView)layout.findViewById(R.id.tv_sub_menu_btn_7));
		for (int i = 0; i < 7 ; i++){
			derivMenuItems.get(i).setOnClickListener(this);
		}
		derivScrollView = (HorizontalScrollView)layout.findViewById(R.id.sv_sub_menu);
		derivScrollLeft = (Button)layout.findViewById(R.id.btn_scroll_left);
		derivScrollLeft.setOnClickListener(this);
		derivScrollRight = (Button)layout.findViewById(R.id.btn_scroll_right);		
		derivScrollRight.setOnClickListener(this);
		
		// ========= NON STOCK DERIVATIVES QUOTE ============
		RelativeLayout nonStockLayout = (RelativeLayout)tabHost.findViewById(R.id.layout_non_stock_derivatives_quote_sub_menu_bar);
		nonStockMenuItems = new ArrayList<TextView>();
		nonStockMenuItems.add((TextView)nonStockLayout.findViewById(R.id.tv_sub_menu_btn_1));
		nonStockMenuItems.add((TextView)nonStockLayout.findViewById(R.id.tv_sub_menu_btn_2));
		nonStockMenuItems.add((TextView)nonStockLayout.findViewById(R.id.tv_sub_menu_btn_3));
		nonStockMenuItems.add((TextView)nonStockLayout.findViewById(R.id.tv_sub_menu_btn_4));
		for (int i = 0; i < 4 ; i++){
			nonStockMenuItems.get(i).setOnClickListener(this);
		}
		nonStockScrollView = (HorizontalScrollView)nonStockLayout.findViewById(R.id.sv_sub_menu);
		nonStockScrollLeft = (Button)nonStockLayout.findViewById(R.id.btn_scroll_left);
		nonStockScrollLeft.setOnClickListener(this);
		nonStockScrollRight = (Button)nonStockLayout.findViewById(R.id.btn_scroll_right);		
		nonStockScrollRight.setOnClickListener(this);
		
		// ======== invalid stock quote ========= 
		layout = (RelativeLayout)tabHost.findViewById(R.id.layout_invalid_stock_quote_sub_menu_bar);
		// The invalid-stock bar gets no labels or scroll buttons here; bindViews gives it its own
		// SingleTabSubMenu.
		bindViews(activity, layout, callback);
	}
    
    /**
     * Refreshes the tags and labels of all sub menu items from the current page order.
     */
    public void updateMenuLabels(){
    	// When an update is pending, the page order comes from AppSettings; otherwise the fixed
    	// PageItemIds lists are used. Either source needs at least 6, 7 and 4 entries, and each id
    	// must be a key in the matching titles map, because a missing title unboxes null and
    	// throws.
    	if (SessionManager.getInstance().isUpdatePending()){
    		for (int i = 0; i < 6; i++){
    			TextView itemUI = stockMenuItems.get(i);
    			itemUI.setTag(AppSettings.getInstance().getSnapshotStockPageOrder().get(i));
    			// The titles map yields an Integer that setText(int) treats as a string resource
    			// id.
    			itemUI.setText(((Integer) AppSettings.getInstance().getStockQuotePageTitles().get(AppSettings.getInstance().getSnapshotStockPageOrder().get(i))).intValue()); 			
    		}
    		for (int i = 0; i < 7; i++){
    			TextView itemUI = derivMenuItems.get(i);
    			itemUI.setTag(AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().get(i));
    			itemUI.setText(((Integer) AppSettings.getInstance().getDerivativesQuotePageTitles().get(AppSettings.getInstance().getSnapshotStockDerivativesPageOrder().get(i))).intValue()); 	
    		}
    		for (int i = 0; i < 4; i++){
    			TextView itemUI = nonStockMenuItems.get(i);
    			itemUI.setTag(AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().get(i));
    			itemUI.setText(((Integer) AppSettings.getInstance().getNonStockDerivativesPageTitles().get(AppSettings.getInstance().getSnapshotNonStockDerivativesPageOrder().get(i))).intValue()); 	
    		}
    	}else{
    		for (int i = 0; i < 6; i++){
    			TextView itemUI = stockMenuItems.get(i);
    			// The fixed lists give the same label order every time, whatever order is saved in
    			// the settings.
    			itemUI.setTag(PageItemIds.stockQuotePageIds.get(i));
    			itemUI.setText(((Integer) AppSettings.getInstance().getStockQuotePageTitles().get(PageItemIds.stockQuotePageIds.get(i))).intValue()); 			
    		}
    		for (int i = 0; i < 7; i++){
    			TextView itemUI = derivMenuItems.get(i);
    			itemUI.setTag(PageItemIds.stockDerivativesQuotePageIds.get(i));
    			itemUI.setText(((Integer) AppSettings.getInstance().getDerivativesQuotePageTitles().get(PageItemIds.stockDerivativesQuotePageIds.get(i))).intValue()); 	
    		}
    		for (int i = 0; i < 4; i++){
    			TextView itemUI = nonStockMenuItems.get(i);
    			itemUI.setTag(PageItemIds.nonStockDerivativesQuotePageIds.get(i));
    			itemUI.setText(((Integer) AppSettings.getInstance().getNonStockDerivativesPageTitles().get(PageItemIds.nonStockDerivativesQuotePageIds.get(i))).intValue()); 	
    		}
    	}
    }
    
    @Override
    protected void bindViews(final Activity activity, RelativeLayout layout, TextCallback callback) {
    	// Stored in the inherited subMenu field, which onClick later uses to update the highlight
    	// when a stock label is clicked.
    	subMenu = new SingleTabSubMenu(activity, layout, callback);
    	
    }
    
    /**
     * Only switches the visible bar; no label is clicked or restyled.
     */
    public void selectTab(String tabId){
    	this.tabHost.setCurrentTabByTag(tabId);
    }
    
    public void selectItem(String tabId, String tag){
    	if ("STOCK".equals(tabId)){
			for (int i=0; i<6; i++){
				TextView tvSubMenu = stockMenuItems.get(i);
				// Clicks the first label whose tag equals tag, which runs onClick, notifies the
				// listener and restyles the row. An unknown tabId or an unmatched tag does
				// nothing, and a null tag throws, unlike in highlightItem.
				if (tag.equals(tvSubMenu.getTag().toString())){
					tvSubMenu.performClick();
					break;
				}
	        }
    	}else if ("STOCK_DERIVATIVES".equals(tabId)){
    		for (int i=0; i< 7; i++){
				TextView tvSubMenu = derivMenuItems.get(i);
				if (tag.equals(tvSubMenu.getTag().toString())){
					tvSubMenu.performClick();
					break;
				}
        	}
    	}else if ("NON_STOCK_DERIVATIVES".equals(tabId)){
    		for (int i=0 ; i< 4; i++){
				TextView tvSubMenu = nonStockMenuItems.get(i);
				if (tag.equals(tvSubMenu.getTag().toString())){
					tvSubMenu.performClick();
					break;
				}
        	}
    	}

    }
    
    /**
     * Shows or hides the reorder entry in each of the three rows, matched by its tag; GONE also
     * frees its space in the row. A row without that tag is left unchanged.
     */
    public void setReorderVisible(boolean isVisible){
    	for (int i=0; i<6; i++){
			TextView tvSubMenu = stockMenuItems.get(i);
			if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(tvSubMenu.getTag().toString())){
				tvSubMenu.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				break;
			}
        }
    	for (int i=0; i< 7; i++){
			TextView tvSubMenu = derivMenuItems.get(i);
			if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(tvSubMenu.getTag().toString())){
				tvSubMenu.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				break;
			}
    	}
    	for (int i=0 ; i< 4; i++){
			TextView tvSubMenu = nonStockMenuItems.get(i);
			if ("ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(tvSubMenu.getTag().toString())){
				tvSubMenu.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				break;
			}
    	}
    }
    
    public void highlightItem(String tabId, String tag){
    	// Labels are refreshed first so the comparison below sees current tags. Unlike selectItem,
    	// this only restyles and does not notify the listener. A null tag styles every label as
    	// unpressed.
    	updateMenuLabels();
    	if ("STOCK".equals(tabId)){
    		for (int i=0; i<6; i++){
    			TextView tvSubMenu = stockMenuItems.get(i);
    			if (tag != null && tag.equals(tvSubMenu.getTag().toString())){
    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
    			}else{
    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
    			}
    		}
    	}else if ("STOCK_DERIVATIVES".equals(tabId)){
    		for (int i=0; i< 7; i++){
    			TextView tvSubMenu = derivMenuItems.get(i);
    			if (tag != null && tag.equals(tvSubMenu.getTag().toString())){
    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
    			}else{
    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
    			}
    		}
    	}else if ("NON_STOCK_DERIVATIVES".equals(tabId)){
    		for (int i=0 ; i< 4; i++){
    			TextView tvSubMenu = nonStockMenuItems.get(i);
    			if (tag != null && tag.equals(tvSubMenu.getTag().toString())){
    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
    			}else{
    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
    			}
        	}
    	}
    }
    
  /**
   * Refreshes the sub menu tags and labels, then clicks the item with the given tag.
   */
    public void refreshAndSelect(String tabId, String tag){
    	// The order matters: a changed page order moves ids between labels, and selectItem must
    	// see the new tags to click the right one.
    	updateMenuLabels();
    	selectItem(tabId, tag);
    }
    
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Inherited click handling runs first. The view is then matched against the three label
		// lists and the six scroll buttons; a view in none of them gets nothing more here.
		if (stockMenuItems.contains(view)){
    		quoteListener.onTextResult(view.getTag().toString());
    		// Every stock label reports its tag, but the reorder label leaves the current
    		// highlight alone. Only the stock row also updates the subMenu highlight.
    		if (!"ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_REORDER".equals(view.getTag().toString())){
	    		for (int i=0; i<6; i++){
	    			TextView tvSubMenu = stockMenuItems.get(i);
	    			if (view.equals(tvSubMenu)){
	    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
	    			}else{
	    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
	    			}
	    		}
	    		
	    		subMenu.highlightTab(view);

    		}
    	}else if (view.equals(stockScrollLeft)){
    		// Scrolls by 30 pixels. HorizontalScrollView keeps the position within its content, so
    		// repeated clicks stop at either end.
    		stockScrollView.scrollBy(-30, 0);
    	}else if (view.equals(stockScrollRight)){
    		stockScrollView.scrollBy(30, 0);
    	}else if (derivMenuItems.contains(view)){
    		quoteListener.onTextResult(view.getTag().toString());
    		// Handled like the stock row but without the subMenu update; here too, the reorder
    		// label keeps the previous highlight.
    		if (!"ITEM_ID_QUOTE_PAGE_SNAPSHOT_STOCK_DERIVATIVES_REORDER".equals(view.getTag().toString())){
	    		for (int i=0; i< 7; i++){
	    			TextView tvSubMenu = derivMenuItems.get(i);
	    			if (view.equals(tvSubMenu)){
	    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
	    			}else{
	    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
	    			}
	        	}
    		}
    	}else if (view.equals(derivScrollLeft)){
    		derivScrollView.scrollBy(-30, 0);
    	}else if (view.equals(derivScrollRight)){
    		derivScrollView.scrollBy(30, 0);
    	}else if (nonStockMenuItems.contains(view)){
    		quoteListener.onTextResult(view.getTag().toString());
    		if (!"ITEM_ID_QUOTE_PAGE_SNAPSHOT_NON_STOCK_DERIVATIVES_REORDER".equals(view.getTag().toString())){
	    		for (int i=0 ; i< 4; i++){
	    			TextView tvSubMenu = nonStockMenuItems.get(i);
	    			if (view.equals(tvSubMenu)){
	    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
	    			}else{
	    				tvSubMenu.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
	    			}
	        	}
    		}
    	}else if (view.equals(nonStockScrollLeft)){
    		nonStockScrollView.scrollBy(-30, 0);
    	}else if (view.equals(nonStockScrollRight)){
    		nonStockScrollView.scrollBy(30, 0);
    	}	
		
	}
	
}
