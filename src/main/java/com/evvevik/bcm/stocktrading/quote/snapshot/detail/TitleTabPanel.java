/*
 * Drives a title bar with three variants, before-login, delayed and realtime, held as pages of one
 * TabHost and switched by tag through selectTab. The constructor finds the same controls in each
 * page through shared ids. It listens only to the three logos and the login button, and hands the
 * other controls out through getters so other code can attach their behaviour. A logo tap asks the
 * host BaseActivity to show its trading dialog. The login button opens LoginActivity and finishes
 * the current activity.
 */
package com.evvevik.bcm.stocktrading.quote.snapshot.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.LoginActivity;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class TitleTabPanel implements View.OnClickListener {

	/**
	 * Looked up on the activity itself, so the activity's content view must already be set when
	 * this panel is constructed.
	 */
	private TabHost tabHost = null;

	private ImageView delayedLogo = null;
	private ImageView realtimeLogo = null;
	private ImageView loginLogo = null;
	
	private Button delayedTradeButton = null;
	private Button realtimeTradeButton = null;
	private Button loginButton = null;
	
	private ToggleButton delayedDetailToggle = null;
	private ToggleButton realtimeDetailToggle = null;
	private ToggleButton loginDetailToggle = null;
	
	private Button delayedWatchlistButton = null;
	private Button realtimeWatchlistButton = null;
	private Button loginWatchlistButton = null;
	
	private ImageButton  delayedFilterButton = null;
	private ImageButton  realtimeFilterButton = null;
	private ImageButton  loginFilterButton = null;
	
	private Activity activity = null;
	
	public TitleTabPanel(Activity activity) {
		
		this.activity = activity;
		
		tabHost = (TabHost)activity.findViewById(R.id.th_title);
		tabHost.setup();
		// These three tags are the only names selectTab can switch to.
		tabHost.addTab(tabHost.newTabSpec("B4_LOGIN").setContent(R.id.layout_b4_login_snapshot_quote_title).setIndicator("B4_LOGIN"));
		tabHost.addTab(tabHost.newTabSpec("DELAYED").setContent(R.id.layout_delayed_snapshot_quote_title).setIndicator("DELAYED"));
		tabHost.addTab(tabHost.newTabSpec("REALTIME").setContent(R.id.layout_realtime_snapshot_quote_title).setIndicator("REALTIME"));
		
		// All three pages reuse the same child ids (iv_logo, tbtn_detail, btn_watchlist and so
		// on). Lookups are therefore scoped to each page's layout, because a lookup from the
		// activity would find only one match.
		RelativeLayout delayedLayout = (RelativeLayout)activity.findViewById(R.id.layout_delayed_snapshot_quote_title);
		delayedLogo = (ImageView)delayedLayout.findViewById(R.id.iv_logo);
		delayedLogo.setOnClickListener(this);
		delayedDetailToggle = (ToggleButton)delayedLayout.findViewById(R.id.tbtn_detail);
		delayedWatchlistButton = (Button)delayedLayout.findViewById(R.id.btn_watchlist);
		delayedTradeButton = (Button)delayedLayout.findViewById(R.id.btn_trade);
		delayedFilterButton = (ImageButton)delayedLayout.findViewById(R.id.ibtn_filer);
		
		RelativeLayout realtimeLayout = (RelativeLayout)activity.findViewById(R.id.layout_realtime_snapshot_quote_title);
		realtimeLogo = (ImageView)realtimeLayout.findViewById(R.id.iv_logo);
		realtimeLogo.setOnClickListener(this);
		realtimeDetailToggle = (ToggleButton)realtimeLayout.findViewById(R.id.tbtn_detail);
		realtimeWatchlistButton = (Button)realtimeLayout.findViewById(R.id.btn_watchlist);			
		realtimeTradeButton = (Button)realtimeLayout.findViewById(R.id.btn_trade);
		realtimeFilterButton = (ImageButton)realtimeLayout.findViewById(R.id.ibtn_filer);
		
		// The before-login page has a login button where the other pages have a trade button, so
		// there is no trade getter for it.
		RelativeLayout b4LoginLayout = (RelativeLayout)activity.findViewById(R.id.layout_b4_login_snapshot_quote_title);
		loginLogo = (ImageView)b4LoginLayout.findViewById(R.id.iv_logo);
		loginLogo.setOnClickListener(this);
		loginDetailToggle = (ToggleButton)b4LoginLayout.findViewById(R.id.tbtn_detail);
		loginWatchlistButton = (Button)b4LoginLayout.findViewById(R.id.btn_watchlist);
		loginFilterButton = (ImageButton)b4LoginLayout.findViewById(R.id.ibtn_filer);
		loginButton = (Button)b4LoginLayout.findViewById(R.id.btn_login);
		loginButton.setOnClickListener(this);
	}
	
	public ToggleButton getDelayedDetailToggle() {
		return this.delayedDetailToggle;
	}
	
	/**
	 * name must be one of "B4_LOGIN", "DELAYED" or "REALTIME", as added in the constructor.
	 */
	public void selectTab(String name) {
		this.tabHost.setCurrentTabByTag(name);
	}
	
	public ImageButton getDelayedFilterButton() {
		return this.delayedFilterButton;
	}
	
	public ImageButton getRealtimeFilterButton() {
		return this.realtimeFilterButton;
	}
	
	public ImageButton getLoginFilterButton() {
		return this.loginFilterButton;
	}	
	
	public Button getDelayedWatchlistButton() { return delayedWatchlistButton; }
	public Button getRealtimeWatchlistButton() { return realtimeWatchlistButton; }
	public Button getLoginWatchlistButton() { return loginWatchlistButton; }
	
	public ToggleButton getRealtimeDetailToggle() { return realtimeDetailToggle; }
	public ToggleButton getLoginDetailToggle() { return loginDetailToggle; }
	
	public Button getDelayedTradeButton() { return delayedTradeButton; }
	public Button getRealtimeTradeButton() { return realtimeTradeButton; }	
	
	@Override
	public void onClick(View target) {
		if(target.equals(loginLogo) || target.equals(delayedLogo) || target.equals(realtimeLogo)){
			// The cast requires that the activity passed to the constructor is a BaseActivity; any
			// other activity fails with ClassCastException on the first logo tap.
			BaseActivity baseActivity = (BaseActivity) activity;
			baseActivity.showTradingDialog();
		}else if(target.equals(loginButton)){
			Intent intent = new Intent(); 
			intent.setClass(activity.getApplicationContext(), LoginActivity.class);  
			activity.startActivity(intent);
			
			// Finishing removes this screen from the back stack, so backing out of login does not
			// return to it.
			activity.finish();
		}
	}
}
