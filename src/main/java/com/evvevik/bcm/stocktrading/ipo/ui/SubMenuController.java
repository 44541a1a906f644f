package com.evvevik.bcm.stocktrading.ipo.ui;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;

import java.util.ArrayList;

/**
 * Runs a row of three tab labels, with left and right scroll buttons inside a horizontal scroll
 * view. updateTabLabels tags each label with the IPO page id at the same index in
 * PageItemIds.ipoPageIds and sets its text from the title AppSettings maps to that id.
 * selectTabByTag relies on those tags, so showTab calls updateTabLabels first. Selection works by
 * simulating a click, so onClick is the single path: it reports the tab's tag through the
 * TextCallback and gives only the clicked tab the pressed style. The scroll buttons shift the
 * scroll view 30 pixels either way.
 */
public class SubMenuController extends BaseClickHandler {

	private ArrayList<TextView> tabButtons = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback listener = null;
	private RelativeLayout container = null;
	
	public SubMenuController(BaseActivity activity, RelativeLayout container, TextCallback listener) {
		super(activity);
		this.listener = listener;
		this.container = container;
		
		tabButtons = new ArrayList<TextView>();
		tabButtons.add((TextView) container.findViewById(R.id.tv_sub_menu_btn_1));
		tabButtons.add((TextView) container.findViewById(R.id.tv_sub_menu_btn_2));
		tabButtons.add((TextView) container.findViewById(R.id.tv_sub_menu_btn_3));
		
		for (int i = 0; i < tabButtons.size(); i++) {
			tabButtons.get(i).setOnClickListener(this);
		}
		
		scrollView = (HorizontalScrollView) container.findViewById(R.id.sv_sub_menu);
		scrollLeftButton = (Button) container.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		scrollRightButton = (Button) container.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);
	}
	
	public void updateTabLabels() {
		for (int i = 0; i < tabButtons.size(); i++) {
			final TextView tab = tabButtons.get(i);
			// Index i must exist in ipoPageIds for each of the three tabs, so that list needs at
			// least three entries.
			tab.setTag(PageItemIds.ipoPageIds.get(i));
			// The mapped title is cast to Integer and used as a string resource id.
			tab.setText(((Integer) AppSettings.getInstance().getIpoPageTitles().get(PageItemIds.ipoPageIds.get(i))).intValue());
		}
	}
	
	public void showTab(String tabTag) {
		updateTabLabels();
		selectTabByTag(tabTag);
	}
	
	public void selectTabByTag(String tag) {
		// Stops at the first tab whose tag matches; if none matches, nothing is clicked and the
		// tab styles stay as they were.
		for (int i = 0; i < tabButtons.size(); i++) {
			final TextView tab = tabButtons.get(i);
			final String buttonTag = tab.getTag().toString();
			if (tag.equals(buttonTag)) {
				tab.performClick();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		if (tabButtons.contains(v)) {
			// The listener hears of the tab before the styles change, with the tag set by
			// updateTabLabels.
			listener.onTextResult(v.getTag().toString());
			for (int i = 0; i < tabButtons.size(); i++) {
				final TextView tab = tabButtons.get(i);
				if (v.equals(tab)) {
					tab.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
				} else {
					tab.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
				} 
			}
		} else if (v.equals(scrollLeftButton)) {
			// scrollBy moves by pixels, and the scroll view clamps the position at its ends, so
			// taps at an edge change nothing.
			scrollView.scrollBy(-30, 0);
		} else if (v.equals(scrollRightButton)) {
			scrollView.scrollBy(30, 0);
		}
	}

}
