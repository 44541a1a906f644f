/*
 * Drives the snapshot order-entry form on one tab: it looks up its views, requests a quote for the
 * typed stock code, shows the returned snapshot, and helps the user build a buy or sell order
 * whose quantity moves in whole lots and whose price moves along a tick table from StockDataCache.
 * Continue sends the order through MessageSender, and the reply switches to a confirmation tab or
 * shows a dialog. Dispatcher callbacks may arrive off the UI thread, so they post their view work
 * to the Handler made in the constructor. The lot size, the tick-table key, the selected code and
 * the submitting flag are shared state. Nothing arrives until subscribeQuotes registers this
 * instance, and unsubscribeQuotes removes it again.
 */
package com.evvevik.bcm.stocktrading.trade.snapshot.controller;

import android.content.Context;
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
import android.widget.ToggleButton;

import com.evvevik.broker.session.BrokerSession;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.listener2.RequestLedgerListener;
import com.evvevik.bcm.session.core.ClockManager;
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
import com.evvevik.bcm.stocktrading.trade.callback.StatusCallback;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderTypeDefinitionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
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
import com.evvevik.client.request.event.ChartEvent;
import com.evvevik.client.request.event.NewsEvent;
import com.evvevik.listeners.ChartListener;
import com.evvevik.listeners.NewsListener;
import com.evvevik.listeners.RangeSelectionListener;
import com.evvevik.model.Quote;
import com.evvevik.events.CommandQueue;
import com.evvevik.events.EventDispatcher;
import com.evvevik.events.ListenerRegistry;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance is the listener for its own clicks and touches, for keypad and spinner dialog
 * results, and for the MessageDispatcher, EventDispatcher and ListenerRegistry callbacks
 * registered in subscribeQuotes.
 */
public class SnapshotTradeController implements View.OnClickListener, View.OnTouchListener, NotificationListener, MessageListener, FinishedListener, RequestLedgerListener, ToggleNotifier, StatusCallback, OnKeyboardListener, KeyListener, ChartListener, NewsListener, RangeSelectionListener{

	private ImageButton btnTotalUsableFund = null;
	private ImageButton btnAvailableQty = null;
	private Button btnLogout = null;

	private ImageButton btnAddWatchlist = null;
	private TextView tvName = null;
	private AutoResizeTextView tvNominal = null;
	private AutoResizeTextView tvChange = null;

    private AutoResizeTextView tvDelayedNominal = null;
	private TextView tvDelayedBid = null;
    private TextView tvDelayedAsk = null;

	private TextView tvBid = null;
	private TextView tvAsk = null;
    private RelativeLayout layoutBid = null;
    private RelativeLayout layoutAsk = null;

	private TextView tvLabelAccountNumber = null;
	private TextView tvAccountNumber = null;
    private TextView tvAccountType = null;
	private ToggleButton tbtnBuy = null;
	private ToggleButton tbtnSell = null;

	private EditText etCode = null;
    private Button btnQuote = null;
	private TextView tvLabelStockCode = null;

	private TextView tvLabelOrderType = null;
	private AutoResizeTextView tvOrderType = null;
    private ImageButton ibtnOrderType = null;

	private AutoResizeTextView tvLabelQuantity = null;
	private ImageButton ibtnQtyMinus = null;
	private AutoResizeEditText etQty = null;
	private ImageButton ibtnQtyPlus = null;
    private AutoResizeTextView tvLot = null;

	private TextView tvLabelPrice = null;
	private ImageButton ibtnPriceMinus = null;
	private AutoResizeEditText etPrice = null;
	private ImageButton ibtnPricePlus = null;
    private TextView tvSpreadPlus = null;
	private TextView tvSpreadMinus = null;
	private TextView tvCurrency = null;

	private TextView tvLabelAmount = null;
	private AutoResizeEditText etAmount = null;

	private TextView tvLabelGoodTill = null;
	private AutoResizeTextView tvGoodTill = null;
	private ImageButton ibtnGoodTill = null;

	private Button btnCancel = null;
	private Button btnContinue = null;

	private TextView tvFreeQuote = null;
	private TextView tvChargeableQuote = null;

    private TextView tvMarginRatio = null;
    private LinearLayout layoutMarginRatio = null;
    private TextView tvMaxOrderQty = null;
    private LinearLayout layoutMaxOrderQty = null;

	private BaseActivity activity = null;

	/**
	 * When true, the next valid snapshot updates only the code, name, lot, currency and tick key
	 * (showStockQuote with full=false), and the flag is then cleared; while false, the whole quote
	 * panel is refreshed.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Holds the code of the last quote request in the form produced by Integer.valueOf, so "00700"
	 * is kept as "700". onSnapshotReceived uses it as the key into the returned quote map, and the
	 * watchlist button adds it.
	 */
	private String selectedCode = null;

	/**
	 * Shares per lot from the last quote, or from a stop-loss OrderRecord. Zero means unknown, and
	 * then the quantity steppers do nothing and the quantity picker falls back to the numpad.
	 */
	private long lotSize = 0;
	/**
	 * Key into StockDataCache.getHkStocks() for the tick table of the current stock. While null,
	 * price stepping, spread labels and the price picker are skipped.
	 */
	private String spreadTableKey = null;

	/**
	 * Number of decimals for every price shown or entered; read from the dp_price integer resource
	 * in the constructor.
	 */
	private int priceDecimals = 0;

	/**
	 * Reused for each quote request: it is cleared and then holds the one normalised code passed
	 * to sendFlagged.
	 */
	private ArrayList<String> requestedCodes = null;
	private ArrayList<String> orderTypeOptions = null;
	private ArrayList<String> qtyOptions = null;
	private ArrayList<String> priceOptions = null;

	/**
	 * Latest pre-check whose stock code numerically matches the code field; onLedger clears it,
	 * and onInvoice passes it to TotalUsableFundDialog as it stands.
	 */
	private OrderPreCheck orderPreCheck = null;

	private AutoResizeTextView tvOrderDefinition = null;

	private static final ArrayList<String> STANDARD_ORDER_CODES;
	private static final ArrayList<String> AUCTION_ORDER_CODES;

	private Handler handler = null;

	private TabHost tabHost = null;

	static {
		// STANDARD_ORDER_CODES is passed as the order-code list in every quote request made by the
		// quote button.
		STANDARD_ORDER_CODES = new ArrayList<String>();
		STANDARD_ORDER_CODES.add("A1");
        STANDARD_ORDER_CODES.add("Q3");
        STANDARD_ORDER_CODES.add("Q11");
        STANDARD_ORDER_CODES.add("Q12");
		STANDARD_ORDER_CODES.add("A3");
		STANDARD_ORDER_CODES.add("A10");
		STANDARD_ORDER_CODES.add("Q4");
		STANDARD_ORDER_CODES.add("A8");
        STANDARD_ORDER_CODES.add("Q1");
        STANDARD_ORDER_CODES.add("Q14");

		AUCTION_ORDER_CODES = new ArrayList<String>();
		AUCTION_ORDER_CODES.add("A1");
		AUCTION_ORDER_CODES.add("A3");
		AUCTION_ORDER_CODES.add("A10");
		AUCTION_ORDER_CODES.add("A8");
	}

