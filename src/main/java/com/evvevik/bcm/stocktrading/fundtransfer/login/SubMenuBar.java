/*
 * Drives a strip of three text tabs and two scroll buttons inside a horizontal scroll view.
 * refreshLabels gives each tab a page id from PageItemIds.fundTransferPageIds as its tag, and the
 * matching title from AppSettings as its text. select and clickItem then find a tab by that tag
 * and click it. All five views share one onClick, which either reports the clicked tab's tag to
 * the TextCallback and restyles the tabs so only that one looks pressed, or scrolls the strip.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.login;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

import java.util.ArrayList;

public class SubMenuBar extends BaseClickHandler {

	private ArrayList<TextView> menuItems = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback listener = null;
	private RelativeLayout menuLayout = null;
	
	public SubMenuBar(BaseActivity activity, RelativeLayout menuLayout, TextCallback l) {
		super(activity);
		this.listener = l;
		this.menuLayout  = menuLayout;
		this.menuItems = new ArrayList<TextView>();
		// The tabs are looked up in a fixed order, so index i here pairs with index i of
		// fundTransferPageIds in refreshLabels; every loop below assumes exactly these three
		// entries.
		this.menuItems.add((TextView)this.menuLayout.findViewById(R.id.tv_sub_menu_btn_1));
		this.menuItems.add((TextView)this.menuLayout.findViewById(R.id.tv_sub_menu_btn_2));
		this.menuItems.add((TextView)this.menuLayout.findViewById(R.id.tv_sub_menu_btn_3));
		for (int i = 0; i < 3; i++) {
			menuItems.get(i).setOnClickListener(this);
		}
		this.scrollView = (HorizontalScrollView)this.menuLayout.findViewById(R.id.sv_sub_menu);
		this.scrollLeftButton = (Button)this.menuLayout.findViewById(R.id.btn_scroll_left);
		this.scrollLeftButton.setOnClickListener(this);
		this.scrollRightButton = (Button)this.menuLayout.findViewById(R.id.btn_scroll_right);
		this.scrollRightButton.setOnClickListener(this);
	}

	public void refreshLabels() {
		for (int i = 0; i < 3; i++) {
			TextView item = menuItems.get(i);
			item.setTag(PageItemIds.fundTransferPageIds.get(i));
			item.setText(AppSettings.getInstance().getFundTransferPageTitles().get(PageItemIds.fundTransferPageIds.get(i)));
		}
	}

	public void select(String pageId) {
		// Labels are refreshed first because clickItem matches on tags, and tags are set only by
		// refreshLabels; an untagged tab would fail on getTag().toString().
		refreshLabels();
		this.clickItem(pageId);
	}
	
	public void clickItem(String pageId) {
		for (int i = 0; i < 3; i++){
			TextView item = menuItems.get(i);
			if(pageId.equals(item.getTag().toString())) {
				// performClick runs onClick below, so a selection made in code notifies the
				// listener and restyles the tabs just as a tap would; if no tag matches, nothing
				// happens.
				item.performClick();
				break;
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		// The contains check comes first so that tab clicks never reach the scroll branches below.
		if (menuItems.contains(v)) {
			this.listener.onTextResult(v.getTag().toString());
			for (int i = 0; i < 3; i++) {
				TextView item = menuItems.get(i);
				if (v.equals(item)) {
					item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
				} else {
					item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
				}
			}
		}
		else if (v.equals(scrollLeftButton)) {
			// Each press shifts the strip by a fixed 30 pixels; the scroll view clamps the
			// position at either end.
			scrollView.scrollBy(-30, 0);
		}
		else if (v.equals(scrollRightButton)) {
			scrollView.scrollBy(30, 0);
		}
	}

}
