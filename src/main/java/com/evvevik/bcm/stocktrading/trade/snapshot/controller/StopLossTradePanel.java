/*
 * Runs a stop-loss order entry screen with a quantity, a lowest selling price, a stop-loss price,
 * an amount and a good-till date, laid out inside a tab's scroll view. The quote button sends a
 * quote request, and the reply arrives through onNewsEvent, which posts onQuoteUpdate to the UI
 * thread. There populateQuote stores lotSize and exchangeCode and fills the price rows. The step
 * buttons, price and quantity ladders, amount sync and spread labels all read those two fields, so
 * they do nothing or fall back to a keypad until a quote has loaded. Continue sends a new order
 * while the submitting flag is held, and onMessage releases the flag and either fills the activity
 * intent and switches to the confirmation tab or shows a dialog. registerListeners has to run
 * before any server reply can reach the panel, and unregisterListeners detaches it again.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.controller;

import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.listener2.RequestLedgerListener;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.NullValueWarningDialog;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.quote.common.index.DeductQuoteDialog;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleNotifier;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.StopLossDefinitionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.callback.StatusCallback;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keyboard.DecimalKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keyboard.IntegerKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeEditText;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.client.request.event.ChartEvent;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.listeners.ChartListener;
import com.evvevik.listeners.NewsListener;
import com.evvevik.listeners.RangeSelectionListener;
import com.evvevik.model.Quote;
import com.evvevik.events.EventDispatcher;
import com.evvevik.events.ListenerRegistry;
import com.evvevik.events.CommandQueue;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance is the listener for every view, keypad, spinner and server dispatcher it registers
 * with. Replies that may arrive off the UI thread are handed to the handler before they touch
 * views, and shared request state lives in the fields below.
 */
