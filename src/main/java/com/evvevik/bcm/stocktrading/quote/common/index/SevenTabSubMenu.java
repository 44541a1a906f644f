/*
 * Runs a fixed row of seven tab views for ranking sectors. refreshTabLabels assigns tags and
 * titles from the sector order stored in AppSettings when the session has a pending update, or
 * from PageItemIds.rankingSectorIds when it does not, and keys titles by the same id. Tapping a
 * tab reports its tag through the callback and restyles the row so only that tab looks pressed,
 * except for the reorder tab, which leaves styling unchanged. The arrow buttons scroll the row 30
 * pixels. refreshTabLabels has to run before the methods that read tags.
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

public class SevenTabSubMenu extends BaseClickHandler implements View.OnClickListener{

	private ArrayList<TextView> tabViews = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback callback = null;	
	
	/**
	 * Only the lookups of the seven tabs, the scroll view and the arrow buttons use the layout; no
	 * field holds it.
	 */
	public SevenTabSubMenu(BaseActivity activity, RelativeLayout layout, TextCallback callback) {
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
		
		for (int i=0; i < 7; i++) {
			tabViews.get(i).setOnClickListener(this);
		}
		
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);		
	}
	
	public void refreshTabLabels() {
		// Tab i takes the id at position i of the chosen order, and that id serves as both its tag
		// and the key for its title.
		if (SessionManager.getInstance().isUpdatePending()) {
			for (int i=0; i < 7; i++) {
				TextView tv = tabViews.get(i);
				tv.setTag(AppSettings.getInstance().getRankingSectorOrder().get(i));
				tv.setText(AppSettings.getInstance().getRankingSectorTitles().get(AppSettings.getInstance().getRankingSectorOrder().get(i)));
			}
		} else {
			for (int i=0; i < 7; i++) {
				TextView tv = tabViews.get(i);
				tv.setTag(PageItemIds.rankingSectorIds.get(i));
				tv.setText(AppSettings.getInstance().getRankingSectorTitles().get(PageItemIds.rankingSectorIds.get(i)));
			}				
		}
	}
	
	/**
	 * Labels are refreshed before styling; the callback does not fire, and a null or unmatched tag
	 * leaves every tab unpressed.
	 */
	public void highlightTab(String tag) {
		refreshTabLabels();
		
		for (int i=0; i < 7; i++) {
			TextView tv = tabViews.get(i);
			if (tag != null && tag.equals(tv.getTag().toString())) {
				tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
			} else {
				tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		}
	}
	
	public void setReorderVisibility(boolean isVisible) {
		for (int i=0; i < 7;i++) {
			TextView tab = tabViews.get(i);
			// Only the first tab with the reorder tag is affected; GONE hides it and frees its
			// space.
			if ("ITEM_ID_RANKING_SECTOR_REORDER".equals(tab.getTag().toString())) {
				tab.setVisibility((isVisible) ? View.VISIBLE : View.GONE);
				break;
			}
		}
	}
	
	/**
	 * Matches on the raw tag object rather than its string form; the first match is clicked, which
	 * runs onClick and fires the callback.
	 */
	public synchronized void clickTabByTag(String tag) {
		for (int i=0; i < 7; i++) {
			if (tabViews.get(i).getTag().equals(tag)) {
				tabViews.get(i).performClick();
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (tabViews.contains(view)) {
			callback.onTextResult(view.getTag().toString());
			
			// A tap on the reorder tab reports its tag but keeps whichever sector tab was last
			// highlighted.
			if (!"ITEM_ID_RANKING_SECTOR_REORDER".equals(view.getTag().toString())) {
				for (int i=0; i < 7; i++) {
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
