/*
 * Drives the form for changing an existing order. It reads the stored order and the stock name
 * from the activity's intent, fills in side, code, quantity and price, and requests a quote whose
 * event refreshes nominal, change, bid/ask, lot size and tick sizes. Quantity and price are edited
 * through keyboard dialogs, lot-sized and tick-sized steppers and pickers, and amount and quantity
 * are recomputed from each other. Continue sends a modify request guarded by an atomic flag, and
 * the dispatcher's reply opens the confirmation tab, shows a spread dialog or shows an error.
 * Dispatcher callbacks post their UI work to a Handler, and lotSize and stockCode, set only from a
 * quote, gate the steppers and pickers.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.controller;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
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
import android.widget.ToggleButton;

import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.ConnectionStatus;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.quote.common.listener.ToggleNotifier;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.quote.common.index.DeductQuoteDialog;
import com.evvevik.bcm.stocktrading.trade.callback.StatusCallback;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderTypeDefinitionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.trade.confirm.SubMenuBar;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keyboard.DecimalKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keyboard.IntegerKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeEditText;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.listener2.RequestLedgerListener;
import com.evvevik.bcm.listener2.ScheduleListener;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.ListRecord;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.events.ListenerRegistry;
import com.evvevik.listeners.NewsListener;
import com.evvevik.listeners.RangeSelectionListener;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.model.PriceTable;
import com.evvevik.model.Quote;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance listens to its own views, the keyboard and spinner dialogs, and the dispatcher
 * channels. registerListeners adds it to those channels and unregisterListeners removes it. Each
 * callback tells its sources apart by comparing the view argument with its fields.
 */
public class ModifyOrderPage implements View.OnClickListener, View.OnTouchListener, NotificationListener, MessageListener, FinishedListener, RequestLedgerListener, ScheduleListener, ToggleNotifier, StatusCallback, OnKeyboardListener, KeyListener, NewsListener, RangeSelectionListener
{

	// Field codes sent with each quote request
	private static final ArrayList<String> quoteFields = new ArrayList<String>();

	/**
	 * Built once at class load; the same list is sent with every quote request made from onClick.
	 */
	static
	{
		quoteFields.add("A1");
		quoteFields.add("Q3");
		quoteFields.add("Q11");
		quoteFields.add("Q12");
		quoteFields.add("A3");
		quoteFields.add("A10");
		quoteFields.add("Q4");
		quoteFields.add("A8");
		quoteFields.add("Q1");
		quoteFields.add("Q14");
	}

	// Top Bar
	private ImageButton totalFundButton = null;
	private ImageButton availableQtyButton = null;
	private Button logoutButton = null;
	private ImageButton addToWatchlistButton = null;

	// Quote
	private TextView nameText = null;
	private TextView nominalText = null;
	private AutoResizeTextView chgText = null;
	private TextView bidText = null;
	private TextView askText = null;
	private RelativeLayout bidLayout = null;
	private RelativeLayout askLayout = null;

	// Account
	private TextView accountNumberLabel = null;
	private TextView accountNumberText = null;
	private TextView accountTypeText = null;

	// Side
	private ToggleButton buyToggle = null;
	private ToggleButton sellToggle = null;

	// Stock Code
	private TextView stockCodeLabel = null;
	private EditText codeEdit = null;
	private Button quoteButton = null;

	// Order Type
	private TextView orderTypeLabel = null;
	private AutoResizeTextView orderTypeText = null;

	// Quantity
	private AutoResizeTextView quantityLabel = null;
	private AutoResizeEditText qtyEdit = null;
	private ImageButton qtyMinusButton = null;
	private ImageButton qtyPlusButton = null;
	private AutoResizeTextView lotText = null;

	// Price
	private TextView priceLabel = null;
	private AutoResizeEditText priceEdit = null;
	private ImageButton priceMinusButton = null;
	private ImageButton pricePlusButton = null;

	// Amount
	private TextView amountLabel = null;
	private AutoResizeEditText amountEdit = null;

	// Good Till
	private TextView goodTillLabel = null;
	private TextView goodTillText = null;

	/**
	 * These hold the quote counters and the tick sizes on either side of the current price.
	 * updateSpreadButtons parses the two tick labels back into numbers, so they must hold plain
	 * numeric text.
	 */
	private TextView freeQuoteText = null;
	private TextView chargeableQuoteText = null;
	private TextView spreadMinusText = null;
	private TextView spreadPlusText = null;

	// Currency
	private TextView currencyText = null;

	// Buttons
	private Button cancelButton = null;
	private Button continueButton = null;

	private BaseActivity activity = null;
	/**
	 * Shares per lot from the last quote. It is zero until a quote arrives and again after
	 * clearForm, and while it is zero the quantity steppers do nothing and the quantity picker
	 * falls back to the keyboard.
	 */
	private long lotSize = 0L;
	/**
	 * Spread-table code of the quoted stock, used as the key into the cached price tables for
	 * every tick lookup. It is null before a quote and after clearForm, which turns off price
	 * stepping and the price picker.
	 */
	private String stockCode = null;
	/**
	 * Number of digits after the point for prices, read from resources in the constructor; prices,
	 * ticks and grid rounding all use this scale.
	 */
	private int decimalPlaces = 0;

	/**
	 * Holds the single stock code sent with a quote request; it is cleared and refilled on each
	 * quote button press.
	 */
	private ArrayList<String> codeList = null;
	private ArrayList<String> orderTypes = null;
	private ArrayList<String> qtyOptions = null;
	private ArrayList<String> priceOptions = null;

	/**
	 * Last pre-check reply whose stock code matched the form. onInvoice passes it to
	 * TotalUsableFundDialog, and onLedger clears it.
	 */
	private OrderPreCheck orderResponse = null;
	private String stockName = null;
	/**
	 * True when the intent has no MODIFY_ORDER extra. In that case refreshAfterLoad wipes the form
	 * and refills quantity, price and order type from the loaded order; otherwise the values
	 * already on screen are kept.
	 */
	private boolean isNewOrder = true;
	/**
	 * Order read from the intent in loadFromIntent. Its getPrice value is used everywhere as the
	 * stock code, so the handlers that read it expect loadFromIntent to have run.
	 */
	private	OrderDetailExtended loadOrderResponse = null;
	private AutoResizeTextView definitionText = null;

	/**
	 * Created on the constructing thread, so every posted runnable runs there; the callbacks use
	 * it to touch views.
	 */
	private Handler handler = null;
	private TabHost tabHost = null;

	private RelativeLayout quoteCountLayout = null;

	/**
	 * Scratch slots for the pickers. The below-arrays are filled from their last index downward,
	 * so the options come out in ascending order once nulls are skipped. qtyBelow has 49 slots,
	 * which with the current quantity and 50 above caps the quantity list at 100 entries.
	 */
	private String[] qtyAbove = new String[50];
	private String[] qtyBelow = new String[49];
	private String[] priceAbove = new String[50];
	private String[] priceBelow = new String[50];

	private TextView delayDisclaimerText = null;
	private TextView lastUpdateText = null;
	private RelativeLayout oddLotRemarkLayout = null;
	private LinearLayout buttonLayout = null;
	private ScrollView scrollView = null;

	private SubMenuBar pageNavigator = null;

	/**
	 * Set when continue is pressed and cleared by the first of onMessage or onFinished. This keeps
	 * one modify request outstanding and handles only its reply. compareAndSet makes the check and
	 * the change a single step.
	 */
	private AtomicBoolean isSubmitting = new AtomicBoolean(false);