public class StopLossTradePanel implements View.OnClickListener, View.OnTouchListener, 
	NotificationListener, MessageListener, FinishedListener, RequestLedgerListener, ToggleNotifier, StatusCallback, 
	OnKeyboardListener, KeyListener, ChartListener, NewsListener, RangeSelectionListener{
	
	private ImageButton totalFundButton = null;
	private ImageButton availableQtyButton = null;
	private Button logoutButton = null;
	private ImageButton watchlistButton = null;
	private TextView nameText = null;
	private AutoResizeTextView nominalText = null;
	private AutoResizeTextView changeText = null;
	private AutoResizeTextView delayedNominalLabel = null;
	private TextView delayedBidLabel = null;
	private TextView delayedAskLabel = null;
	private TextView bidText = null;
	private TextView askText = null;
	private RelativeLayout bidLayout = null;
	private RelativeLayout askLayout = null;
	private TextView accountNumberLabel = null;
	private TextView accountNumberText = null;
	private TextView accountTypeText = null;
	private EditText codeInput = null;
	private Button quoteButton = null;
	private ImageButton qtyMinusButton = null;
	private AutoResizeEditText qtyInput = null;
	private ImageButton qtyPlusButton = null;
	private AutoResizeTextView lotText = null;
	private ImageButton lowestPriceMinusButton = null;
	private AutoResizeEditText lowestPriceInput = null;
	private ImageButton lowestPricePlusButton = null;
	private TextView lowestPriceSpreadPlusText = null;
	private TextView lowestPriceSpreadMinusText = null;
	private TextView lowestPriceCurrencyText = null;
	private ImageButton stopLossMinusButton = null;
	private AutoResizeEditText stopLossPriceInput = null;
	private ImageButton stopLossPlusButton = null;
	private TextView stopLossSpreadPlusText = null;
	private TextView stopLossSpreadMinusText = null;
	private TextView stopLossCurrencyText = null;
	private AutoResizeEditText amountInput = null;
	private AutoResizeTextView goodTillText = null;
	private ImageButton goodTillButton = null;	
	private Button cancelButton = null;
	private Button continueButton = null;
	private TextView freeQuoteText = null;
	private TextView chargeableQuoteText = null;
	private BaseActivity activity = null;
	/**
	 * When true, the next quote update fills only the code, name, lot and currency rows, with no
	 * prices, and then clears the flag; nothing in this class sets it to true.
	 */
	private boolean refreshPending = false;
	/**
	 * Holds the stock code as a plain integer string, such as "700" for input "00700". It is the
	 * key into each quote event's map and the code added to the watchlist, and resetQuote leaves
	 * it alone so the quote button can compare the old and new codes.
	 */
	private String stockCode = null;
	/**
	 * Zero means no quote is loaded, which makes adjustQty, showQtyList and syncAmountToQty do
	 * nothing or fall back to the keypad.
	 */
	private long lotSize = 0;
	/**
	 * The key into StockDataCache's stock table for every tick-size lookup. It is null after
	 * resetQuote, which turns the price step buttons into no-ops and sends touches on price fields
	 * to the keypad.
	 */
	private String exchangeCode = null;
	/**
	 * The scale for every displayed and stepped price, read once from the dp_price integer
	 * resource in the constructor.
	 */
	private int decimalPlaces = 0;
	/**
	 * Used as the one-element list of stock codes sent with each quote request, not as a quantity
	 * list; it is cleared and refilled on every quote click.
	 */
	private ArrayList<String> qtyOptions = null;
	/**
	 * The ladder of lot multiples offered by showQtyList, rebuilt on each touch.
	 */
	private ArrayList<String> qtyOptionsList = null;
	private ArrayList<String> lowestPriceOptions = null;
	private ArrayList<String> stopLossOptions = null;
	/**
	 * The latest pre-check whose stock code matches the code input. onResponse sets it, onLedger
	 * clears it, and onInvoice passes it to the fund dialog, so that dialog can receive null.
	 */
	private OrderPreCheck currentQuote = null;

	private AutoResizeTextView orderDefinitionText = null;
	private AutoResizeTextView stopLossPriceLabel = null;
	private AutoResizeTextView lowestSellingPriceLabel = null;
	/**
	 * Posts view work from server callbacks and runs the one-second delays that re-enable views.
	 */
	private Handler handler = null;
	private TabHost tabHost = null;
	/**
	 * The qtyLadder, priceLadder and stopLossLadder arrays are scratch buffers rebuilt on each
	 * touch. The Down arrays are filled from their last index backwards, so reading them from
	 * index 0 gives ascending values, and null slots are skipped.
	 */
	private String[] qtyLadderUp = new String[50];
	private String[] qtyLadderDown = new String[49];
	private String[] priceLadderUp= new String[50];
	private String[] priceLadderDown = new String[50];
	private String[] stopLossLadderUp = new String[50];
	private String[] stopLossLadderDown = new String[50];
	private TextView delayDisclaimerText = null;
	private TextView lastUpdateText = null;
	private ScrollView scrollView = null;	
	private RelativeLayout quoteCountLayout = null;
	private RelativeLayout stopLossRemarkLayout = null;
	private LinearLayout goodTillLayout = null;
	private AutoResizeTextView stopLossOrderText = null;
	
	/**
	 * Set on Continue so that only one order request is in flight at a time. onMessage, onFinished
	 * and the missing-value check clear it, each with compareAndSet, so only the first of them
	 * re-enables the button.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);
	
	/**
	 * Passed as the list of quote field codes in every quote request made by the quote button.
	 */
	private static final ArrayList<String> quoteCodesPrimary = new ArrayList<String>();
	static {
		quoteCodesPrimary.add("A1");
		quoteCodesPrimary.add("Q3");
		quoteCodesPrimary.add("Q11");
		quoteCodesPrimary.add("Q12");
		quoteCodesPrimary.add("A3");
		quoteCodesPrimary.add("A10");
		quoteCodesPrimary.add("Q4");
		quoteCodesPrimary.add("A8");
		quoteCodesPrimary.add("Q1");
		quoteCodesPrimary.add("Q14");
	}
	
	private static final ArrayList<String> quoteCodesSecondary = new ArrayList<String>();
	static {
		quoteCodesSecondary.add("A1");
		quoteCodesSecondary.add("A3");
		quoteCodesSecondary.add("A10");
		quoteCodesSecondary.add("A8");
	}
	
	
	
	/**
	 * Builds the panel. The top-row buttons and logo come from container, the disclaimer and
	 * last-update labels from the activity, and every other view from the scroll view inside
	 * tabHost.
	 */
	public StopLossTradePanel(BaseActivity activity, RelativeLayout container, TabHost tabHost, BrokerDisclaimerListener brokerLogoListener) {
		this.tabHost = tabHost;
		// Every row lookup below searches this scroll view, so it has to be assigned first.
		this.scrollView = (ScrollView)tabHost.findViewById(R.id.layout_snapshot_stop_loss_trade);
		this.activity = activity;
		
		// Top Row
		totalFundButton = (ImageButton) container.findViewById(R.id.ibtn_total_usable_fund);
		totalFundButton.setOnClickListener(this);
		availableQtyButton = (ImageButton) container.findViewById(R.id.ibtn_available_qty);
		availableQtyButton.setOnClickListener(this);
		logoutButton = (Button) container.findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
		// The logo image is handed to the disclaimer listener rather than given a click handler
		// here.
		brokerLogoListener.setBrokerDisclaimerButton((ImageView) container.findViewById(R.id.iv_logo));

		// Stock Row 
		watchlistButton = (ImageButton) scrollView.findViewById(R.id.ibtn_add_to_watchlist);
		watchlistButton.setOnClickListener(this);
		nameText = (TextView) scrollView.findViewById(R.id.tv_name);
		nominalText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_nominal);
		delayedNominalLabel = (AutoResizeTextView) scrollView.findViewById(R.id.tv_label_delayed_nominal);
		changeText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_chg);
		delayedBidLabel = (TextView) scrollView.findViewById(R.id.tv_label_delayed_bid);
		delayedAskLabel = (TextView) scrollView.findViewById(R.id.tv_label_delayed_ask);
		bidText = (TextView) scrollView.findViewById(R.id.tv_bid);
		askText = (TextView) scrollView.findViewById(R.id.tv_ask);
		bidLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_bid);
		bidLayout.setOnClickListener(this);
		askLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_ask);
		askLayout.setOnClickListener(this);

		// Account Row
		accountNumberLabel = (TextView) scrollView.findViewById(R.id.tv_label_account_number);
		accountNumberText = (TextView) scrollView.findViewById(R.id.tv_account_number);
		accountTypeText = (TextView) scrollView.findViewById(R.id.tv_account_type);

		// Stock Code Row
		codeInput = (EditText) scrollView.findViewById(R.id.et_code);
		codeInput.setOnTouchListener(this);
		quoteButton = (Button) scrollView.findViewById(R.id.btn_quote);
		quoteButton.setOnClickListener(this);

		// Qty Row
		qtyMinusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_qty_minus);
		qtyMinusButton.setOnClickListener(this);
		qtyInput= (AutoResizeEditText)scrollView.findViewById(R.id.et_qty);
		qtyInput.setOnTouchListener(this);
		qtyPlusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_qty_plus);
		qtyPlusButton.setOnClickListener(this);
		lotText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_lot);
		
		// Lowest Selling Price
		lowestPriceMinusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_lowest_selling_price_minus);
		lowestPriceMinusButton.setOnClickListener(this);
		lowestPriceInput = (AutoResizeEditText)scrollView.findViewById(R.id.et_lowest_selling_price);
		lowestPriceInput.setOnTouchListener(this);
		lowestPricePlusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_lowest_selling_price_plus);
		lowestPricePlusButton.setOnClickListener(this);
		
		// Stop Loss Price
		stopLossMinusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_stop_loss_price_minus);
		stopLossMinusButton.setOnClickListener(this);
		stopLossPriceInput= (AutoResizeEditText)scrollView.findViewById(R.id.et_stop_loss_price);
		stopLossPriceInput.setOnTouchListener(this);
		stopLossPlusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_stop_loss_price_plus);
		stopLossPlusButton.setOnClickListener(this);

		// Amount Row
		amountInput = (AutoResizeEditText)scrollView.findViewById(R.id.et_amount);
		amountInput.setOnTouchListener(this);

		// Good Till Row
		goodTillLayout = (LinearLayout )scrollView.findViewById(R.id.layout_good_till);
		goodTillText = (AutoResizeTextView) goodTillLayout.findViewById(R.id.tv_good_till);
		goodTillText.setOnClickListener(this);
		goodTillButton = (ImageButton) goodTillLayout.findViewById(R.id.ibtn_good_till);
		goodTillButton.setOnClickListener(this);
		
		// Submit Row
		cancelButton = (Button) scrollView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		continueButton = (Button) scrollView.findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(this);

		// Limits Row
		freeQuoteText = (TextView) scrollView.findViewById(R.id.tv_free_quote);
		chargeableQuoteText = (TextView) scrollView.findViewById(R.id.tv_chargeable_quote);
		
		stopLossSpreadMinusText = (TextView) scrollView.findViewById(R.id.tv_stop_loss_price_spread_minus);
		stopLossSpreadPlusText = (TextView) scrollView.findViewById(R.id.tv_stop_loss_price_spread_plus);
		stopLossCurrencyText = (TextView) scrollView.findViewById(R.id.tv_stop_loss_price_currency);
		
		lowestPriceSpreadMinusText = (TextView) scrollView.findViewById(R.id.tv_lowest_selling_price_spread_minus);
		lowestPriceSpreadPlusText = (TextView) scrollView.findViewById(R.id.tv_lowest_selling_price_spread_plus);
		lowestPriceCurrencyText = (TextView) scrollView.findViewById(R.id.tv_lowest_selling_price_currency);
		
		// Handler's no-argument constructor binds to the current thread's Looper, so the panel has
		// to be built on the UI thread for posted runnables to update views.
		this.handler = new Handler();
		this.qtyOptions = new ArrayList<String>();
		this.qtyOptionsList = new ArrayList<String>();
		this.lowestPriceOptions = new ArrayList<String>();
		this.stopLossOptions = new ArrayList<String>();
		
		this.delayDisclaimerText = (TextView) activity.findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		this.lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);
		this.quoteCountLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_quote_count);
		this.stopLossRemarkLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_stop_loss_order_remark);	

		
		stopLossOrderText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_stop_loss_order);
		stopLossOrderText.setText(activity.getString(R.string.stop_loss_order));
		stopLossPriceLabel = (AutoResizeTextView) scrollView.findViewById(R.id.tv_label_stop_loss_price);
		stopLossPriceLabel.setText(activity.getString(R.string.stop_loss_price));
		lowestSellingPriceLabel = (AutoResizeTextView) scrollView.findViewById(R.id.tv_label_lowest_selling_price);
		lowestSellingPriceLabel.setText(activity.getString(R.string.lowest_sell_price));
		
		// All price formatting, scaling and tick comparisons use this scale from now on.
		decimalPlaces = activity.getResources().getInteger(R.integer.dp_price);
		
		orderDefinitionText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_order_defination);
		// Underlines the whole "what is it" text, from index 0 to its length, so it reads as a
		// link; its click opens the stop-loss definition dialog.
		SpannableString content = new SpannableString(activity.getString(R.string.what_is_it));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		orderDefinitionText.setText(content);
		orderDefinitionText.setOnClickListener(this);
	}
	
	/**
	 * Shows the tick size above and below price for the stock selectedCode in the lowest-price
	 * spread labels. findTickSize with false gives the upward tick and with true the downward
	 * tick, and a zero or negative result is shown as 0. updateLowestPriceButtons later parses
	 * these labels to decide which step buttons stay enabled.
	 */
	private void showLowestPriceSpread(float price, String selectedCode) {
		float upperSpread = StockDataCache.getInstance().getHkStocks().get(selectedCode).findTickSize(price,false);
		float lowerSpread = StockDataCache.getInstance().getHkStocks().get(selectedCode).findTickSize(price,true);
		if (upperSpread > 0) {
			lowestPriceSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, 
					NumberFormatter.formatFloatDigits(upperSpread, decimalPlaces, true)));
		}
		else {
			lowestPriceSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, 
					NumberFormatter.formatFloatDigits(0, decimalPlaces, true)));
		}
		if (lowerSpread > 0) {
			lowestPriceSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, 
					NumberFormatter.formatFloatDigits(lowerSpread, decimalPlaces, true)));
		}
		else {
			lowestPriceSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, 
					NumberFormatter.formatFloatDigits(0, decimalPlaces, true)));
		}
	}
	
	/**
	 * A negative count from the server is shown as 0 rather than as a negative number.
	 */
	private void showQuoteCounts(long freeQuoteCount, long chargeableQuoteCount) {
		if (chargeableQuoteCount >= 0) {
			chargeableQuoteText.setText(String.valueOf(chargeableQuoteCount));
		}
		else {
			chargeableQuoteText.setText("0");
		}
		
		if (freeQuoteCount >= 0) {
			freeQuoteText.setText(String.valueOf(freeQuoteCount));
		}
		else {
			freeQuoteText.setText("0");
		}
	}

	/**
	 * Opens the numeric keypad that matches input, with this panel as its listener. Each keypad is
	 * anchored at the bottom centre, 90% of the screen width wide and two-thirds of its height
	 * high: on a 1080 by 1920 screen that is 972 pixels by 1280. Digit limits come from integer
	 * resources, and the code input goes through activity.dispatchKey instead of a keypad dialog.
	 */
	private void showPriceKeypad(EditText input) {
		if (input.equals(stopLossPriceInput)) {
					new DecimalKeyboardDialog(activity, stopLossPriceInput, this, R.string.please_input_price, true, 
							activity.getResources().getInteger(R.integer.price_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
							activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), 
							(int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();

		}else if (input.equals(lowestPriceInput)) {
					new DecimalKeyboardDialog(activity, lowestPriceInput, this, R.string.please_input_price, true, 
							activity.getResources().getInteger(R.integer.price_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
							activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), 
							(int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
			
		} else if (input.equals(qtyInput)) {
				new IntegerKeyboardDialog(activity, qtyInput, this, R.string.please_input_qty, R.string.keyboard_confirm, true, 
						activity.getResources().getInteger(R.integer.qty_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
						activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), 
						(int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		} else if (input.equals(amountInput)) {
			new DecimalKeyboardDialog(activity, amountInput, this, R.string.please_input_amount, true, 
					activity.getResources().getInteger(R.integer.amount_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 
					activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), 
					(int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		} else if (input.equals(codeInput)) {
			activity.dispatchKey(codeInput, this);
		}
	}


	/**
	 * Copies a quote into the panel and stores lotSize and exchangeCode for the step and ladder
	 * logic. When priceVisible is false only the code, name, lot and currency rows change. A
	 * negative nominal, bid or ask is shown as blank.
	 */
	private void populateQuote(Quote quote, boolean priceVisible) {
		lotSize = Long.valueOf(quote.getLotSize());
		exchangeCode = quote.getExchangeCode();
		codeInput.setText(quote.getCode());
		nameText.setText(quote.getName());
		lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, Long.valueOf(quote.getLotSize())));
		lowestPriceCurrencyText.setText(quote.getCurrency());
		stopLossCurrencyText.setText(quote.getCurrency());

		if (priceVisible) {
			if (quote.getNominal() >= 0) {
				nominalText.setText(NumberFormatter.formatFloatDigits(quote.getNominal(), decimalPlaces, true));
			}
			else {
				nominalText.setText("");
			}
			
			String chg;
			int color;
			// A rise and a drop use different format strings, and style 2 picks the _hk colour
			// pair while any other style picks the _cn pair.
			if (quote.getChange() > 0) {
				chg = activity.getResources().getString(R.string.price_chg_formatter_rise, 
						NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false), 
						NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
				}
				else {
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			}
			else if (quote.getChange() < 0) {
				chg = activity.getResources().getString(R.string.price_chg_formatter, 
						NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false), 
						NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
				}
				else {
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			}
			else if (quote.getChange() < 0) {
				chg = activity.getResources().getString(R.string.price_chg_formatter, 
						NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false), 
						NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				color = activity.getResources().getColor(R.color.chg_text_default);
			}
			else {
				// A change of zero falls through to here, and so does NaN, because every
				// comparison with NaN is false. NaN therefore shows a blank change, and an exact
				// zero shows formatted zeros in the default colour.
				if (Float.isNaN(quote.getChange()) || Float.isNaN(quote.getChangePercent())) {
					chg = "";
				}
				else {
					chg = activity.getResources().getString(R.string.price_chg_formatter, 
							NumberFormatter.formatFloatDigits(0, activity.getResources().getInteger(R.integer.dp_chg), false), 
							NumberFormatter.formatFloatDigits(0, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				}
				color = activity.getResources().getColor(R.color.chg_text_default);
			}
			changeText.setTextColor(color);
			changeText.setText(chg);

			if (quote.getBid() >= 0) {
				bidText.setText(NumberFormatter.formatFloatDigits(quote.getBid(), decimalPlaces, true));
			}
			else {
				bidText.setText("");
			}

			if (quote.getAsk() >= 0) {
				askText.setText(NumberFormatter.formatFloatDigits(quote.getAsk(), decimalPlaces, true));
			}
			else {
				askText.setText("");
			}

			// The spread labels describe the price the user has entered if there is one, otherwise
			// the nominal. Commas are stripped before parsing, so "1,234.5" parses as 1234.5.
			if (TextChecks.isEmpty(lowestPriceInput)) {
				showLowestPriceSpread(quote.getNominal(), quote.getExchangeCode());
			}
			else {
				showLowestPriceSpread(new BigDecimal(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())).floatValue(), quote.getExchangeCode());
			}
			
			if (TextChecks.isEmpty(stopLossPriceInput)) {
				showStopLossSpread(quote.getNominal(), quote.getExchangeCode());
			}
			else {
				showStopLossSpread(new BigDecimal(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())).floatValue(), quote.getExchangeCode());
			}
			
		}

	}

	/**
	 * The code is parsed to an int before formatting, so "00005" is passed to the formatter as 5;
	 * text that is not a number throws NumberFormatException.
	 */
	private void showInvalidStockCode(String code) {
		nameText.setText(activity.getResources().getString(R.string.invalid_stock_code));
		codeInput.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(code))));
	}
	
	/**
	 * Passing true hides the disclaimer and false shows it. The only caller passes
	 * event.isRealtime(), so the disclaimer appears for delayed quotes. The last-update label is
	 * shown only when the quote carries a time, and nothing here hides it again.
	 */
	private void updateDelayDisclaimer(boolean isDelayed, Quote quote) {
		if (isDelayed) {
			this.delayDisclaimerText.setVisibility(View.INVISIBLE);
		}
		else {
			this.delayDisclaimerText.setVisibility(View.VISIBLE);
		}
		if (quote.hasLastUpdateTime()) {
			this.lastUpdateText.setVisibility(View.VISIBLE);
			this.lastUpdateText.setText(activity.getString(R.string.last_update_label) + quote.getLastUpdateTime());
		}
		
	}
	
	private void showStopLossSpread(float price, String selectedCode) {
		float upperSpread = StockDataCache.getInstance().getHkStocks().get(selectedCode).findTickSize(price,false);
		float lowerSpread = StockDataCache.getInstance().getHkStocks().get(selectedCode).findTickSize(price,true);
		if (upperSpread > 0) {
			stopLossSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, 
					NumberFormatter.formatFloatDigits(upperSpread, decimalPlaces, true)));
		}
		else {
			stopLossSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, 
					NumberFormatter.formatFloatDigits(0, decimalPlaces, true)));
		}
		if (lowerSpread > 0) {
			stopLossSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, 
					NumberFormatter.formatFloatDigits(lowerSpread, decimalPlaces, true)));
		}
		else {
			stopLossSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, 
					NumberFormatter.formatFloatDigits(0, decimalPlaces, true)));
		}
	}
	
	/**
	 * Runs on the UI thread through onNewsEvent. A quote for another code, or none at all, is
	 * ignored, and a quote without an update time is treated as an invalid code.
	 */
	private void onQuoteUpdate(NewsEvent event) {
		Quote quote = (Quote)event.getQuotes().get(stockCode);		
		if (quote != null) {
			if (!quote.hasLastUpdateTime()) {
				showInvalidStockCode(quote.getRequestedCode());
			}
			else {
				activity.setIdFromString(stockCode, false);
				watchlistButton.setVisibility(View.VISIBLE);
				if (refreshPending) {
					populateQuote(quote, false);
					refreshPending = false;
				}
				else {
					setDelayedVisibility(!event.isRealtime());
					updateDelayDisclaimer(event.isRealtime(), quote);
					// The deduct-quote dialog appears only when every condition holds: a delayed
					// event, a realtime session, connection status 0, an event eligible for free
					// quotes, not connected, and no free quotes left. The dialog is skipped if the
					// activity is not resumed, but the quote is still shown.
					if (!event.isRealtime() && BrokerSession.getInstance().isRealtime() && ConnectionStatus.getInstance().getStatus() == 0 && event.isFreeQuoteEligible() 
							&& !ConnectionStatus.getInstance().isConnected() && event.getFreeQuoteCount() <= 0) {
						showQuoteCounts(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
						populateQuote(quote, true);
						if (activity.isActivityResumed()) {
							new DeductQuoteDialog(activity, this).show();
						}
					}
					else {
						// On any other path the connected flag is cleared before the quote is
						// shown, and that flag changes the flags sent with the next quote request.
						if (ConnectionStatus.getInstance().isConnected()) {
							ConnectionStatus.getInstance().setConnected(false);	
						}							
						showQuoteCounts(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
						populateQuote(quote, true);
					}
				}
			}
		}
	}
	
	/**
	 * Writes the order details onto the activity's own intent and then switches to the
	 * confirmation tab. Empty prices are written as "0" and a lot size of zero as "-".
	 */
	private void launchConfirmation(DetailRecord2 orderPreCheck) {
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", orderPreCheck);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", codeInput.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", nameText.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.QTY", qtyInput.getText().toString());			
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWEST_SELLING_PRICE", lowestPriceInput.getText().toString().length() > 0 ? lowestPriceInput.getText().toString() : "0");
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOP_LOSS_PRICE", stopLossPriceInput.getText().toString().length() > 0 ? stopLossPriceInput.getText().toString() : "0");

		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", goodTillText.getText().toString());
		
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", lowestPriceCurrencyText.getText().toString());

		if (lotSize > 0) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));
		}
		else {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");
		}
		
		//Upper Lowest Selling Price Spread
		try {
			float spread = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(Float.valueOf(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())),false);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_LOWEST_SELLING_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, decimalPlaces, true));
		}catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_LOWEST_SELLING_PRICE_SPREAD", "-");
		}
		
		//Upper Stop Loss Price Spread
		try {
			float spread = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(Float.valueOf(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())),false);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_STOP_LOSS_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, decimalPlaces, true));
		}catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_STOP_LOSS_PRICE_SPREAD", "-");
		}
		
		//Lower Lowest Selling Price Spread
		try {
			float spread = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(Float.valueOf(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())),true);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_LOWEST_SELLING_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, decimalPlaces, true));
		}catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_LOWEST_SELLING_PRICE_SPREAD", "-");
		}
		
		//Lower Stop Loss Price Spread
		try {
			float spread = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(Float.valueOf(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())),true);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_STOP_LOSS_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, decimalPlaces, true));
		}catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_STOP_LOSS_PRICE_SPREAD", "-");
		}
		
		// The tab switch and scroll reset are posted because onMessage calls this method from the
		// thread that delivered the reply.
		handler.post(new Runnable() {
			public void run() {
				tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION");
				scrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Steps the quantity by one lot. An empty field becomes one lot, and a step down is applied
	 * only if the result stays above zero. For a lot of 500, "1,500" goes to 2,000 or 1,000, and
	 * 500 stays at 500 when minus is pressed. The amount is then recomputed.
	 */
	private void adjustQty(boolean plus) {
		if (lotSize > 0) {
			if (TextChecks.isEmpty(qtyInput)) {
				qtyInput.setText(NumberFormatter.formatDecimal(new BigDecimal(lotSize), 0, true));
			}
			else {						
				if (plus) {
					qtyInput.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyInput.getText().toString())).add(new BigDecimal(lotSize)), 0, true));
				}
				else {		
					BigDecimal newValue = new BigDecimal(NumberFormatter.stripCommas(qtyInput.getText().toString())).subtract(new BigDecimal(lotSize));
					if ( newValue.intValue() > 0 ) {
						qtyInput.setText(NumberFormatter.formatDecimal(newValue, 0, true));
					}
				}
			}
			updateAmount();
		}
	}

	/**
	 * Steps the stop-loss price by one tick. An empty field starts from the nominal, one tick
	 * above or below it, and is left empty if the nominal is blank or not positive. A filled field
	 * is first snapped onto the tick grid by computeStopLossPrice and then moved one tick. A step
	 * down that would round to zero or less is not applied. The spread labels and button states
	 * are refreshed afterwards.
	 */
	private void adjustStopLossPrice(boolean plus) {
		if (exchangeCode != null) {
			if (TextChecks.isEmpty(stopLossPriceInput)) {
				if (!TextChecks.isEmpty(nominalText)) {					
					BigDecimal nominal = new BigDecimal(NumberFormatter.stripCommas(nominalText.getText().toString()));
					if (nominal.floatValue() > 0) {
						// Passing !plus selects the downward tick size when stepping down, which
						// can differ from the upward one at a band boundary.
						float tickSize = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(nominal.floatValue(), !plus);
						if (plus) {
							stopLossPriceInput.setText(NumberFormatter.formatDecimal(nominal.add(new BigDecimal(tickSize)), decimalPlaces, true));
						}
						else {
							if (nominal.subtract(new BigDecimal(tickSize)).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
								stopLossPriceInput.setText(NumberFormatter.formatDecimal(nominal.subtract(new BigDecimal(tickSize)), decimalPlaces, true));
							}
						}
					}
				}
			}
			else {
				BigDecimal stopLossPrice = computeStopLossPrice(plus);
				// computeStopLossPrice returns zero when the entered text cannot be snapped, and
				// then the field is left unchanged.
				if (stopLossPrice.floatValue() > 0) {
					if (plus) {
						float tickSize = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(stopLossPrice.floatValue(), false);
						stopLossPriceInput.setText(NumberFormatter.formatDecimal(stopLossPrice.add(new BigDecimal(tickSize)), decimalPlaces, true));
					}
					else {
						float tickSize = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(stopLossPrice.floatValue(), true);
						if (stopLossPrice.subtract(new BigDecimal(tickSize)).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
							stopLossPriceInput.setText(NumberFormatter.formatDecimal(stopLossPrice.subtract(new BigDecimal(tickSize)), decimalPlaces, true));
						}
					}
				}
			}
			if (!TextChecks.isEmpty(stopLossPriceInput)) {
				showStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())), exchangeCode);
			}

			updateStopLossButtons();
		}
	}

	/**
	 * Works like adjustStopLossPrice but on the lowest selling price, and it also recomputes the
	 * amount because the amount is lowest price times quantity.
	 */
	private void adjustLowestSellingPrice(boolean plus) {
		if (exchangeCode != null) {
			if (TextChecks.isEmpty(lowestPriceInput)) {
				if (!TextChecks.isEmpty(nominalText)) {					
					BigDecimal nominal = new BigDecimal(NumberFormatter.stripCommas(nominalText.getText().toString()));
					if (nominal.floatValue() > 0) {
						float tickSize = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(nominal.floatValue(), !plus);
						if (plus) {
							lowestPriceInput.setText(NumberFormatter.formatDecimal(nominal.add(new BigDecimal(tickSize)), decimalPlaces, true));
						}
						else {
							if (nominal.subtract(new BigDecimal(tickSize)).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
								lowestPriceInput.setText(NumberFormatter.formatDecimal(nominal.subtract(new BigDecimal(tickSize)), decimalPlaces, true));
							}
						}
					}
				}
			}
			else {
				BigDecimal lowestPrice = computeLowestSellingPrice(plus);
				if (lowestPrice.floatValue() > 0) {
					if (plus) {
						
						float	tickSize = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(lowestPrice.floatValue(), false);
						lowestPriceInput.setText(NumberFormatter.formatDecimal(lowestPrice.add(new BigDecimal(tickSize)), decimalPlaces, true));
					}
					else {
						float tickSize = StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(lowestPrice.floatValue(), true);
						if (lowestPrice.subtract(new BigDecimal(tickSize)).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
							lowestPriceInput.setText(NumberFormatter.formatDecimal(lowestPrice.subtract(new BigDecimal(tickSize)), decimalPlaces, true));
						}
					}
				}
			}
			if (!TextChecks.isEmpty(lowestPriceInput)) {
				showLowestPriceSpread(Float.valueOf(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())), exchangeCode);
				updateAmount();
			}
			
			updateLowestPriceButtons();
		}
	}
	
	// Snaps the entered price onto the tick grid: down when about to step up, up when about to step down
	private BigDecimal computeLowestSellingPrice(boolean up) {
		BigDecimal price;
		try {    
			BigDecimal originalPrice = new BigDecimal(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal lastTickSize = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).getTickSize(originalPrice.floatValue())).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal newTickSize = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(lastTickSize.floatValue(), false)).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal priceBand = originalPrice.subtract(lastTickSize).divide(newTickSize);
			
			if (up) {
				price = priceBand.setScale(0, RoundingMode.DOWN).multiply(newTickSize).add(lastTickSize).setScale(decimalPlaces);
			} else {
				price = priceBand.setScale(0, RoundingMode.UP).multiply(newTickSize).add(lastTickSize).setScale(decimalPlaces);
			}
			
		} catch (Exception e) {
			price = BigDecimal.ZERO;
		}
		return price;
	}
	
	/**
	 * The same snapping as computeLowestSellingPrice, applied to the stop-loss input; callers
	 * treat a zero result as "cannot step".
	 */
	private BigDecimal computeStopLossPrice(boolean up) {
		BigDecimal price;
		try {    
			BigDecimal originalPrice = new BigDecimal(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal lastTickSize = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).getTickSize(originalPrice.floatValue())).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal newTickSize = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(lastTickSize.floatValue(), false)).setScale(decimalPlaces, RoundingMode.HALF_UP);
			BigDecimal priceBand = originalPrice.subtract(lastTickSize).divide(newTickSize);
			
			if (up) {
				price = priceBand.setScale(0, RoundingMode.DOWN).multiply(newTickSize).add(lastTickSize).setScale(decimalPlaces);
			} else {
				price = priceBand.setScale(0, RoundingMode.UP).multiply(newTickSize).add(lastTickSize).setScale(decimalPlaces);
			}
		} catch (Exception e) {
			price = BigDecimal.ZERO;
		}
		return price;
	}

	/**
	 * Called with !isRealtime(), so the "delayed" markers beside the nominal, bid and ask appear
	 * only for delayed quotes.
	 */
	private void setDelayedVisibility(boolean isDelayed) {
		if (isDelayed) {
			this.delayedBidLabel.setVisibility(View.VISIBLE);
			this.delayedAskLabel.setVisibility(View.VISIBLE);
			this.delayedNominalLabel.setVisibility(View.VISIBLE);
		}
		else {
			this.delayedBidLabel.setVisibility(View.INVISIBLE);
			this.delayedAskLabel.setVisibility(View.INVISIBLE);
			this.delayedNominalLabel.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Every request path calls this before sending, and the reply handlers call dismissProgress to
	 * close the dialog again.
	 */
	private void prepareTrade() {
		activity.showLoadingDialog();
	}
	
	/**
	 * Turns an entered amount into whole lots at the lowest selling price and rewrites both
	 * fields. With amount 10,000, price 3.25 and a lot of 1,000, the share count is floored to
	 * 3,076, cut to 3,000 shares, and the amount becomes 9,750. Less than one lot clears both
	 * fields, and it does nothing when no quote or no price is present.
	 */
	private void syncAmountToQty() {
		if (lotSize > 0 && !TextChecks.isEmpty(amountInput) && !TextChecks.isEmpty(lowestPriceInput)) {
			BigDecimal amount = new BigDecimal(NumberFormatter.stripCommas(amountInput.getText().toString()));
			BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())).setScale(decimalPlaces);
			BigDecimal qty = amount.divide(price, 0, RoundingMode.DOWN);
			if (qty.longValue() >= lotSize) {
				qty = new BigDecimal((qty.longValue()/lotSize)*lotSize);
				qtyInput.setText(NumberFormatter.formatLongGrouped(qty.longValue(), true));
				amountInput.setText(NumberFormatter.formatDecimal(qty.multiply(price), 0, true));					
			}	
			else {
				qtyInput.setText("");
				amountInput.setText("");
			}
		}
	}
	
	/**
	 * The amount is lowest price times quantity, formatted to the dp_fee resource's decimals: 3.25
	 * times 2,000 gives 6,500. If either input is empty the amount is cleared.
	 */
	private void updateAmount() {
		if (!TextChecks.isEmpty(lowestPriceInput) && !TextChecks.isEmpty(qtyInput)) {
			BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(lowestPriceInput.getText().toString()));
			BigDecimal qty = new BigDecimal(NumberFormatter.stripCommas(qtyInput.getText().toString()));
			amountInput.setText(NumberFormatter.formatDecimal(price.multiply(qty), activity.getResources().getInteger(R.integer.dp_fee), true));					
		}
		else {			
			amountInput.getText().clear();
		}
	}
	
	/**
	 * Offers a spinner of up to 50 ticks below the snapped stop-loss price, the snapped price
	 * itself, and up to 50 ticks above it. It falls back to the keypad when no quote is loaded,
	 * the field is empty, or the price cannot be snapped.
	 */
	private void showStopLossPriceList() {
		if (exchangeCode != null && !TextChecks.isEmpty(stopLossPriceInput)) {
			stopLossOptions.clear();

			BigDecimal stopLossPrice = computeStopLossPrice(true);

			if (stopLossPrice.floatValue() > 0) {
				
				BigDecimal currentValue = stopLossPrice;
				
				// Fills from index 49 down to 0, nearest tick first. Once a step would reach zero,
				// currentValue stops changing, so every remaining slot is null. From 0.02 with a
				// 0.01 tick, only 0.01 is kept, at index 49.
				for (int i = 1; i <= 50; i++) {
					BigDecimal increment = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(currentValue.floatValue(), true));
							
					if ((increment.compareTo(BigDecimal.ZERO) > 0) && (currentValue.subtract(increment).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)) {
						currentValue = currentValue.subtract(increment);
						stopLossLadderDown[50 - i] = NumberFormatter.formatDecimal(currentValue, decimalPlaces, true);
					}
					else {
						stopLossLadderDown[50 - i] = null;
					}
				}

				currentValue = stopLossPrice;
				
				// A zero upward tick leaves currentValue unchanged, so that slot and every later
				// slot are null.
				for (int i = 0; i < 50; i++) {
					BigDecimal increment = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(currentValue.floatValue(), false));
					if (increment.compareTo(BigDecimal.ZERO) > 0) {
						currentValue = currentValue.add(increment);
						stopLossLadderUp[i] = NumberFormatter.formatDecimal(currentValue, decimalPlaces, true);
					}
					else {
						stopLossLadderUp[i] = null;
					}
				}

				for (int i = 0; i < 50; i++) {
					if (stopLossLadderDown[i] != null) {
						stopLossOptions.add(stopLossLadderDown[i]);
					}
				}

				stopLossOptions.add(NumberFormatter.formatDecimal(stopLossPrice, decimalPlaces, true));
				
				for (int i = 0; i < 50; i++) {
					if (stopLossLadderUp[i] != null) {
						stopLossOptions.add(stopLossLadderUp[i]);
					}
				}

				new SpinnerDialog(activity, stopLossPriceInput, R.string.please_select_price, this, stopLossOptions, true, NumberFormatter.formatDecimal(stopLossPrice, decimalPlaces, true)).show();
			}
			else {
				showPriceKeypad(stopLossPriceInput);
			}
		}
		else {
			showPriceKeypad(stopLossPriceInput);
		}	
	}
	
	/**
	 * Builds the same three-part ladder as showStopLossPriceList, for the lowest selling price
	 * field.
	 */
	private void showLowestPriceList() {
		if (exchangeCode != null && !TextChecks.isEmpty(lowestPriceInput)) {
			lowestPriceOptions.clear();

			BigDecimal lowestPrice = computeLowestSellingPrice(true);

			if (lowestPrice.floatValue() > 0) {
				
				BigDecimal currentValue = lowestPrice;
				
				for (int i = 1; i <= 50; i++) {
					BigDecimal increment = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(currentValue.floatValue(), true));
							
					if ((increment.compareTo(BigDecimal.ZERO) > 0) && (currentValue.subtract(increment).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)) {
						currentValue = currentValue.subtract(increment);
						priceLadderDown[50 - i] = NumberFormatter.formatDecimal(currentValue, decimalPlaces, true);
					}
					else {
						priceLadderDown[50 - i] = null;
					}
				}

				currentValue = lowestPrice;
				
				for (int i = 0; i < 50; i++) {
					BigDecimal increment = new BigDecimal(StockDataCache.getInstance().getHkStocks().get(exchangeCode).findTickSize(currentValue.floatValue(), false));
					if (increment.compareTo(BigDecimal.ZERO) > 0) {
						currentValue = currentValue.add(increment);
						priceLadderUp[i] = NumberFormatter.formatDecimal(currentValue, decimalPlaces, true);
					}
					else {
						priceLadderUp[i] = null;
					}
				}

				for (int i = 0; i < 50; i++) {
					if (priceLadderDown[i] != null) {
						lowestPriceOptions.add(priceLadderDown[i]);
					}
				}

				lowestPriceOptions.add(NumberFormatter.formatDecimal(lowestPrice, decimalPlaces, true));
				
				for (int i = 0; i < 50; i++) {
					if (priceLadderUp[i] != null) {
						lowestPriceOptions.add(priceLadderUp[i]);
					}
				}

				new SpinnerDialog(activity, lowestPriceInput, R.string.please_select_price, this, lowestPriceOptions, true, NumberFormatter.formatDecimal(lowestPrice, decimalPlaces, true)).show();
			}
			else {
				showPriceKeypad(lowestPriceInput);
			}
		}
		else {
			showPriceKeypad(lowestPriceInput);
		}	
	}

	/**
	 * Offers up to 49 lots below and 50 lots above the current quantity, but only when the
	 * quantity is an exact multiple of the lot; otherwise, or with no quote or no quantity, the
	 * keypad opens. For a lot of 1,000 and 3,000 shares, the list runs 1,000, 2,000, 3,000, 4,000
	 * and so on up to 53,000.
	 */
	private void showQtyList() {
		if (lotSize > 0 && !TextChecks.isEmpty(qtyInput)) {
			qtyOptionsList.clear();

			long currentValue = Long.valueOf(NumberFormatter.stripCommas(qtyInput.getText().toString()));

			if (currentValue % lotSize == 0) {

				// Fills from index 48 down to 0. A step that would reach zero or below leaves that
				// slot null, and every later slot too.
				for (int i = 1; i <= 49; i++) {
					if (currentValue - lotSize > 0) {
						currentValue = currentValue - lotSize;
						qtyLadderDown[49 - i] = NumberFormatter.formatDecimal(new BigDecimal(currentValue), 0, true);
					}
					else {
						qtyLadderDown[49 - i] = null;
					}
				}

				// currentValue was changed by the downward loop, so it is parsed again from the
				// field before building the upward list.
				currentValue = Long.valueOf(NumberFormatter.stripCommas(qtyInput.getText().toString()));
				
				for (int i = 0; i < 50; i++) {
					if ((lotSize + currentValue) <= Long.MAX_VALUE) {
						
						currentValue = currentValue + lotSize;
						
						qtyLadderUp[i] = NumberFormatter.formatDecimal(new BigDecimal(currentValue), 0, true);
					}
					else {
						qtyLadderUp[i] = null;
					}
				}

				for (int i = 0; i < 49; i++) {
					if (qtyLadderDown[i] != null) {
						qtyOptionsList.add(qtyLadderDown[i]);
					}
				}

				qtyOptionsList.add(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyInput.getText().toString())), 0, true));
				
				for (int i = 0; i < 50; i++) {
					if (qtyLadderUp[i] != null) {
						qtyOptionsList.add(qtyLadderUp[i]);
					}
				}

				new SpinnerDialog(activity, qtyInput, R.string.please_select_qty, this, qtyOptionsList, true, qtyInput.getText().toString()).show();
			}
			else {
				showPriceKeypad(qtyInput);
			}
		}
		else {
			showPriceKeypad(qtyInput);
		}
	}
	

	/**
	 * Enables each step button only if its spread label parses to a positive value; the minus
	 * label is compared by absolute value. Empty labels after resetQuote, or any label that does
	 * not parse as a plain number, throw and leave both buttons as they were.
	 */
	private void updateLowestPriceButtons() {
		try {			
			BigDecimal minusValue = new BigDecimal(lowestPriceSpreadMinusText.getText().toString());
			BigDecimal plusValue = new BigDecimal(lowestPriceSpreadPlusText.getText().toString());
			if (minusValue.abs().floatValue() > 0) {
				lowestPriceMinusButton.setEnabled(true);
			}
			else {
				lowestPriceMinusButton.setEnabled(false);
			}
			if (plusValue.floatValue() > 0) {
				lowestPricePlusButton.setEnabled(true);
			}
			else {
				lowestPricePlusButton.setEnabled(false);
			}
		}catch(Exception e) {}

	}
	
	/**
	 * Applies the same enabling rule as updateLowestPriceButtons to the stop-loss step buttons and
	 * spread labels.
	 */
	private void updateStopLossButtons() {
		try {			
			BigDecimal minusValue = new BigDecimal(stopLossSpreadMinusText.getText().toString());
			BigDecimal plusValue = new BigDecimal(stopLossSpreadPlusText.getText().toString());
			if (minusValue.abs().floatValue() > 0) {
				stopLossMinusButton.setEnabled(true);
			}
			else {
				stopLossMinusButton.setEnabled(false);
			}
			if (plusValue.floatValue() > 0) {
				stopLossPlusButton.setEnabled(true);
			}
			else {
				stopLossPlusButton.setEnabled(false);
			}
		}catch(Exception e) {}

	}
	
	/**
	 * Registers this panel under key 10 with MessageDispatcher for notifications, messages and
	 * ledger replies, with EventDispatcher for news and chart events, and with ListenerRegistry.
	 */
	public void registerListeners() {		
		MessageDispatcher.getInstance().register((byte) 10, (NotificationListener) this);
		MessageDispatcher.getInstance().register((byte) 10, (MessageListener) this);
		MessageDispatcher.getInstance().register((byte) 10, (RequestLedgerListener) this);
		EventDispatcher.getInstance().addNewsListener((NewsListener) this);	
		EventDispatcher.getInstance().addChartListener((ChartListener) this);
		ListenerRegistry.getInstance().register(Byte.valueOf((byte) 10), this);
	}
	
	/**
	 * MessageDispatcher and ListenerRegistry entries are removed by key 10 alone, while the
	 * EventDispatcher removals pass this instance.
	 */
	public void unregisterListeners() {
		MessageDispatcher.getInstance().unregisterNotificationListener((byte) 10);
		MessageDispatcher.getInstance().unregisterMessageListener((byte) 10);
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 10);
		EventDispatcher.getInstance().removeNewsListener((NewsListener) this);
		EventDispatcher.getInstance().removeChartListener((ChartListener) this);
		ListenerRegistry.getInstance().unregister(Byte.valueOf((byte) 10));
	}
	
	public void setFundButtonsEnabled(boolean enabled) {
		totalFundButton.setEnabled(enabled);
		availableQtyButton.setEnabled(enabled);
	}
	
	/**
	 * The broker code fills the account number. When the session is connected it also fills the
	 * account type, which becomes visible, and the label switches to the ac_no text.
	 */
	public void refreshAccount() {
		accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
		if (SessionConfig.getInstance().isConnected()) {
			accountNumberLabel.setText(R.string.ac_no);
			accountTypeText.setVisibility(View.VISIBLE);
			accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
		}
		else {
			accountTypeText.setVisibility(View.INVISIBLE);
			accountNumberLabel.setText(R.string.account_no);
		}
	}
	
	/**
	 * Hides the quote-count row for non-realtime sessions and re-anchors the remark row below the
	 * good-till row, or below the quote-count row when it is shown, so no gap is left.
	 */
	public void updateQuoteCountLayout() {		
		if (!BrokerSession.getInstance().isRealtime()) {			
			this.quoteCountLayout.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) this.stopLossRemarkLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, this.goodTillLayout.getId());
		}
		else {			
			this.quoteCountLayout.setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) this.stopLossRemarkLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, this.quoteCountLayout.getId());
		}
	}
	
	/**
	 * Sends a text request with the broker session's credentials, only for realtime sessions. If
	 * sending throws, the loading dialog is closed and the server-busy message shown.
	 */
	public void refreshQuoteCount() {
		if (BrokerSession.getInstance().isRealtime()) {
			prepareTrade();
			try {
				CommandQueue.getInstance().sendText(BrokerSession.getInstance().getBrokerId(), 
						BrokerSession.getInstance().getUserId(), 
						BrokerSession.getInstance().getSessionKey());
			} catch (Exception e) {
				e.printStackTrace();
				activity.dismissProgress();
				activity.showServerBusy();
			}
		}
	}
	
	/**
	 * Clears the four order inputs but leaves the stock, the good-till date and the spread labels.
	 */
	public void clearInputs() {
		lowestPriceInput.getText().clear();
		stopLossPriceInput.getText().clear();
		qtyInput.getText().clear();
		amountInput.getText().clear();
	}
	
	/**
	 * Clears every quote-derived view and sets exchangeCode to null and lotSize to 0, so the
	 * steppers and ladders stop working until the next quote arrives. stockCode is kept for the
	 * comparison in the quote branch of onClick.
	 */
	public void resetQuote() {
		codeInput.getText().clear();
		lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, "-"));
		lowestPriceSpreadMinusText.setText("");
		lowestPriceSpreadPlusText.setText("");
		lowestPriceCurrencyText.setText("");
		stopLossSpreadMinusText.setText("");
		stopLossSpreadPlusText.setText("");
		stopLossCurrencyText.setText("");
		nameText.setText("");
		nominalText.setText("");
		changeText.setText("");
		bidText.setText("");
		askText.setText("");
		exchangeCode = null;
		lotSize = 0;
		watchlistButton.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Reached through FinishedListener, and IdleTimer.start receives this panel before each
	 * request. If an order was in flight, continue is re-enabled on the UI thread; the server-busy
	 * message is shown in every case.
	 */
	@Override
	public void onFinished() {
		if (submitting.compareAndSet(true, false)) {
			handler.post(new Runnable() {
				public void run() {
					continueButton.setEnabled(true);
				}
			});
		}
		activity.showServerBusy();
	}
	
	/**
	 * The session's last message is parsed with the compact format and shown in the display
	 * format. If parsing fails the raw text is shown, and empty text leaves the field unchanged.
	 */
	public void showGoodTillDate() {
		if (!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage())) {
			try {
				goodTillText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
			} catch (ParseException e) {
				goodTillText.setText(SessionConfig.getInstance().getLastMessage());
			}
		}
	}
	
	/**
	 * Only the lowest price, quantity and stop-loss fields open a keypad from here; any other view
	 * is ignored.
	 */
	@Override
	public void onBtnEditClicked(View view) {
		if (view.equals(lowestPriceInput)) {
			showPriceKeypad(lowestPriceInput);
		}
		else if (view.equals(qtyInput)) {
			showPriceKeypad(qtyInput);
		}
		else if (view.equals(stopLossPriceInput)) {
			showPriceKeypad(stopLossPriceInput);
		}
	}
	
	/**
	 * Routes every click. The bid and ask rows copy that price into both price fields, and the
	 * quote, cancel and continue buttons drive the request flow.
	 */
	@Override
	public void onClick(View view) {
		if (view.equals(bidLayout)) {
			// A bid of zero or less, or an empty one, does nothing. Otherwise the same price fills
			// both the lowest selling price and the stop-loss price, and the spreads are refreshed
			// only when a quote is loaded.
			if (!TextChecks.isEmpty(bidText) && Float.valueOf(NumberFormatter.stripCommas(bidText.getText().toString())) > 0) {
				activity.updatePopup();
				activity.dismissPopup();
				lowestPriceInput.setText(bidText.getText());
				stopLossPriceInput.setText(bidText.getText());
				updateAmount();
				if (exchangeCode != null) {
					showLowestPriceSpread(Float.valueOf(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())), exchangeCode);
					showStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())), exchangeCode);
				}
				updateLowestPriceButtons();
				updateStopLossButtons();
			}
		}
		else if (view.equals(askLayout)) {
			if (!TextChecks.isEmpty(askText) && Float.valueOf(NumberFormatter.stripCommas(askText.getText().toString())) > 0) {
				activity.updatePopup();
				activity.dismissPopup();
				lowestPriceInput.setText(askText.getText());
				stopLossPriceInput.setText(askText.getText());
				updateAmount();
				if (exchangeCode != null) {
					showLowestPriceSpread(Float.valueOf(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())), exchangeCode);
					showStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())), exchangeCode);
				}
				updateLowestPriceButtons();
				updateStopLossButtons();
			}
		}
		else if (view.equals(this.lowestPricePlusButton)) {
			adjustLowestSellingPrice(true);
		}
		else if (view.equals(lowestPriceMinusButton)) {
			adjustLowestSellingPrice(false);
		}
		else if (view.equals(stopLossPlusButton)) {
			adjustStopLossPrice(true);
		}
		else if (view.equals(stopLossMinusButton)) {
			adjustStopLossPrice(false);
		}
		else if (view.equals(qtyPlusButton)) {
			adjustQty(true);
		}
		else if (view.equals(qtyMinusButton)) {
			adjustQty(false);
		}
		else if (view.equals(availableQtyButton)) {
			// Available quantity needs a stock code. IdleTimer is started before the refresh
			// request is sent.
			if (TextChecks.isEmpty(codeInput)) {
				new MessageDialog(activity, R.string.please_input_valid_stock_code).show();
			}
			else {
				prepareTrade();
				try {
					IdleTimer.getInstance().start(this);
					MessageSender.getInstance().sendRefresh();
				} catch (LibraryNotLoadedException e) {}
			}
		}
		else if (view.equals(totalFundButton)) {
			prepareTrade();
			try {
				IdleTimer.getInstance().start(this);
				MessageSender.getInstance().sendPing();
			} catch (LibraryNotLoadedException e) {}
		}
		else if (view.equals(logoutButton)) {
			activity.onBackPressed();
		}
		else if (view.equals(this.quoteButton)) {
			// Quoting needs a code and an unexpired session. With an empty code the keypad opens
			// instead, and with an expired session and a code nothing happens.
			if (codeInput.getText() != null && codeInput.getText().length() > 0 && !BrokerSession.getInstance().isSessionExpired()) {
				qtyOptions.clear();
				String previousStockCode = stockCode;
				// Normalises the code through Integer, so "00700" becomes "700"; resetQuote runs
				// next and clears exchangeCode and lotSize until the reply arrives.
				stockCode = String.valueOf(Integer.valueOf(codeInput.getText().toString()).intValue());
					
				resetQuote();
				// The order inputs are cleared only when the numeric code changes, so re-quoting
				// the same stock keeps what the user typed.
				if (previousStockCode != null && Integer.valueOf(previousStockCode).intValue() != Integer.valueOf(stockCode).intValue()) {
					clearInputs();
				}
				qtyOptions.add(stockCode);
				activity.dismissPopup();
				prepareTrade();
				try {
					// The second-to-last flag asks for realtime only when not connected, and the
					// last flag is true only when not connected and the status is 1, which
					// onToggle sets.
					CommandQueue.getInstance().sendFlagged(BrokerSession.getInstance().getBrokerId(), 
							BrokerSession.getInstance().getUserId(), 
							BrokerSession.getInstance().getSessionKey(), 
							AppSettings.getInstance().getLanguage2(), 
							qtyOptions, 
							quoteCodesPrimary,
							ConnectionStatus.getInstance().isConnected() ? false : BrokerSession.getInstance().isRealtime(),
							!ConnectionStatus.getInstance().isConnected() && ConnectionStatus.getInstance().getStatus() == 1 ? true : false
							);
				} catch (Exception e) {
					e.printStackTrace();
					activity.dismissProgress();
					activity.showServerBusy();
				}
			} else if (codeInput.getText() == null || codeInput.getText().length() == 0) {
				showPriceKeypad(codeInput);
			}
		}
		else if (view.equals(cancelButton)) {
			resetQuote();
			clearInputs();
			showGoodTillDate();
		}
		else if (view.equals(continueButton)) {						
			// compareAndSet lets only the first tap through until the flag is released, so
			// repeated taps cannot send duplicate orders.
			if (submitting.compareAndSet(false, true)) {
				// Disable button
				view.setEnabled(false);


				if (TextChecks.isEmpty(codeInput) || TextChecks.isEmpty(qtyInput) || TextChecks.isEmpty(lowestPriceInput) || TextChecks.isEmpty(stopLossPriceInput)) {
					ArrayList<String> nullValues = new ArrayList<String>();
					if (TextChecks.isEmpty(codeInput)) {
						nullValues.add(activity.getString(R.string.stock_code));
					}					
					if (TextChecks.isEmpty(qtyInput)) {
						nullValues.add(activity.getString(R.string.quantity));
					}					
					if (TextChecks.isEmpty(lowestPriceInput)) {
						nullValues.add(activity.getString(R.string.lowest_selling_price));
					}
					if (TextChecks.isEmpty(stopLossPriceInput)) {
						nullValues.add(activity.getString(R.string.stop_loss_price));
					}
					// The flag is released before returning, so the button works again after the
					// warning listing the empty fields.
					if (nullValues.size() > 0) {
						// Re-enable button						
						if (submitting.compareAndSet(true, false)) {
							continueButton.setEnabled(true);
							new NullValueWarningDialog(activity, nullValues).show();
						}												
						return;															
					}
				}
				prepareTrade();
				try {
					IdleTimer.getInstance().start(this);					
					// Prices and quantity are sent with commas stripped, and the good-till text
					// with every "-" removed; the reply comes back through onMessage.
					MessageSender.getInstance().sendNewOrder(false, 
							Integer.valueOf(codeInput.getText().toString()).intValue(), 
							lowestPriceInput.getText().toString().length() > 0 ? NumberFormatter.stripCommas(lowestPriceInput.getText().toString()) : "0",
							NumberFormatter.stripCommas(qtyInput.getText().toString()),
							false,
							goodTillText.getText().toString().replace("-", ""),
							stopLossPriceInput.getText().toString().length() > 0 ? NumberFormatter.stripCommas(stopLossPriceInput.getText().toString()) : "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (view.equals(this.watchlistButton)) {
			if (stockCode != null && stockCode.length() > 0) {
				((WatchlistActivity)activity).addStockToWatchlist(stockCode);
			}
		}
		else if (view.equals(orderDefinitionText)) {
			
			// Removing the click listener for one second stops quick repeated taps from stacking
			// definition dialogs.
			orderDefinitionText.setOnClickListener(null);
			handler.postDelayed(new Runnable() {
				public void run() {
					orderDefinitionText.setOnClickListener(StopLossTradePanel.this);
				}
			}, 1000);
			new StopLossDefinitionDialog(activity).show();
			
		}
		else if (view.equals(this.goodTillButton) || view.equals(goodTillText)) {
			
        	// Both good-till views lose their listener for one second, the same guard as for the
        	// definition text.
        	goodTillButton.setOnClickListener(null);
        	goodTillText.setOnClickListener(null);        	
			
        	
            handler.postDelayed(new Runnable() {
			  	    public void run() {
			  	    	goodTillButton.setOnClickListener(StopLossTradePanel.this);
			  	    	goodTillText.setOnClickListener(StopLossTradePanel.this);
			  	    }
			  }, 1000);
            
			
			// The first option is the session's last message and the rest are the session's symbol
			// names, each parsed as a compact date. If any one fails to parse, the catch skips the
			// dialog entirely.
			try {
			ArrayList<String> goodTillDate = new ArrayList<String>();
			goodTillDate.add(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
			
			int listSize = SessionConfig.getInstance().getSymbolNames().size();
			
			for (int x = 0; x < listSize; x++) {				
				String thisDate = DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getSymbolNames().get(x)));
				goodTillDate.add(thisDate);
			}
			new SpinnerDialog(activity, goodTillText, R.string.good_till, this, goodTillDate, false, goodTillText.getText().toString()).show();
			
			} catch (Exception e) {}
		}
	}

	
	/**
	 * On ACTION_DOWN the touched field is disabled for one second to block repeated touches, then
	 * the matching ladder or keypad opens. Returning false lets the view continue its own touch
	 * handling.
	 */
	@Override
	public boolean onTouch(final View view, MotionEvent event) {
		if (event.getAction()==MotionEvent.ACTION_DOWN) {
			view.setEnabled(false);				
			
			handler.postDelayed(new Runnable() {
			  	    public void run() {
			  	    	view.setEnabled(true);
			  	    }
			  }, 1000);
				
			if (view.equals(lowestPriceInput)) {
				showLowestPriceList();
			}
			else if (view.equals(stopLossPriceInput)) {
				showStopLossPriceList();
			}
			else if (view.equals(qtyInput)) {
				showQtyList();
			}
			else if (view.equals(codeInput)) {
				showPriceKeypad(codeInput);
			}
			else if (view.equals(amountInput)) {
				showPriceKeypad(amountInput);
			}
		}
		return false;
	}
	
	

	
	@Override
	public void onRequest(OrderAck orderAck) {}

	
	/**
	 * The pre-check is kept only when its stock code equals the code input numerically; a code
	 * that does not parse is ignored.
	 */
	@Override
	public void onResponse(OrderPreCheck orderPreCheck) {
		try {
			if (Integer.valueOf(orderPreCheck.getStockCode()).intValue() == Integer.valueOf(codeInput.getText().toString())) {
				this.currentQuote = orderPreCheck;
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Any ledger reply drops the stored pre-check, so a later fund dialog gets null until a new
	 * pre-check arrives.
	 */
	@Override
	public void onLedger(SimpleRecord ledgerList) {
		currentQuote = null;
    }
	
	/**
	 * Stops the idle timer and opens the total usable fund dialog on the UI thread with whatever
	 * pre-check is stored at that moment.
	 */
	@Override
	public void onInvoice(Invoice invoice) {
		handler.post(new Runnable() {
            public void run() {
            	IdleTimer.getInstance().stop();
                activity.dismissProgress();
				new TotalUsableFundDialog(activity, currentQuote).show();
            }
        });
	}

	@Override
	public void onNotification(EntryGroup group) {
		// Copied to a final local so the posted runnable can use it.
		final EntryGroup entryGroup = group;
		handler.post(new Runnable() {
            public void run() {
            	IdleTimer.getInstance().stop();
                activity.dismissProgress();
                new TotalUsableFundDialog2(activity, entryGroup, (byte) 2).show();      			
            }
		});
	}
	
	/**
	 * An order reply is handled only while an order is in flight; a reply that arrives after the
	 * flag was released is ignored. Result code "7001" leads to the confirmation tab, and "7222"
	 * opens Over24SpreadDialog with this panel as its callback.
	 */
	@Override
	public void onMessage(final DetailRecord2 record) {		    		
		if (submitting.compareAndSet(true, false)) {
			handler.post(new Runnable() {
				public void run() {								
					continueButton.setEnabled(true);
					activity.dismissProgress();
				}
			});
			
			IdleTimer.getInstance().stop();
			if ("7001".equals(record.getValue6())) {
				launchConfirmation(record);
			}	
			else if ("7222".equals(record.getValue6())) {
				final StatusCallback panel = this;
				handler.post(new Runnable() {					
					public void run() {
						new Over24SpreadDialog(activity, panel, record).show();
					}
				});
			}
			else {
				handler.post(new Runnable() {
					public void run() {
						try {
							// A positive resource id from IasiaMessages gives that message,
							// otherwise a general error that quotes the code. A code that is not
							// numeric throws inside the try, and no dialog appears.
							int resId = IasiaMessages.getMessage(Integer.valueOf(record.getValue6()));
							MessageDialog dialog = resId > 0 ? new MessageDialog(activity, resId) : new MessageDialog(activity, activity.getString(R.string.general_error, record.getValue6()));  
							dialog.show();    
						} catch (Exception e) {}	
					}
				});
			}
		}
	}

	
	/**
	 * Only the quote counts come from chart events; they are applied on the UI thread.
	 */
	@Override
	public void onDataEvent(final ChartEvent event) {
		handler.post(new Runnable() {
			public void run() {
				activity.dismissProgress();
				showQuoteCounts(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
			}
		});		
	}

	
	/**
	 * Quote replies are moved to the UI thread before onQuoteUpdate touches any view.
	 */
	@Override
	public void onNewsEvent(final NewsEvent event) {
		handler.post(new Runnable() {
			public void run() {
				activity.dismissProgress();
				onQuoteUpdate(event);
			}
		});
	}

	/**
	 * Turning on sets status 1 and repeats the current quote request, so the new flags take effect
	 * at once; turning off sets status 2 without a request.
	 */
	@Override
	public void onToggle(boolean isOn) {
		if (isOn) {
			ConnectionStatus.getInstance().setStatus((byte) 1);
			quoteButton.performClick();
		}
		else {
			ConnectionStatus.getInstance().setStatus((byte) 2);
		}
	}

	
	/**
	 * onRangeChanged, onPageChanged and onIndexChanged each show the server-busy message only for
	 * the values 100010 and 100011 and ignore all others.
	 */
	@Override
	public void onRangeChanged(int start, int end) {
		switch (start) {
			case 100010:
			case 100011: {
				activity.showServerBusy();
				break;
			}
		}
	}

	@Override
	public void onIndexSelected(int index) {}

	@Override
	public void onIndexAndTextSelected(int index, String text) {}

	@Override
	public void onPageChanged(int currentPage) {
		switch (currentPage) {
		case 100010:
		case 100011: {
			activity.showServerBusy();
			break;
		}
	}
	}
	
	@Override
	public void onIndexChanged(int index) {		
		switch (index) {
			case 100010:
			case 100011: {
				activity.showServerBusy();
				break;
			}
		}
	}

	
	/**
	 * Enter on the code keypad clears the order inputs, reformats the code through the stock-code
	 * formatter and re-runs the quote click. With an expired session, a non-empty code is shown as
	 * invalid instead.
	 */
	@Override
	public void dispatchKey(View view, BaseKeyboardDialog.Key key) {
		if (view.equals(codeInput) && BaseKeyboardDialog.Key.ENTER == key) {
			clearInputs();
			
			if (!BrokerSession.getInstance().isSessionExpired()) {
				if (!TextChecks.isEmpty(codeInput)) {
					codeInput.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(codeInput.getText().toString())));
				}
				this.quoteButton.performClick();
			}
			else {
				if (!TextChecks.isEmpty(codeInput)) {
					showInvalidStockCode(codeInput.getText().toString());
				}
			}
		}
	}
	
	/**
	 * Receives keypad results. Quantity and prices are accepted only when positive, so zero keeps
	 * the previous value. The stop-loss price does not change the amount, which depends only on
	 * the lowest price.
	 */
	@Override
	public void dispatchText(View view, String text) {
		if (view.equals(qtyInput)) {
			if (!TextChecks.isEmpty(text)) {
				BigDecimal qty = new BigDecimal(NumberFormatter.stripCommas(text));
				if (qty.compareTo(BigDecimal.ZERO) > 0) {
					qtyInput.setText(NumberFormatter.formatDecimal(qty, 0, true));
					updateAmount();
				}				
			}
		}
		else if (view.equals(lowestPriceInput)) {
			if (!TextChecks.isEmpty(text)) {
				BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(text));
				if (price.compareTo(BigDecimal.ZERO) > 0) {
					lowestPriceInput.setText(NumberFormatter.formatDecimal(price, decimalPlaces, true));
					updateAmount();
					if (exchangeCode != null) {
						// The spread is looked up from the raw keypad text, not from the
						// reformatted field.
						showLowestPriceSpread(Float.valueOf(NumberFormatter.stripCommas(text)), exchangeCode);
						updateLowestPriceButtons();
					}
				}
			}
		}
		else if (view.equals(stopLossPriceInput)) {
			if (!TextChecks.isEmpty(text)) {
				BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(text));
				if (price.compareTo(BigDecimal.ZERO) > 0) {
					stopLossPriceInput.setText(NumberFormatter.formatDecimal(price, decimalPlaces, true));
					if (exchangeCode != null) {
						showStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(text)), exchangeCode);
						updateStopLossButtons();
					}
				}
			}
		}
		else if (view.equals(codeInput)) {
			codeInput.setText(text);
		}
		else if (view.equals(amountInput)) {
			// An amount typed with no lowest price is blanked. syncAmountToQty then rounds any
			// amount to whole lots and rewrites both the quantity and the amount.
			if (TextChecks.isEmpty(lowestPriceInput)) {
				amountInput.setText("");
			}
			else {
				amountInput.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), activity.getResources().getInteger(R.integer.dp_fee), true));
			}
			syncAmountToQty();
		}
	}

	/**
	 * Uses the same confirmation path as a "7001" order reply.
	 */
	@Override
	public void onOrderStatusChanged(DetailRecord2 orderStatus) {
		launchConfirmation(orderStatus);
	}

	/**
	 * Applies a value chosen from a list. The lowest price also refreshes the amount, and both
	 * price fields refresh their spread labels and step buttons when a quote is loaded.
	 */
	@Override
	public void onViewTextSet(View view, String text) {
		if (view.equals(lowestPriceInput)) {
			lowestPriceInput.setText(text);
			updateAmount();
			updateLowestPriceButtons();
			if (exchangeCode != null) {
				showLowestPriceSpread(Float.valueOf(NumberFormatter.stripCommas(lowestPriceInput.getText().toString())), exchangeCode);
				updateLowestPriceButtons();
			}
		}else if (view.equals(qtyInput)) {
			qtyInput.setText(text);
			updateAmount();			
		}else if (view.equals(goodTillText)) {
			goodTillText.setText(text);	

		} else if (view.equals(stopLossPriceInput)) {
			stopLossPriceInput.setText(text);
			updateStopLossButtons();
			if (exchangeCode != null) {
				showStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossPriceInput.getText().toString())), exchangeCode);
				updateStopLossButtons();
			}
		}
	}
	
}
