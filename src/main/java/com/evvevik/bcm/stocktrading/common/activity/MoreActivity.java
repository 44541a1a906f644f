/*
 * Builds the More screen from two TabHosts. The title host has two tab contents, and the content
 * host has a single list tab handed to MoreListHandler. On each resume the title tab is chosen
 * from SessionManager.isUpdatePending, and a preset item id passed in the intent is turned into a
 * list position and clicked through MoreListHandler.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.handler.MoreListHandler;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

/**
 * More page. The title tab reflects the session state, and an optional preset item is opened once
 * on resume.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	
	private MainMenuHandler menuBar = null;
	
	private ImageView logoImage = null;
	private TabHost moreTabHost = null;
	private TabHost titleTabHost = null;
	private MoreListHandler moreMenu = null;
	
	@Override
	protected void initLayout() {
		menuBar = new MainMenuHandler(this, (LinearLayout)findViewById(R.id.layout_main_menu_bar));
		
		titleTabHost = (TabHost)findViewById(R.id.th_title);
		titleTabHost.setup();
        // These tab tags must match the strings onResume passes to setCurrentTabByTag; an unknown
        // tag would leave the title unchanged.
        android.widget.TabHost.TabSpec b4LoginMoreTitleSpec = titleTabHost.newTabSpec("B4_LOGIN_MORE")
        		.setContent(R.id.layout_b4_login_more_title)
                .setIndicator("B4_LOGIN_MORE");
        titleTabHost.addTab(b4LoginMoreTitleSpec);
        android.widget.TabHost.TabSpec moreTitleSpec = titleTabHost.newTabSpec("MORE")
        		.setContent(R.id.layout_more_title)
                .setIndicator("MORE");
        titleTabHost.addTab(moreTitleSpec);
		
		moreTabHost = (TabHost)findViewById(R.id.th_more);
        moreTabHost.setup();
		android.widget.TabHost.TabSpec moreSpec = moreTabHost.newTabSpec("MORE")
                .setContent(R.id.layout_more)
                .setIndicator("MORE");
        moreTabHost.addTab(moreSpec);
        logoImage = (ImageView)findViewById(R.id.iv_logo);
        logoImage.setOnClickListener(this);
        // Only one tab exists, and it is selected explicitly so its content is shown.
        moreTabHost.setCurrentTabByTag("MORE");
        
        // MoreListHandler receives the MORE title layout and the list container; onResume also
        // uses its onItemClick to open a preset item.
        moreMenu = new MoreListHandler(this, (RelativeLayout)findViewById(R.id.layout_more_title), (LinearLayout)findViewById(R.id.layout_more), this);
	}

	@Override
	protected void refreshData() {
	}

	@Override
	protected void onPauseContent() {
	}

	@Override
	public void onClick(View view) {
		if (view.equals(logoImage)) {
			showTradingDialog();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Uses the same threshold as the registration screen: 853 pixels or less selects the
		// compact layout.
		if (screenHeight <= 853) {
			setContentView(R.layout.activity_more_800);
		} else {
			setContentView(R.layout.activity_more);
		}
		
		initLayout();
	}
	
	@Override
	protected void onPause() {
		super.onPause();	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// With no pending update the B4_LOGIN_MORE title is shown, and with one pending the MORE
		// title is shown; this is checked again on every resume.
		if (!SessionManager.getInstance().isUpdatePending()) {
			titleTabHost.setCurrentTabByTag("B4_LOGIN_MORE");
		} else {
			titleTabHost.setCurrentTabByTag("MORE");
		}
		
		String presetItemId = this.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
		// The extra is removed once read, so the item is opened only once. indexOf gives -1
		// for an id not in the page order, and that -1 is passed on as the position.
		if (presetItemId != null) {
			this.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID");
			moreMenu.onItemClick(null, null, AppSettings.getInstance().getMorePageOrder().indexOf(presetItemId), 0L);
		}
	}
}
