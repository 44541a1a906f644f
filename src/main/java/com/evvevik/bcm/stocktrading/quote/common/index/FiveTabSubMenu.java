/*
 * Runs a fixed row of five tab views for the market information page. refreshTabLabels gives each
 * tab a tag and title, taken from the order stored in AppSettings when the session reports a
 * pending update, or from the default PageItemIds list otherwise. Clicking a tab sends its tag to
 * the callback and makes it the only pressed-looking tab; the reorder tab is the exception,
 * because it reports its tag but leaves highlighting alone. The arrow buttons scroll the row 30
 * pixels. Lookups by tag read the tags that refreshTabLabels assigns, so it has to run first.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;

import java.util.ArrayList;

public class FiveTabSubMenu extends BaseClickHandler implements View.OnClickListener{
	private ArrayList<TextView> tabViews = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback callback = null;	
	private RelativeLayout layout = null;
	
	public FiveTabSubMenu(BaseActivity activity, RelativeLayout layout, TextCallback callback) {
		super(activity);
		this.callback = callback;
		// Kept so that setLayoutVisibility can show or hide the whole sub-menu.
		this.layout = layout;
		
		this.tabViews = new ArrayList<TextView>();
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_1));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_2));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_3));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_4));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_5));
		
		for (int i=0; i < 5; i++) {
			tabViews.get(i).setOnClickListener(this);
		}
		
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);		
	}
	
	public void refreshTabLabels() {
		// Both branches use the id that becomes the tag as the key into the title map, so a tab's
		// label always matches the tag it reports.
		if (SessionManager.getInstance().isUpdatePending()) {
			for (int i=0; i < 5; i++) {
				TextView tv = tabViews.get(i);
				tv.setTag(AppSettings.getInstance().getMarketInfoPageOrder().get(i));
				tv.setText(AppSettings.getInstance().getMarketInfoPageTitles().get(AppSettings.getInstance().getMarketInfoPageOrder().get(i)));
			}
		} else {
			for (int i=0; i < 5; i++) {
				TextView tv = tabViews.get(i);
				tv.setTag(PageItemIds.marketInfoPageIds.get(i));
				tv.setText(AppSettings.getInstance().getMarketInfoPageTitles().get(PageItemIds.marketInfoPageIds.get(i)));
			}				
		}
	}
	
	public void selectTab(String tabTag) {
		// Labels are refreshed first so that the tag is looked up against the current order before
		// the click is simulated.
		refreshTabLabels();
		clickTabByTag(tabTag);
	}
	
	public void setReorderVisibility(boolean isVisible) {
		for (int i=0; i < 5;i++) {
			TextView tab = tabViews.get(i);
			// Only the first tab tagged as the reorder tab is shown or hidden; GONE also removes
			// its space from the row.
			if ("ITEM_ID_MKT_INFO_PAGE_REORDER".equals(tab.getTag().toString())) {
				tab.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
				break;
			}
		}
	}
	
	public void setLayoutVisibility(int visibility) {
		layout.setVisibility(visibility);
	}
	
	/**
	 * Restyles tabs without firing the callback; a null tag, or one that matches no tab, leaves
	 * every tab unpressed.
	 */
	public void highlightTab(String tag) {
		refreshTabLabels();
		
		for (int i=0; i < 5; i++) {
			TextView tv = tabViews.get(i);
			if (tag != null && tag.equals(tv.getTag().toString())) {
				tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
			} else {
				tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		}
	}
	
	public void clickTabByTag(String tag) {
		for (int i=0; i < 5; i++) {
			TextView tv = tabViews.get(i);
			// The tag must be non-null; performClick runs onClick, so the callback fires just as
			// it does on a real tap.
			if (tag.equals(tv.getTag().toString())) {
				tv.performClick();
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (tabViews.contains(view)) {
			callback.onTextResult(view.getTag().toString());
			
			// The reorder tab reports its tag but keeps the existing highlight, so the previously
			// selected tab still looks pressed.
			if (!"ITEM_ID_MKT_INFO_PAGE_REORDER".equals(view.getTag().toString())) {
				for (int i=0; i < 5; i++) {
					TextView tv = tabViews.get(i);
					if (view.equals(tv)) {
						tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
					} else {
						tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
					}
				}
			}
		} else if (view.equals(scrollLeftButton)) {
			scrollView.scrollBy(-30, 0);
		} else if (view.equals(scrollRightButton)) {
			scrollView.scrollBy(30, 0);
		}			
	}

}
