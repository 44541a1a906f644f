/*
 * Shows the screen that follows a sent order: a message plus two buttons inside the tab host's
 * order-ack layout. The constructor binds these views and makes this panel the click listener for
 * both buttons. setOrderMessage fills in the message and picks the trading button's label. onClick
 * raises the shared refresh flags, then either asks the submenu controller for the order status
 * item or switches the tab host straight to the stock trading tab.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeButton;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;

public class OrderAckPanel implements View.OnClickListener {

    private AutoResizeButton stockTradingButton = null;
    private AutoResizeButton orderStatusButton = null;
    
    private TabHost tabHost = null;
    private TextView orderRecvMsgView = null;
    
    private SubMenuBar controller = null;
    private Activity activity = null;

    /**
     * The logo is looked up in marketLayout and handed to the disclaimer handler. Every other view
     * is found under layout_order_ack inside the tab host, so that layout must be in the tab
     * host's view tree, or the setOnClickListener calls below fail on a null view.
     */
    public OrderAckPanel(Activity activity, RelativeLayout marketLayout, TabHost tabHost,
            SubMenuBar controller, BrokerDisclaimerListener disclaimerHandler) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.controller = controller;
        
        disclaimerHandler.setBrokerDisclaimerButton((ImageView) marketLayout.findViewById(R.id.iv_logo));

        LinearLayout orderAckLayout = (LinearLayout) tabHost.findViewById(R.id.layout_order_ack);
        this.orderRecvMsgView = (TextView) orderAckLayout.findViewById(R.id.tv_order_recv_msg);
        this.orderStatusButton = (AutoResizeButton) orderAckLayout.findViewById(R.id.btn_order_status);
        this.orderStatusButton.setOnClickListener(this);
        this.stockTradingButton = (AutoResizeButton) orderAckLayout.findViewById(R.id.btn_stock_trading);
        this.stockTradingButton.setOnClickListener(this);
    }

    /**
     * stringResId is given to setText as a resource id, so it is shown as that string, not as a
     * number. isShA only chooses which of two string resources labels the stock trading button.
     */
    public void setOrderMessage(int stringResId, boolean isShA) {
        orderRecvMsgView.setText(stringResId);
        
        if (isShA) {
        	stockTradingButton.setText(activity.getString(R.string.trade_sh_a_share));
        }
        else {
        	stockTradingButton.setText(activity.getString(R.string.trade_hk_share));
        }
    }

    @Override
    public void onClick(View v) {
    	// A tap on either button sets the quote, trade, fund and market info flags to true before
    	// navigating, so the screen reached next sees them raised.
    	RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
    	RefreshFlags.getInstance().setTradeRefreshNeeded(true);
        RefreshFlags.getInstance().setFundRefreshNeeded(true);
        RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
    	RefreshFlags.getInstance().setFundRefreshNeeded(true);
        RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);
        
        // Only these two buttons register this listener, so any other view here is the stock
        // trading button. It switches tabs directly instead of going through the controller.
        if (v.equals(orderStatusButton)) {
            controller.clickItem("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
        }
        else {
        	tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
        }
    }
}
