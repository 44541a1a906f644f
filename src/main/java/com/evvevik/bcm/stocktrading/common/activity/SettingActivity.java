/*
 * Shows the settings screen as two tab hosts kept in step: a title host and a content host, each
 * with a "SETTING" and a "LANG_SETTING" tab. onCreate picks a layout by screen height and then
 * calls initLayout, which creates the menu bar and the two section handlers and builds both tab
 * hosts. Only the content host has a tab-change listener, and onTabChanged passes its tag on to
 * the title host, so the tags of the two hosts must match. Each onResume refreshes both sections
 * and returns to the "SETTING" tab.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.handler.LanguageSettingsHandler;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.common.handler.SettingsHandler;

public class SettingActivity extends BaseActivity implements TabHost.OnTabChangeListener, View.OnClickListener {
	
	private ImageView logoView = null;
	private com.evvevik.bcm.stocktrading.ui.view.TabHost settingTabHost = null;
	private com.evvevik.bcm.stocktrading.ui.view.TabHost titleTabHost = null;
    private MainMenuHandler mainMenuBar = null;
    private SettingsHandler settingSection = null;
    private LanguageSettingsHandler languageSettingSection = null;
	
    @Override
    protected void initLayout() {
    	// Runs only after setContentView in onCreate, since every findViewById here looks up views
    	// in the inflated layout.
    	mainMenuBar = new MainMenuHandler(this, (LinearLayout) this.findViewById(R.id.layout_main_menu_bar));
        
    	settingSection = new SettingsHandler(this, (RelativeLayout) this.findViewById(R.id.layout_setting_title), (LinearLayout)findViewById(R.id.layout_setting));
    	languageSettingSection = new LanguageSettingsHandler(this, (RelativeLayout) this.findViewById(R.id.layout_language_setting_title), (LinearLayout)findViewById(R.id.layout_language_setting));
    	
		titleTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_title);
        // setup must be called before addTab on a tab host that is looked up from a layout rather
        // than hosted by a TabActivity.
        titleTabHost.setup();

        TabHost.TabSpec titleSettingSpec = titleTabHost.newTabSpec("SETTING").setContent(R.id.layout_setting_title).setIndicator("SETTING");
        titleTabHost.addTab(titleSettingSpec);
        
        TabHost.TabSpec titleLanguageSpec = titleTabHost.newTabSpec("LANG_SETTING").setContent(R.id.layout_language_setting_title).setIndicator("LANG_SETTING");
        titleTabHost.addTab(titleLanguageSpec);

        settingTabHost = (com.evvevik.bcm.stocktrading.ui.view.TabHost) findViewById(R.id.th_setting);
        settingTabHost.setup();

        TabHost.TabSpec settingSpec = settingTabHost.newTabSpec("SETTING").setContent(R.id.layout_setting).setIndicator("SETTING");
        settingTabHost.addTab(settingSpec);
        
        TabHost.TabSpec languageSpec = settingTabHost.newTabSpec("LANG_SETTING").setContent(R.id.layout_language_setting).setIndicator("LANG_SETTING");
        settingTabHost.addTab(languageSpec);
        settingTabHost.setOnTabChangedListener(this);

        logoView = (ImageView) this.findViewById(R.id.iv_logo);
		logoView.setOnClickListener(this);
	}
	
    @Override
    protected void refreshData() {
		
	}

	@Override
	protected void onPauseContent() {
		
	}

	@Override
	public void onClick(View v){
    	if(v.equals(logoView)) {	
    		showTradingDialog();
    	}
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		// Screens up to 853 pixels high get the _800 layout; for example a height of 800 uses
		// activity_setting_800 and 1280 uses activity_setting.
		if ( screenHeight <= 853 ) {
			setContentView(R.layout.activity_setting_800);
		} else {
			setContentView(R.layout.activity_setting);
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
		settingSection.refresh();
		languageSettingSection.updateCheckBoxes();
		// Returns to the first tab on every resume; if that changes the current tab, onTabChanged
		// moves the title host to "SETTING" as well.
		settingTabHost.setCurrentTabByTag("SETTING");
	}

	@Override
	public void onTabChanged(String tabID) {
		// keep the title tabs in step with the content tabs
		titleTabHost.setCurrentTabByTag(tabID);
	}

}
