/*
 * Wires the "more" menu screen: a logout button, a reorder toggle and a drag-sortable list backed
 * by MoreMenuAdapter. A tapped item opens a page and finishes the current activity. When no update
 * is pending, list positions map to a fixed page table; otherwise each position indexes the page
 * order saved in AppSettings. The toggle switches the list between tap mode and drag mode. Drops
 * edit that shared order in place, and switching the toggle off saves it.
 */
package com.evvevik.bcm.stocktrading.common.handler;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.adapter.MoreMenuAdapter;
import com.evvevik.bcm.stocktrading.common.activity.AboutDahSingActivity;
import com.evvevik.bcm.stocktrading.common.activity.ChangeAccountActivity;
import com.evvevik.bcm.stocktrading.common.activity.ContactUsActivity;
import com.evvevik.bcm.stocktrading.common.activity.DemoActivity;
import com.evvevik.bcm.stocktrading.common.activity.FaqActivity;
import com.evvevik.bcm.stocktrading.common.activity.InternetSecurityActivity;
import com.evvevik.bcm.stocktrading.common.activity.SecuritiesServicesActivity;
import com.evvevik.bcm.stocktrading.common.activity.SettingActivity;
import com.evvevik.bcm.stocktrading.common.activity.VersionCheckingActivity;
import com.evvevik.bcm.stocktrading.common.listener.DismissCallback;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.DragSortListView;

public class MoreListHandler implements View.OnClickListener, AdapterView.OnItemClickListener, DragSortListView.DropListener{

	private Button btnLogout = null;
	private ToggleButton btnReorder = null;

	private Activity activity = null;
	private DragSortListView listMore = null;
	private MoreMenuAdapter adapter = null;

	/**
	 * The buttons come from frameLayout and the list from moreLayout. Dragging starts enabled only
	 * if the toggle is already checked.
	 */
	public MoreListHandler(Activity activity, RelativeLayout frameLayout, LinearLayout moreLayout, DismissCallback dismissCallback){
		this.activity = activity;

		btnLogout = (Button) frameLayout.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);
		btnReorder = (ToggleButton) frameLayout.findViewById(R.id.tbtn_reorder);
		btnReorder.setOnClickListener(this);

		adapter = new MoreMenuAdapter(activity);
		listMore = (DragSortListView) moreLayout.findViewById(R.id.lv_more);
		listMore.setDropListener(this);
		listMore.setAdapter(adapter);
		listMore.setOnItemClickListener(this);
		listMore.setDragEnabled(btnReorder.isChecked());

	}

	/**
	 * Starts the page and then finishes this activity, so the new page replaces the menu.
	 */
	protected void openPage(Class<?> activityClass) {
		Intent intent = new Intent();
		intent.setClass(this.activity, activityClass);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int view_position, long id) {
		// With no update pending, positions 0 to 7 map to fixed pages; any other position does
		// nothing, and ChangeAccountActivity is not reachable on this path.
		if (!SessionManager.getInstance().isUpdatePending())
		{
			switch(view_position)
			{
			case 0:
				openPage(AboutDahSingActivity.class);
				break;
			case 1:
				openPage(SecuritiesServicesActivity.class);
				break;
			case 2:
				openPage(InternetSecurityActivity.class);
				break;
			case 3:
				openPage(SettingActivity.class);
				break;
			case 4:
				openPage(FaqActivity.class);
				break;
			case 5:
				openPage(DemoActivity.class);
				break;
			case 6:
				openPage(VersionCheckingActivity.class);
				break;
			case 7:
				openPage(ContactUsActivity.class);
				break;
			}
		}
		else
		{
			// Items follow the saved, user-reorderable page order
			String key = AppSettings.getInstance().getMorePageOrder().get(view_position);

			// Constant-first equals means a null key matches nothing; an unrecognised key opens no
			// page.
			if ("ITEM_ID_MORE_PAGE_ABOUT_DAH_SING".equals(key))
				openPage(AboutDahSingActivity.class);
			else if ("ITEM_ID_MORE_PAGE_SECURITIES_SERVICES".equals(key))
				openPage(SecuritiesServicesActivity.class);
			else if ("ITEM_ID_MORE_PAGE_FAQ".equals(key))
				openPage(FaqActivity.class);
			else if ("ITEM_ID_MORE_PAGE_DEMO".equals(key))
				openPage(DemoActivity.class);
			else if ("ITEM_ID_MORE_PAGE_SETTING".equals(key))
				openPage(SettingActivity.class);
			else if ("ITEM_ID_MORE_PAGE_CONTACT_US".equals(key))
				openPage(ContactUsActivity.class);
			else if ("ITEM_ID_MORE_PAGE_VERSION_AMD_UPDATE".equals(key))
				openPage(VersionCheckingActivity.class);
			else if ("ITEM_ID_MORE_PAGE_CHANGE_ACCOUNT".equals(key))
				openPage(ChangeAccountActivity.class);
			else if ("ITEM_ID_MORE_PAGE_INTERNET_SECURITY".equals(key))
				openPage(InternetSecurityActivity.class);
		}
	}

	/**
	 * Moves one entry by removing it and reinserting it at the target index. For example, order
	 * [A,B,C,D] with from 0 and to 2 becomes [B,C,D] and then [B,C,A,D]. The change is kept in
	 * memory only until the toggle is switched off.
	 */
	@Override
	public void onDrop(int from, int to) {
		String tmp=AppSettings.getInstance().getMorePageOrder().get(from);
		AppSettings.getInstance().getMorePageOrder().remove(from);
		AppSettings.getInstance().getMorePageOrder().insertElementAt(tmp, to);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		if(view.equals(btnReorder))
		{
			// While reordering, the item click listener is removed so drags and taps do not open
			// pages; it is restored when the toggle is turned off.
			listMore.setOnItemClickListener(btnReorder.isChecked()?null:this);
			listMore.setDragEnabled(btnReorder.isChecked());
			adapter.notifyDataSetChanged();

			// Turning reorder off saves the current order under the reorder key.
			if(!btnReorder.isChecked())
			{
				AppSettings.getInstance().savePageOrder(activity.getApplicationContext(), "ITEM_ID_MORE_PAGE_REORDER");
			}
		}
		else if (view.equals(btnLogout)) {
			// Logout is handed to the activity's Back handling.
			this.activity.onBackPressed();
        }
	}
}