	/**
	 * Views are looked up in three places: the top bar in parent, the form in the tab host's
	 * scroll view, and the delay and last-update labels in the activity. resetLayout runs as soon
	 * as its three views are found and does not need activity. loadOrderTypes must come after
	 * activity is set because it reads resources. Buy, sell and the code field are disabled
	 * because side and code come from the loaded order.
	 */
	public ModifyOrderPage(BaseActivity activity, RelativeLayout parent, TabHost tabHost, BrokerDisclaimerListener brokerDisclaimerListener, SubMenuBar pageNavigator)
	{

		this.pageNavigator = pageNavigator;
		this.tabHost = tabHost;

		scrollView = (ScrollView)tabHost.findViewById(R.id.layout_snapshot_modify_order);

		oddLotRemarkLayout = (RelativeLayout)scrollView.findViewById(R.id.layout_odd_lot_remark);
		buttonLayout = (LinearLayout)scrollView.findViewById(R.id.layout_btn);

		resetLayout();

		this.activity = activity;

		totalFundButton = (ImageButton)parent.findViewById(R.id.ibtn_total_usable_fund);
		totalFundButton.setOnClickListener(this);

		availableQtyButton = (ImageButton)parent.findViewById(R.id.ibtn_available_qty);
		availableQtyButton.setOnClickListener(this);

		logoutButton = (Button)parent.findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);

		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView)parent.findViewById(R.id.iv_logo));

		addToWatchlistButton = (ImageButton)this.scrollView.findViewById(R.id.ibtn_add_to_watchlist);
		addToWatchlistButton.setOnClickListener(this);

		nameText = (TextView)this.scrollView.findViewById(R.id.tv_name);
		nominalText = (TextView)this.scrollView.findViewById(R.id.tv_nominal);
		chgText = (AutoResizeTextView)this.scrollView.findViewById(R.id.tv_chg);
		bidText = (TextView)this.scrollView.findViewById(R.id.tv_bid);
		askText = (TextView)this.scrollView.findViewById(R.id.tv_ask);
		bidLayout = (RelativeLayout)this.scrollView.findViewById(R.id.layout_bid);
		bidLayout.setOnClickListener(this);
		askLayout = (RelativeLayout)this.scrollView.findViewById(R.id.layout_ask);
		askLayout.setOnClickListener(this);

		accountNumberLabel = (TextView)this.scrollView.findViewById(R.id.tv_label_account_number);
		accountNumberText = (TextView)this.scrollView.findViewById(R.id.tv_account_number);
		accountTypeText = (TextView)this.scrollView.findViewById(R.id.tv_account_type);

		buyToggle = (ToggleButton)this.scrollView.findViewById(R.id.tbtn_buy);
		buyToggle.setEnabled(false);

		sellToggle = (ToggleButton)this.scrollView.findViewById(R.id.tbtn_sell);
		sellToggle.setEnabled(false);

		stockCodeLabel = (TextView)this.scrollView.findViewById(R.id.tv_label_stock_code);
		codeEdit = (EditText)this.scrollView.findViewById(R.id.et_code);
		codeEdit.setEnabled(false);

		quoteButton = (Button)this.scrollView.findViewById(R.id.btn_quote);
		quoteButton.setOnClickListener(this);

		orderTypeLabel = (TextView)this.scrollView.findViewById(R.id.tv_label_order_type);
		orderTypeText = (AutoResizeTextView)this.scrollView.findViewById(R.id.tv_order_type);

		quantityLabel = (AutoResizeTextView)this.scrollView.findViewById(R.id.tv_label_quantity);
		qtyMinusButton = (ImageButton)this.scrollView.findViewById(R.id.ibtn_qty_minus);
		qtyMinusButton.setOnClickListener(this);
		qtyEdit = (AutoResizeEditText)this.scrollView.findViewById(R.id.et_qty);
		qtyEdit.setOnTouchListener(this);
		qtyPlusButton = (ImageButton)this.scrollView.findViewById(R.id.ibtn_qty_plus);
		qtyPlusButton.setOnClickListener(this);
		lotText = (AutoResizeTextView)this.scrollView.findViewById(R.id.tv_lot);

		priceLabel = (TextView)this.scrollView.findViewById(R.id.tv_label_price);
		priceMinusButton = (ImageButton)this.scrollView.findViewById(R.id.ibtn_price_minus);
		priceMinusButton.setOnClickListener(this);
		priceEdit = (AutoResizeEditText)this.scrollView.findViewById(R.id.et_price);
		priceEdit.setOnTouchListener(this);
		pricePlusButton = (ImageButton)this.scrollView.findViewById(R.id.ibtn_price_plus);
		pricePlusButton.setOnClickListener(this);

		amountLabel = (TextView)this.scrollView.findViewById(R.id.tv_label_amount);
		amountEdit = (AutoResizeEditText)this.scrollView.findViewById(R.id.et_amount);
		amountEdit.setOnTouchListener(this);

		goodTillLabel = (TextView)this.scrollView.findViewById(R.id.tv_label_good_till);
		goodTillText = (TextView)this.scrollView.findViewById(R.id.tv_good_till);

		cancelButton = (Button)this.scrollView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		continueButton = (Button)this.scrollView.findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(this);

		freeQuoteText = (TextView)this.scrollView.findViewById(R.id.tv_free_quote);
		chargeableQuoteText = (TextView)this.scrollView.findViewById(R.id.tv_chargeable_quote);
		spreadMinusText = (TextView)this.scrollView.findViewById(R.id.tv_spread_minus);
		spreadPlusText = (TextView)this.scrollView.findViewById(R.id.tv_spread_plus);

		currencyText = (TextView)this.scrollView.findViewById(R.id.tv_currency);

		handler = new Handler();

		codeList = new ArrayList<String>();
		orderTypes = new ArrayList<String>();
		qtyOptions = new ArrayList<String>();
		priceOptions = new ArrayList<String>();

		loadOrderTypes();


		delayDisclaimerText = (TextView) activity.findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		lastUpdateText = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);

		quoteCountLayout = (RelativeLayout)scrollView.findViewById(R.id.layout_quote_count);
		// The quote-count row is hidden for delayed sessions; hideQuoteCount repeats this check
		// later.
		if(!BrokerSession.getInstance().isRealtime())
			quoteCountLayout.setVisibility(View.GONE);

		decimalPlaces = activity.getResources().getInteger(R.integer.dp_price);

		String language = AppSettings.getInstance().getLanguage2();
		// English gets a condensed Roboto face for the quantity label. Any other language,
		// including a null setting, uses the fallback font, since the equals call is made on the
		// literal.
		if("en".equals(language))
		{
			quantityLabel.setTypeface(Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
		}
		else
		{
			quantityLabel.setTypeface(Typeface.createFromAsset(activity.getApplicationContext().getAssets(), "fonts/DroidSansFallback.ttf"));
		}
		quantityLabel.setText(activity.getString(R.string.new_quantity));
		priceLabel.setText(R.string.new_price);
		definitionText = (AutoResizeTextView)scrollView.findViewById(R.id.tv_order_defination);
		// The "what is it" link is underlined with a span over its whole text; clicking it opens
		// the order type definition dialog.
		SpannableString content = new SpannableString(activity.getString(R.string.what_is_it));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		definitionText.setText(content);
		definitionText.setOnClickListener(this);

	}

	/**
	 * Asks the stock's cached price table for the plus tick (false flag) and the minus tick (true
	 * flag) at the given price. A non-positive tick is written as zero, so updateSpreadButtons
	 * later turns that direction off. A price table must be cached under the given code.
	 */
	private void updateSpread(float price, String stockCode)
	{
		float spreadPlus = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(price, false);
		float spreadMinus = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(price, true);

		if(spreadPlus > 0)
			spreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(spreadPlus, decimalPlaces, true)));
		else
			spreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(0, decimalPlaces, true)));

		if(spreadMinus > 0)
			spreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(spreadMinus, decimalPlaces, true)));
		else
			spreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(0, decimalPlaces, true)));

	}

	/**
	 * Writes both counters, showing any negative count as 0.
	 */
	private void updateQuoteCounts(long freeQuote, long chargeableQuote)
	{

		if(chargeableQuote >= 0)
		{
			chargeableQuoteText.setText(String.valueOf(chargeableQuote));
		}
		else
		{
			chargeableQuoteText.setText("0");
		}

		if(freeQuote >= 0)
		{
			freeQuoteText.setText(String.valueOf(freeQuote));
		}
		else
		{
			freeQuoteText.setText("0");
		}
	}

	/**
	 * Opens the keyboard for the given field: decimal for price and amount, integer for quantity,
	 * each capped at a digit count from resources. The dialog is 90% of the screen width and two
	 * thirds of its height, so a 1080×1920 screen gives 972 by 1280 pixels. Any other view is
	 * ignored.
	 */
	private void showInputDialog(EditText editText)
	{
		if(editText.equals(priceEdit))
		{
			new DecimalKeyboardDialog(activity, priceEdit, this, R.string.please_input_price, true, activity.getResources().getInteger(R.integer.price_max_digit), (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		}
		else if(editText.equals(qtyEdit))
		{
			new IntegerKeyboardDialog(activity, qtyEdit, this, R.string.please_input_qty, R.string.keyboard_confirm, true, activity.getResources().getInteger(R.integer.qty_max_digit), (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		}
		else if(editText.equals(amountEdit))
		{
			new DecimalKeyboardDialog(activity, amountEdit, this, R.string.please_input_amount, true, activity.getResources().getInteger(R.integer.amount_max_digit), (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL), activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int)(activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		}
	}

	/**
	 * Copies a quote into the form and sets lotSize and stockCode, which unlock the steppers and
	 * pickers. A negative nominal, bid or ask is shown as blank.
	 */
	private void updateQuote(Quote quote)
	{
		lotSize = Long.valueOf(quote.getLotSize());
		stockCode = quote.getSpreadTableCode();

		codeEdit.setText(quote.getCode());
		nameText.setText(quote.getName());

		if(quote.getNominal() >= 0)
		{
			nominalText.setText(NumberFormatter.formatFloatDigits(quote.getNominal(), decimalPlaces, true));
		}
		else
		{
			nominalText.setText("");
		}

		// The sign of the change picks the formatter and colour. A rise uses the rise formatter,
		// and style 2 picks the hk colour over the cn one. The last branch runs only when the
		// change compares as neither above, below nor equal to zero, and it shows zeros.
		String chgDisplay;
		int chgColor;
		if(quote.getChange() > 0)
		{
			chgDisplay = activity.getResources().getString(R.string.price_chg_formatter_rise, NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
			chgColor = (AppSettings.getInstance().getStyle() == 2)? activity.getResources().getColor(R.color.chg_text_rise_hk) : activity.getResources().getColor(R.color.chg_text_rise_cn);
		}
		else if(quote.getChange() < 0)
		{
			chgDisplay = activity.getResources().getString(R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
			chgColor = (AppSettings.getInstance().getStyle() == 2)? activity.getResources().getColor(R.color.chg_text_drop_hk) : activity.getResources().getColor(R.color.chg_text_drop_cn);
		}
		else if(quote.getChange() == 0)
		{
			chgDisplay = activity.getResources().getString(R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(quote.getChangePercent(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
			chgColor = activity.getResources().getColor(R.color.chg_text_default);
		}
		else
		{
			chgDisplay = activity.getResources().getString(R.string.price_chg_formatter, NumberFormatter.formatFloatDigits(0, activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(0, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
			chgColor = activity.getResources().getColor(R.color.chg_text_default);
		}
		chgText.setTextColor(chgColor);
		chgText.setText(chgDisplay);

		if(quote.getBid() >= 0)
			bidText.setText(NumberFormatter.formatFloatDigits(quote.getBid(), decimalPlaces, true));
		else
			bidText.setText("");

		if(quote.getAsk() >= 0)
			askText.setText(NumberFormatter.formatFloatDigits(quote.getAsk(), decimalPlaces, true));
		else
			askText.setText("");

		lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, Long.valueOf(quote.getLotSize())));

		// Tick labels follow the price being traded, so an entered price wins over the nominal.
		if(TextChecks.isEmpty(priceEdit))
		{
			updateSpread(quote.getNominal(), quote.getSpreadTableCode());
		}
		else
		{
			updateSpread(new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).floatValue(), quote.getSpreadTableCode());
		}

		currencyText.setText(quote.getCurrency());

	}

	/**
	 * The delay notice is hidden for realtime data. The last-update line changes only when the
	 * quote carries a time, so an earlier time can remain on screen.
	 */
	private void updateDelayDisclaimer(boolean realtime, Quote quote)
	{
		if(realtime)
			delayDisclaimerText.setVisibility(View.INVISIBLE);
		else
			delayDisclaimerText.setVisibility(View.VISIBLE);

		if(quote.hasLastUpdate())
		{
			lastUpdateText.setVisibility(View.VISIBLE);
			lastUpdateText.setText(activity.getString(R.string.last_update_label) + quote.getLastUpdateTime());
		}
	}

	/**
	 * Looks up the quote by the order's stock code after a round trip through Integer, so "00005"
	 * becomes key "5". A missing quote leaves the form unchanged. A quote without a last-update
	 * time is treated as an invalid code.
	 */
	private void updateSnapshot(NewsEvent event)
	{
		Quote quote = (Quote)event.getQuotes().get(String.valueOf(Integer.valueOf(loadOrderResponse.getPrice()).intValue()));

		if(quote != null)
		{
			if(quote.hasLastUpdate())
			{
				updateDelayDisclaimer(event.isRealtime(), quote);

				// The deduct dialog appears only when all of these hold: a delayed event, a
				// realtime session, status 0, eligibility for free quotes, no connection, and no
				// free quotes left. Otherwise any connected flag, such as the one set in
				// refreshAfterLoad, is cleared. The next quote request from onClick then takes its
				// flags from the not-connected rules.
				if(!event.isRealtime() && BrokerSession.getInstance().isRealtime() && ConnectionStatus.getInstance().getStatus() == 0 && event.isFreeQuoteEligible() && !ConnectionStatus.getInstance().isConnected() && event.getFreeQuoteCount() <= 0)
				{
					updateQuoteCounts(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
					updateQuote(quote);
					new DeductQuoteDialog(activity, this).show();
				}
				else
				{
					if(ConnectionStatus.getInstance().isConnected())
					{
						ConnectionStatus.getInstance().setConnected(false);
					}
					updateQuoteCounts(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
					updateQuote(quote);
				}
			}
			else
			{
				showInvalidCode();
			}
		}

	}

	/**
	 * Stores the reply, the loaded order and the form's displayed values as extras on the
	 * activity's own intent, then switches the tab host to the modify-confirmation tab. Lot size
	 * is stored as text, or "-" when no quote has set it.
	 */
	private void navigateToConfirmation(DetailRecord2 orderResponse)
	{
		// Put the pre-check response and the order details into the activity's intent
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", orderResponse);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE", loadOrderResponse);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", nameText.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.NEW_QTY", qtyEdit.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.NEW_PRICE", priceEdit.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", goodTillText.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", currencyText.getText().toString());

		if(lotSize > 0)
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));
		else
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");

		// Tick sizes are looked up again from the entered price rather than read from the labels.
		// Any failure, such as no cached table for stockCode or a price that does not parse,
		// stores "-" instead. A negative tick is stored as zero.
		try
		{
			float spreadPlus = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), false);

			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", NumberFormatter.formatFloatDigits(((spreadPlus >= 0)? spreadPlus : 0), decimalPlaces, true));

		}
		catch(Exception e)
		{
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
		}

		try
		{
			float spreadMinus = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), true);

			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", NumberFormatter.formatFloatDigits(((spreadMinus >= 0)? spreadMinus : 0), decimalPlaces, true));
		}
		catch(Exception e)
		{
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
		}

		// Open Order Confirmation Tab
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
			}
		});

	}

	/**
	 * Colours the toggles and every field label for buy (bid colours) or sell (ask colours);
	 * resetTabColors undoes this. The quantity label size is set from a resource on every call.
	 */
	private void setSideColors(boolean isBid)
	{

		quantityLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, activity.getResources().getInteger(R.integer.new_qty_label_text_size_800));

		if(isBid)
		{
			buyToggle.setTextColor(activity.getResources().getColor(R.color.tbtn_text_on));
			sellToggle.setTextColor(activity.getResources().getColor(R.color.tbtn_text_off));

			stockCodeLabel.setTextColor(activity.getResources().getColor(R.color.text_bid));
			orderTypeLabel.setTextColor(activity.getResources().getColor(R.color.text_bid));
			quantityLabel.setTextColor(activity.getResources().getColor(R.color.text_bid));
			priceLabel.setTextColor(activity.getResources().getColor(R.color.text_bid));
			amountLabel.setTextColor(activity.getResources().getColor(R.color.text_bid));
			goodTillLabel.setTextColor(activity.getResources().getColor(R.color.text_bid));
		}
		else
		{
			buyToggle.setTextColor(activity.getResources().getColor(R.color.tbtn_text_off));
			sellToggle.setTextColor(activity.getResources().getColor(R.color.tbtn_text_on));

			stockCodeLabel.setTextColor(activity.getResources().getColor(R.color.text_ask));
			orderTypeLabel.setTextColor(activity.getResources().getColor(R.color.text_ask));
			quantityLabel.setTextColor(activity.getResources().getColor(R.color.text_ask));
			priceLabel.setTextColor(activity.getResources().getColor(R.color.text_ask));
			amountLabel.setTextColor(activity.getResources().getColor(R.color.text_ask));
			goodTillLabel.setTextColor(activity.getResources().getColor(R.color.text_ask));
		}
	}

	/**
	 * Steps the quantity by one lot and then recomputes the amount. With a lot of 500, an empty
	 * field becomes 500, plus on 1,000 gives 1,500, minus on 1,000 gives 500, and minus on 500
	 * would give 0, so the field stays. Nothing happens until a quote has set lotSize.
	 */
	private void adjustQty(boolean isPlus)
	{
		if(lotSize > 0)
		{
			// Qty field empty: set to lot size
			if(TextChecks.isEmpty(qtyEdit))
			{
				qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(lotSize), 0, true));
			}
			else if(isPlus)
			{
				qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())).add(new BigDecimal(lotSize)), 0, true));
			}
			else // Minus is pressed
			{
				BigDecimal decimalQty = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())).subtract(new BigDecimal(lotSize));
				if(decimalQty.intValue() > 0)
				{
					qtyEdit.setText(NumberFormatter.formatDecimal(decimalQty, 0, true));
				}
			}
			updateAmount();
		}
	}

	/**
	 * Moves the price one tick in the chosen direction. With an empty field it steps from the
	 * nominal by the tick on that side. Otherwise computeRoundedPrice first snaps the price to the
	 * tick grid and one tick is added or taken there. With a 0.02 tick, an off-grid 10.03 goes to
	 * 10.04 up or 10.02 down. A minus step that would reach zero or below after rounding is
	 * refused.
	 */
	private void adjustPrice(boolean isPlus)
	{
		// Nominal price must have been set before spread can be displayed
		if(stockCode != null)
		{
			// Price field empty: use nominal as price
			if(TextChecks.isEmpty(priceEdit))
			{
				// No nominal exists, means spread will not exist too. Do nothing
				if(!TextChecks.isEmpty(nominalText))
				{
					BigDecimal nominal = new BigDecimal(NumberFormatter.stripCommas(nominalText.getText().toString()));
					if(nominal.floatValue() > 0)
					{
						float spread = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(nominal.floatValue(), !isPlus);
						if(isPlus)
						{
							priceEdit.setText(NumberFormatter.formatDecimal(nominal.add(new BigDecimal(spread)), decimalPlaces, true));
						}
						else
						{
							if(nominal.subtract(new BigDecimal(spread)).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
							{
								priceEdit.setText(NumberFormatter.formatDecimal(nominal.subtract(new BigDecimal(spread)), decimalPlaces, true));
							}
						}
					}
				}
			}
			else
			{
				// A zero result means rounding failed, as described at computeRoundedPrice, and
				// the field is left unchanged.
				BigDecimal retRounding = computeRoundedPrice(isPlus);

				if(retRounding.floatValue() > 0)
				{
					if(isPlus)
					{
						float spread = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(retRounding.floatValue(), false);
						priceEdit.setText(NumberFormatter.formatDecimal(retRounding.add(new BigDecimal(spread)), decimalPlaces, true));
					}
					else
					{
						float spread = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(retRounding.floatValue(), true);
						if(retRounding.subtract(new BigDecimal(spread)).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
						{
							priceEdit.setText(NumberFormatter.formatDecimal(retRounding.subtract(new BigDecimal(spread)), decimalPlaces, true));
						}
					}
				}
			}

			// Tick labels and amount are refreshed only when the field holds a price; the spread
			// buttons are refreshed either way.
			if(!TextChecks.isEmpty(priceEdit))
			{
				updateSpread(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), stockCode);
				updateAmount();
			}
			updateSpreadButtons();
		}
	}

	/**
	 * Snaps the entered price onto the tick grid. The value from getTickSize is the grid origin
	 * and the plus tick at that origin is the step. The offset from the origin is divided by the
	 * step and cut down for plus or up for minus. With origin 10.00 and step 0.02, 10.03 is 1.5
	 * steps, so plus returns 10.02 and minus returns 10.04. An on-grid 10.02 returns itself. Any
	 * exception yields zero, including a divide with no exact decimal result or a zero step, and
	 * callers read zero as no rounded price.
	 */
	private BigDecimal computeRoundedPrice(boolean isPlus)
	{
		BigDecimal retRounding;

		try
		{
			// input to big decimal
			BigDecimal customizedPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).setScale(decimalPlaces, RoundingMode.HALF_UP);

			// Look for the first spread
			BigDecimal newspread = (new BigDecimal(((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).getTickSize(customizedPrice.floatValue()))).setScale(decimalPlaces, RoundingMode.HALF_UP);

			// Use the first spread to calculate the offset spread
			BigDecimal spread = (new BigDecimal(((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(newspread.floatValue(), false))).setScale(decimalPlaces, RoundingMode.HALF_UP);

			// get the difference
			BigDecimal difference = customizedPrice.subtract(newspread);

			// divide the difference in integer by the spread
			BigDecimal division = difference.divide(spread);

			if(isPlus)
			{
				division = division.setScale(0, RoundingMode.DOWN);
			}

			else // minus
			{

				division = division.setScale(0, RoundingMode.UP);

			}

			// setScale without a rounding mode throws if the result needs more digits than
			// decimalPlaces, and that also ends in the catch.
			retRounding = division.multiply(spread).add(newspread).setScale(decimalPlaces);
		}
		catch(Exception e)
		{
			retRounding = BigDecimal.ZERO;
		}

		return retRounding;
	}

	/**
	 * Turns an entered amount into whole lots at the current price and rewrites the amount to
	 * match. With a lot of 500 and a price of 12.34, 25,000 / 12.34 rounds to 2,026 shares, is cut
	 * to 2,000, and the amount becomes 24,680. A zero or negative price gives zero shares. Nothing
	 * changes unless lotSize, an amount and a price are all present.
	 */
	private void updateQtyFromAmount()
	{

		if(lotSize > 0L && !TextChecks.isEmpty(amountEdit) && !TextChecks.isEmpty(priceEdit))
		{
			BigDecimal currentAmount = new BigDecimal(NumberFormatter.stripCommas(amountEdit.getText().toString()));
			BigDecimal currentPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).setScale(decimalPlaces);
			BigDecimal possibleQty = currentPrice.signum() > 0 ? currentAmount.divide(currentPrice, 0, RoundingMode.HALF_UP) : BigDecimal.ZERO;
			// An amount worth less than one lot clears the quantity instead of setting it.
			if(possibleQty.longValue() >= lotSize)
			{

				long roundedLot = (possibleQty.longValue() / lotSize) * lotSize;

				qtyEdit.setText(NumberFormatter.formatLongGrouped(roundedLot, true));
				amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(roundedLot).multiply(currentPrice), 0, true));
			}
			else
			{
				qtyEdit.setText("");
			}
		}
	}

	/**
	 * Amount is price times quantity to the dp_fee number of decimals. With 1.25 × 2,000 and
	 * dp_fee of 2, it reads 2,500.00. If either field is empty the amount is cleared.
	 */
	private void updateAmount()
	{

		if(!TextChecks.isEmpty(priceEdit) && !TextChecks.isEmpty(qtyEdit))
		{
			BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString()));
			BigDecimal qty = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString()));

			amountEdit.setText(NumberFormatter.formatDecimal(price.multiply(qty), activity.getResources().getInteger(R.integer.dp_fee), true));
		}
		else
		{
			amountEdit.getText().clear();
		}
	}

	/**
	 * Reads the order type names from the string-array resource into a fresh list.
	 */
	private void loadOrderTypes()
	{
		orderTypes = new ArrayList<String>();
		String[] orderTypeArray = activity.getResources().getStringArray(R.array.order_type);
		for(String orderType : orderTypeArray)
		{
			orderTypes.add(orderType);
		}
	}

	/**
	 * Only shows the loading dialog. dismissProgress is called from the reply callbacks and from
	 * the quote error path.
	 */
	private void reloadSession()
	{
		activity.showLoadingDialog();
	}

	/**
	 * Picks the enhanced-limit label when the clock's MAIN entry has fifth value "CT". A missing
	 * entry or any other value picks the at-auction label.
	 */
	private void updateOrderTypeLabel()
	{
		// Update order type label according to the main market type
		if((ClockManager.getInstance().getQuote("MAIN") != null) && ("CT".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())))
		{
			orderTypeText.setText(R.string.enhanced_limit_order);
		}
		else
		{
			orderTypeText.setText(R.string.at_auction_limit_order);
		}
	}

	/**
	 * Posted to the handler so its view work runs on the handler's thread. For a new load it
	 * clears the form, fills quantity from the order's getMarket and price from getQuantity,
	 * refreshes the spread buttons and sets the order type from the status code. Connected is set
	 * just before the quote click, so that first request goes out with both flags of sendFlagged
	 * false.
	 */
	private void refreshAfterLoad()
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				if(isNewOrder)
				{
					clearForm();
				}

				accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
				if(loadOrderResponse.isBuy())
				{
					buyToggle.setChecked(true);
					sellToggle.setChecked(false);
				}
				else
				{
					buyToggle.setChecked(false);
					sellToggle.setChecked(true);
				}
				setSideColors(loadOrderResponse.isBuy());

				codeEdit.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(loadOrderResponse.getPrice()).intValue())));
				nameText.setText(stockName);
				if(isNewOrder)
				{
					qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(loadOrderResponse.getMarket()), 0, true));

					priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(loadOrderResponse.getQuantity()), decimalPlaces, true));

					updateSpreadButtons();
					orderTypeText.setText(OrderTypeCodes.getResId(loadOrderResponse.getStatus()));
				}

				ConnectionStatus.getInstance().setConnected(true);

				updateAmount();

				// Request the stock's quote
				quoteButton.performClick();
			}
		});
	}

	/**
	 * Shows the invalid-code text in place of the name and writes the code field again from the
	 * loaded order.
	 */
	private void showInvalidCode()
	{
		nameText.setText(activity.getResources().getString(R.string.invalid_stock_code));
		codeEdit.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(loadOrderResponse.getPrice()).intValue())));
	}

	/**
	 * Besides the layout rule, it scrolls the form back to the top.
	 */
	public void resetLayout()
	{
		// Hide the odd lot remark and place the buttons below the good till row
		oddLotRemarkLayout.setVisibility(View.GONE);

		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)buttonLayout.getLayoutParams();

		layoutParams.addRule(RelativeLayout.BELOW, R.id.layout_good_till);

		scrollView.scrollTo(0, 0);
	}

	/**
	 * Enables each price stepper only when its tick label parses to a non-zero value, so it must
	 * run after updateSpread. Both labels are parsed before either button changes. If either fails
	 * to parse, for example after clearForm empties them, the exception is swallowed and both
	 * buttons keep their state.
	 */
	private void updateSpreadButtons()
	{
		try
		{
			BigDecimal minusSpread = new BigDecimal(spreadMinusText.getText().toString());
			BigDecimal plusSpread = new BigDecimal(spreadPlusText.getText().toString());
			if(minusSpread.abs().floatValue() > 0)
			{
				priceMinusButton.setEnabled(true);
			}
			else
			{
				priceMinusButton.setEnabled(false);
			}

			if(plusSpread.floatValue() > 0)
			{
				pricePlusButton.setEnabled(true);
			}
			else
			{
				pricePlusButton.setEnabled(false);
			}
		}
		catch(Exception e)
		{
			// Do nothing
		}
	}

	/**
	 * Builds a picker around the grid price from computeRoundedPrice(true): up to 50 prices below,
	 * that price, and up to 50 above, in ascending order. A lower price is kept only if its tick
	 * is positive and the result stays above zero after rounding. The picker starts at the rounded
	 * price, so an entered 10.03 on a 0.02 grid is offered as 10.02. With no quote, an empty field
	 * or failed rounding it opens the price keyboard instead.
	 */
	private void showPricePicker()
	{
		boolean fellback = true;

		if(stockCode != null && !TextChecks.isEmpty(priceEdit))
		{
			priceOptions.clear();
			BigDecimal retRounding = computeRoundedPrice(true);

			if(retRounding.floatValue() > 0)
			{
				BigDecimal loopPrice = retRounding;
				for(int i = 1; i <= 50; i++)
				{
					float loopSpread = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(loopPrice.floatValue(), true);
					BigDecimal bdLoopSpread = new BigDecimal(loopSpread);
					if(bdLoopSpread.compareTo(BigDecimal.ZERO) > 0 && loopPrice.subtract(bdLoopSpread).setScale(decimalPlaces, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
					{
						loopPrice = loopPrice.subtract(bdLoopSpread);
						// Index 50 - i runs from 49 down to 0, so the nearest lower price is the
						// last of the lower ones.
						priceBelow[50 - i] = NumberFormatter.formatDecimal(loopPrice, decimalPlaces, true);
					}
					else
					{
						priceBelow[50 - i] = null;
					}
				}

				loopPrice = retRounding;
				for(int i = 0; i < 50; i++)
				{
					float loopSpread = ((PriceTable)StockDataCache.getInstance().getHkStocks().get(stockCode)).findTickSize(loopPrice.floatValue(), false);
					BigDecimal bdLoopSpread = new BigDecimal(loopSpread);
					if(bdLoopSpread.compareTo(BigDecimal.ZERO) > 0)
					{
						loopPrice = loopPrice.add(bdLoopSpread);
						priceAbove[i] = NumberFormatter.formatDecimal(loopPrice, decimalPlaces, true);
					}
					else
					{
						priceAbove[i] = null;
					}
				}

				for(int i = 0; i < 50; i++)
				{
					if(priceBelow[i] != null)
					{
						priceOptions.add(priceBelow[i]);
					}
				}

				priceOptions.add(NumberFormatter.formatDecimal(retRounding, decimalPlaces, true));

				for(int i = 0; i < 50; i++)
				{
					if(priceAbove[i] != null)
					{
						priceOptions.add(priceAbove[i]);
					}
				}

				new SpinnerDialog(activity, priceEdit, R.string.please_select_price, this, priceOptions, true, NumberFormatter.formatDecimal(retRounding, decimalPlaces, true)).show();

				// Not fellback
				fellback = false;
			}
		}

		// Fallback to primitive input when no stock code is captured or current price is empty
		if(fellback)
		{
			showInputDialog(priceEdit);
		}

	}

	/**
	 * Offers lot multiples around the current quantity: up to 49 smaller and up to 50 larger. With
	 * a lot of 500 and a quantity of 1,500, the list is 500, 1,000, 1,500, 2,000 and on up to
	 * 26,500. Without a quote, with an empty field, or with an odd-lot quantity such as 1,250, it
	 * opens the integer keyboard instead.
	 */
	private void showQtyPicker()
	{
		if(lotSize > 0 && !TextChecks.isEmpty(qtyEdit))
		{
			qtyOptions.clear();
			long qty = Long.valueOf(NumberFormatter.stripCommas(qtyEdit.getText().toString()));

			// Qty option will not be displayed if current qty is odd lot
			// Fallback to intelligent keyboard
			if(qty % lotSize != 0)
			{
				showInputDialog(qtyEdit);
			}
			else
			{
				for(int i = 1; i <= 49; i++)
				{
					// Going down stops before zero, so only quantities of at least one lot are
					// offered, and the remaining slots are set to null.
					if(qty - lotSize > 0)
					{
						qty -= lotSize;
						qtyBelow[49 - i] = NumberFormatter.formatDecimal(new BigDecimal(qty), 0, true);
					}
					else
					{
						qtyBelow[49 - i] = null;
					}
				}

				// Starts again from the field's value, because the lower loop changed qty.
				qty = Long.valueOf(NumberFormatter.stripCommas(qtyEdit.getText().toString()));

				for(int i = 0; i < 50; i++)
				{
					if(qty + lotSize <= Long.MAX_VALUE)
					{
						qty += lotSize;
						qtyAbove[i] = NumberFormatter.formatDecimal(new BigDecimal(qty), 0, true);
					}
					else
					{
						qtyAbove[i] = null;
					}
				}

				for(int i = 0; i < 49; i++)
				{
					if(qtyBelow[i] != null)
					{
						qtyOptions.add(qtyBelow[i]);
					}
				}

				qtyOptions.add(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())), 0, true));

				for(int i = 0; i < 50; i++)
				{
					if(qtyAbove[i] != null)
					{
						qtyOptions.add(qtyAbove[i]);
					}
				}

				new SpinnerDialog(activity, qtyEdit, R.string.please_select_qty, this, qtyOptions, true, qtyEdit.getText().toString()).show();
			}
		}
		else
		{
			showInputDialog(qtyEdit);
		}
	}

	/**
	 * Left empty: an index selection changes nothing on this page.
	 */
	@Override
	public void onIndexSelected(int index)
	{

	}

	@Override
	public void onIndexAndTextSelected(int index, String value)
	{

	}

	/**
	 * Single key presses are ignored here; fields change through dispatchText and onViewTextSet.
	 */
	@Override
	public void dispatchKey(View source, BaseKeyboardDialog.Key key)
	{
		// Do nothing

	}

	/**
	 * Applies a value chosen in a picker. For price it recomputes the amount and then, once a
	 * quote has set stockCode, the tick labels and the buttons again, since the first
	 * updateSpreadButtons call still saw the old tick labels. For quantity only the amount is
	 * recomputed.
	 */
	@Override
	public void onViewTextSet(View v, String str)
	{
		if(v.equals(orderTypeText))
		{
			orderTypeText.setText(str);
		}
		else if(v.equals(priceEdit))
		{
			priceEdit.setText(str);
			updateAmount();
			updateSpreadButtons();

			if(stockCode != null)
			{
				updateSpread(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), stockCode);
				updateSpreadButtons();
			}
		}
		else if(v.equals(qtyEdit))
		{
			qtyEdit.setText(str);
			updateAmount();
		}
	}

	/**
	 * Order acks are not acted on here.
	 */
	@Override
	public void onRequest(OrderAck res)
	{
	}

	/**
	 * Keeps the pre-check only if its stock code equals the code on screen as integers, so "0005"
	 * matches "5". If either value does not parse, the exception is swallowed and the previous
	 * orderResponse stays.
	 */
	@Override
	public void onResponse(OrderPreCheck res)
	{
		try
		{
			if(Integer.valueOf(res.getStockCode()).intValue() == Integer.valueOf(codeEdit.getText().toString()).intValue())
			{
				orderResponse = res;
			}
		}
		catch(Exception e)
		{
			// do nothing
		}
	}

	/**
	 * The list itself is ignored; the good-till date is refreshed on the handler thread.
	 */
	@Override
	public void onSchedule(ListRecord list)
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				updateGoodTill();
			}
		});
	}

	/**
	 * Drops the stored pre-check, so a later onInvoice shows the fund dialog without it.
	 */
	@Override
	public void onLedger(SimpleRecord record)
	{
		orderResponse = null;
	}

	/**
	 * Stops the idle timer, hides the progress and shows the fund dialog with the stored
	 * pre-check, which may be null, all on the handler thread.
	 */
	@Override
	public void onInvoice(Invoice res)
	{
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				new TotalUsableFundDialog(activity, orderResponse).show();

			}
		});
	}

	/**
	 * Same pattern as onInvoice but for the second fund dialog. The entry group and the context go
	 * into final locals so the runnable can use them.
	 */
	@Override
	public void onNotification(EntryGroup detail)
	{
		final EntryGroup response = detail;
		final Context context = activity;
		handler.post(new Runnable()
		{

			@Override
			public void run()
			{
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				new TotalUsableFundDialog2(context, response, (byte)0x02).show();

			}
		});
	}

	/**
	 * Handles the reply to a modify request only while one is pending. The compareAndSet both
	 * checks and clears the flag, so a second or late reply is dropped. The continue button and
	 * progress are restored on the handler thread, while the idle timer is stopped at once.
	 */
	@Override
	public void onMessage(final DetailRecord2 res)
	{
		// If currently submitting, do what's below, otherwise, ignore (DO NOTHING)

		if(isSubmitting.compareAndSet(true, false))
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					continueButton.setEnabled(true);
					activity.dismissProgress();
				}
			});

			IdleTimer.getInstance().stop();
			// Code "7001" opens confirmation with this reply. Code "7222" shows Over24SpreadDialog
			// with this page as its StatusCallback, and onOrderStatusChanged opens confirmation
			// with the record it is given.
			if("7001".equals(res.getValue6()))
			{
				navigateToConfirmation(res);
			}
			else if("7222".equals(res.getValue6()))
			{
				final ModifyOrderPage page = this;

				// Display Over 24 Dialog
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						new Over24SpreadDialog(page.activity, (StatusCallback)page, res).show();
					}
				});
			}
			else
			{
				// Other return codes: show the mapped message, or a general error with the code
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							// A positive id from IasiaMessages shows that message. Zero or less
							// shows the general error with the raw code. A non-numeric code throws
							// in Integer.valueOf and no dialog appears.
							int messageId = IasiaMessages.getMessage(Integer.valueOf(res.getValue6()));
							((messageId > 0)? new MessageDialog(activity, messageId) : new MessageDialog(activity, activity.getString(R.string.general_error, res.getValue6()))).show();
						}
						catch(Exception e)
						{
							// Do nothing
						}
					}
				});
			}
		}
	}

	/**
	 * Hides the progress shown for the quote request and applies the event on the handler thread.
	 */
	@Override
	public void onNewsEvent(NewsEvent event)
	{
		final NewsEvent evt = event;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				activity.dismissProgress();
				updateSnapshot(evt);
			}
		});
	}

	/**
	 * Connecting sets status 1 and requests the quote again. In onClick, status 1 with no
	 * connection sets the last flag of sendFlagged. Disconnecting sets status 2 and sends nothing.
	 */
	@Override
	public void onToggle(boolean connected)
	{
		if(connected)
		{
			ConnectionStatus.getInstance().setStatus((byte)1);

			quoteButton.performClick();
		}
		else
		{
			ConnectionStatus.getInstance().setStatus((byte)2);
		}
	}

	/**
	 * Registers this same instance for each of the four dispatcher roles under key 31, plus the
	 * news and range listeners. unregisterListeners removes each of these entries.
	 */
	public void registerListeners()
	{
		MessageDispatcher.getInstance().register((byte)31, (MessageListener)this);
		MessageDispatcher.getInstance().register((byte)31, (NotificationListener)this);
		MessageDispatcher.getInstance().register((byte)31, (RequestLedgerListener)this);
		MessageDispatcher.getInstance().register((byte)31, (ScheduleListener)this);
		EventDispatcher.getInstance().addNewsListener((NewsListener)this);

		ListenerRegistry.getInstance().register(Byte.valueOf((byte)31), (RangeSelectionListener)this);
	}

	/**
	 * Item type 100011 shows the server-busy notice and any other type is ignored; onPageChanged
	 * and onIndexChanged behave the same.
	 */
	@Override
	public void onRangeChanged(int itemType, int viewType)
	{
		switch(itemType)
		{
			case 100011:
				activity.showServerBusy();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageChanged(int itemType)
	{
		switch(itemType)
		{
			case 100011:
				activity.showServerBusy();
				break;
			default:
				break;
		}

	}

	@Override
	public void onIndexChanged(int itemType)
	{
		switch(itemType)
		{
			case 100011:
				activity.showServerBusy();
				break;
			default:
				break;
		}
	}

	/**
	 * Continues to the confirmation tab with the given record, as onMessage does for code "7001".
	 */
	@Override
	public void onOrderStatusChanged(DetailRecord2 detailRecord2)
	{
		navigateToConfirmation(detailRecord2);
	}

	/**
	 * Affects only the two top-bar buttons, total fund and available quantity.
	 */
	public void setButtonsEnabled(boolean enabled)
	{
		totalFundButton.setEnabled(enabled);
		availableQtyButton.setEnabled(enabled);
	}

	/**
	 * Removes entries by key 31 for the four dispatcher roles and the range registry, and by
	 * instance for the news listener, matching registerListeners.
	 */
	public void unregisterListeners()
	{
		MessageDispatcher.getInstance().unregisterMessageListener((byte)31);
		MessageDispatcher.getInstance().unregisterNotificationListener((byte)31);
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte)31);
		MessageDispatcher.getInstance().unregisterScheduleListener((byte)31);
		EventDispatcher.getInstance().removeNewsListener(this);
		ListenerRegistry.getInstance().unregister(Byte.valueOf((byte)31));
	}

	/**
	 * Shows the session's last message as the good-till date, parsed with the compact format and
	 * written with the display format. If parsing fails the raw text is shown. If the message is
	 * empty the label keeps its old text.
	 */
	public void updateGoodTill()
	{

		if(!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage()))
		{
			try
			{
				goodTillText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
			}
			catch(ParseException e)
			{
				goodTillText.setText(SessionConfig.getInstance().getLastMessage());
			}

		}
	}

	/**
	 * Shows the broker code as the account number. When the session is connected, the account-type
	 * text is also shown, holding the same broker code, and the label switches to the other
	 * wording.
	 */
	public void updateAccountInfo()
	{
		// Account Info
		accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());

		if(SessionConfig.getInstance().isConnected())
		{
			accountNumberLabel.setText(R.string.ac_no);

			accountTypeText.setVisibility(View.VISIBLE);
			accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
		}
		else
		{

			accountTypeText.setVisibility(View.INVISIBLE);
			accountNumberLabel.setText(R.string.account_no);
		}
	}

	/**
	 * Applies the constructor's rule again; it only hides the row and never shows it.
	 */
	public void hideQuoteCount()
	{

		if(!BrokerSession.getInstance().isRealtime())
			quoteCountLayout.setVisibility(View.GONE);
	}

	/**
	 * Resets colours, the order type label, every input and every quote field. With stockCode null
	 * and lotSize zero, the steppers do nothing and the pickers fall back to keyboards until the
	 * next quote. The spread buttons keep their current enabled state.
	 */
	public void clearForm()
	{
		resetTabColors();

		updateOrderTypeLabel();

		codeEdit.getText().clear();
		priceEdit.getText().clear();
		qtyEdit.getText().clear();
		amountEdit.getText().clear();

		lotText.setText("");
		spreadMinusText.setText("");
		spreadPlusText.setText("");
		currencyText.setText("");

		nameText.setText("");
		nominalText.setText("");
		chgText.setText("");
		bidText.setText("");
		askText.setText("");

		stockCode = null;
		lotSize = 0L;

	}

	// Re-enables the continue button when a pending submission ends
	@Override
	public void onFinished()
	{
		// If a modify request is still pending, its flag is cleared and continue is enabled again.
		// The server-busy notice is shown in every case.
		if(isSubmitting.compareAndSet(true, false))
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					continueButton.setEnabled(true);
				}
			});
		}
		activity.showServerBusy();
	}

	/**
	 * Unchecks both sides and returns the toggles and labels to their default colours.
	 */
	public void resetTabColors()
	{

		buyToggle.setChecked(false);
		sellToggle.setChecked(false);

		buyToggle.setTextColor(activity.getResources().getColor(R.color.tbtn_text_default));
		sellToggle.setTextColor(activity.getResources().getColor(R.color.tbtn_text_default));

		stockCodeLabel.setTextColor(activity.getResources().getColor(R.color.text_default));
		orderTypeLabel.setTextColor(activity.getResources().getColor(R.color.text_default));
		quantityLabel.setTextColor(activity.getResources().getColor(R.color.text_default));
		priceLabel.setTextColor(activity.getResources().getColor(R.color.text_default));
		amountLabel.setTextColor(activity.getResources().getColor(R.color.text_default));
		goodTillLabel.setTextColor(activity.getResources().getColor(R.color.text_default));
	}

	/**
	 * Entry point for showing an order. It reads the stock name and the order from the intent,
	 * decides between a fresh and a kept form from the MODIFY_ORDER extra, and then posts
	 * refreshAfterLoad. It must run before any handler that reads loadOrderResponse.
	 */
	public void loadFromIntent()
	{
		updateGoodTill();

		Intent intent = activity.getIntent();
		stockName = intent.getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME");
		loadOrderResponse = ((OrderDetailExtended)intent.getParcelableExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE"));

		if(intent.getStringExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER") == null)
			isNewOrder = true;
		else
			isNewOrder = false;

		refreshAfterLoad();
	}

	/**
	 * The keyboard's edit button opens the keyboard for price or quantity; amount is not handled
	 * here.
	 */
	@Override
	public void onBtnEditClicked(View editText)
	{
		if(editText.equals(priceEdit))
		{
			showInputDialog(priceEdit);
		}
		else if(editText.equals(qtyEdit))
		{
			showInputDialog(qtyEdit);
		}
	}

	/**
	 * Every click is routed by comparing the view with the known fields.
	 */
	@Override
	public void onClick(View v)
	{
		if(v.equals(bidLayout))
		{
			// Tapping bid copies it into the price when it is positive, then refreshes the amount,
			// the tick labels and the buttons. The ask branch below does the same. The popup is
			// updated and dismissed first.
			if(!TextChecks.isEmpty(bidText))
			{
				float bid = Float.valueOf(NumberFormatter.stripCommas(bidText.getText().toString()));
				if(bid > 0)
				{
					activity.updatePopup();
					activity.dismissPopup();
					priceEdit.setText(bidText.getText());

					updateAmount();

					if(stockCode != null)
					{
						updateSpread(new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).floatValue(), stockCode);
					}

					updateSpreadButtons();
				}
			}
		}
		else if(v.equals(askLayout))
		{
			if(!TextChecks.isEmpty(askText))
			{
				float ask = Float.valueOf(NumberFormatter.stripCommas(askText.getText().toString()));
				if(ask > 0)
				{
					activity.updatePopup();
					activity.dismissPopup();
					priceEdit.setText(askText.getText());

					updateAmount();

					if(stockCode != null)
					{
						updateSpread(new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).floatValue(), stockCode);
					}

					updateSpreadButtons();
				}
			}
		}
		else if(v.equals(pricePlusButton))
		{
			adjustPrice(true);
		}
		else if(v.equals(priceMinusButton))
		{
			adjustPrice(false);
		}
		else if(v.equals(qtyPlusButton))
		{
			adjustQty(true);
		}
		else if(v.equals(qtyMinusButton))
		{

			adjustQty(false);
		}
		else if(v.equals(availableQtyButton))
		{
			// A code must be on screen. Then it shows loading, starts the idle timer with this
			// page and sends the refresh. If the messaging library is not loaded the exception is
			// swallowed and no dismiss follows.
			if(TextChecks.isEmpty(codeEdit))
			{
				new MessageDialog(activity, R.string.please_input_valid_stock_code).show();
			}
			else
			{

				reloadSession();

				try
				{
					IdleTimer.getInstance().start(this);
					MessageSender.getInstance().sendRefresh();
				}
				catch(LibraryNotLoadedException e)
				{
				}

			}
		}
		else if(v.equals(totalFundButton))
		{
			// Same steps as the available-quantity button, but it sends a ping and needs no code.
			reloadSession();

			try
			{
				IdleTimer.getInstance().start(this);
				MessageSender.getInstance().sendPing();
			}
			catch(LibraryNotLoadedException e)
			{
			}
		}
		else if(v.equals(logoutButton))
		{
			activity.onBackPressed();
		}
		else if(v.equals(quoteButton))
		{
			// A quote is requested only with a code on screen and an unexpired session, and the
			// request uses the order's code rather than the edit text. The realtime flag is off
			// while connected and otherwise follows the session. The last flag is set only when
			// not connected and status is 1. A send failure hides the progress and shows server
			// busy.
			if(codeEdit.getText() != null && codeEdit.getText().length() > 0)
			{
				if(!BrokerSession.getInstance().isSessionExpired())
				{
					codeList.clear();
					codeList.add(String.valueOf(Integer.valueOf(loadOrderResponse.getPrice()).intValue()));

					reloadSession();

					try
					{
						CommandQueue.getInstance().sendFlagged(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey(), AppSettings.getInstance().getLanguage2(), codeList, quoteFields, (ConnectionStatus.getInstance().isConnected()? false : BrokerSession.getInstance().isRealtime()), ((!ConnectionStatus.getInstance().isConnected() && (ConnectionStatus.getInstance().getStatus() == 1))? true : false));
					}
					catch(Exception e)
					{
						e.printStackTrace();
						activity.dismissProgress();
						activity.showServerBusy();
					}
				}
			}
		}
		else if(v.equals(cancelButton))
		{
			// Cancel marks quote and trade data for refresh and drops MODIFY_ORDER, so the next
			// load clears the form. It then returns to the order status page.
			RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
			RefreshFlags.getInstance().setTradeRefreshNeeded(true);
			activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER");

			pageNavigator.clickItem("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		}
		else if(v.equals(continueButton))
		{
			// Anti-Spam
			if(isSubmitting.compareAndSet(false, true))
			{
				v.setEnabled(false);

				// Code, quantity, price and a chosen side are all required. If any is missing, the
				// flag is released and the button is enabled again, with no message shown.
				if(TextChecks.isEmpty(codeEdit) || TextChecks.isEmpty(qtyEdit) || TextChecks.isEmpty(priceEdit) || (!(buyToggle.isChecked() || sellToggle.isChecked())))
				{
					if(isSubmitting.compareAndSet(true, false))
						continueButton.setEnabled(true);
				}
				else
				{
					reloadSession();

					try
					{

						// The idle timer starts before sending. Side and exchange come from the
						// loaded order, while code, price and quantity come from the form with
						// commas stripped. A send exception is only printed, and the flag stays
						// set until onMessage or onFinished.
						IdleTimer.getInstance().start(this);
						MessageSender.getInstance().sendModify(loadOrderResponse.getExchange(), loadOrderResponse.isBuy(), Integer.valueOf(codeEdit.getText().toString()).intValue(), NumberFormatter.stripCommas(priceEdit.getText().toString()), NumberFormatter.stripCommas(qtyEdit.getText().toString()), false);

					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					// Removed whether or not the send succeeded, so the next load starts a fresh
					// form.
					activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER");
				}
			}
		}
		else if(v.equals(addToWatchlistButton))
		{
			// Adds the order's stock code to the watchlist; the cast requires the hosting activity
			// to be a WatchlistActivity.
			if(loadOrderResponse.getPrice() != null && loadOrderResponse.getPrice().length() > 0)
			{
				((WatchlistActivity)activity).addStockToWatchlist(loadOrderResponse.getPrice());
			}
		}
		else if(v.equals(definitionText))
		{
			// The listener is detached for one second so repeated taps open only one definition
			// dialog.
			definitionText.setOnClickListener(null);
			final ModifyOrderPage page = this;
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					definitionText.setOnClickListener(page);
				}
			}, 1000);

			new OrderTypeDefinitionDialog(activity).show();
		}
	}

	/**
	 * On touch down the field is disabled for one second, so a burst of touches opens a single
	 * picker or keyboard. Returning false leaves the event to the view's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			final View view = v;
			v.setEnabled(false);
			handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					view.setEnabled(true);
				}
			}, 1000);

			if(v.equals(priceEdit))
			{
				showPricePicker();
			}
			else if(v.equals(qtyEdit))
			{
				showQtyPicker();
			}
			else if(v.equals(amountEdit))
			{
				showInputDialog(amountEdit);
			}
		}
		return false;
	}

	/**
	 * Takes text typed in a keyboard dialog. Quantity is accepted only when positive and is
	 * regrouped. Price is rescaled to decimalPlaces, and its amount and ticks are refreshed only
	 * once a quote has set stockCode.
	 */
	@Override
	public void dispatchText(View source, String text)
	{
		if(source.equals(qtyEdit))
		{
			if(!TextChecks.isEmpty(text))
			{
				BigDecimal newQty = new BigDecimal(NumberFormatter.stripCommas(text));
				if(newQty.compareTo(BigDecimal.ZERO) > 0)
				{
					qtyEdit.setText(NumberFormatter.formatDecimal(newQty, 0, true));
					updateAmount();
				}
			}
		}
		else if(source.equals(priceEdit))
		{
			if(!TextChecks.isEmpty(text))
			{
				priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), decimalPlaces, true));

				if(stockCode != null)
				{
					updateSpread(Float.valueOf(NumberFormatter.stripCommas(text)), stockCode);
					updateAmount();
					updateSpreadButtons();
				}
			}
		}
		else if(source.equals(amountEdit))
		{
			// An amount without a price is cleared. Otherwise it is rescaled to the dp_fee
			// decimals, and updateQtyFromAmount then turns it into whole lots.
			if(TextChecks.isEmpty(priceEdit) || TextChecks.isEmpty(text))
			{
				amountEdit.setText("");
			}
			else
			{
				amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), activity.getResources().getInteger(R.integer.dp_fee), true));
			}
			updateQtyFromAmount();
		}

	}

}
