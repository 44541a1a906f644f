/*
 * Runs the order confirmation screen inside the trading tab host. It reads the pending order from
 * the activity's intent extras, shows it with buy or sell colouring and a computed hold amount,
 * and sends the order when confirm is tapped. Callers build it, call subscribe to register with
 * the dispatcher, then call readIntentExtras each time the screen is filled, and call unsubscribe
 * when done. After a send, onContact and onFinished are both posted to one Handler, and the shared
 * submitting flag lets only the first of them switch to the acknowledgement tab. Cancel and modify
 * both return to the trading tab without sending.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.listener2.ContactListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.OrderAck2;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.trade.dialog.ChargesDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderTermsDialog;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.ui.listener.OnViewUpdatedListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.LinkClickableTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

public class OrderConfirmation implements OnClickListener, ContactListener, FinishedListener, OnViewUpdatedListener
{
	private BaseActivity activity = null;

	private TextView accountNumberText = null;
	private TextView buySellText = null;
	private TextView marketText = null;
	private TextView stockCodeText = null;
	private TextView stockNameText = null;
	private AutoResizeTextView qtyText = null;
	private AutoResizeTextView priceText = null;
	private AutoResizeTextView orderTypeText = null;
	private TextView goodTillText = null;
	private AutoResizeTextView holdAmountText = null;
	private AutoResizeTextView lotText = null;
	private AutoResizeTextView spreadText = null;

	private TextView labelAccountNumber = null;
	private TextView labelBuySell = null;
	private TextView labelMarket = null;
	private TextView labelStockCode = null;
	private TextView labelName = null;
	private TextView labelQty = null;
	private TextView labelPrice = null;
	private TextView labelOrderType = null;
	private TextView labelGoodTill = null;
	private TextView labelHoldAmount = null;
	private TextView includeChargesText = null;

	private Button chargesButton = null;
	private Button cancelButton = null;
	private Button modifyButton = null;
	private Button confirmButton = null;
	private TabHost tabHost = null;

	/**
	 * Created in the constructor with no Looper argument, so it is bound to the thread that built
	 * this object. Each posted runnable, including both reply callbacks, runs there in the order
	 * it was posted.
	 */
	private Handler handler = null;
	/**
	 * Read from the intent by readIntentExtras. Its getValue8, getValue9 and getValue10 strings
	 * feed the hold amount, and the whole record is handed to ChargesDialog.
	 */
	private DetailRecord2 preCheck = null;
	/**
	 * True only when the IS_BUY extra is exactly "Buy". Any other value, null included, is treated
	 * as a sell.
	 */
	private boolean isBuy = false;
	private String stockCode = null;
	private String stockName = null;
	private String quantity = null;
	private String price = null;
	private String orderType = null;
	private String goodTill = null;
	private String currency = null;
	private String lotSize = null;
	private String upperSpread = null;
	private String lowerSpread = null;
	
	private LinkClickableTextView termsTextView = null;
	private ScrollView scrollView = null;
	/**
	 * Set by the confirm tap and cleared by whichever of onContact or onFinished runs first, or by
	 * a failed send. The later call finds it false and does nothing.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);

	/**
	 * Fixed at construction. It picks the pre-check extra key, the terms text, the market label,
	 * the send call made on confirm and the China Connect flag written for the ack tab.
	 */
	private final boolean chinaConnect;

	/**
	 * A constructor to setup all the UI items required for showing an order confirmation to a client, and to relevant UI elements.
	 *
	 * @param activity An instance of the activity which shall be used to access/modify the shown UI.
	 * @param layout A RelativeLayout used to access the broker's logo button.
	 * @param tabHost An instance of TabHost used to access underlying tabs involved in the confirmation workflow.
	 * @param disclaimer A listener which will be used to setup the broker disclaimer button.
	 * @param chinaConnect A boolean indicating if the order is for China Connect or not.
     */
	public OrderConfirmation(BaseActivity activity, RelativeLayout layout, TabHost tabHost, BrokerDisclaimerListener disclaimer, boolean chinaConnect)
	{
		this.activity = activity;
		this.tabHost = tabHost;
		this.chinaConnect = chinaConnect;

		// The logo is looked up in the outer layout passed in, not in the confirmation scroll view
		// like every later view.
		disclaimer.setBrokerDisclaimerButton((ImageView) layout.findViewById(R.id.iv_logo));

        // Every later findViewById goes through scrollView, so each id used below must exist
        // inside layout_trade_confirmation.
        scrollView = (ScrollView) tabHost.findViewById(R.id.layout_trade_confirmation);
		
		termsTextView = (LinkClickableTextView) scrollView.findViewById(R.id.tv_terms_condition_remark);

		if (chinaConnect) {
			// Html.fromHtml(...).toString() strips the markup from the string resource, so
			// setTextWithLinks gets plain text.
			termsTextView.setTextWithLinks(Html.fromHtml(activity.getText(R.string.china_connect_terms_and_conditions_remark).toString()).toString(), activity.getText(R.string.china_connect_terms_and_conditions).toString());
		} else {
			termsTextView.setTextWithLinks(Html.fromHtml(activity.getText(R.string.terms_and_conditions_remark).toString()).toString(), activity.getText(R.string.terms_and_conditions).toString());
		}

        // Taps on links in the terms text come back through onViewUpdated, which opens the terms
        // dialog.
        termsTextView.setOnTextLinkClickListener(this);
        termsTextView.setLinkTextColor(Color.BLUE);
        MovementMethod movementMethod = termsTextView.getMovementMethod();
        // LinkMovementMethod is installed only when none is set yet and links are clickable;
        // without it the link spans would not react to taps.
        if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && termsTextView.getLinksClickable())
        {
        	termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }

		this.accountNumberText = (TextView) scrollView.findViewById(R.id.tv_account_number);
		this.buySellText = (TextView) scrollView.findViewById(R.id.tv_buy_sell);
		this.marketText = (TextView) scrollView.findViewById(R.id.tv_market);
		this.stockCodeText = (TextView) scrollView.findViewById(R.id.tv_stock_code);
		this.stockNameText = (TextView) scrollView.findViewById(R.id.tv_name);
		this.qtyText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_qty);
		this.priceText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_price);
		this.orderTypeText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_order_type);
		this.goodTillText = (TextView) scrollView.findViewById(R.id.tv_good_till);
		this.holdAmountText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_hold_amount);
		this.lotText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_lot);
		this.spreadText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_spread);
		
		this.labelAccountNumber = (TextView) scrollView.findViewById(R.id.tv_label_account_number);
		this.labelBuySell = (TextView) scrollView.findViewById(R.id.tv_label_buy_sell);
		this.labelMarket = (TextView) scrollView.findViewById(R.id.tv_label_market);
		this.labelStockCode = (TextView) scrollView.findViewById(R.id.tv_label_stock_code);
		this.labelName = (TextView) scrollView.findViewById(R.id.tv_label_name);
		this.labelQty = (TextView) scrollView.findViewById(R.id.tv_label_qty);
		this.labelPrice = (TextView) scrollView.findViewById(R.id.tv_label_price);
		this.labelOrderType = (TextView) scrollView.findViewById(R.id.tv_label_order_type);
		this.labelGoodTill = (TextView) scrollView.findViewById(R.id.tv_label_good_till);
		this.labelHoldAmount = (TextView) scrollView.findViewById(R.id.tv_label_hold_amount);
		this.includeChargesText = (TextView) scrollView.findViewById(R.id.tv_include_charges);
		
		this.chargesButton = (Button) scrollView.findViewById(R.id.btn_charges);
		this.chargesButton.setOnClickListener(this);
		this.cancelButton = (Button) scrollView.findViewById(R.id.btn_cancel);
		this.cancelButton.setOnClickListener(this);
		this.modifyButton = (Button) scrollView.findViewById(R.id.btn_modify);
		this.modifyButton.setOnClickListener(this);
		this.confirmButton = (Button) scrollView.findViewById(R.id.btn_confirm);
		this.confirmButton.setOnClickListener(this);
		
		handler = new Handler();
	}
	
	/**
	 * The update is posted, not applied at once, so it runs after any work already queued on the
	 * handler. All eleven labels take the bid colour for a buy and the ask colour for a sell, and
	 * clearFields never resets them.
	 */
	private void updateLabelColors()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (isBuy)
				{
					labelName.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelAccountNumber.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelBuySell.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelStockCode.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelOrderType.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelQty.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelPrice.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelHoldAmount.setTextColor(activity.getResources().getColor(R.color.text_bid));
					includeChargesText.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelMarket.setTextColor(activity.getResources().getColor(R.color.text_bid));

				}
				else
				{
					labelName.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelAccountNumber.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelBuySell.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelStockCode.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelOrderType.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelQty.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelPrice.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelHoldAmount.setTextColor(activity.getResources().getColor(R.color.text_ask));
					includeChargesText.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelMarket.setTextColor(activity.getResources().getColor(R.color.text_ask));
				}
			}
		});
	}
	
	/**
	 * Posted right after updateLabelColors on the same handler, so it runs second and sees the
	 * fields readIntentExtras has just set.
	 */
	private void fillOrderDetails()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
				
				if (isBuy)
				{
					buySellText.setTextColor(activity.getResources().getColor(R.color.text_bid));
					buySellText.setText(R.string.buy);
				}
				else
				{
					buySellText.setTextColor(activity.getResources().getColor(R.color.text_ask));
					buySellText.setText(R.string.sell);
				}

				// stockCode must parse as a decimal integer, because the formatter is given the
				// parsed Integer rather than the raw string.
				stockCodeText.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(stockCode)));
				stockNameText.setText(stockName);
				qtyText.setText(activity.getString(R.string.qty_formatter, quantity));
				priceText.setText(activity.getString(R.string.price_formatter, currency, price));
				orderTypeText.setText(orderType);
				goodTillText.setText(goodTill);
				if (chinaConnect) {
					marketText.setText(activity.getString(R.string.shanghai_a));
				} else {
					marketText.setText(activity.getString(R.string.hong_kong));
				}


				try
				{
					// setScale is called with no rounding mode, so a price with more fraction
					// digits than dp_price throws ArithmeticException. The catch below then
					// handles it.
					BigDecimal holdAmount = new BigDecimal(NumberFormatter.stripCommas(price)).setScale(activity.getResources().getInteger(R.integer.dp_price));
					
					// Buy: price x qty plus brokerage, buy fee and transaction fee. Sell: price x
					// qty minus the same three charges. For example, price
					// "1,234.5" and qty "2,000" give 2,469,000 before fees.
					if (isBuy)
					{
						holdAmount = holdAmount.multiply(new BigDecimal(NumberFormatter.stripCommas(quantity))).add(new BigDecimal(preCheck.getValue10())).add(new BigDecimal(preCheck.getValue8())).add(new BigDecimal(preCheck.getValue9()));
					}
					else
					{
						holdAmount = holdAmount.multiply(new BigDecimal(NumberFormatter.stripCommas(quantity))).subtract(new BigDecimal(preCheck.getValue10())).subtract(new BigDecimal(preCheck.getValue8())).subtract(new BigDecimal(preCheck.getValue9()));
					}

					// The total is printed with dp_fee decimal places, which may differ from the
					// dp_price scale used for the price.
					holdAmountText.setText(NumberFormatter.formatDecimal(holdAmount, activity.getResources().getInteger(R.integer.dp_fee), true));
				}

				catch (Exception ex)
				{
					// A null or non-numeric price, quantity or charge value, a null preCheck, or a
					// scale error blanks the hold amount instead of showing a partial figure.
					holdAmountText.setText("");
				}
				 
				lotText.setText(activity.getString(R.string.shares_per_lot_formatter, lotSize, Boolean.valueOf(true)));
				spreadText.setText(activity.getString(R.string.spread_formatter, upperSpread, lowerSpread));
			}
		});
	}
	
	/**
	 * Not posted: it is called from the handler runnables and from onClick, so it sets text
	 * directly. Label colours stay as they are until readIntentExtras recolours them.
	 */
	private void clearFields()
	{
		accountNumberText.setText("");
		buySellText.setText("");
		stockCodeText.setText("");
		stockNameText.setText("");
		qtyText.setText("");
		priceText.setText("");
		orderTypeText.setText("");
		goodTillText.setText("");
		holdAmountText.setText("");
		lotText.setText("");
		spreadText.setText("");
	}
	
	/**
	 * Registers this object with the dispatcher under type byte 11. unsubscribe removes the
	 * listener by the same byte, so both calls must use the same value.
	 */
	public void subscribe()
	{
		MessageDispatcher.getInstance().register((byte) 11, this);
	}

	/**
	 * Only the terms link view opens the terms dialog; updates from any other view are ignored.
	 */
	@Override
	public void onViewUpdated(View view, String message) {
		if(view.equals(termsTextView))
		{			
			new OrderTermsDialog(activity).show();
		}
	}

	/**
	 * The compareAndSet makes this a no-op if onFinished or a failed send has already ended the
	 * submission, or if no confirm is pending. The winner re-enables confirm, stops the idle
	 * timer, stores ORDER_ACK 0 with the China Connect flag, switches to the ack tab and resets
	 * this screen.
	 */
	@Override
	public void onContact(final OrderAck2 detailRecord)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (submitting.compareAndSet(true, false))
				{
	    			confirmButton.setEnabled(true);
		            IdleTimer.getInstance().stop();
		    		activity.dismissProgress();
		    		// The extras are written before setCurrentTabByTag, so they are in place by
		    		// the time the ack tab is selected.
		    		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 0);
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", chinaConnect);
					tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
					scrollView.scrollTo(0, 0);
		    		clearFields();
				}
			}
		});
	}
	
	public void unsubscribe()
	{
		MessageDispatcher.getInstance().unregisterContactListener((byte) 11);
	}
	
	/**
	 * Must run before confirm or charges is used, since both read the fields set here. It reads
	 * every order string from the current intent and then queues the label recolour and the detail
	 * fill, in that order.
	 */
	public void readIntentExtras()
	{
		// The pre-check record is stored under a different key for China Connect orders, so the
		// key must match the flag this object was built with.
		preCheck = (DetailRecord2) activity.getIntent().getParcelableExtra(chinaConnect ? "com.evvevik.bcm.stocktrading.activity.CHINA_CONNECT_ORDER_PRE_CHECK" : "com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK");
		isBuy = "Buy".equals(activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.IS_BUY"));
		stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE");
		stockName = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME");
		quantity = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.QTY");
		price = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.PRICE");
		goodTill = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL");
		currency = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY");
		orderType = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.ORDER_TYPE");
		lotSize = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE");
		upperSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD");
		lowerSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD");

		updateLabelColors();
		fillOrderDetails();
	}
	
	/**
	 * Same finish path as onContact, except it stores ORDER_ACK 3. Whichever of the two runnables
	 * reaches the compareAndSet first wins, and the other finds the flag false and does nothing.
	 */
	@Override
	public void onFinished()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (submitting.compareAndSet(true, false))
				{
	    			confirmButton.setEnabled(true);
		            IdleTimer.getInstance().stop();
		    		activity.dismissProgress();
		    		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 3);
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", chinaConnect);
					tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
					scrollView.scrollTo(0, 0);
		    		clearFields();
				}
			}
		});
	}

	/**
	 * Undoes the confirm-tap setup but stays on this screen, so the user can try again. It is
	 * guarded like the reply callbacks, so it does nothing if a reply has already ended the
	 * submission.
	 */
	private void resetAfterFailedSend()
	{
		if (submitting.compareAndSet(true, false))
		{
			confirmButton.setEnabled(true);
			IdleTimer.getInstance().stop();
			activity.dismissProgress();
		}
	}

	@Override
	public void onClick(View view)
	{
		// compareAndSet(false, true) ignores further confirm taps until onContact, onFinished or
		// resetAfterFailedSend clears the flag.
		if (view.equals(confirmButton))
		{
			if (submitting.compareAndSet(false, true))
			{
				// The button is disabled as well as guarded by the flag; each path that clears the
				// flag re-enables it.
				view.setEnabled(false);
				activity.showLoadingDialog();

	            try
	            {
	                // Started before the send with this object, which implements FinishedListener.
	                // Each path that clears submitting also stops the timer.
	                IdleTimer.getInstance().start(this);

					if (chinaConnect) {
						MessageSender.getInstance().sendOrderCancel(isBuy, Integer.valueOf(stockCode), NumberFormatter.stripCommas(price), NumberFormatter.stripCommas(quantity), false);
					} else {
						MessageSender.getInstance().sendOrderModify(isBuy, Integer.valueOf(stockCode), NumberFormatter.stripCommas(price), NumberFormatter.stripCommas(quantity), OrderTypeCodes.toOrderTypeCode(activity, orderType), false, goodTillText.getText().toString().replace("-", ""));
					}
	            }
	            catch (NumberFormatException e)
	            {
	                // Integer.valueOf on a non-numeric stock code ends up here; the flag, button,
	                // timer and progress dialog are restored so the screen is usable again.
	                e.printStackTrace();
	                resetAfterFailedSend();
	            }
	            catch (Exception e)
	            {
	                // Any other failure while starting the timer or sending gets the same reset as
	                // a number format error.
	                e.printStackTrace();
	                resetAfterFailedSend();
	            }
			}
		}

		else if (view.equals(cancelButton))
		{
			// Cancel marks both quote and trade for refresh before returning to the trading tab,
			// while modify clears both flags. Otherwise the two branches do the same thing.
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
			RefreshFlags.getInstance().setTradeRefreshNeeded(true);
			tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
			scrollView.scrollTo(0, 0);
			clearFields();
		}
		
		else if (view.equals(chargesButton))
		{
			// Disabled before the dialog opens; the delayed post turns it back on after 500 ms.
			chargesButton.setEnabled(false);

			// Re-enable the charges button shortly after to avoid repeated taps opening several dialogs
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run() {
					chargesButton.setEnabled(true);
				}
			}, 500);

			// The dialog gets the same pre-check record whose charges feed the hold amount, as it
			// was read by the last readIntentExtras call.
			new ChargesDialog(activity, preCheck).show();
		}
		
		else if (view.equals(modifyButton))
		{			
			// Unlike cancel, both refresh flags are set to false before returning to the trading
			// tab, and the screen is cleared the same way.
			RefreshFlags.getInstance().setQuoteRefreshNeeded(false);
			RefreshFlags.getInstance().setTradeRefreshNeeded(false);
			tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
			scrollView.scrollTo(0, 0);
			clearFields();
		}
	}
}
