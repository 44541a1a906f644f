/*
 * Builds a four-tab quote sub-menu. The first three tabs each hold a fixed row of TextView page
 * items, seven, eight and five of them, with left and right scroll buttons; the fourth tab is
 * handed to a SingleTabSubMenu. The constructor wires every item and button to this object's
 * onClick, but item tags and labels are set only by refreshMenuLabels, so that must run before any
 * method that reads tags. Clicking an item, whether directly or through selectMenuItemByTag's
 * performClick, reports its tag as a page id through the TextCallback and restyles the row so that
 * only that item looks pressed. highlightSelectedItem restyles the row without notifying the
 * callback.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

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

public class QuoteSubMenuView extends AbstractSubMenu {
	/**
	 * Items of the STOCK tab in layout order; every loop over this list assumes exactly seven
	 * entries.
	 */
	private ArrayList<TextView> stockMenuItems = null;
	private Button scrollLeftStock = null;
	private Button scrollRightStock = null;
	private HorizontalScrollView stockScrollView = null;

	private ArrayList<TextView> derivativesMenuItems = null;
	private Button scrollLeftDerivatives = null;
	private Button scrollRightDerivatives = null;
	private HorizontalScrollView derivativesScrollView = null;

	private ArrayList<TextView> nonStockMenuItems = null;
	private Button scrollLeftNonStock = null;
	private Button scrollRightNonStock = null;
	private HorizontalScrollView nonStockScrollView = null;
	
	private TextCallback listener = null;
	
	/**
	 * Kept so that selectTab can switch tabs by the tag strings given to addTab below.
	 */
	private final TabHost tabHost;

	public QuoteSubMenuView(BaseActivity activity, TabHost tabHost, TextCallback l) {
		super(activity);
		listener = l;

		this.tabHost = tabHost;
		// setup is called before any addTab. Each tab's tag doubles as its indicator text, and the
		// same strings are the tabName values that selectTab, selectMenuItemByTag and
		// highlightSelectedItem accept.
		tabHost.setup();
		tabHost.addTab(tabHost.newTabSpec("STOCK")
				.setContent(R.id.layout_stock_quote_sub_menu_bar).setIndicator("STOCK"));
		tabHost.addTab(tabHost.newTabSpec("STOCK_DERIVATIVES")
				.setContent(R.id.layout_stock_derivatives_quote_sub_menu_bar).setIndicator("STOCK_DERIVATIVES"));
		tabHost.addTab(tabHost.newTabSpec("NON_STOCK_DERIVATIVES")
				.setContent(R.id.layout_non_stock_derivatives_quote_sub_menu_bar).setIndicator("NON_STOCK_DERIVATIVES"));
		tabHost.addTab(tabHost.newTabSpec("INVALID_STOCK")
				.setContent(R.id.layout_invalid_stock_quote_sub_menu_bar).setIndicator("INVALID_STOCK"));

		// The three bar layouts reuse the same child ids (tv_sub_menu_btn_1 and so on), so each
		// lookup is scoped to its own layoutBar; searching the whole tab host could return another
		// tab's view.
		RelativeLayout layoutBar = (RelativeLayout) tabHost.findViewById(R.id.layout_stock_quote_sub_menu_bar);
		stockMenuItems = new ArrayList<TextView>();
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_1));
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_2));
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_3));
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_4));
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_5));
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_6));
		stockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_7));

		// The bound must match the seven items added above; each item's clicks are routed to
		// onClick.
		for(int i=0;i<7;i++)
			stockMenuItems.get(i).setOnClickListener(this);
		
		stockScrollView = (HorizontalScrollView) layoutBar.findViewById(R.id.sv_sub_menu);
		scrollLeftStock = (Button) layoutBar.findViewById(R.id.btn_scroll_left);
		scrollLeftStock.setOnClickListener(this);
		scrollRightStock = (Button) layoutBar.findViewById(R.id.btn_scroll_right);
		scrollRightStock.setOnClickListener(this);

		// layoutBar is reassigned to the derivatives bar, which holds eight items under the same
		// ids.
		layoutBar = (RelativeLayout) tabHost.findViewById(R.id.layout_stock_derivatives_quote_sub_menu_bar);
		derivativesMenuItems = new ArrayList<TextView>();
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_1));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_2));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_3));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_4));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_5));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_6));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_7));
		derivativesMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_8));
		
		for(int i=0;i<8;i++)
			derivativesMenuItems.get(i).setOnClickListener(this);

		derivativesScrollView = (HorizontalScrollView) layoutBar.findViewById(R.id.sv_sub_menu);
		scrollLeftDerivatives = (Button) layoutBar.findViewById(R.id.btn_scroll_left);
		scrollLeftDerivatives.setOnClickListener(this);
		scrollRightDerivatives = (Button) layoutBar.findViewById(R.id.btn_scroll_right);
		scrollRightDerivatives.setOnClickListener(this);

		// The non-stock bar holds only five items, so ids 6 to 8 are not looked up here.
		layoutBar = (RelativeLayout) tabHost.findViewById(R.id.layout_non_stock_derivatives_quote_sub_menu_bar);
		nonStockMenuItems = new ArrayList<TextView>();
		nonStockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_1));
		nonStockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_2));
		nonStockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_3));
		nonStockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_4));
		nonStockMenuItems.add((TextView) layoutBar.findViewById(R.id.tv_sub_menu_btn_5));
		
		for(int i=0;i<5;i++)
			nonStockMenuItems.get(i).setOnClickListener(this);

		nonStockScrollView = (HorizontalScrollView) layoutBar.findViewById(R.id.sv_sub_menu);
		scrollLeftNonStock = (Button) layoutBar.findViewById(R.id.btn_scroll_left);
		scrollLeftNonStock.setOnClickListener(this);
		scrollRightNonStock = (Button) layoutBar.findViewById(R.id.btn_scroll_right);
		scrollRightNonStock.setOnClickListener(this);

		
		// The fourth tab goes to a SingleTabSubMenu through bindViews, which stores it in subMenu
		// for the highlightTab call in onClick.
		bindViews(activity, (RelativeLayout) tabHost.findViewById(R.id.layout_invalid_stock_quote_sub_menu_bar), l);
	}

	/**
	 * Assigns each item's tag, which is a page id, and its label. With an update pending, position
	 * i takes the id at index i of the saved page order in AppSettings; otherwise it takes the
	 * fixed default list in PageItemIds. The label is then looked up by that id in the matching
	 * titles map, so if index 0 of the order holds the reorder id, the first item gets that tag
	 * and that title. Each order list must hold at least 7, 8 and 5 ids respectively.
	 */
	public void refreshMenuLabels() {
		if (SessionManager.getInstance().isUpdatePending()) {
			for(int i=0;i<7;i++) {
				TextView menuItem = stockMenuItems.get(i);
				menuItem.setTag(AppSettings.getInstance().getStreamingStockPageOrder().get(i));
				menuItem.setText(AppSettings.getInstance().getStreamingStockPageTitles().get(AppSettings.getInstance().getStreamingStockPageOrder().get(i)));
			}
			
			for(int i=0;i<8;i++) {
				TextView menuItem = derivativesMenuItems.get(i);
				menuItem.setTag(AppSettings.getInstance().getStreamingStockDerivativesPageOrder().get(i));
				menuItem.setText(AppSettings.getInstance().getStreamingStockDerivativesPageTitles().get(AppSettings.getInstance().getStreamingStockDerivativesPageOrder().get(i)));
			}

			for(int i=0;i<5;i++) {
				TextView menuItem = nonStockMenuItems.get(i);
				menuItem.setTag(AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().get(i));
				menuItem.setText(AppSettings.getInstance().getStreamingNonStockDerivativesPageTitles().get(AppSettings.getInstance().getStreamingNonStockDerivativesPageOrder().get(i)));
			}
		} else {
			for(int i=0;i<7;i++) {
				TextView menuItem = stockMenuItems.get(i);
				menuItem.setTag(PageItemIds.streamingStockQuotePageIds.get(i));
				menuItem.setText(AppSettings.getInstance().getStreamingStockPageTitles().get(PageItemIds.streamingStockQuotePageIds.get(i)));
			}
			
			for(int i=0;i<8;i++) {
				TextView menuItem = derivativesMenuItems.get(i);
				menuItem.setTag(PageItemIds.streamingStockDerivativesPageIds.get(i));
				menuItem.setText(AppSettings.getInstance().getStreamingStockDerivativesPageTitles().get(PageItemIds.streamingStockDerivativesPageIds.get(i)));
			}

			for(int i=0;i<5;i++) {
				TextView menuItem = nonStockMenuItems.get(i);
				menuItem.setTag(PageItemIds.streamingNonStockDerivativesPageIds.get(i));
				menuItem.setText(AppSettings.getInstance().getStreamingNonStockDerivativesPageTitles().get(PageItemIds.streamingNonStockDerivativesPageIds.get(i)));
			}
		}
	}
	
	/**
	 * Called from the constructor with the INVALID_STOCK layout; each call replaces subMenu with a
	 * new SingleTabSubMenu.
	 */
	@Override
	protected void bindViews(Activity activity, RelativeLayout layout,
			TextCallback l) {
		subMenu = new SingleTabSubMenu(activity, layout, l);
	}

	public void selectTab(String tab) {
		tabHost.setCurrentTabByTag(tab);
	}
	
	/**
	 * Finds the first item in the named tab whose tag equals selectedPageId and clicks it, so
	 * onClick notifies the listener and restyles the row. selectedPageId must be non-null and the
	 * tags must already be set; an unknown tab name, or an id that matches no item, does nothing.
	 */
	public void selectMenuItemByTag(String tabName, String selectedPageId) {
		
		if ("STOCK".equals(tabName)) {
			for (int i = 0; i < 7; i++) {
				TextView menuItem = stockMenuItems.get(i);
				if (selectedPageId.equals(menuItem.getTag().toString())) {
					menuItem.performClick();
					return;
				}
			}
		} else if ("STOCK_DERIVATIVES".equals(tabName)) {
			for (int i = 0; i < 8; i++) {
				TextView menuItem = derivativesMenuItems.get(i);
				if (selectedPageId.equals(menuItem.getTag().toString())) {
					menuItem.performClick();
					return;
				}
			}
			
		} else if ("NON_STOCK_DERIVATIVES".equals(tabName)) {
			for (int i = 0; i < 5; i++) {
				TextView menuItem = nonStockMenuItems.get(i);
				if (selectedPageId.equals(menuItem.getTag().toString())) {
					menuItem.performClick();
					return;
				}
			}
		}

		
	}

	/**
	 * Shows or hides only the reorder item of each of the three tabs, found by its tag wherever
	 * the current order put it. GONE takes the item out of the row's layout, so no gap is left.
	 * Each loop stops at the first match.
	 */
	public void setReorderVisible(boolean visible) {
		int streamingItemCount = 7;
		
		for(int i=0;i<streamingItemCount;i++) {
			TextView menuItem = stockMenuItems.get(i);
			
			if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(menuItem.getTag().toString())) {
				menuItem.setVisibility(visible?View.VISIBLE:View.GONE);
				break;
			}
		}
		
		for(int i=0;i<8;i++) {
			TextView menuItem = derivativesMenuItems.get(i);
			
			if ("ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(menuItem.getTag().toString())) {
				menuItem.setVisibility(visible?View.VISIBLE:View.GONE);
				break;
			}
		}
		
		for(int i=0;i<5;i++) {
			TextView menuItem = nonStockMenuItems.get(i);
			
			if ("ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(menuItem.getTag().toString())) {
				menuItem.setVisibility(visible?View.VISIBLE:View.GONE);
				break;
			}
		}

	}
	
	/**
	 * Relabels first so that the tags reflect the current order, then gives the matching item the
	 * pressed style and every other item in that tab the normal style. A null selectedPageId
	 * leaves the whole tab unpressed. Unlike a click, this does not call the listener.
	 */
	public void highlightSelectedItem(String tabName, String selectedPageId) {
		refreshMenuLabels();

		if ("STOCK".equals(tabName)) {
			for (int i = 0; i < 7; i++) {
				TextView menuItem = stockMenuItems.get(i);
				if (selectedPageId != null && selectedPageId.equals(menuItem.getTag().toString()))
					menuItem.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
				else
					menuItem.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		} else if ("STOCK_DERIVATIVES".equals(tabName)) {
			for (int i = 0; i < 8; i++) {
				TextView menuItem = derivativesMenuItems.get(i);
				if (selectedPageId != null && selectedPageId.equals(menuItem.getTag().toString()))
					menuItem.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
				else
					menuItem.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
			
		} else if ("NON_STOCK_DERIVATIVES".equals(tabName)) {
			for (int i = 0; i < 5; i++) {
				TextView menuItem = nonStockMenuItems.get(i);
				if (selectedPageId != null && selectedPageId.equals(menuItem.getTag().toString()))
					menuItem.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
				else
					menuItem.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		}
	}

	/**
	 * Relabeling must come before the lookup, because selectMenuItemByTag compares against the
	 * tags that refreshMenuLabels assigns.
	 */
	public void refreshAndSelect(String tabName, String selectedPageId) {
		refreshMenuLabels();
		selectMenuItemByTag(tabName, selectedPageId);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		// Dispatches on whichever item list or scroll button the clicked view belongs to.
		if (stockMenuItems.contains(v)) {
			// The listener receives the page id before any restyling happens.
			listener.onTextResult(v.getTag().toString());
			
			// Tapping the reorder item notifies the listener but leaves the current pressed item
			// and the tab highlight unchanged.
			if (!"ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER".equals(v.getTag().toString())) {
				for(int i=0;i<7;i++) {
					TextView item = stockMenuItems.get(i);
					
					if (v.equals(item))
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
					else
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
				}
				
				// Of the three tabs, only the STOCK branch passes the click on to subMenu's tab
				// highlight.
				subMenu.highlightTab(v);
			}
			
		} else if (v.equals(scrollLeftStock)) {
			// The scroll buttons move the bar by 30 pixels to the left or right;
			// HorizontalScrollView clamps the scroll at the content edges.
			stockScrollView.scrollBy(-30, 0);
		} else if (v.equals(scrollRightStock)) {
			stockScrollView.scrollBy(30, 0);
			
		} else if (derivativesMenuItems.contains(v)) {
			listener.onTextResult(v.getTag().toString());
			
			// Follows the same pattern as the STOCK branch, applied to the eight derivatives
			// items.
			if (!"ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_DERIVATIVES_REORDER".equals(v.getTag().toString())) {
				for(int i=0;i<8;i++) {
					TextView item = derivativesMenuItems.get(i);
					
					if (v.equals(item))
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
					else
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
				}
			}
			
		} else if (v.equals(scrollLeftDerivatives)) {
			derivativesScrollView.scrollBy(-30, 0);
		} else if (v.equals(scrollRightDerivatives)) {
			derivativesScrollView.scrollBy(30, 0);
			
		} else if (nonStockMenuItems.contains(v)) {
			listener.onTextResult(v.getTag().toString());

			// Follows the same pattern, applied to the five non-stock items.
			if (!"ITEM_ID_QUOTE_PAGE_STREAMING_NON_STOCK_DERIVATIVES_REORDER".equals(v.getTag().toString())) {
				for(int i=0;i<5;i++) {
					TextView item = nonStockMenuItems.get(i);
					
					if (v.equals(item))
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
					else
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
				}
			}
			
		} else if (v.equals(scrollLeftNonStock)) {
			nonStockScrollView.scrollBy(-30, 0);
		} else if (v.equals(scrollRightNonStock)) {
			nonStockScrollView.scrollBy(30, 0);
		}
	}
	
}