	/**
	 * Java runs the field initialisers, including those declared further down such as scrollView =
	 * null, before this body, so the assignments here are not overwritten. The order of steps
	 * still matters: resetLayout needs the three layout views first, and loadOrderTypes needs
	 * this.activity.
	 */
	public SnapshotTradeController(BaseActivity activity, RelativeLayout layout, TabHost tabHost, BrokerDisclaimerListener bdl) {

		this.tabHost = tabHost;

		// The form views are looked up inside this scroll view, while the fund, quantity and
		// logout buttons and the logo come from the outer layout passed in.
		scrollView = (ScrollView) tabHost.findViewById(R.id.layout_snapshot_trade);

		layoutOddLotRemark = (RelativeLayout) scrollView.findViewById(R.id.layout_odd_lot_remark);
		layoutButtons = (LinearLayout) scrollView.findViewById(R.id.layout_btn);

		// resetLayout hides the odd-lot remark, anchors the buttons below the good-till row and
		// scrolls to the top, so the form starts in its normal layout.
		resetLayout();

		this.activity = activity;
		
		
		btnTotalUsableFund = (ImageButton) layout.findViewById(R.id.ibtn_total_usable_fund);
		btnTotalUsableFund.setOnClickListener(this);

		btnAvailableQty = (ImageButton) layout.findViewById(R.id.ibtn_available_qty);
		btnAvailableQty.setOnClickListener(this);
		
		btnLogout = (Button) layout.findViewById(R.id.btn_logout);
		btnLogout.setOnClickListener(this);

		bdl.setBrokerDisclaimerButton((ImageView)layout.findViewById(R.id.iv_logo));
		
		btnAddWatchlist = (ImageButton) scrollView.findViewById(R.id.ibtn_add_to_watchlist);
		btnAddWatchlist.setOnClickListener(this);
		tvName = (TextView) scrollView.findViewById(R.id.tv_name);
		tvNominal = (AutoResizeTextView) scrollView.findViewById(R.id.tv_nominal);
		tvDelayedNominal = (AutoResizeTextView) scrollView.findViewById(R.id.tv_label_delayed_nominal);
		tvChange = (AutoResizeTextView) scrollView.findViewById(R.id.tv_chg);

        tvDelayedBid = (TextView) scrollView.findViewById(R.id.tv_label_delayed_bid);
        tvDelayedAsk = (TextView)  scrollView.findViewById(R.id.tv_label_delayed_ask);

		tvBid = (TextView) scrollView.findViewById(R.id.tv_bid);
		tvAsk = (TextView) scrollView.findViewById(R.id.tv_ask);


        layoutBid = (RelativeLayout) scrollView.findViewById(R.id.layout_bid);
        layoutBid.setOnClickListener(this);
        layoutAsk = (RelativeLayout) scrollView.findViewById(R.id.layout_ask);
        layoutAsk.setOnClickListener(this);

		tvLabelAccountNumber = (TextView) scrollView.findViewById(R.id.tv_label_account_number);
		tvAccountNumber = (TextView) scrollView.findViewById(R.id.tv_account_number);
        tvAccountType = (TextView) scrollView.findViewById(R.id.tv_account_type);
		tbtnBuy = (ToggleButton) scrollView.findViewById(R.id.tbtn_buy);
		tbtnBuy.setOnClickListener(this);
		tbtnSell = (ToggleButton) scrollView.findViewById(R.id.tbtn_sell);
		tbtnSell.setOnClickListener(this);
		tvLabelStockCode = (TextView) scrollView.findViewById(R.id.tv_label_stock_code);
		etCode = (EditText) scrollView.findViewById(R.id.et_code);
		etCode.setOnTouchListener(this);
        btnQuote = (Button) scrollView.findViewById(R.id.btn_quote);
        btnQuote.setOnClickListener(this);
		tvLabelOrderType = (TextView) scrollView.findViewById(R.id.tv_label_order_type);
		tvOrderType = (AutoResizeTextView) scrollView.findViewById(R.id.tv_order_type);
        tvOrderType.setOnClickListener(this);
        ibtnOrderType = (ImageButton) scrollView.findViewById(R.id.ibtn_order_type);
        ibtnOrderType.setOnClickListener(this);
		tvLabelQuantity = (AutoResizeTextView) scrollView.findViewById(R.id.tv_label_quantity);
		ibtnQtyMinus = (ImageButton) scrollView.findViewById(R.id.ibtn_qty_minus);
		ibtnQtyMinus.setOnClickListener(this);
		etQty = (AutoResizeEditText) scrollView.findViewById(R.id.et_qty);
        etQty.setOnTouchListener(this);
		ibtnQtyPlus = (ImageButton) scrollView.findViewById(R.id.ibtn_qty_plus);
		ibtnQtyPlus.setOnClickListener(this);
        tvLot = (AutoResizeTextView) scrollView.findViewById(R.id.tv_lot);
		tvLabelPrice = (TextView) scrollView.findViewById(R.id.tv_label_price);
		ibtnPriceMinus = (ImageButton) scrollView.findViewById(R.id.ibtn_price_minus);
		ibtnPriceMinus.setOnClickListener(this);
		etPrice = (AutoResizeEditText) scrollView.findViewById(R.id.et_price);
		etPrice.setOnTouchListener(this);
		ibtnPricePlus = (ImageButton) scrollView.findViewById(R.id.ibtn_price_plus);
		ibtnPricePlus.setOnClickListener(this);
		tvLabelAmount = (TextView) scrollView.findViewById(R.id.tv_label_amount);
		etAmount = (AutoResizeEditText) scrollView.findViewById(R.id.et_amount);
        etAmount.setOnTouchListener(this);
		tvLabelGoodTill = (TextView) scrollView.findViewById(R.id.tv_label_good_till);
		tvGoodTill = (AutoResizeTextView) scrollView.findViewById(R.id.tv_good_till);
		tvGoodTill.setOnClickListener(this);
		ibtnGoodTill = (ImageButton) scrollView.findViewById(R.id.ibtn_good_till);
		ibtnGoodTill.setOnClickListener(this);
		btnCancel = (Button) scrollView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(this);
		btnContinue = (Button) scrollView.findViewById(R.id.btn_continue);
		btnContinue.setOnClickListener(this);
		tvFreeQuote = (TextView) scrollView.findViewById(R.id.tv_free_quote);
		tvChargeableQuote = (TextView) scrollView.findViewById(R.id.tv_chargeable_quote);
        tvSpreadMinus = (TextView) scrollView.findViewById(R.id.tv_spread_minus);
        tvSpreadPlus = (TextView) scrollView.findViewById(R.id.tv_spread_plus);
		tvCurrency = (TextView) scrollView.findViewById(R.id.tv_currency);

        layoutMarginRatio = (LinearLayout) scrollView.findViewById(R.id.layout_margin_ratio);
        tvMarginRatio = (TextView) scrollView.findViewById(R.id.tv_margin_ratio);

        layoutMaxOrderQty = (LinearLayout) scrollView.findViewById(R.id.layout_max_order_qty);
        tvMaxOrderQty = (TextView) scrollView.findViewById(R.id.tv_max_order_qty);

        // INVISIBLE rather than GONE keeps the margin-ratio and max-quantity rows taking up their
        // space, so the layout does not shift when they are hidden.
        if(SessionConfig.getInstance().isConnected()){
            layoutMarginRatio.setVisibility(View.VISIBLE);
            layoutMaxOrderQty.setVisibility(View.VISIBLE);
        }else{
            layoutMarginRatio.setVisibility(View.INVISIBLE);
            layoutMaxOrderQty.setVisibility(View.INVISIBLE);
        }

		// new Handler() binds to the Looper of the thread running the constructor, so every
		// runnable posted to it later runs on that thread and may touch views.
		handler = new Handler();
		
		requestedCodes = new ArrayList<String>();
		orderTypeOptions = new ArrayList<String>();
		qtyOptions = new ArrayList<String>();
		priceOptions = new ArrayList<String>();

		// loadOrderTypes replaces the list created just above with the subscribed order-type
		// labels.
		loadOrderTypes();

		// Delay quotation disclaimer
		tvDelayDisclaimer = (TextView) activity.findViewById(R.id.tv_snapshot_delay_quote_disclaimer);
		// Last update time for delayed quotes
		tvLastUpdateTime = (TextView) activity.findViewById(R.id.tv_snapshot_last_update_time);

		layoutQuoteCount = (RelativeLayout) scrollView.findViewById(R.id.layout_quote_count);

		// Read once here; later changes to the resource value are not picked up by this instance.
		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);


		tvOrderDefinition = (AutoResizeTextView) scrollView.findViewById(R.id.tv_order_defination);
		
