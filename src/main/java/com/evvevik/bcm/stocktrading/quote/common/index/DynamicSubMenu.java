/*
 * Builds a row of tabs at run time from a list of news source items, with one inflated TextView
 * for each item plus an extra selected-news tab, each placed to the right of the one before.
 * Clicking a tab passes its tag as text to the callback and restyles every tab so that only the
 * clicked one looks pressed. The arrow buttons scroll the row 30 pixels at a time. populateTabs
 * fills tabViews and sets tabCount, so it has to run before clicks or clickTabByTag.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.handler.BaseClickHandler;
import com.evvevik.core.model.SourceItem;

import java.util.ArrayList;

public class DynamicSubMenu extends BaseClickHandler{
	/**
	 * Set by populateTabs to the number of tabs built; clickTabByTag and onClick use it as their
	 * loop bound.
	 */
	private int tabCount = 2;
	private ArrayList<TextView> tabViews = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	private TextCallback callback = null;
	private RelativeLayout layout = null;
	
	public DynamicSubMenu(BaseActivity activity, RelativeLayout layout, TextCallback callback) {
		super(activity);
		this.callback = callback;
		
		this.tabViews = new ArrayList<TextView>();
		
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);
		
		// Tabs are added to the inner items layout; the layout passed in serves only to find the
		// views.
		this.layout = (RelativeLayout) layout.findViewById(R.id.layout_sub_menu_items);
	}
	
	/**
	 * Clicks the first tab whose tag object equals the argument, which runs onClick as a real tap
	 * would; nothing happens when no tab matches.
	 */
	public synchronized void clickTabByTag(String tag) {
		for (int i=0; i < tabCount; i++) {
			if (tabViews.get(i).getTag().equals(tag)) {
				tabViews.get(i).performClick();
				break;
			}
		}
	}
	
	public void populateTabs(ArrayList<SourceItem> newsSourceList) {
		// Clearing both the views and the list lets this run again with a new source list without
		// leaving old tabs behind.
		layout.removeAllViews();
		tabViews.clear();
		ArrayList<SourceItem> srcList = new ArrayList<SourceItem>(newsSourceList);
		// Counted before the extra item is inserted, so the +1 covers it: ids [0, 3, 7] give
		// tabCount 4 and srcList [0, -1, 3, 7], while [3, 7] give 3 and [-1, 3, 7]. get(0) below
		// needs at least one item.
		tabCount = srcList.size() + 1;
		
		// Extra "selected news" tab, placed after the all-news tab when that one comes first
		SourceItem selectedNewsItem = new SourceItem();
		selectedNewsItem.setId(-1);
		
		if (srcList.get(0).getId() == 0) {
			srcList.add(1, selectedNewsItem);
		} else {
			srcList.add(0, selectedNewsItem);
		}
		
		String lang = AppSettings.getInstance().getLanguage2();
		// 5 dp converted to pixels for this screen, e.g. 10 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, activity.getResources().getDisplayMetrics());
		
		for (int i=0; i < tabCount; i++) {
			TextView btn = (TextView) activity.getLayoutInflater().inflate(R.layout.sub_menu_bar_item, null);
			btn.setOnClickListener(this);
			// Ids start at 1 so that the next tab can be anchored RIGHT_OF this one by its id.
			btn.setId(i+1);
			
			RelativeLayout.LayoutParams params = null;		
		
			// The first tab is pinned to the left edge and each later tab sits right of the
			// previous one, so tabViews must be filled in order.
			if (i == 0) {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(padding, 0, padding, 0);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);					
			
				btn.setLayoutParams(params);
			} else {
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				params.setMargins(padding, 0, padding, 0);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.RIGHT_OF, tabViews.get(i-1).getId());					
			
				btn.setLayoutParams(params);
			}
			
			
			SourceItem srcItem = srcList.get(i);
			// An id above zero gives a source tab tagged with its id; 0 gives the all-news tab; a
			// negative id, which here is only the inserted item, gives the selected-news tab with
			// a fixed label. The description used follows the stored language setting.
			if (srcItem.getId() > 0 ) {
				btn.setTag(srcItem.getId());
				
				if ("tc".equals(lang)) {
					btn.setText(srcItem.getChiDesp());
				} else if ("sc".equals(lang)) {
					btn.setText(srcItem.getCnDesp());
				} else {
					btn.setText(srcItem.getDesp());
				}
			} else if (srcItem.getId() == 0) {
				btn.setTag("ITEM_ID_MARKET_NEWS_ALL_NEWS");
				
				if ("tc".equals(lang)) {
					btn.setText(srcItem.getChiDesp());
				} else if ("sc".equals(lang)) {
					btn.setText(srcItem.getCnDesp());
				} else {
					btn.setText(srcItem.getDesp());
				}
			} else {
				btn.setTag("ITEM_ID_MARKET_NEWS_SELECTED_NEWS");
				btn.setText(R.string.selected_news);
			}
			
			btn.invalidate();
			tabViews.add(btn);
			layout.addView(btn);
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		// Only tabs reach the callback, which gets the tag's string form, so a source tab reports
		// its id as digits such as "3".
		if (tabViews.contains(view)) {
			callback.onTextResult(view.getTag().toString());
			
			for (int i=0; i < tabCount; i++) {
				TextView tv = tabViews.get(i);
				if (view.equals(tv)) {
					tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
				} else {
					tv.setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
				}
			}
		} else if (view.equals(scrollLeftButton)) {
			scrollView.scrollBy(-30, 0);
		} else if (view.equals(scrollRightButton)) {
			scrollView.scrollBy(30, 0);
		}			
	}
}
