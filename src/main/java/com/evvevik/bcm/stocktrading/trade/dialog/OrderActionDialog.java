/*
 * Offers the actions available for one order (cancel, modify, view details or close) and forwards
 * the chosen one to an OrderCallback along with the order and its id. The constructor only stores
 * its inputs. onCreate builds the window, finds the buttons and calls computeActionFlags to decide
 * whether the cancel and modify buttons appear. Only buttons that are shown get the click
 * listener, so onClick reports just the actions the order allows, and then it dismisses the dialog
 * on every click.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.trade.callback.OrderCallback;
import com.evvevik.bcm.stocktrading.trade.model.TradeFlags;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;

public class OrderActionDialog extends BaseDialog implements View.OnClickListener {

    private Button btnCancelOrder;
    private Button btnModifyOrder;
    private Button btnOrderDetails;
    private Button btnClose;

    private OrderCallback listener;
    private OrderDetailExtended orderInfo;

    private String orderId;

    /**
     * Fixed at false in the constructor, so the six-digit price case below keeps the cancel button
     * available.
     */
    private final boolean isRestricted;

    public OrderActionDialog(final Context context, final OrderCallback listener, final OrderDetailExtended orderInfo, final String orderId) {
        super(context);
        // The buttons stay null until onCreate looks them up, which happens when the dialog is
        // first shown.
        this.btnCancelOrder = null;
        this.btnModifyOrder = null;
        this.btnOrderDetails = null;
        this.btnClose = null;

        this.listener = listener;
        this.orderInfo = orderInfo;
        this.orderId = orderId;

        this.isRestricted = false;

    }


    // price flag controls the cancel button, quantity flag the modify button
    private TradeFlags computeActionFlags(OrderDetailExtended item) {
        // Both flags start true and every later step can only set them to false, so any single
        // blocking condition hides its button whatever the other checks say.
        TradeFlags flags = new TradeFlags();
        flags.setPriceVisible(true);
        flags.setQuantityVisible(true);

        // A six-digit price hides modify; because isRestricted is false, cancel keeps whatever
        // value it had.
        if (StockCodeChecker.isSixDigit(item.getPrice())) {

            flags.setPriceVisible(!isRestricted);
            flags.setQuantityVisible(false);
        }

        // Confirmed orders, and orders whose time value is zero or negative, lose both actions;
        // the remaining checks run only when neither applies.
        if (item.isConfirmed()) {
            flags.setPriceVisible(false);
            flags.setQuantityVisible(false);
        } else if (new BigDecimal(item.getTime()).longValue() <= 0) {
            flags.setPriceVisible(false);
            flags.setQuantityVisible(false);
        } else {
            // Status "D" removes modify but leaves cancel.
            if ("D".equals(item.getStatus())) {
                flags.setQuantityVisible(false);
            }

            // Any of these eight approval or override states in the expiry field hides both
            // buttons; each match is exact and case-sensitive.
            if ("Approving".equals(item.getExpiry()) ||
                    "Approval Success".equals(item.getExpiry()) ||
                    "Overriding".equals(item.getExpiry()) ||
                    "Approval Required".equals(item.getExpiry()) ||
                    "Override Success".equals(item.getExpiry()) ||
                    "Override Fail".equals(item.getExpiry()) ||
                    "Override Required".equals(item.getExpiry()) ||
                    "Approval Fail".equals(item.getExpiry())) {

                flags.setPriceVisible(false);
                flags.setQuantityVisible(false);
            }

            // Orders that carry an amount or a bid-ask spread can still be cancelled, but not
            // modified.
            if (item.hasAmount() || item.hasBidAskSpread()) {
                flags.setQuantityVisible(false);
            }
        }


        return flags;
    }


    @Override
    public void onClick(View v) {
        // The clicked view, compared by equals, picks the callback: cancel calls onOrderUpdated,
        // modify calls onOrderPlaced, details calls onOrderRejected and close calls onRefresh.
        if (v.equals(btnCancelOrder))
            listener.onOrderUpdated(orderInfo, orderId);
        else if (v.equals(btnModifyOrder))
            listener.onOrderPlaced(orderInfo, orderId);
        else if (v.equals(btnOrderDetails))
            listener.onOrderRejected(orderInfo, orderId);
        else if (v.equals(btnClose))
            listener.onRefresh();

        // Runs after whichever callback fired, and also for an unmatched view, so every click
        // closes the dialog.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // disable dim behind
        getWindow().clearFlags(LayoutParams.FLAG_DIM_BEHIND);
        // Requested before setContentView, because features cannot be requested once content has
        // been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        setContentView(R.layout.dialog_order_action);

        btnCancelOrder = (Button) findViewById(R.id.btn_cancel_order);

        btnModifyOrder = (Button) findViewById(R.id.btn_modify_order);

        btnOrderDetails = (Button) findViewById(R.id.btn_order_details);
        btnOrderDetails.setOnClickListener(this);

        btnClose = (Button) findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        // The flags are computed only after the buttons are found, since they set those buttons'
        // visibility.
        TradeFlags flags = computeActionFlags(orderInfo);


        if (flags.isPriceVisible()) {
            btnCancelOrder.setVisibility(View.VISIBLE);
            btnCancelOrder.setOnClickListener(this);
        } else {
            // GONE takes the button out of the layout so the other buttons close up, and no
            // listener is attached to a hidden button.
            btnCancelOrder.setVisibility(View.GONE);
        }

        if (flags.isQuantityVisible()) {
            btnModifyOrder.setVisibility(View.VISIBLE);
            btnModifyOrder.setOnClickListener(this);
        } else {
            btnModifyOrder.setVisibility(View.GONE);
        }

    }

}
