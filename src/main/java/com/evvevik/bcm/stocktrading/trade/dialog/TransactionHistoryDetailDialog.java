/*
 * Shows one settled trade's details in a full-screen list, reusing the order-history detail
 * layouts and their view ids. The constructor picks a layout by screen height, and initViews
 * builds SettledTradeDetailAdapter and wires the buttons. Only then is the adapter given the trade
 * record and exchange. Back closes the dialog directly, and the disclaimer button or text opens
 * the disclaimer.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.order.model.TradeRecord;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.dialog.DisclaimerDialog2;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.trade.adapter.SettledTradeDetailAdapter;
import com.evvevik.bcm.stocktrading.ui.view.AlwaysFocusedTextView;

public class TransactionHistoryDetailDialog extends BaseDialog implements OnClickListener 
{
	private BaseActivity activity = null;
	private Button backButton = null;
	private MainMenuHandler mainMenuBar = null;
	private ListView listView = null;
	
	private SettledTradeDetailAdapter adapter = null;

	// Disclaimer
	private Button disclaimerButton = null;
	private TextView disclaimerView = null;
	// ====================
	
	public TransactionHistoryDetailDialog(BaseActivity activity, TradeRecord record, String exchange) {
		super(activity, android.R.style.Theme_Light);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		this.activity = activity;
		
		// Screens 853 pixels tall or less use the compact layout; both variants must carry every
		// id initViews looks up.
		if(activity.getResources().getDisplayMetrics().heightPixels <= 853){
			setContentView(R.layout.dialog_order_history_detail_800);
		}else{
			setContentView(R.layout.dialog_order_history_detail);	
		}
        initViews();
        
        // Runs after initViews because the adapter is created there and is null until then.
        adapter.setData(exchange, record);
	}

	private void initViews() {
		mainMenuBar = new MainMenuHandler(activity, (LinearLayout) findViewById(R.id.layout_main_menu_bar));
		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		AlwaysFocusedTextView titleView = (AlwaysFocusedTextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.transaction_history_detail);
		
		listView = (ListView) findViewById(R.id.lv_order_history_detail);
		adapter = new SettledTradeDetailAdapter(activity);
		listView.setAdapter(adapter);
		
		// Disclaimer
		disclaimerButton = (Button) findViewById(R.id.btn_disclaimer);
		disclaimerButton.setOnClickListener(this);
		
		disclaimerView = (TextView) findViewById(R.id.tv_disclaimer);
		disclaimerView.setOnClickListener(this);
		// ====================
	}

	// OnClickListener Interface
	// =====================================================================
	@Override
	public void onClick(View v) {
		// There is no nested view here, so Back dismisses at once, with no push listener to
		// unregister.
		if(v.equals(backButton)) {
			dismiss();
		}
		// Disclaimer
		else if(v.equals(disclaimerButton) || v.equals(disclaimerView)) {
			// A new disclaimer dialog is built on every click, with the host activity as its
			// context.
			new DisclaimerDialog2(activity).show();
		}
		// ====================
	}
	// =====================================================================
}
