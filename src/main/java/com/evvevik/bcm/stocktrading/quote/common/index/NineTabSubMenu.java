/*
 * Runs a fixed row of nine tab views for ranking categories. refreshTabLabels sets each tab's tag
 * and title from the category order stored in AppSettings when an update is pending, or from
 * PageItemIds.rankingCategoryIds otherwise, and uses the same id to look up the title. A tap on a
 * tab sends its tag to the callback and moves the pressed style onto that tab, except for the
 * reorder tab, which only reports. The arrow buttons scroll the row 30 pixels. Tag lookups depend
 * on refreshTabLabels having assigned the tags.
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

public class NineTabSubMenu extends BaseClickHandler {
	private ArrayList<TextView> tabViews = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback callback = null;
	
	/**
	 * The layout is used only to find the nine tabs, the scroll view and the arrow buttons; no
	 * reference to it is kept.
	 */
	public NineTabSubMenu(BaseActivity activity, RelativeLayout layout, TextCallback callback) {
		super(activity);
		this.callback = callback;
		
		this.tabViews = new ArrayList<TextView>();
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_1));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_2));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_3));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_4));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_5));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_6));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_7));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_8));
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_9));
		
		for (int i=0; i < 9; i++) {
			tabViews.get(i).setOnClickListener(this);
		}
		
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);		
	}
	
	public void refreshTabLabels() {
		// Position i in the chosen order decides which id tab i carries, so reordering the stored
		// list moves categories between tabs without rebuilding any views.
		if (SessionManager.getInstance().isUpdatePending()) {
			for (int i=0; i < 9; i++) {
				TextView tv = tabViews.get(i);
				tv.setTag(AppSettings.getInstance().getRankingCategoryOrder().get(i));
				tv.setText(AppSettings.getInstance().getRankingCategoryTitles().get(AppSettings.getInstance().getRankingCategoryOrder().get(i)));
			}
		} else {
			for (int i=0; i < 9; i++) {
				TextView tv = tabViews.get(i);
				tv.setTag(PageItemIds.rankingCategoryIds.get(i));
				tv.setText(AppSettings.getInstance().getRankingCategoryTitles().get(PageItemIds.rankingCategoryIds.get(i)));
			}				
		}
	}
	
	/**
	 * Refreshes labels first, then restyles without firing the callback; a null or unknown tag
	 * leaves all nine tabs unpressed.
	 */
	public void highlightTab(String tag) {
		refreshTabLabels();
		
		for (int i=0; i < 9; i++) {
			TextView tv = tabViews.get(i);
			if (tag != null && tag.equals(tv.getTag().toString())) {
				tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
			} else {
				tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		}
	}
	
	public void setReorderVisibility(boolean isVisible) {
		for (int i=0; i < 9;i++) {
			TextView tab = tabViews.get(i);
			// Stops at the first tab tagged as the reorder tab; GONE hides it and also takes it
			// out of the row's width.
			if ("ITEM_ID_RANKING_CATEGORY_REORDER".equals(tab.getTag().toString())) {
				tab.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Compares the tag object itself with the argument instead of its string form, and clicks the
	 * first match, which runs onClick and so also the callback.
	 */
	public synchronized void clickTabByTag(String tag) {
		for (int i=0; i < 9; i++) {
			if (tabViews.get(i).getTag().equals(tag)) {
				tabViews.get(i).performClick();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		if (tabViews.contains(view)) {
			// The tag's string form is what the callback receives, whatever type the id list
			// holds.
			callback.onTextResult(view.getTag().toString());
			
			// Tapping the reorder tab leaves the last highlighted category pressed.
			if (!"ITEM_ID_RANKING_CATEGORY_REORDER".equals(view.getTag().toString())) {
				for (int i=0; i < 9; i++) {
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
