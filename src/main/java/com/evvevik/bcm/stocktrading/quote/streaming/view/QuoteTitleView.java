/*
 * Wires the streaming quote title bar. It sets up a one-tab host tagged REALTIME whose content is
 * the title layout, and a logo that opens the trading dialog. The trade, detail, watchlist and
 * filter buttons are only looked up here and handed out through getters, so callers attach their
 * own listeners.
 */
package com.evvevik.bcm.stocktrading.quote.streaming.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class QuoteTitleView implements OnClickListener {
	private Activity activity = null;
	
    private TabHost titleTabHost = null;
    private ImageView logoView = null;
    private Button tradeButton = null;
    private ToggleButton detailButton = null;
    private Button watchlistButton = null;
    private ImageButton filterButton = null;
    
	public QuoteTitleView(Activity activity) {
		this.activity = activity;
		
		// Views are looked up on the activity itself, so its content view must already be set when
		// this object is built; setup() must also run before addTab.
		titleTabHost = (TabHost) activity.findViewById(R.id.th_title);
		titleTabHost.setup();
    	titleTabHost.addTab(titleTabHost.newTabSpec("REALTIME").setContent(R.id.layout_streaming_quote_title).setIndicator("REALTIME"));
    	
    	RelativeLayout titleLayout = (RelativeLayout) activity.findViewById(R.id.layout_streaming_quote_title);
    	
    	logoView = (ImageView) titleLayout.findViewById(R.id.iv_logo);
    	logoView.setOnClickListener(this);

    	tradeButton = (Button) titleLayout.findViewById(R.id.btn_trade);
     	detailButton = (ToggleButton) titleLayout.findViewById(R.id.tbtn_detail);
    	watchlistButton = (Button) titleLayout.findViewById(R.id.btn_watchlist);
    	filterButton = (ImageButton) titleLayout.findViewById(R.id.ibtn_filter);
	}

	public Button getWatchlistButton() {
		return watchlistButton;
	}
	
	public ImageButton getFilterButton() {
		return filterButton;
	}
	
	public Button getTradeButton() {
		return tradeButton;
	}
	
	public ToggleButton getDetailButton() {
		return detailButton;
	}
	
	@Override
	public void onClick(View view) {
		// Only the logo registers this listener, and the cast below requires the activity passed
		// to the constructor to be a BaseActivity.
		if(view.equals(logoView)) {
			((BaseActivity)activity).showTradingDialog();
		}
	}
}
