/*
 * Drives an eight-slot, horizontally scrolling menu for the fundamental pages. Each slot's tag
 * holds its page item id, and its text holds the matching title. refreshLabels must run before any
 * lookup by tag, because setReorderVisible, clickItem and the highlight loops call
 * getTag().toString() on every slot. A slot click forwards its tag to the TextCallback and
 * restyles the slots so that only the clicked one looks pressed. clickItem triggers that same path
 * from code.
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
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

import java.util.ArrayList;

public class SubMenuBar extends BaseClickHandler {
	private ArrayList<TextView> menuItems = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback listener = null;
	
	public SubMenuBar(BaseActivity activity, RelativeLayout layout, TextCallback listener) {
		super(activity);
		this.listener = listener;
		
		menuItems = new ArrayList<TextView>();
		// Slot order here is the display order, so index i in the loops below matches the i-th
		// entry of the page-order lists.
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_1));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_2));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_3));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_4));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_5));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_6));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_7));
		menuItems.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_8));
		for (int i = 0; i < 8; i++) {
			menuItems.get(i).setOnClickListener(this);
		}
		
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);
	}
	
	/**
	 * While an update is pending, slots follow the order list kept in AppSettings; otherwise they
	 * follow the fixed PageItemIds list. Either list must hold at least eight ids, and titles are
	 * looked up by id in the same title map.
	 */
	public void refreshLabels () {
		if (SessionManager.getInstance().isUpdatePending()) {	
			for (int i = 0; i < 8; i++) {
				TextView item = menuItems.get(i);
                item.setTag(AppSettings.getInstance().getFundamentalPageOrder().get(i));
				item.setText(AppSettings.getInstance().getFundamentalPageTitles().get(AppSettings.getInstance().getFundamentalPageOrder().get(i)));
			}
		} else {
			for (int i = 0; i < 8; i++) {
				TextView item = menuItems.get(i);
                item.setTag(PageItemIds.fundamentalPageIds.get(i));
				item.setText(AppSettings.getInstance().getFundamentalPageTitles().get(PageItemIds.fundamentalPageIds.get(i)));
			}
		}
	}
	
	public void refreshAndSelect(String itemId) {
		refreshLabels();
		clickItem(itemId);
	}
	
	/**
	 * Only the first slot tagged with the reorder id is changed; if no slot has that tag, nothing
	 * happens.
	 */
	public void setReorderVisible(boolean visible) {
		for (int i = 0; i < 8; i++) {
			TextView item = menuItems.get(i);
            if ("ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(item.getTag().toString())) {
				item.setVisibility(visible ? View.VISIBLE : View.GONE);
				break;
			}
		}
	}

	/**
	 * Labels are refreshed first so the tags reflect the current order before matching. A null
	 * itemId leaves every slot unhighlighted.
	 */
	public void highlightItem(String itemId) {
		refreshLabels();
		for (int i = 0; i < 8; i++) {
			TextView item = menuItems.get(i);
			
			// Highlight current item
			if (itemId != null && itemId.equals(item.getTag().toString())) {
				item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
			} else {
				item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		}
	}

	/**
	 * performClick runs onClick below synchronously, so the listener is notified just as for a
	 * real tap. An id that matches no slot does nothing, and itemId must not be null.
	 */
	public void clickItem(String itemId) {
		for (int i = 0; i < 8; i++) {
			TextView item = menuItems.get(i);
			if (itemId.equals(item.getTag().toString())) {
				item.performClick();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (menuItems.contains(view)) {
			listener.onTextResult(view.getTag().toString());

            // The reorder slot is skipped so the previous page keeps its pressed look while the
            // reorder message is open.
            if (!"ITEM_ID_FUNDAMENTAL_PAGE_REORDER".equals(view.getTag().toString())) {
				for (int i = 0; i < 8; i++) {
					TextView item = menuItems.get(i);
					// Highlight current item
					if (view.equals(item)) {
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
					} else {
						item.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
					}
				}
			}
		} else if (view.equals(scrollLeftButton)) {
			// Each arrow tap scrolls the strip 30 pixels left or right.
			scrollView.scrollBy(-30, 0);
		} else if (view.equals(scrollRightButton)) {
			scrollView.scrollBy(30, 0);
		}
	}
}
