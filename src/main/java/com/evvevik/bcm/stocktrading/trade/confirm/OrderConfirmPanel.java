/*
 * Shows a confirmation page for a modified order and submits it. loadIntentExtras reads the
 * pre-check record, the loaded order and the edited values from the activity's intent, then posts
 * two UI jobs. One colors the labels by side; the other fills the value views, including a
 * computed hold amount. A confirm tap starts the idle timer, shows a loading dialog and sends the
 * order. The outcome arrives through onContact (an ack from the dispatcher once subscribeOrderAck
 * has registered this panel) or onFinished (from the timer), and the submitting flag lets only the
 * first of these move to the ack tab.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.ContactListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.OrderAck2;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.trade.dialog.ChargesDialog;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderConfirmPanel implements View.OnClickListener, ContactListener, FinishedListener {

    /**
     * Must be a BaseActivity, because the confirm path casts it to show and dismiss the loading
     * dialog. Its intent carries both the input extras and the ORDER_ACK and MODIFY_ORDER extras
     * this panel writes.
     */
    private Activity activity = null;

    private TextView accountNumberView = null;
    private TextView buySellView = null;
    private TextView stockCodeView = null;
    private TextView stockNameView = null;
    private TextView exeQtyView = null;
    private TextView osQtyView = null;
    private AutoResizeTextView newQtyView = null;
    private AutoResizeTextView newPriceView = null;
    private AutoResizeTextView orderTypeView = null;
    private TextView goodTillView = null;
    private AutoResizeTextView holdAmountView = null;
    private AutoResizeTextView lotSizeView = null;
    private AutoResizeTextView spreadView = null;


    /**
     * Label views that applyDirectionColors tints with the bid or ask color, together with
     * includeChargesView.
     */
    private TextView labelAccountNumberView = null;
    private TextView labelBuySellView = null;
    private TextView labelStockCodeView = null;
    private TextView labelNameView = null;
    private TextView labelExeQtyView = null;;
    private TextView labelOsQtyView = null;
    private TextView labelNewQtyView = null;
    private TextView labelNewPriceView = null;
    private TextView labelOrderTypeView = null;
    private TextView labelGoodTillView = null;
    private TextView labelHoldAmountView = null;
    private TextView includeChargesView = null;

    private Button chargesButton = null;
    private Button cancelButton = null;
    private Button modifyButton = null;
    private Button confirmButton = null;

    /**
     * Every view above is found inside it, and it is switched by tag to the ack or modify-order
     * tab.
     */
    private TabHost tabHost = null;
    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the panel.
     * The view updates in onContact, onFinished, applyDirectionColors and populateOrderDetails all
     * run through it.
     */
    private Handler handler = null;

    /**
     * getValue8, getValue9 and getValue10 feed the hold amount, and the whole record is passed to
     * ChargesDialog.
     */
    private DetailRecord2 preCheck = null;
    /**
     * Its side drives the label colors and the sign of the hold amount; its exchange, side and
     * getPrice() value are sent on confirm.
     */
    private OrderDetailExtended orderResponse = null;

    /**
     * Edited values as strings from the intent; newQty and newPrice may contain grouping commas,
     * which are stripped before any numeric use.
     */
    private String stockName = null;
    private String newQty = null;
    private String newPrice = null;
    private String goodTill = null;
    private String lotSize = null;
    private String upperSpread = null;
    private String lowerSpread = null;

    private String currency = null;

    /**
     * Used by the cancel button to open the order status item.
     */
    private SubMenuBar controller = null;

    /**
     * Guards one submission at a time. Only a confirm tap sets it to true. Whichever of onContact
     * or onFinished runs first clears it, or a failed send does. The other then finds it false and
     * does nothing, so the ack tab is opened once per submission.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);

    /**
     * All views are looked up under layout_modify_order_confirmation, and the four buttons route
     * their taps to onClick here. No intent data is read yet, so loadIntentExtras has to run
     * before confirm is tapped; otherwise the send throws on the null orderResponse and the state
     * is reset.
     */
    public OrderConfirmPanel(Activity activity, RelativeLayout marketLayout,
            TabHost tabHost, BrokerDisclaimerListener disclaimerHandler, SubMenuBar controller) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.controller = controller;

        disclaimerHandler.setBrokerDisclaimerButton((ImageView) marketLayout.findViewById(R.id.iv_logo));

        ScrollView confirmLayout = (ScrollView) tabHost.findViewById(R.id.layout_modify_order_confirmation);
        this.accountNumberView = (TextView) confirmLayout.findViewById(R.id.tv_account_number);
        this.buySellView = (TextView) confirmLayout.findViewById(R.id.tv_buy_sell);
        this.stockCodeView = (TextView) confirmLayout.findViewById(R.id.tv_stock_code);
        this.stockNameView = (TextView) confirmLayout.findViewById(R.id.tv_name);
        this.exeQtyView = (TextView) confirmLayout.findViewById(R.id.tv_exe_qty);
        this.osQtyView = (TextView) confirmLayout.findViewById(R.id.tv_os_qty);
        this.newQtyView = (AutoResizeTextView) confirmLayout.findViewById(R.id.tv_new_qty);
        this.newPriceView = (AutoResizeTextView) confirmLayout.findViewById(R.id.tv_new_price);
        this.orderTypeView = (AutoResizeTextView) confirmLayout.findViewById(R.id.tv_order_type);
        this.goodTillView = (TextView) confirmLayout.findViewById(R.id.tv_good_till);
        this.holdAmountView = (AutoResizeTextView) confirmLayout.findViewById(R.id.tv_hold_amount);
        this.lotSizeView = (AutoResizeTextView) confirmLayout.findViewById(R.id.tv_lot);
        this.spreadView = (AutoResizeTextView) confirmLayout.findViewById(R.id.tv_spread);

        this.labelAccountNumberView = (TextView) confirmLayout.findViewById(R.id.tv_label_account_number);
        this.labelBuySellView = (TextView) confirmLayout.findViewById(R.id.tv_label_buy_sell);
        this.labelStockCodeView = (TextView) confirmLayout.findViewById(R.id.tv_label_stock_code);
        this.labelNameView = (TextView) confirmLayout.findViewById(R.id.tv_label_name);
        this.labelExeQtyView = (TextView) confirmLayout.findViewById(R.id.tv_label_exe_qty);;
        this.labelOsQtyView = (TextView) confirmLayout.findViewById(R.id.tv_label_os_qty);
        this.labelNewQtyView = (TextView) confirmLayout.findViewById(R.id.tv_label_new_qty);
        this.labelNewPriceView = (TextView) confirmLayout.findViewById(R.id.tv_label_new_price);
        this.labelOrderTypeView = (TextView) confirmLayout.findViewById(R.id.tv_label_order_type);
        this.labelGoodTillView = (TextView) confirmLayout.findViewById(R.id.tv_label_good_till);
        this.labelHoldAmountView = (TextView) confirmLayout.findViewById(R.id.tv_label_hold_amount);
        this.includeChargesView = (TextView) confirmLayout.findViewById(R.id.tv_include_charges);

        this.chargesButton = (Button) confirmLayout.findViewById(R.id.btn_charges);
        this.chargesButton.setOnClickListener(this);
        this.cancelButton = (Button) confirmLayout.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        this.modifyButton = (Button) confirmLayout.findViewById(R.id.btn_modify);
        this.modifyButton.setOnClickListener(this);
        this.confirmButton = (Button) confirmLayout.findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);

        this.handler = new Handler();
    }

    /**
     * Tints every label with text_bid for a buy and text_ask for a sell. The work is posted, so it
     * runs after loadIntentExtras has returned and reads orderResponse at that point.
     */
    private void applyDirectionColors() {
    	
        handler.post(new Runnable() {
            public void run() {
                if (orderResponse.isBuy()) {
                    labelNameView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelAccountNumberView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelBuySellView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelStockCodeView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelOrderTypeView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelExeQtyView.setTextColor(activity.getResources().getColor(R.color.text_bid));;
                    labelOsQtyView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelNewQtyView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelNewPriceView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelHoldAmountView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    
                    includeChargesView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    labelGoodTillView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    
                }
                else {
                	 labelNameView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelAccountNumberView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelBuySellView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelStockCodeView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelOrderTypeView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelExeQtyView.setTextColor(activity.getResources().getColor(R.color.text_ask));;
                     labelOsQtyView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelNewQtyView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelNewPriceView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelHoldAmountView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     
                     includeChargesView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     labelGoodTillView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                     
                }
            }
        });
    }

    /**
     * Fills the value views on the handler's thread from the fields loadIntentExtras set. The
     * account number comes from the session's broker code, not from the intent.
     */
    private void populateOrderDetails() {
        handler.post(new Runnable() {
            public void run() {
                SessionConfig config = SessionConfig.getInstance();
                
                accountNumberView.setText(config.getBrokerCode());

                if (orderResponse.isBuy()) {
                    buySellView.setTextColor(activity.getResources().getColor(R.color.text_bid));
                    buySellView.setText(R.string.buy);
                }
                else {
                    buySellView.setTextColor(activity.getResources().getColor(R.color.text_ask));
                    buySellView.setText(R.string.sell);
                }

                // orderResponse.getPrice() is parsed to an Integer for the stock code view. A
                // non-numeric value throws here, outside the try below, and stops the rest of this
                // runnable.
                stockCodeView.setText(activity.getString(R.string.stock_code_formatter,
                        Integer.valueOf(Integer.valueOf(orderResponse.getPrice()))));
                stockNameView.setText(stockName);
                // getLot() and getTime() are parsed as BigDecimal and cut to long, which drops any
                // fraction before grouping: "1500.7" becomes 1500.
                exeQtyView.setText(activity.getString(R.string.qty_formatter,
                        NumberFormatter.formatLongGrouped(new BigDecimal(orderResponse.getLot()).longValue(), true)));
                osQtyView.setText(activity.getString(R.string.qty_formatter,
                        NumberFormatter.formatLongGrouped(new BigDecimal(orderResponse.getTime()).longValue(), true)));
                newQtyView.setText(activity.getString(R.string.qty_formatter, newQty));
                newPriceView.setText(activity.getString(R.string.price_formatter, currency, newPrice));
                orderTypeView.setText(OrderTypeCodes.getResId(orderResponse.getStatus()));
                goodTillView.setText(goodTill);

                // Any failure leaves the hold amount empty instead of crashing. Examples are a
                // null or non-numeric string, a null preCheck, or a newPrice with more decimals
                // than dp_price, since setScale without a rounding mode throws when it would have
                // to round.
                try {
                    BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(newPrice))
                            .setScale(activity.getResources().getInteger(R.integer.dp_price));
                    BigDecimal holdAmount;

                    // Buy: price * qty plus charges; sell: price * qty less charges
                    if (orderResponse.isBuy()) {
                        // Example: price 10.00, newQty "1,000" and pre-check values 25, 5 and 3
                        // give 10000 + 33 = 10033 on a buy, while the sell branch gives 10000 - 33
                        // = 9967.
                        holdAmount = price.multiply(new BigDecimal(NumberFormatter.stripCommas(newQty)))
                                .add(new BigDecimal(preCheck.getValue10()))
                                .add(new BigDecimal(preCheck.getValue8()))
                                .add(new BigDecimal(preCheck.getValue9()));
                    }
                    else {
                        holdAmount = price.multiply(new BigDecimal(NumberFormatter.stripCommas(newQty)))
                                .subtract(new BigDecimal(preCheck.getValue10()))
                                .subtract(new BigDecimal(preCheck.getValue8()))
                                .subtract(new BigDecimal(preCheck.getValue9()));
                    }

                    // The result is shown with dp_fee decimal places, not dp_price.
                    holdAmountView.setText(NumberFormatter.formatDecimal(holdAmount,
                            activity.getResources().getInteger(R.integer.dp_fee), true));
                }
                catch (Exception e) {
                    holdAmountView.setText("");
                }

                lotSizeView.setText(activity.getString(R.string.shares_per_lot_formatter, lotSize, true));
                spreadView.setText(activity.getString(R.string.spread_formatter, upperSpread, lowerSpread));
            }
        });
    }

    /**
     * Registers this panel with the dispatcher under key 37 so that acks reach onContact. Call it
     * before a confirm tap, and pair it with unsubscribeOrderAck, which removes the listener under
     * the same key.
     */
    public void subscribeOrderAck() {
        MessageDispatcher.getInstance().register((byte) 37, this);
    }

    @Override
    public void onContact(OrderAck2 ack) {
        handler.post(new Runnable() {
            public void run() {
                if (submitting.compareAndSet(true, false)) {
                    IdleTimer.getInstance().stop();
                    confirmButton.setEnabled(true);
                    ((BaseActivity) activity).dismissProgress();
                    // onContact writes 1 here and onFinished writes 4, so whatever reads ORDER_ACK
                    // can tell which path ended the submission.
                    activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 1);
                    tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
                }
            }
        });
    }

    public void unsubscribeOrderAck() {
        MessageDispatcher.getInstance().unregisterContactListener((byte) 37);
    }

    /**
     * Reads every input from the activity's current intent, so the caller must have put them there
     * first; a missing extra comes back null. Both render jobs are posted afterwards and see the
     * values set here.
     */
    public void loadIntentExtras() {
        this.preCheck =
                (DetailRecord2) activity.getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK");
        this.orderResponse =
                (OrderDetailExtended) activity.getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE");
        this.stockName = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME");
        this.newQty = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.NEW_QTY");
        this.newPrice = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.NEW_PRICE");
        this.goodTill = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL");
        this.currency = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY");
        this.lotSize = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE");
        this.upperSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD");
        this.lowerSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD");

        applyDirectionColors();
        populateOrderDetails();
    }

    @Override
    public void onFinished() {
        handler.post(new Runnable() {
            public void run() {
                if (submitting.compareAndSet(true, false)) {
                    IdleTimer.getInstance().stop();
                    confirmButton.setEnabled(true);
                    ((BaseActivity) activity).dismissProgress();
                    activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 4);
                    tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
                }
            }
        });
    }

    /**
     * Called directly on the click's thread, not through the handler, when the send throws. It
     * undoes what the confirm tap did but stays on this page.
     */
    private void resetAfterFailedSend() {
        if (submitting.compareAndSet(true, false)) {
            IdleTimer.getInstance().stop();
            confirmButton.setEnabled(true);
            ((BaseActivity) activity).dismissProgress();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(confirmButton)) {
            // compareAndSet lets only the first tap through while a submission is pending. The
            // button is re-enabled once onContact or onFinished clears the flag, or the send fails.
            if (submitting.compareAndSet(false, true)) {
                v.setEnabled(false);
                
                ((BaseActivity) activity).showLoadingDialog();
                // The timer is started before the send, so a failed send must stop it again, and
                // resetAfterFailedSend does that.
                try {
                	// Passing this panel to the timer makes onFinished its callback, the other way
                	// out of the pending state besides an ack or a failed send.
                	IdleTimer.getInstance().start(this);
                    // The order's getPrice() value is parsed to an int, and commas are stripped
                    // from the edited price and quantity. A NumberFormatException from parsing
                    // reaches the first catch, and anything else, such as a null orderResponse,
                    // reaches the second; both end in the same reset.
                    MessageSender.getInstance().sendSimpleOrder(orderResponse.getExchange(), orderResponse.isBuy(),
                            Integer.valueOf(orderResponse.getPrice()).intValue(),
                            NumberFormatter.stripCommas(newPrice), NumberFormatter.stripCommas(newQty), false);
                }
                catch (NumberFormatException e) {
                    e.printStackTrace();
                    resetAfterFailedSend();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    resetAfterFailedSend();
                }
            }
        }

        else if (v.equals(cancelButton)) {
        	// Cancel raises the quote and trade refresh flags, then lets the controller open the
        	// order status item.
        	RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
        	RefreshFlags.getInstance().setTradeRefreshNeeded(true);
            controller.clickItem("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
        }

        else if (v.equals(chargesButton)) {
            // Disable the charges button for half a second
            chargesButton.setEnabled(false);

            // The re-enable is posted 500 ms later on the handler, so taps in that window cannot
            // open a second dialog. The dialog itself opens at once with the pre-check record.
            handler.postDelayed(new Runnable() {
                public void run() {
                    chargesButton.setEnabled(true);
                }
            }, 500L);

            new ChargesDialog(activity, preCheck).show();
        }

        else if (v.equals(modifyButton)) {
        	// Modify sets the quote and trade flags to false, the opposite of cancel. It marks the
        	// intent with the MODIFY_ORDER extra, whose value is its own key string, before
        	// switching to the modify-order tab.
        	RefreshFlags.getInstance().setQuoteRefreshNeeded(false);
        	RefreshFlags.getInstance().setTradeRefreshNeeded(false);
            activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER",
                    "com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER");
            tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_MODIFY_ORDER");
        }
    }
}
