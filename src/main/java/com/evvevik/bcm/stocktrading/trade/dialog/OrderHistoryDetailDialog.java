/*
 * Shows a full-screen list of one order's details, with a title, a menu bar, a back button and a
 * disclaimer link. Each of the two constructors inflates a layout chosen by screen height and
 * calls setupViews, which wires the shared views and installs one of three list adapters. The
 * constructor then hands the order to that adapter. The adapter created in setupViews and the one
 * filled in the constructor are chosen by the same test (the legacy flag, or whether the history
 * item has an amount), so the adapter written to is always the one that was created.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.order.model.OrderDetail;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.dialog.DisclaimerDialog2;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.trade.adapter.LegacyOrderDetailAdapter;
import com.evvevik.bcm.stocktrading.trade.adapter.OrderDetailAdapter;
import com.evvevik.bcm.stocktrading.trade.adapter.OrderDetailAdapter3;
import com.evvevik.bcm.stocktrading.ui.view.AlwaysFocusedTextView;

public class OrderHistoryDetailDialog extends BaseDialog implements View.OnClickListener {
    private BaseActivity activity;

    private MainMenuHandler menuBar;
    private Button btnBack;
    private ListView historyList;
    private LegacyOrderDetailAdapter orderAdapter;
    private OrderDetailAdapter historyAdapter;
    private OrderDetailAdapter3 amendAdapter;
    private AlwaysFocusedTextView titleText;

    /**
     * Read by setupViews, so the first constructor assigns it before calling that method.
     */
    private OrderDetail historyItem;

    private Button btnDisclaimer;
    private TextView disclaimerText;

    public OrderHistoryDetailDialog(BaseActivity activity, OrderDetail historyItem, String orderId) {
        // Theme_Light makes the dialog full-screen; the feature request has to come before
        // setContentView.
        super(activity, android.R.style.Theme_Light);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        this.historyItem = historyItem;

        // Screens 853 pixels tall or less get the _800 layout: an 800-pixel-high screen uses it,
        // while a 1280-pixel-high screen gets the regular one.
        if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
            setContentView(R.layout.dialog_order_history_detail_800);
        } else {
            setContentView(R.layout.dialog_order_history_detail);
        }

        setupViews(false);

        if (historyItem.hasAmount()) {
            amendAdapter.setData(orderId, historyItem);
        } else {
            historyAdapter.setOrder(orderId, historyItem);
        }
    }

    ;

    public OrderHistoryDetailDialog(BaseActivity activity, OrderDetailExtended order, String orderId) {
        super(activity, android.R.style.Theme_Light);
        // This constructor leaves historyItem unset, which works only because setupViews(true)
        // never reads it.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;

        if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
            setContentView(R.layout.dialog_order_history_detail_800);
        } else {
            setContentView(R.layout.dialog_order_history_detail);
        }

        setupViews(true);

        orderAdapter.setOrder(orderId, order);
    }

    ;

    /**
     * When isLegacy is true, a LegacyOrderDetailAdapter is always installed; when it is false,
     * historyItem.hasAmount() chooses between the other two adapters, so historyItem must already
     * be set.
     */
    private void setupViews(boolean isLegacy) {
        // The menu handler is built from the activity and this dialog's own menu bar layout.
        menuBar = new MainMenuHandler(activity, (LinearLayout) findViewById(R.id.layout_main_menu_bar));

        titleText = (AlwaysFocusedTextView) findViewById(R.id.tv_title);
        titleText.setText(R.string.order_history_detail);

        btnBack = (Button) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        historyList = (ListView) findViewById(R.id.lv_order_history_detail);
        if (isLegacy) {
            orderAdapter = new LegacyOrderDetailAdapter(activity);
            historyList.setAdapter(orderAdapter);
        } else {
            if (historyItem.hasAmount()) {
                amendAdapter = new OrderDetailAdapter3(activity);
                historyList.setAdapter(amendAdapter);
            } else {
                historyAdapter = new OrderDetailAdapter(activity);
                historyList.setAdapter(historyAdapter);
            }
        }

        btnDisclaimer = (Button) findViewById(R.id.btn_disclaimer);
        btnDisclaimer.setOnClickListener(this);
        disclaimerText = (TextView) findViewById(R.id.tv_disclaimer);
        // The button and the text both open the disclaimer, so either one can be tapped.
        disclaimerText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnBack))
            dismiss();
        else if (v.equals(btnDisclaimer) || v.equals(disclaimerText)) {
            // Each tap creates and shows a new DisclaimerDialog2.
            new DisclaimerDialog2(activity).show();
        }
    }
}