		// Underlines the whole "what is it" label so it reads as a link; its click opens
		// OrderTypeDefinitionDialog.
		SpannableString spString = new SpannableString(activity.getString(R.string.what_is_it));
		spString.setSpan(new UnderlineSpan(), 0, spString.length(), 0);
		tvOrderDefinition.setText(spString);
		tvOrderDefinition.setOnClickListener(this);	
	}
	
	/**
	 * The tick table chosen by code supplies two step sizes for the given price:
	 * findTickSize(price, false) for the step up and findTickSize(price, true) for the step down.
	 * A step that is zero or negative is shown as 0. updateSpreadButtons later parses these label
	 * texts back to enable or disable the price steppers.
	 */
	private void updateSpreads(float price, String code) {

		float spreadPlus = StockDataCache.getInstance().getHkStocks().get(code).findTickSize(price, false);
		float spreadMinus = StockDataCache.getInstance().getHkStocks().get(code).findTickSize(price, true);

		if (spreadPlus > 0) {
			tvSpreadPlus.setText(activity.getResources().getString(
                    R.string.upper_spread_formatter,
                    NumberFormatter.formatFloatDigits(spreadPlus, priceDecimals, true)));
		} else {
			tvSpreadPlus.setText(activity.getResources().getString(
                    R.string.upper_spread_formatter,
                    NumberFormatter.formatFloatDigits(0, priceDecimals, true)));
		}

		if (spreadMinus > 0) {
			tvSpreadMinus.setText(activity.getResources().getString(
                    R.string.lower_spread_formatter,
                    NumberFormatter.formatFloatDigits(spreadMinus, priceDecimals, true)));
		} else {
			tvSpreadMinus.setText(activity.getResources().getString(
                    R.string.lower_spread_formatter,
                    NumberFormatter.formatFloatDigits(0, priceDecimals, true)));
		}
	}

	/**
	 * Negative counts are shown as "0", so a missing or failed count never appears as a negative
	 * number.
	 */
	private void updateQuoteCount(long free, long charge) {
		if (charge >= 0) {
			tvChargeableQuote.setText(String.valueOf(charge));
		
		}else{
			tvChargeableQuote.setText("0");
		}
		if (free >= 0) {
			tvFreeQuote.setText(String.valueOf(free));
		
		}else{
			tvFreeQuote.setText("0");
		}
	}

	/**
	 * The keypad dialog is 90% of the screen width and two thirds of its height; for a 1080 by
	 * 1920 screen that is 1080-108=972 by 1280 pixels. The code field does not get a dialog: it
	 * goes to activity.dispatchKey with this as the listener, and its ENTER key comes back through
	 * dispatchKey below.
	 */
	private void showNumpad(EditText v) {
		if (v.equals(etPrice)) {
			new DecimalKeyboardDialog(activity, etPrice, this,
                    R.string.please_input_price, true,
                    activity.getResources().getInteger(R.integer.price_max_digit),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels/10),
                    (int) (activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		} else if (v.equals(etQty)) {
			new IntegerKeyboardDialog(activity, etQty, this, R.string.please_input_qty, R.string.keyboard_confirm,true,
                    activity.getResources().getInteger(R.integer.qty_max_digit),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                            activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels/10),
                            (int) (activity.getResources().getDisplayMetrics().heightPixels / 1.5))
                    .show();
		} else if (v.equals(etAmount)) {
			new DecimalKeyboardDialog(activity, etAmount, this,
                    R.string.please_input_amount, true,
                    activity.getResources().getInteger(R.integer.amount_max_digit),
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels/10),
                    (int) (activity.getResources().getDisplayMetrics().heightPixels / 1.5)).show();
		} else if (v.equals(etCode)) {
			activity.dispatchKey(etCode, this);
		}
	}

	/**
	 * The lot, tick key, code, name, lot label and currency are updated in every case. With
	 * full=true it also fills nominal, change, bid, ask and the spread labels. Negative nominal,
	 * bid and ask values are shown as blank.
	 */
	private void showStockQuote(Quote quote, boolean full) {

		lotSize = Long.valueOf(quote.getLotSize());
		spreadTableKey = quote.getSpreadTableCode();

		etCode.setText(quote.getCode());
		tvName.setText(quote.getName());
		tvLot.setText(activity.getResources().getString(
                R.string.shares_per_lot_formatter, Long.valueOf(quote.getLotSize())));
		tvCurrency.setText(quote.getCurrency());

		if (full) {

			if (quote.getNominal() >= 0) {
				tvNominal.setText(NumberFormatter.formatFloatDigits(quote.getNominal(), priceDecimals, true));
			} else {
				tvNominal.setText("");
			}

			String change = "";
			int color = 0;
			// A rise or a drop is coloured according to the style setting: style 2 picks the _hk
			// colour and any other style the _cn colour. A change of zero, or NaN (which fails
			// both comparisons), falls through to the default colour.
			if (quote.getChange() > 0) {
				change = activity.getResources().getString(R.string.price_chg_formatter_rise,
						NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(quote.getPctChange(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
				} else {
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			} else if (quote.getChange() < 0) {
				change = activity.getResources().getString(R.string.price_chg_formatter,
						NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(quote.getPctChange(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
				} else {
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else if (quote.getChange() < 0) {
				change = activity.getResources().getString(R.string.price_chg_formatter,
						NumberFormatter.formatFloatDigits(quote.getChange(), activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(quote.getPctChange(), activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				color = activity.getResources().getColor(R.color.chg_text_default);
			} else {
				// A NaN change or percentage leaves the change text empty instead of showing
				// zeros.
				if (!(Float.isNaN(quote.getChange()) || Float.isNaN(quote.getPctChange()))) {
					change = activity.getResources().getString(R.string.price_chg_formatter,
							NumberFormatter.formatFloatDigits(0, activity.getResources().getInteger(R.integer.dp_chg), false),
							NumberFormatter.formatFloatDigits(0, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				}
				color = activity.getResources().getColor(R.color.chg_text_default);
			}
			tvChange.setTextColor(color);
			tvChange.setText(change);

			if (quote.getBid() >= 0) {
				tvBid.setText(NumberFormatter.formatFloatDigits(quote.getBid(), priceDecimals, true));
			} else {
				tvBid.setText("");
			}

			if (quote.getAsk() >= 0) {
				tvAsk.setText(NumberFormatter.formatFloatDigits(quote.getAsk(), priceDecimals, true));
			} else {
				tvAsk.setText("");
			}

			// The spread labels follow the price the user has typed when there is one, and the
			// nominal price otherwise, so the steppers reflect the price that will actually be
			// stepped.
			if (TextChecks.isEmpty(etPrice)) {
				updateSpreads(quote.getNominal(), quote.getSpreadTableCode());
			} else {
				updateSpreads(new BigDecimal(NumberFormatter.stripCommas(etPrice.getText().toString())).floatValue(),
						quote.getSpreadTableCode());
			}


		}
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a code that is not numeric; otherwise the
	 * code is rewritten through the stock_code_formatter resource with "invalid" shown as the
	 * name.
	 */
	private void showInvalidStock(String code) {

		tvName.setText(activity.getResources().getString(R.string.invalid_stock_code));
		etCode.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(code)));
	}

	/**
	 * The disclaimer shows only for delayed data. The last-update label is written only for a
	 * valid quote; otherwise it keeps its earlier text and visibility.
	 */
	private void updateDelayInfo(boolean realtime, Quote q) {

		if(realtime){
			// hide, realtime
			tvDelayDisclaimer.setVisibility(View.INVISIBLE);
		}else{
			tvDelayDisclaimer.setVisibility(View.VISIBLE);
		}

		// set last update time for the latest quote
		if(q.isValid()){
			tvLastUpdateTime.setVisibility(View.VISIBLE);
			tvLastUpdateTime.setText(activity.getString(R.string.last_update_label)+q.getLastUpdateTime());
		}
	}

	/**
	 * Runs on the handler thread through onNewsEvent. A map without selectedCode is ignored, so a
	 * reply to an older request for another code changes nothing.
	 */
	private void onSnapshotReceived(NewsEvent event) {

		Map<String, Quote> map = event.getQuotes();
		Quote quote = map.get(selectedCode);

		if (quote != null) {

			if (!quote.isValid()) {

				showInvalidStock(quote.getQueryCode());

			} else {

				// Only a valid quote records the selection on the activity and shows the
				// add-to-watchlist button; an invalid one shows the invalid-stock text and leaves
				// the button as clearStock left it.
				activity.setIdFromString(selectedCode, false);

				btnAddWatchlist.setVisibility(View.VISIBLE);

				if (pendingRefresh) {

					showStockQuote(quote, false);

					pendingRefresh = false;

				} else {
                    setDelayedVisibility(!event.isRealtime());
					updateDelayInfo(event.isRealtime(), quote);

					// Both branches update the counts and show the full quote. The
					// DeductQuoteDialog appears only when all six tests fail: the event is not
					// realtime, the session is realtime, the status is 0, the event is free-quote
					// eligible, the connection flag is off and the free count is zero or less. A
					// connected flag left by showTradeSnapshot is cleared here, so it affects one
					// request only.
					if (event.isRealtime() || !BrokerSession.getInstance().isRealtime() || ConnectionStatus.getInstance().getStatus() != 0 || !
                            event.isFreeQuoteEligible() || ConnectionStatus.getInstance().isConnected() || event.getFreeQuoteCount() > 0) {
						if(ConnectionStatus.getInstance().isConnected()){
							ConnectionStatus.getInstance().setConnected(false);
						}
						updateQuoteCount(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
						showStockQuote(quote, true);
					} else {
						updateQuoteCount(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
						showStockQuote(quote, true);

						if (activity.isActivityResumed()) {
							new DeductQuoteDialog(activity, this).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Puts every field of the order into extras on the activity's intent, for the confirmation tab
	 * to read, then switches to that tab through the handler. The extras are read from the views
	 * at the moment of the call.
	 */
	private void openOrderConfirmation(DetailRecord2 detailRecord2) {

		//when confirm, open another tab

		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", detailRecord2);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_BUY", tbtnBuy.isChecked()?"Buy":"Sell");
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", etCode.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", tvName.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.QTY", etQty.getText().toString());
		// An empty price is passed as "0". This matches what sendNewOrderWithRef sends.
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.PRICE", (etPrice.getText().toString().length()>0?etPrice.getText().toString():"0"));
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", tvGoodTill.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_TYPE", tvOrderType.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", tvCurrency.getText().toString());
		// A lot size of zero (unknown) is passed as "-".
		if (lotSize > 0) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));
		} else {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");
		}
		// The spread extras use the tick table for the entered price. Any exception, such as a
		// price that does not parse or a tick key with no table, writes "-" in place of a number.
		try {
			float spreadPlus = StockDataCache.getInstance().getHkStocks().get(spreadTableKey)
					.findTickSize(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), false);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD",
					NumberFormatter.formatFloatDigits(spreadPlus >= 0 ? spreadPlus : 0, priceDecimals, true));

		} catch (Exception e) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
		}
		try {
			float spreadMinus = StockDataCache.getInstance().getHkStocks().get(spreadTableKey)
					.findTickSize(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), true);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD",
					NumberFormatter.formatFloatDigits(spreadMinus >= 0 ? spreadMinus : 0, priceDecimals, true));
		} catch (Exception e) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
		}

		// The tab switch is posted, so it runs on the handler thread after the current callback
		// returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				
				tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION");
			}
		});
	}

	/**
	 * Buy shows the bid colour on the form labels and sell the ask colour, and the chosen toggle
	 * gets the "on" text colour.
	 */
	private void setSideColors(boolean buy) {

		if (buy) {
			tbtnBuy.setTextColor(activity.getResources().getColor(R.color.tbtn_text_on));
			tbtnSell.setTextColor(activity.getResources().getColor(R.color.tbtn_text_off));
			tvLabelStockCode.setTextColor(activity.getResources().getColor(R.color.text_bid));
			tvLabelOrderType.setTextColor(activity.getResources().getColor(R.color.text_bid));
			tvLabelQuantity.setTextColor(activity.getResources().getColor(R.color.text_bid));
			tvLabelPrice.setTextColor(activity.getResources().getColor(R.color.text_bid));
			tvLabelAmount.setTextColor(activity.getResources().getColor(R.color.text_bid));
			tvLabelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_bid));
		} else {
			tbtnBuy.setTextColor(activity.getResources().getColor(R.color.tbtn_text_off));
			tbtnSell.setTextColor(activity.getResources().getColor(R.color.tbtn_text_on));
			tvLabelStockCode.setTextColor(activity.getResources().getColor(R.color.text_ask));
			tvLabelOrderType.setTextColor(activity.getResources().getColor(R.color.text_ask));
			tvLabelQuantity.setTextColor(activity.getResources().getColor(R.color.text_ask));
			tvLabelPrice.setTextColor(activity.getResources().getColor(R.color.text_ask));
			tvLabelAmount.setTextColor(activity.getResources().getColor(R.color.text_ask));
			tvLabelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_ask));
		}
	}

	/**
	 * Fills the same extras as openOrderConfirmation, except that the price is passed exactly as
	 * entered with no "0" for an empty field. It clears oddLotMode and switches to the odd-lot
	 * confirmation tab.
	 */
	private void openOddLotConfirmation(DetailRecord2 detailRecord2) {
		
		oddLotMode = false;

		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", detailRecord2);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_BUY", tbtnBuy.isChecked()?"Buy":"Sell");
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", etCode.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", tvName.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.QTY", etQty.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.PRICE", etPrice.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", tvGoodTill.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_TYPE", tvOrderType.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", tvCurrency.getText().toString());
		if (lotSize > 0) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));
		} else {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");
		}
		try {
			float spreadPlus = StockDataCache.getInstance().getHkStocks().get(spreadTableKey)
					.findTickSize(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), false);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD",
					NumberFormatter.formatFloatDigits(spreadPlus >= 0 ? spreadPlus : 0, priceDecimals, true));

		} catch (Exception e) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
		}
		try {
			float spreadMinus = StockDataCache.getInstance().getHkStocks().get(spreadTableKey)
					.findTickSize(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), true);
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD",
					NumberFormatter.formatFloatDigits(spreadMinus >= 0 ? spreadMinus : 0, priceDecimals, true));
		} catch (Exception e) {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
		}

		handler.post(new Runnable() {

			@Override
			public void run() {
				tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ODD_LOT_TRADE_CONFIRMATION");		
			}
		});
	}

	/**
	 * Without a known lot size nothing happens. An empty field becomes one lot, plus adds one lot,
	 * and minus subtracts one only if the result stays above zero: with a lot of 500, 1,000
	 * becomes 500, but 500 stays 500. The amount is then recomputed.
	 */
	private void adjustQty(boolean plus) {

		if (lotSize > 0) {

			if (TextChecks.isEmpty(etQty)) {
				etQty.setText(NumberFormatter.formatDecimal(new BigDecimal(lotSize), 0, true));
			} else {
				if (plus) {
					etQty.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(etQty.getText()
							.toString())).add(new BigDecimal(lotSize)), 0, true));
				} else {
					BigDecimal bQty = new BigDecimal(NumberFormatter.stripCommas(etQty.getText().toString()))
							.subtract(new BigDecimal(lotSize));
					if (bQty.intValue() > 0) {
						etQty.setText(NumberFormatter.formatDecimal(bQty, 0, true));
					}
				}
			}
			recalcAmount();
		}
	}

	private void adjustPrice(boolean plus) {
		
		

		// Without a tick table both steppers do nothing, and updateSpreadButtons is not called.
		if (spreadTableKey != null) {
			if (TextChecks.isEmpty(etPrice)) {

				// With no entered price the step starts from the nominal price, which must be
				// above zero. Minus is applied only if the result, rounded to priceDecimals, is
				// still positive.
				if(!TextChecks.isEmpty(tvNominal)){
					BigDecimal bPrice = new BigDecimal(NumberFormatter.stripCommas(tvNominal.getText().toString()));
					
					if(bPrice.floatValue() > 0){
						float spread = StockDataCache.getInstance().getHkStocks().get(spreadTableKey).findTickSize(bPrice.floatValue(), !plus);
						if (plus) {
							etPrice.setText(NumberFormatter.formatDecimal(bPrice.add(new BigDecimal(spread)), priceDecimals, true));
						} else {
							BigDecimal bTemp = bPrice.subtract(new BigDecimal(spread));
							if (bTemp.setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
								etPrice.setText(NumberFormatter.formatDecimal(bPrice.subtract(new BigDecimal(spread)), priceDecimals, true));
							}
						}
					}					
				}
			} else {

				// An entered price is first put on the tick grid in the direction of travel, then
				// moved one step. With a grid base of 10.00 and steps of 0.02, plus turns 10.05
				// into 10.04 and then 10.06; minus turns it into 10.06 and then 10.04. A price
				// already on the grid, such as 10.04, moves straight to 10.06 or 10.02.
				BigDecimal bPrice = roundedPrice(plus);

				// roundedPrice returns zero when it cannot align the price, and then neither
				// stepper changes the field.
				if (bPrice.floatValue() > 0) {
					float spread = 0;

					if (plus) {
						spread = StockDataCache.getInstance().getHkStocks().get(spreadTableKey).findTickSize(bPrice.floatValue(), false);
						etPrice.setText(NumberFormatter.formatDecimal(bPrice.add(new BigDecimal(spread)), priceDecimals, true));
					} else {
						spread = StockDataCache.getInstance().getHkStocks().get(spreadTableKey).findTickSize(bPrice.floatValue(), true);
						BigDecimal bTemp = bPrice.subtract(new BigDecimal(spread));
						if (bTemp.setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
							etPrice.setText(NumberFormatter.formatDecimal(bPrice.subtract(new BigDecimal(spread)), priceDecimals, true));
						}
					}
				}
			}
			// The spread labels and the amount are refreshed only when a price exists; the stepper
			// buttons are re-evaluated either way.
			if (!TextChecks.isEmpty(etPrice)) {
				updateSpreads(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), spreadTableKey);
                recalcAmount();
			}
            updateSpreadButtons();
		}
	}

	// Aligns the entered price to the tick grid, rounding down when next is true and up otherwise.
	private BigDecimal roundedPrice(boolean next) {

		// The result is base + k·step, where base is getTickSize(price), step is
		// findTickSize(base, false) and k is (price − base) / step cut to a whole number in the
		// direction given by next.
		BigDecimal bPrice = BigDecimal.ZERO;

		try {
			bPrice = new BigDecimal(NumberFormatter.stripCommas(etPrice.getText()
					.toString())).setScale(priceDecimals, RoundingMode.HALF_UP);
			BigDecimal bCurrentTick = new BigDecimal(StockDataCache.getInstance().getHkStocks()
					.get(spreadTableKey).getTickSize(bPrice.floatValue())).setScale(priceDecimals, RoundingMode.HALF_UP);

			BigDecimal bNextTick = new BigDecimal(StockDataCache.getInstance().getHkStocks()
					.get(spreadTableKey).findTickSize(bCurrentTick.floatValue(), false)).setScale(priceDecimals, RoundingMode.HALF_UP);

			// BigDecimal.divide without a MathContext throws ArithmeticException when the quotient
			// does not terminate or the step is zero; the catch then returns zero.
			BigDecimal bTemp = bPrice.subtract(bCurrentTick).divide(bNextTick);
			if (next) {
				bTemp = bTemp.setScale(0, RoundingMode.DOWN);
			} else {
				bTemp = bTemp.setScale(0, RoundingMode.UP);
			}

			bTemp = bTemp.multiply(bNextTick).add(bCurrentTick).setScale(priceDecimals);

			bPrice = bTemp;
		} catch (Exception e) {
			bPrice = BigDecimal.ZERO;
		}

		return bPrice;
	}
	
	/**
	 * The "delayed" tags sit beside the nominal, bid and ask figures; INVISIBLE keeps their space
	 * so the quote panel does not shift.
	 */
	private void setDelayedVisibility(boolean show) {

		if (show) {
            tvDelayedBid.setVisibility(View.VISIBLE);
            tvDelayedAsk.setVisibility(View.VISIBLE);
            tvDelayedNominal.setVisibility(View.VISIBLE);
		} else {
            tvDelayedBid.setVisibility(View.INVISIBLE);
            tvDelayedAsk.setVisibility(View.INVISIBLE);
			tvDelayedNominal.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Keeps each label from the order_type array whose code, through OrderTypeCodes, is among the
	 * subscribed symbols, in array order. If none match, the third label (index 2) is the only
	 * choice, so the order-type spinner is never empty.
	 */
	private void loadOrderTypes() {
		orderTypeOptions = new ArrayList<String>();

		String[] strArr = activity.getResources().getStringArray(R.array.order_type);

		for (int i = 0, n = strArr.length; i < n; i++) {
			if(SessionConfig.getInstance().getSubscribedSymbols().contains(OrderTypeCodes.toOrderTypeCode(activity, strArr[i]))){

				orderTypeOptions.add(strArr[i]);			
			}
		}
        if (orderTypeOptions.size() == 0) {
			orderTypeOptions.add(strArr[2]);
        }

	}



	/**
	 * These two views are looked up on the activity, not inside the scroll view, and are filled by
	 * updateDelayInfo and showTradeSnapshot.
	 */
	private TextView tvDelayDisclaimer = null;
	private TextView tvLastUpdateTime = null;

	/**
	 * Scratch buffers for the pickers. The "down" arrays are filled from the end, so that reading
	 * them from index 0 gives ascending values that end just below the current one.
	 */
	private String[] qtyUp = new String[50];
	private String[] qtyDown = new String[49];

	private String[] priceUp = new String[50];
	private String[] priceDown = new String[50];

	private RelativeLayout layoutQuoteCount = null;

	private ScrollView scrollView = null;
	private RelativeLayout layoutOddLotRemark = null;
	private LinearLayout layoutButtons = null;
	
	/**
	 * Passed to openOddLotConfirmation when Continue is pressed while oddLotMode is set.
	 */
	private DetailRecord2 lastOrderPreCheck = null;
	
	/**
	 * While true, Continue skips the server request and opens the odd-lot confirmation. Any change
	 * to an input, choosing Buy, and openOddLotConfirmation itself set it back to false.
	 */
	private boolean oddLotMode = false;
	/**
	 * Ensures that one order request is in flight at a time. Continue sets it from false to true;
	 * onMessage, onFinished, a failed validation and the odd-lot path each clear it with
	 * compareAndSet, so only the first of them re-enables the button.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);

	/**
	 * Shows the activity's loading dialog; the dispatcher callbacks, and the catch blocks of the
	 * request senders, close it again with dismissProgress.
	 */
	private void showProgress() {
        activity.showLoadingDialog();
	}




	/**
	 * Chooses the default order type from the fifth value of the "MAIN" quote in ClockManager. For
	 * the three listed values, the auction limit order is chosen if "A" is subscribed, and the
	 * plain limit order otherwise. For any other value, or with no MAIN quote, the enhanced limit
	 * order is chosen if "E" is subscribed, and the limit order otherwise.
	 */
	private void updateOrderTypeText() {
		if( ClockManager.getInstance().getQuote("MAIN") != null ) {
			if ( "NO".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue()) || "OI".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue()) || "DC".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())){

                if (SessionConfig.getInstance().getSubscribedSymbols().contains(
                        "A")) {

                    tvOrderType.setText(activity.getString(R.string.at_auction_limit_order));
                }else {
                    tvOrderType.setText(activity.getString(R.string.limit_order));
                }
			}else {

				if (SessionConfig.getInstance().getSubscribedSymbols()
						.contains("E")) {

					tvOrderType.setText(activity.getString(R.string.enhanced_limit_order));
				} else {

					tvOrderType.setText(activity.getString(R.string.limit_order));

				}
			}

		}else{
			if (SessionConfig.getInstance().getSubscribedSymbols()
					.contains("E")) {

				tvOrderType.setText(activity.getString(R.string.enhanced_limit_order));
			} else {

				tvOrderType.setText(activity.getString(R.string.limit_order));

			}
		}
		
	}


	/**
	 * Runs only with a known lot, an amount and a price. The amount is divided by the price with
	 * the result cut down to whole shares, then to whole lots, and the amount is rewritten as
	 * quantity times price. For example, 10,000 at 3.20 with lots of 1,000 gives 3,125 shares,
	 * 3,000 after lot rounding, and an amount of 9,600. Less than one lot clears both fields.
	 */
	private void recalcQty() {
		if (lotSize > 0 && !TextChecks.isEmpty(etAmount) && !TextChecks.isEmpty(etPrice)) {
			BigDecimal bAmount = new BigDecimal(NumberFormatter.stripCommas(etAmount.getText().toString()));
			BigDecimal bPrice = new BigDecimal(NumberFormatter.stripCommas(etPrice.getText().toString()))
					.setScale(priceDecimals);

			// A zero price would make the divide below throw, so the fields are left as they are.
			if (bPrice.signum() == 0) {
				return;
			}
			BigDecimal tempQty = bAmount.divide(bPrice, 0, RoundingMode.DOWN);

			if (tempQty.longValue() >= lotSize) {
				long qty = tempQty.longValue() / lotSize * lotSize;
				etQty.setText(NumberFormatter.formatLongGrouped(qty, true));
				etAmount.setText(NumberFormatter.formatDecimal(new BigDecimal(qty).multiply(bPrice), 0, true));
			} else {
				etQty.setText("");
				etAmount.setText("");
			}
		}
	}

	/**
	 * Amount is price times quantity, shown with dp_fee decimals; if either input is empty, the
	 * amount is cleared so it never shows a stale total.
	 */
	private void recalcAmount() {
		
		if(!TextChecks.isEmpty(etPrice) && !TextChecks.isEmpty(etQty)) {
			BigDecimal bPrice = new BigDecimal(NumberFormatter.stripCommas(etPrice.getText().toString()));
			BigDecimal bQty = new BigDecimal(NumberFormatter.stripCommas(etQty.getText().toString()));
			etAmount.setText(NumberFormatter.formatDecimal(bPrice.multiply(bQty),
                    activity.getResources().getInteger(R.integer.dp_fee), true));
		}else{
			etAmount.getText().clear();
		}
		
	}

	/**
	 * Builds a spinner of up to 50 ticks below the current price, the price itself, and up to 50
	 * ticks above it. The centre is the entered price rounded down onto the grid. Without a tick
	 * table, with an empty price or with a centre of zero it opens the numpad, which means a first
	 * price is always typed.
	 */
	private void showPricePicker() {
		boolean dialogCreated = false;
		// up to 50 price steps below and above the current price in the spinner
		if (spreadTableKey != null && !TextChecks.isEmpty(etPrice)) {

			priceOptions.clear();

			BigDecimal bPrice = roundedPrice(true);

			if (bPrice.floatValue() > 0) {

				BigDecimal bDownTemp = bPrice;
				for (int i = 1; i <= 50; i++) {
					BigDecimal bSpread = new BigDecimal(StockDataCache.getInstance().getHkStocks()
							.get(spreadTableKey).findTickSize(bDownTemp.floatValue(), true));

					// A step is listed only if the tick is positive and the lower price stays
					// above zero at priceDecimals. Once a step fails, bDownTemp stays the same, so
					// the later slots for that price are null as well; nulls are skipped when the
					// list is built.
					if (bSpread.compareTo(BigDecimal.ZERO) > 0 && bDownTemp.subtract(bSpread).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0) {
						bDownTemp = bDownTemp.subtract(bSpread);
						// i=1 writes slot 49, the price just below the centre, so the lowest price
						// lands at the smallest index.
						priceDown[50 - i] = NumberFormatter.formatDecimal(bDownTemp, priceDecimals, true);
					} else {
						priceDown[50 - i] = null;
					}
				}

				BigDecimal bUpTemp = bPrice;
				for (int i = 0; i < 50; i++) {
					BigDecimal bSpread = new BigDecimal(StockDataCache.getInstance().getHkStocks()
							.get(spreadTableKey).findTickSize(bUpTemp.floatValue(), false));
					// Upward steps are limited only by a positive tick, so normally all 50 are
					// listed.
					if (bSpread.compareTo(BigDecimal.ZERO) > 0) {
						bUpTemp = bUpTemp.add(bSpread);
						priceUp[i] = NumberFormatter
								.formatDecimal(bUpTemp, priceDecimals, true);
					} else {
						priceUp[i] = null;
					}
				}

				// build price options list
				for (int i = 0; i < 50; i++) {
					if (priceDown[i] != null) {
						priceOptions.add(priceDown[i]);
					}
				}

				// The centre entry is the rounded price, which is also passed to the dialog as the
				// preselected value.
				priceOptions.add(NumberFormatter.formatDecimal(bPrice, priceDecimals, true));

				for (int i = 0; i < 50; i++) {
					if (priceUp[i] != null) {
						priceOptions.add(priceUp[i]);
					}
				}

				dialogCreated = true;

				new SpinnerDialog(activity, etPrice, R.string.please_select_price, this, priceOptions, true,
                        NumberFormatter.formatDecimal(bPrice, priceDecimals, true))
                        .show();
			}
		}

		if (!dialogCreated) {
			showNumpad(etPrice);
		}
	}

	/**
	 * Offers whole-lot quantities around the current one. With lots of 500 and 2,000 entered the
	 * list reads 500, 1,000, 1,500, 2,000, 2,500 and so on up to 27,000. Zero is never offered,
	 * because a step down must stay above zero. A quantity that is not a whole number of lots, or
	 * one without a known lot size, goes to the numpad.
	 */
	private void showQtyPicker() {

		if (lotSize > 0 && !TextChecks.isEmpty(etQty)) {
			qtyOptions.clear();

			long lCurrentQty = Long.valueOf(NumberFormatter.stripCommas(etQty.getText().toString()));
			if (lCurrentQty % lotSize != 0) {
				showNumpad(etQty);
			} else {

				long nextDownQty = 0;
				for (int i = 1; i <= 49; i++) {
					long temp = 0;
					// The assignment in the test stores the lower candidate; lCurrentQty moves
					// down only while it stays positive, and every later slot is null once it
					// cannot.
					if ((temp = lCurrentQty - lotSize) > 0) {
						lCurrentQty = temp;
						qtyDown[49 - i] = NumberFormatter.formatDecimal(new BigDecimal(lCurrentQty), 0, true);
					} else {
						qtyDown[49 - i] = null;
					}
				}

				// The upward walk restarts from the entered quantity, because lCurrentQty was
				// changed by the loop above.
				nextDownQty = Long.valueOf(NumberFormatter.stripCommas(etQty.getText().toString()));
				for (int i = 0; i < 50; i++) {
					if (lotSize + nextDownQty <= Long.MAX_VALUE) {
						nextDownQty += lotSize;
						qtyUp[i] = NumberFormatter.formatDecimal(new BigDecimal(nextDownQty), 0, true);
					} else {
						qtyUp[i] = null;
					}
				}

				// build qty options list
				for (int i = 0; i < 49; i++) {
					if (qtyDown[i] != null) {
						qtyOptions.add(qtyDown[i]);
					}
				}

				// The current quantity is listed between the lower and upper values, formatted
				// like them, and is passed as the dialog's preselected value.
				qtyOptions.add(NumberFormatter.formatDecimal(
						new BigDecimal(NumberFormatter.stripCommas(etQty.getText().toString())), 0, true));

				for (int i = 0; i < 50; i++) {
					if (qtyUp[i] != null) {
						qtyOptions.add(qtyUp[i]);
					}
				}

				new SpinnerDialog(activity, etQty, R.string.please_select_qty, this, qtyOptions, true,
                        etQty.getText().toString())
                        .show();
			}
		} else {
			showNumpad(etQty);
		}
	}

	/**
	 * Reads the spread labels back as numbers; a positive downward step enables minus and a
	 * positive upward step enables plus. Text that does not parse, such as the empty labels left
	 * by clearStock, throws and leaves both buttons as they were.
	 */
	private void updateSpreadButtons() {
		try {

			BigDecimal bSpreadMinus = new BigDecimal(tvSpreadMinus.getText().toString());
			BigDecimal bSpreadPlus = new BigDecimal(tvSpreadPlus.getText().toString());

			if (bSpreadMinus.abs().floatValue() > 0) {
				ibtnPriceMinus.setEnabled(true);
			} else {
				ibtnPriceMinus.setEnabled(false);
			}

			if (bSpreadPlus.floatValue() > 0) {
				ibtnPricePlus.setEnabled(true);
			} else {
				ibtnPricePlus.setEnabled(false);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Registers the same instance on channel 10 for notifications, messages and ledger callbacks,
	 * as news and chart listener, and in ListenerRegistry. unsubscribeQuotes undoes each of these
	 * registrations.
	 */
	public void subscribeQuotes() {
		
		MessageDispatcher.getInstance().register((byte) 10, (NotificationListener) this);
		MessageDispatcher.getInstance().register((byte) 10, (MessageListener) this);
		MessageDispatcher.getInstance().register((byte) 10, (RequestLedgerListener) this);
		
		
		EventDispatcher.getInstance().addNewsListener(this);
		EventDispatcher.getInstance().addChartListener(this);
		
		ListenerRegistry.getInstance().register((byte) 10, this);
		
	}

	@Override
	public void onIndexSelected(int index) {
	}

	@Override
	public void onIndexAndTextSelected(int index, String text) {
	}

	/**
	 * Only ENTER on the code field does anything. It clears the order inputs, then, with a live
	 * session, reformats the code and presses the quote button; with an expired session it shows
	 * the code as invalid instead of requesting a quote.
	 */
	@Override
	public void dispatchKey(View v, BaseKeyboardDialog.Key key) {
		if (v.equals(etCode)) {
			if (key == BaseKeyboardDialog.Key.ENTER) {
				resetInputs();
				if (!BrokerSession.getInstance().isSessionExpired()) {
					if (!TextChecks.isEmpty(etCode)) {
						etCode.setText(activity.getResources().getString(R.string.stock_code_formatter,
								Integer.valueOf(etCode.getText().toString())));
					}
					btnQuote.performClick();
				} else {
					if (!TextChecks.isEmpty(etCode)) {
						showInvalidStock(etCode.getText().toString());
					}
				}
			}
		}
	}

	/**
	 * Receives the value picked in a SpinnerDialog. Any pick leaves odd-lot mode, then the
	 * matching view is set and its dependants (amount, spreads, stepper buttons) are refreshed.
	 */
	@Override
	public void onViewTextSet(View view, String value) {

		oddLotMode = false;

		if (view.equals(tvOrderType)) {
			tvOrderType.setText(value);
		} else if (view.equals(etPrice)) {
			etPrice.setText(value);
			recalcAmount();
            updateSpreadButtons();

			// Spreads need a tick table, so without one only the amount and the buttons update.
			if (spreadTableKey != null) {
				updateSpreads(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), spreadTableKey);
                updateSpreadButtons();
			}
		} else if (view.equals(etQty)) {
			etQty.setText(value);
			recalcAmount();
		} else if (view.equals(tvGoodTill)) {
			tvGoodTill.setText(value);
		}
	}

	@Override
	public void onRequest(OrderAck orderAck) {
	}

	/**
	 * Stores the pre-check only when its stock code numerically equals the code field, so "0700"
	 * and "700" match. A code that does not parse is ignored and the earlier value is kept.
	 */
	@Override
	public void onResponse(OrderPreCheck orderPreCheck) {
		try {

			if (Integer.valueOf(orderPreCheck.getStockCode()).intValue() == Integer.valueOf(etCode.getText().toString()).intValue()) {
				this.orderPreCheck = orderPreCheck;
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Any ledger reply drops the stored pre-check, so a later fund dialog does not show figures
	 * for an older request.
	 */
	@Override
	public void onLedger(SimpleRecord ledgerList) {
		this.orderPreCheck = null;
	}

	/**
	 * On the handler thread it stops the idle timer, closes the loading dialog and opens
	 * TotalUsableFundDialog with the stored pre-check.
	 */
	@Override
	public void onInvoice(final Invoice invoiceCash) {
		
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				
				new TotalUsableFundDialog(activity, orderPreCheck).show();
			}
		});
	}

	/**
	 * Same sequence as onInvoice, but opens TotalUsableFundDialog2 with the received entry group
	 * and the byte value 2.
	 */
	@Override
	public void onNotification(final EntryGroup entryGroup) {
		
		final Context context = activity;
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				
				new TotalUsableFundDialog2(context, entryGroup,(byte)2).show();
			}
		});
	}

	/**
	 * Acts only while a submission is in flight, and clears the flag at once so that a late
	 * onFinished or a second reply is ignored. Value6 chooses the outcome: "7001" opens the order
	 * confirmation, "7222" opens Over24SpreadDialog, and any other value shows its mapped message
	 * resource or, when there is none, a general error with the value.
	 */
	@Override
	public void onMessage(final DetailRecord2 detailRecord2) {

		if (submitting.compareAndSet(true, false)) {

			handler.post(new Runnable() {

				@Override
				public void run() {
				    btnContinue.setEnabled(true);
                    activity.dismissProgress();
				}
			});

			// The idle timer is stopped before routing, so it cannot also report this request as
			// finished.
			IdleTimer.getInstance().stop();

			if ("7001".equals(detailRecord2.getValue6())) {

				openOrderConfirmation(detailRecord2);

			} else if ("7222".equals(detailRecord2.getValue6())) {

				final SnapshotTradeController self = SnapshotTradeController.this;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						new Over24SpreadDialog(activity, self, detailRecord2).show();
					}
				});
				
				
			} else {

				handler.post(new Runnable() {

					@Override
					public void run() {

						// A value6 that is not a number throws in Integer.valueOf; the catch
						// prints it and no dialog is shown.
						try {
							int resId = IasiaMessages.getMessage(Integer.valueOf(detailRecord2.getValue6()));
							if (resId > 0) {
								new MessageDialog(activity, resId).show();
							} else {
								new MessageDialog(activity, activity.getString(R.string.general_error, detailRecord2.getValue6()))
										.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	/**
	 * Pre-fills the form from an OrderRecord after clearing the inputs. The side comes from
	 * getStockCode() compared with "Buy" or "Sell", the code from getOrderNo() and the price from
	 * getMarket(). Stop-loss records fill the quote panel from their own fields; any other record
	 * triggers a fresh quote request.
	 */
	public void showTradeSnapshot(OrderRecord orderRecord) {

		resetInputs();

		if ("Buy".equals(orderRecord.getStockCode())) {

			tbtnBuy.setChecked(true);
			tbtnSell.setChecked(false);
			setSideColors(true);

		} else if ("Sell".equals(orderRecord.getStockCode())) {

			tbtnBuy.setChecked(false);
			tbtnSell.setChecked(true);
			setSideColors(false);
		}

		etCode.setText(orderRecord.getOrderNo());
		// selectedCode is stored as it comes here; the quote button replaces it with the
		// normalised form.
		selectedCode = orderRecord.getOrderNo();

		etPrice.setText(orderRecord.getMarket());
	
		
		updateSpreadButtons();

		if (orderRecord.getQuantity() > 0) {
			etQty.setText(NumberFormatter.formatDecimal(new BigDecimal(orderRecord.getQuantity()), 0, true));
		}

		if (orderRecord.isStopLoss()) {

			tvName.setText(orderRecord.getOrderTime());

			if (orderRecord.getPriceType() != null) {
				// Lot and tick key come from the record, so the steppers and pickers work without
				// a quote request.
				lotSize = Long.valueOf(orderRecord.getPriceType());
			}
			spreadTableKey = orderRecord.getOrderDate();
			

			tvName.setText(orderRecord.getOrderTime());
			tvNominal.setText(NumberFormatter.formatFloatDigits(orderRecord.getLowestSellPrice(),
                    priceDecimals, true));

			String change = "";
			int color = 0;
			if (orderRecord.getAvgPrice() > 0) {
				change = activity.getResources().getString(
                        R.string.price_chg_formatter_rise,
                        NumberFormatter.formatFloatDigits(orderRecord.getAvgPrice(),
                                activity.getResources().getInteger(R.integer.dp_chg), false),
                        NumberFormatter.formatFloatDigits(orderRecord.getExecutedPrice(),
                                activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
				} else {
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			} else if (orderRecord.getAvgPrice() < 0) {
				change = activity.getResources().getString(R.string.price_chg_formatter,
						NumberFormatter.formatFloatDigits(orderRecord.getAvgPrice(),
								activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(orderRecord.getExecutedPrice(),
								activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if (AppSettings.getInstance().getStyle() == 2) {
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
				} else {
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else {
				if (!(Float.isNaN(orderRecord.getAvgPrice()) || Float.isNaN(orderRecord.getExecutedPrice()))) {
					change = activity.getResources().getString(R.string.price_chg_formatter,
							NumberFormatter.formatFloatDigits(orderRecord.getAvgPrice(),
									activity.getResources().getInteger(R.integer.dp_chg), false),
							NumberFormatter.formatFloatDigits(orderRecord.getExecutedPrice(),
									activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				}
				color = activity.getResources().getColor(R.color.chg_text_default);
			}
			tvChange.setTextColor(color);
			tvChange.setText(change);

			tvBid.setText(NumberFormatter.formatFloatDigits(orderRecord.getPrice(),
                    priceDecimals, true));
			tvAsk.setText(NumberFormatter.formatFloatDigits(orderRecord.getStopPrice(),
                    priceDecimals, true));

			tvLot.setText(activity.getResources().getString(
                    R.string.shares_per_lot_formatter, orderRecord.getPriceType()));

			updateSpreads(orderRecord.getLowestSellPrice(), orderRecord.getOrderDate());

			tvCurrency.setText(orderRecord.getStatus());

			if (orderRecord.getValidity() != null) {
				tvLastUpdateTime.setText(activity.getString(R.string.last_update_label) + orderRecord.getValidity());
			}

			// Non-negative getCreateTime() and getUpdateTime() are shown as the free and
			// chargeable counts; otherwise refreshQuote asks the server for the counts.
			if (orderRecord.getCreateTime() >= 0 && orderRecord.getUpdateTime() >= 0) {
				updateQuoteCount(orderRecord.getCreateTime(), orderRecord.getUpdateTime());
			} else {
				refreshQuote();
			}

			btnAddWatchlist.setVisibility(View.VISIBLE);

		} else {
			// Setting the connected flag makes the next request send false for both mode flags,
			// and onSnapshotReceived clears it again when the reply arrives.
			ConnectionStatus.getInstance().setConnected(true);
			btnQuote.performClick();
		}
	}

	/**
	 * Chart events are used only for their quote counts, applied on the handler thread after the
	 * loading dialog is closed.
	 */
	@Override
	public void onDataEvent(final ChartEvent event) {
		handler.post(new Runnable() {

			@Override
			public void run() {
                activity.dismissProgress();
				updateQuoteCount(event.getFreeQuoteCount(), event.getChargeableQuoteCount());
			}
		});
	}

	/**
	 * Moves snapshot handling from the dispatcher's thread to the handler thread before any view
	 * is touched.
	 */
	@Override
	public void onNewsEvent(final NewsEvent event) {
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				activity.dismissProgress();
				onSnapshotReceived(event);
			}
		});
	}

	/**
	 * On: status 1, then a new quote request, which sends true for the last flag when not
	 * connected. Off: status 2 only, with no new request.
	 */
	@Override
	public void onToggle(boolean on) {
		if (on) {
			ConnectionStatus.getInstance().setStatus((byte) 1);

			btnQuote.performClick();
		} else {
			ConnectionStatus.getInstance().setStatus((byte) 2);
		}
	}
	
	

	/**
	 * Undoes subscribeQuotes for channel 10 and removes this instance from the news and chart
	 * listener lists.
	 */
	public void unsubscribeQuotes() {

		MessageDispatcher.getInstance().unregisterNotificationListener((byte) 10);
		MessageDispatcher.getInstance().unregisterMessageListener((byte) 10);
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 10);
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 10);
		EventDispatcher.getInstance().removeNewsListener(this);
		EventDispatcher.getInstance().removeChartListener(this);
		ListenerRegistry.getInstance().unregister((byte) 10);
	}

	/**
	 * Levels 100010 and 100011 show the server-busy message; every other level is ignored.
	 */
	@Override
	public void onRangeChanged(int level, int index) {

		switch (level) {
		case 100010:
		case 100011:

			activity.showServerBusy();

			break;

		default:
			break;
		}
	}

	/**
	 * Receives text typed on a keypad dialog, and any entry leaves odd-lot mode. A quantity is
	 * accepted only if it is positive, so zero leaves the field unchanged. A price is reformatted
	 * to priceDecimals. An amount is kept only while a price exists, and recalcQty then rebuilds
	 * the quantity from it.
	 */
	@Override
	public void dispatchText(View view, String text) {

		oddLotMode = false;

		if (view.equals(etQty)) {
			if (!TextChecks.isEmpty(text)) {
				BigDecimal bTemp = new BigDecimal(NumberFormatter.stripCommas(text));
				if (bTemp.compareTo(BigDecimal.ZERO) > 0) {
					etQty.setText(NumberFormatter.formatDecimal(bTemp, 0, true));
					recalcAmount();
				}
			}
		} else if (view.equals(etPrice)) {
			if (!TextChecks.isEmpty(text)) {
				etPrice.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)),
						priceDecimals, true));
				recalcAmount();

				if (spreadTableKey != null) {
					// The spread uses the typed text, before the rounding to priceDecimals applied
					// just above.
					updateSpreads(Float.valueOf(NumberFormatter.stripCommas(text)), spreadTableKey);
                    updateSpreadButtons();
				}
			}
		} else if (view.equals(etCode)) {
			etCode.setText(text);

		} else if (view.equals(etAmount)) {
			if (TextChecks.isEmpty(etPrice)) {
				etAmount.setText("");
			} else {
				etAmount.setText(NumberFormatter.formatDecimal(new BigDecimal(
						NumberFormatter.stripCommas(text)), activity.getResources().getInteger(R.integer.dp_fee), true));
			}

			recalcQty();
		}
	}

	/**
	 * A status change is handled like an accepted order and opens the same confirmation tab.
	 */
	@Override
	public void onOrderStatusChanged(DetailRecord2 detailRecord2) {
		openOrderConfirmation(detailRecord2);
	}
	
	/**
	 * Only the fund and available-quantity buttons are affected; the order buttons keep their own
	 * state.
	 */
	public void setButtonsEnabled(boolean enabled) {
		btnTotalUsableFund.setEnabled(enabled);
		btnAvailableQty.setEnabled(enabled);
	}	
	
	/**
	 * Removes only the ledger listener on channel 10; the other registrations from subscribeQuotes
	 * stay in place.
	 */
	public void stopPushUpdates() {
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 10);
		
	}
	
	/**
	 * Same server-busy rule as onRangeChanged, keyed on the page position.
	 */
	@Override
	public void onPageChanged(int position) {
		
		switch (position) {
			case 100010:
			case 100011:

				activity.showServerBusy();
				
				break;
	
			default:
				break;
		}
		
	}
	
	/**
	 * The account number always shows the broker code. When connected, the label switches to the
	 * ac_no text and the account-type view shows the same broker code.
	 */
	public void updateAccountInfo() {

		tvAccountNumber.setText(SessionConfig.getInstance().getBrokerCode());

        if(SessionConfig.getInstance().isConnected()){
            tvLabelAccountNumber.setText(R.string.ac_no);
			tvAccountType.setVisibility(View.VISIBLE);
            tvAccountType.setText(SessionConfig.getInstance().getBrokerCode());
        }else{
			tvAccountType.setVisibility(View.INVISIBLE);
            tvLabelAccountNumber.setText(R.string.account_no);
		}
	}

	/**
	 * Same server-busy rule as onRangeChanged, keyed on the index position.
	 */
	@Override
	public void onIndexChanged(int position) {
		
		switch (position) {
			case 100010:
			case 100011:

				activity.showServerBusy();
				
				break;
	
			default:
				break;
		}
		
	}


    /**
     * GONE removes the quote-count row from the layout, and only when the session is not realtime;
     * nothing here shows it again.
     */
    public void hideQuoteCount(){
		if(!BrokerSession.getInstance().isRealtime()){
			layoutQuoteCount.setVisibility(View.GONE);
		}
	}

	/**
	 * The addRule call changes the button row's existing layout params in place, anchoring it
	 * below the good-till row where the odd-lot remark would otherwise sit.
	 */
	public void resetLayout() {
		layoutOddLotRemark.setVisibility(View.GONE);

		((RelativeLayout.LayoutParams) layoutButtons.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.layout_good_till);
		scrollView.scrollTo(0, 0);
	}
	public void refreshQuote() {
		
		// A count refresh is requested only when quote counting is on. A send failure closes the
		// loading dialog and shows the server-busy message.
		if (BrokerSession.getInstance().isRealtime()) {
			showProgress();
			try {			
				CommandQueue.getInstance().sendText(BrokerSession.getInstance().getBrokerId(), BrokerSession.getInstance().getUserId(), BrokerSession.getInstance().getSessionKey());
			} catch (Exception e) {
				e.printStackTrace();
				activity.dismissProgress();
				activity.showServerBusy();
			}	
		}
	}

	/**
	 * Re-enables Continue only if a submission was still in flight; the server-busy message is
	 * shown in every case.
	 */
	@Override
	public void onFinished() {

		if (submitting.compareAndSet(true, false)) {
        	handler.post(new Runnable() {   		
        		@Override
        		public void run() {
				    btnContinue.setEnabled(true);
        		}
        	});
        }
		activity.showServerBusy();
	}

	/**
	 * Clears the side, the colours and the price, quantity and amount, and picks the default order
	 * type. The stock code and the quote panel are kept.
	 */
	public void resetInputs() {
		resetButtonColors();
		updateOrderTypeText();

		etPrice.getText().clear();
		etQty.getText().clear();
		etAmount.getText().clear();

		resetLayout();
	}

	/**
	 * Clears everything tied to the stock. Setting spreadTableKey to null and lotSize to 0 also
	 * turns off price and quantity stepping until the next quote.
	 */
	public void clearStock() {

		etCode.getText().clear();
		tvLot.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, "-"));
		tvSpreadMinus.setText("");
		tvSpreadPlus.setText("");
		tvCurrency.setText("");
		tvName.setText("");
		tvNominal.setText("");
		tvChange.setText("");
		tvBid.setText("");
		tvAsk.setText("");
		spreadTableKey = null;
		lotSize = 0;
		btnAddWatchlist.setVisibility(View.INVISIBLE);

	}
	
	/**
	 * Shows the session's last message as a date in dateFormat when it parses in
	 * compactDateFormatAlt2, and as the raw text otherwise. Empty text leaves the field unchanged.
	 */
	public void updateGoodTill() {
		if (!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage())) {
			try {
				tvGoodTill.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig
						.getInstance().getLastMessage())));
			} catch (ParseException e) {
				tvGoodTill.setText(SessionConfig.getInstance().getLastMessage());
			}
		}
	}

	/**
	 * Unchecks both side toggles and returns the form labels to the neutral colour, so neither
	 * side is preselected.
	 */
	public void resetButtonColors() {
		tbtnBuy.setChecked(false);
		tbtnSell.setChecked(false);

		tbtnBuy.setTextColor(activity.getResources().getColor(R.color.tbtn_text_default));
		tbtnSell.setTextColor(activity.getResources().getColor(R.color.tbtn_text_default));
		tvLabelStockCode.setTextColor(activity.getResources().getColor(R.color.text_default));
		tvLabelOrderType.setTextColor(activity.getResources().getColor(R.color.text_default));
		tvLabelQuantity.setTextColor(activity.getResources().getColor(R.color.text_default));
		tvLabelPrice.setTextColor(activity.getResources().getColor(R.color.text_default));
		tvLabelAmount.setTextColor(activity.getResources().getColor(R.color.text_default));
		tvLabelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_default));
	}

	/**
	 * The edit buttons always open the numpad, bypassing the pickers that a touch on the same
	 * fields would open.
	 */
	@Override
	public void onBtnEditClicked(View v) {
		if (v.equals(etPrice)) {
			showNumpad(etPrice);
		} else if (v.equals(etQty)) {
			showNumpad(etQty);
		}
	}


    /** View.OnClickListener **/

    @Override
    public void onClick(View v) {

        // A tap on the bid or ask row copies that price into the price field, but only when it
        // parses as a positive number; a blank row does nothing. The amount, the spreads and the
        // stepper buttons then follow the new price.
        if (v.equals(layoutBid) ) {

            if(!TextChecks.isEmpty(tvBid) ) {
                if (!(Float.valueOf(NumberFormatter.stripCommas(tvBid.getText().toString())) > 0))
                    return;
                activity.updatePopup();

                activity.dismissPopup();
                etPrice.setText(tvBid.getText());

                recalcAmount();

                if (spreadTableKey != null) {
                    updateSpreads(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), spreadTableKey);
                }
                updateSpreadButtons();
            }
        } else if (v.equals(layoutAsk)){

            if(!TextChecks.isEmpty(tvAsk)) {
                if (!(Float.valueOf(NumberFormatter.stripCommas(tvAsk.getText().toString())) > 0))
                    return;
                activity.updatePopup();

                activity.dismissPopup();
                etPrice.setText(tvAsk.getText());

                recalcAmount();

                if (spreadTableKey != null) {
                    updateSpreads(Float.valueOf(NumberFormatter.stripCommas(etPrice.getText().toString())), spreadTableKey);
                }
                updateSpreadButtons();
            }
        } else if (v.equals(ibtnPricePlus)) {

            adjustPrice(true);

        } else if (v.equals(ibtnPriceMinus)) {

            adjustPrice(false);

        }else if (v.equals(ibtnQtyPlus)) {

            adjustQty(true);

        }else if(v.equals(ibtnQtyMinus)) {

             adjustQty(false);

        } else if (v.equals(btnAvailableQty)) {
            
            // Needs a stock code. The idle timer is started with this instance before the request
            // is sent; a LibraryNotLoadedException is ignored.
            if (!TextChecks.isEmpty(etCode)) {
                showProgress();
                try {
                    IdleTimer.getInstance().start(this);
                    MessageSender.getInstance().sendRefresh();
                } catch (LibraryNotLoadedException e) {
                }
            } else {
                new MessageDialog(activity, R.string.please_input_valid_stock_code).show();
            }

        } else if (v.equals(btnTotalUsableFund)) {
            
            // Unlike the available-quantity button, the fund request needs no stock code.
            showProgress();
            
            try {
                IdleTimer.getInstance().start(this);
                MessageSender.getInstance().sendPing();
            } catch (LibraryNotLoadedException e) {
            }

        } else if (v.equals(btnLogout)) {

            activity.onBackPressed();

        } else if (v.equals(ibtnOrderType) || v.equals(tvOrderType)) {

            // The spinner lists only the order types kept by loadOrderTypes, with the current text
            // preselected.
            new SpinnerDialog(activity, tvOrderType, R.string.please_select_order_type, this, orderTypeOptions, false,
                    tvOrderType.getText().toString())
                    .show();

        } else if (v.equals(tbtnBuy)) {
            
            // Tapping an already checked toggle unchecks it, so the else branch checks it again: a
            // side cannot be cleared by tapping it twice. Choosing one side unchecks the other.
            // Only Buy leaves odd-lot mode.
            oddLotMode = false;

            if (tbtnBuy.isChecked()) {
                tbtnSell.setChecked(false);
                setSideColors(true);
            } else {
                tbtnBuy.setChecked(true);
            }
        } else if (v.equals(tbtnSell)) {
            
            if (tbtnSell.isChecked()) {
                tbtnBuy.setChecked(false);
                setSideColors(false);
            } else {
                tbtnSell.setChecked(true);
            }
        } else if (v.equals(btnQuote)) {

            // Needs a code and a live session. The code is normalised through Integer.valueOf, so
            // "00700" becomes "700". The stock panel is always cleared, but the order inputs are
            // reset only when the number differs from the previous one, so re-quoting the same
            // stock keeps the entered price and quantity.
            if (etCode.getText() != null && etCode.getText().length() > 0 && !BrokerSession.getInstance().isSessionExpired()) {

                requestedCodes.clear();

                String lastCode = selectedCode;
                selectedCode = String.valueOf(Integer.valueOf(etCode.getText().toString()));

                clearStock();

                if (lastCode != null) {
                    if (Integer.valueOf(lastCode).intValue() != Integer.valueOf(selectedCode).intValue()) {
                        resetInputs(); // different
                    }
                }

                requestedCodes.add(selectedCode);

                activity.dismissPopup();

                showProgress();

                try {
                    // The last two arguments are both false while the connected flag is set;
                    // otherwise they are the session's realtime setting and whether the connection
                    // status equals 1.
                    CommandQueue.getInstance().sendFlagged(
                                    BrokerSession.getInstance().getBrokerId(),
                                    BrokerSession.getInstance().getUserId(),
                                    BrokerSession.getInstance().getSessionKey(),
                                    AppSettings.getInstance().getLanguage2(),
                                    requestedCodes,
                                    STANDARD_ORDER_CODES,
                                    ConnectionStatus.getInstance().isConnected()?false:BrokerSession.getInstance().isRealtime(),
                                    ConnectionStatus.getInstance().isConnected()?false:ConnectionStatus.getInstance().getStatus() == 1? true:false);
                } catch (Exception cE) {
                    cE.printStackTrace();
                    activity.dismissProgress();
                    activity.showServerBusy();
                }

            } else {
                // The numpad opens only for an empty code; with an expired session and a code
                // entered, the button does nothing.
                if (etCode.getText() == null || etCode.getText().length() == 0) {
                    showNumpad(etCode);
                }
            }

        } else if (v.equals(btnCancel)) {
            
            clearStock();
            resetInputs();
            resetLayout();
            updateGoodTill();

        } else if (v.equals(btnContinue)) {
            // compareAndSet lets a double tap submit once, and the button stays disabled until a
            // reply, a failed validation or onFinished re-enables it.
            if (submitting.compareAndSet(false, true)) {
                v.setEnabled(false);

                if (TextChecks.isEmpty(etCode) || TextChecks.isEmpty(etQty) || TextChecks.isEmpty(etPrice)
                        || (!tbtnBuy.isChecked() && !tbtnSell.isChecked())) {

                    ArrayList<String> list = new ArrayList<String>();

                    if (!tbtnBuy.isChecked() && !tbtnSell.isChecked()) {
                        list.add(activity.getString(R.string.buy_sell));
                    }
                    if (TextChecks.isEmpty(etCode)) {
                        list.add(activity.getString(R.string.stock_code));
                    }
                    if (TextChecks.isEmpty(etQty)) {
                        list.add(activity.getString(R.string.quantity));
                    }
                    if (TextChecks.isEmpty(etPrice)) {
                        // A price is required only for a buy, or when no side is chosen; a sell
                        // with no price passes validation and is sent with "0" as its price.
                        if (tbtnBuy.isChecked() || (!tbtnBuy.isChecked() && !tbtnSell.isChecked())) {
                            list.add(activity.getString(R.string.price));
                        }
                    }

                    if (list.size() > 0) {
                        if (submitting.compareAndSet(true, false)) {
                            btnContinue.setEnabled(true);
                            new NullValueWarningDialog(activity, list).show();
                        }
                        return;
                    }
                }

                // Odd-lot mode skips the server request and opens the odd-lot confirmation
                // straight away with the stored pre-check.
                if (oddLotMode) {
                    if (submitting.compareAndSet(true, false)) {
                        openOddLotConfirmation(lastOrderPreCheck);

                        btnContinue.setEnabled(true);
                    }
                } else {
                    showProgress();

                    try {
                        IdleTimer.getInstance().start(this);
                        // The order-type label is turned back into its code, the price and
                        // quantity lose their commas, and the dashes are removed from the
                        // good-till date before sending.
                        MessageSender.getInstance().sendNewOrderWithRef(
                                tbtnBuy.isChecked(),
                                OrderTypeCodes.toOrderTypeCode(activity, tvOrderType
                                        .getText().toString()),
                                Integer.valueOf(etCode.getText().toString()),
                                (etPrice.getText().toString().length() > 0?NumberFormatter.stripCommas(etPrice.getText().toString()):"0"),
                                NumberFormatter.stripCommas(etQty.getText().toString()),
                                false,
                                tvGoodTill.getText().toString().replace("-", ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        } else if (v.equals(btnAddWatchlist)) {

            // Adds the last requested code; the activity is cast to WatchlistActivity, which
            // throws ClassCastException if it is another type.
            if (selectedCode != null && selectedCode.length() > 0) {
                ((WatchlistActivity) activity).addStockToWatchlist(selectedCode);
            }
            
        } else if (v.equals(tvOrderDefinition)) {
            
            // Removing the listener for one second stops quick repeated taps from opening several
            // definition dialogs.
            tvOrderDefinition.setOnClickListener(null);
            
            final SnapshotTradeController self = SnapshotTradeController.this;
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvOrderDefinition.setOnClickListener(self);
                    
                }
            }, 1000);
            
            new OrderTypeDefinitionDialog(activity).show();
            
        } else if (v.equals(ibtnGoodTill) || v.equals(tvGoodTill)) {
            
            // The same one-second guard covers both views that open the good-till picker.
            ibtnGoodTill.setOnClickListener(null);
            tvGoodTill.setOnClickListener(null);
            
            final SnapshotTradeController self = SnapshotTradeController.this;
            
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ibtnGoodTill.setOnClickListener(self);
                    tvGoodTill.setOnClickListener(self);
                }
            }, 1000);
            
            // The list starts with the session's last message, followed by each symbol name, each
            // parsed with compactDateFormatAlt2 and shown in dateFormat. If any entry fails to
            // parse, the exception is swallowed and no picker opens.
            try {
                ArrayList<String> list = new ArrayList<String>();
                
                list.add(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
                for (int i = 0, n = SessionConfig.getInstance().getSymbolNames().size(); i < n; i++) {
                    list.add(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getSymbolNames().get(i))));
                }
                
                new SpinnerDialog(activity, tvGoodTill, R.string.good_till, this, list, false, tvGoodTill.getText().toString()).show();
            } catch (Exception e) {
            }  
        }
    }


	/**
	 * On ACTION_DOWN it disables the touched field for one second to absorb repeated touches, then
	 * opens the picker or numpad for that field. Returning false lets the view handle the event as
	 * well.
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

            v.setEnabled(false);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);

                }

            }, 1000);

			if (v.equals(etPrice)) {
				showPricePicker();
			} else if (v.equals(etQty)) {
				showQtyPicker();
			} else if (v.equals(etCode)) {
				showNumpad(etCode);
            } else if (v.equals(etAmount)) {
                showNumpad(etAmount);
			}
		}
		return false;
	}
}
