/*
 * Sets up a sub-menu with exactly one tab, labelled in the constructor from the first HK stock
 * quote page id. Clicking the tab sends its tag to the callback and marks it pressed, and the
 * arrow buttons scroll the row 30 pixels. Unlike the other sub-menus here, it does not extend
 * BaseClickHandler and keeps its own Activity, which it uses for styling.
 */
package com.evvevik.bcm.stocktrading.quote.common.index;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.PageItemIds;
import com.evvevik.bcm.stocktrading.common.listener.TextCallback;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.broker.session.BrokerSession;

import java.util.ArrayList;

public class SingleTabSubMenu implements View.OnClickListener{
	private ArrayList<TextView> tabViews = null;
	private Button scrollLeftButton = null;
	private Button scrollRightButton = null;
	private HorizontalScrollView scrollView = null;
	/**
	 * Used only for its application context when text styles are applied.
	 */
	private Activity activity = null;
	private TextCallback callback = null;
	
	public SingleTabSubMenu(Activity activity, RelativeLayout layout, TextCallback callback) {
		this.activity = activity;
		this.callback = callback;
		
		this.tabViews = new ArrayList<TextView>();
		tabViews.add((TextView) layout.findViewById(R.id.tv_sub_menu_btn_1));
		
		for (int i=0; i < 1; i++) {
			TextView tv = tabViews.get(i);
			// The tag is the same in every state and only the title source changes: with an update
			// pending, snapshot mode picks stock quote titles and other modes pick streaming
			// titles; with no update pending, stock quote titles are used.
			tv.setTag(PageItemIds.hkStockQuotePageIds.get(i));
			if (SessionManager.getInstance().isUpdatePending()) {
				if (BrokerSession.getInstance().isSnapshotMode()) {
					tv.setText(AppSettings.getInstance().getStockQuotePageTitles().get(PageItemIds.hkStockQuotePageIds.get(i)));
				} else {
					tv.setText(AppSettings.getInstance().getStreamingStockPageTitles().get(PageItemIds.hkStockQuotePageIds.get(i)));					
				}
			} else {
				tv.setText(AppSettings.getInstance().getStockQuotePageTitles().get(PageItemIds.hkStockQuotePageIds.get(i)));
			}
		}
		
		for (int i=0; i < 1; i++) {
			tabViews.get(i).setOnClickListener(this);
		}

		scrollView = (HorizontalScrollView) layout.findViewById(R.id.sv_sub_menu);
		
		scrollLeftButton = (Button) layout.findViewById(R.id.btn_scroll_left);
		scrollLeftButton.setOnClickListener(this);
		
		scrollRightButton = (Button) layout.findViewById(R.id.btn_scroll_right);
		scrollRightButton.setOnClickListener(this);
	}
	
	public void highlightTab(View view) {
		for (int i=0; i < 1; i++) {
			// Matches on the string form of both tags, so the view passed in needs a non-null tag;
			// the single tab is pressed when it is the clicked one and unpressed otherwise.
			if (tabViews.get(i).getTag().toString().equals(view.getTag().toString())) {
				tabViews.get(i).setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item_pressed);
			} else {
				tabViews.get(i).setTextAppearance(activity.getApplicationContext(), R.style.tv_sub_menu_item);
			}
		}
	}

	@Override
	public void onClick(View view) {
		if (tabViews.contains(view)) {
			// The callback runs before the restyle, so it sees the tab before it turns pressed.
			callback.onTextResult(view.getTag().toString());
			highlightTab(view);
		} else if (view.equals(scrollLeftButton)) {
			scrollView.scrollBy(-30, 0);
		} else if (view.equals(scrollRightButton)) {
			scrollView.scrollBy(30, 0);
		}			
	}

}
