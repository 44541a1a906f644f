/*
 * Runs a horizontally scrolling bar of eight text items that select trade pages. The constructor
 * finds the eight items and two scroll buttons in the given layout and sends every click to
 * onClick. For an item click, onClick reports the item's tag through the TextCallback and restyles
 * the items so only the clicked one looks pressed. For a scroll-button click it scrolls the bar by
 * 30 pixels. The methods that match ids against item tags depend on updateItemLabels having set
 * those tags first.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

import java.util.ArrayList;

public class SubMenuBar extends BaseClickHandler {
	/**
	 * Holds the items in layout order; every loop below indexes 0 to 7, so the list must keep
	 * exactly eight entries.
	 */
	private ArrayList<TextView> subMenuItems = null;
	
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;

	private HorizontalScrollView scrollView = null;
	
	private TextCallback menuListener = null;
			
	private RelativeLayout layout = null;
	
	public SubMenuBar(BaseActivity activity, RelativeLayout layout, TextCallback menuListener) {
		super(activity);
		
		this.menuListener = menuListener;
		this.layout = layout;
		
    	subMenuItems = new ArrayList<TextView>();
    	
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_1));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_2));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_3));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_4));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_5));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_6));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_7));
    	subMenuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_8));
    	
    	// The bar itself is the click listener for all items, so any item click, including one
    	// from performClick, goes through onClick.
    	for(int index = 0; index < 8; index++) {
    		subMenuItems.get(index).setOnClickListener(this);
    	}
		
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);
	}
	
	public void updateItemLabels() {
		// With an update pending, item i gets the i-th id of the saved page order as its tag and
		// the title mapped to that id as its text.
		if(SessionManager.getInstance().isUpdatePending()) {
			try {
		    	for(int index = 0; index < 8; index++) {
		    		TextView itemLabel = subMenuItems.get(index);
		    		
		    		itemLabel.setTag(AppSettings.getInstance().getTradePageOrder().get(index));
		    		itemLabel.setText(AppSettings.getInstance().getTradePageTitles().get(AppSettings.getInstance().getTradePageOrder().get(index)));
		    	}				
			}
			catch(final Exception e){
				// Fall back to the default page order
		    	for(int index = 0; index < 8; index++) {
		    		// Any exception while reading the saved order, such as an order list shorter
		    		// than eight, relabels every item with the default PageItemIds order.
		    		TextView itemLabel = subMenuItems.get(index);
		    		
		    		itemLabel.setTag(PageItemIds.tradePageIds.get(index));
		    		itemLabel.setText(AppSettings.getInstance().getTradePageTitles().get(PageItemIds.tradePageIds.get(index)));
		    	}				
			}
		}
	    else {
	    	// With no update pending, the default PageItemIds order is used directly.
	    	for(int index = 0; index < 8; index++) {
	    		TextView itemLabel = subMenuItems.get(index);
	    		
	    		itemLabel.setTag(PageItemIds.tradePageIds.get(index));
	    		itemLabel.setText(AppSettings.getInstance().getTradePageTitles().get(PageItemIds.tradePageIds.get(index)));
	    	}
		}
	    	
	}
	
	public void reloadAndSelect(String itemId) {
		// Labels are refreshed first so clickItem matches against current tags; its performClick
		// then notifies the listener and restyles the items through onClick.
		updateItemLabels();
		clickItem(itemId);			
	}
	
	public void setReorderVisible(boolean visible) {
		for(int index = 0; index < 8; index++) {
    		TextView itemLabel = subMenuItems.get(index);
    		
    		// Relies on tags already set by updateItemLabels, and changes only the first item
    		// whose tag matches.
    		if("ITEM_ID_TRADE_PAGE_REORDER".equals(itemLabel.getTag().toString())) {
    			itemLabel.setVisibility(visible ? View.VISIBLE : View.GONE);
    			break;
    		}
    	}
	}

	public void highlightItem(String itemId) {
		// Labels are refreshed first, so the highlight applies to the current tag order.
		updateItemLabels();
		
    	for(int index = 0; index < 8; index++) {
    		TextView itemLabel = subMenuItems.get(index);
    		
    		// A null itemId leaves every item in the normal style.
    		if(itemId != null && itemId.equals(itemLabel.getTag().toString())) {
    	    	itemLabel.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
    		}
    		else {
    	    	itemLabel.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
    		}
    	}
	}

	public synchronized void setItemsEnabled(boolean enabled) {
    	for(int index = 0; index < 8; index++) {
    		TextView item = subMenuItems.get(index);
    		
    		item.setEnabled(enabled);
    	}
	}

	public void clickItem(String itemId) {
		for(int index = 0; index < 8; index++) {
    		TextView item = subMenuItems.get(index);
    		
    		// itemId must not be null; when no tag matches, nothing is clicked.
    		if(itemId.equals(item.getTag().toString())) {
    			item.performClick();
    			break;
    		}
    	}
	}

	@Override
	public void onClick(View button) {
		super.onClick(button);
		
    	// The list holds the item views themselves, so contains identifies the clicked view among
    	// the eight items.
    	if(subMenuItems.contains(button)) {
    		menuListener.onTextResult(button.getTag().toString());

    		// The reorder item still notifies the listener, but the item styles are left
    		// unchanged, so the page highlighted before stays highlighted.
    		if(!"ITEM_ID_TRADE_PAGE_REORDER".equals(button.getTag().toString())) {
    			for(int index = 0; index < 8; index++) {
    	    		TextView item = subMenuItems.get(index);
    	    		
    	    		if(button.equals(item)) {
    	    	    	item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
    	    		}
    	    		else {
    	    	    	item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
    	    		}
    	    	}				
    		}
    	}
    	else {
    		if(button.equals(scrollLeftButton)) {
    			// Each click of a scroll button moves the bar by a fixed 30 pixels.
    			scrollView.scrollBy(-30, 0);
    		}
    		else if(button.equals(scrollRightButton)) {
    			scrollView.scrollBy(30, 0);
    		}
    	}
	}
}
