/*
 * Runs a stop-loss sell order form: the user enters a stock code, quantity, lowest selling price,
 * stop-loss price and good-till date, and the page sends a new-order request. A quote starts when
 * the quote button sends a list command. onLoginResponse confirms the name, and onStatusChange
 * supplies lot size and spread-table index and then requests price data. From then on the event
 * callbacks, filtered by stockCodeValue, post nominal, bid, ask and change updates through the
 * handler. Price steppers and option lists walk a tick grid taken from the PriceTable picked by
 * spreadTableIndex. The atomic submitting flag lets one order request be in flight; onMessage,
 * onFinished or failed validation release it.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.modifyorder;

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
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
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
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.NullValueWarningDialog;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.trade.callback.StatusCallback;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.StopLossDefinitionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.ordertype.CurrencyLabels;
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
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.EventHandlerB;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.PriceTable;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.util.LanguageCodeParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The page implements every dispatcher and dialog callback itself, so registerListeners passes
 * this same object, cast to each interface in turn.
 */
public class StopLossTradePage
implements View.OnClickListener, View.OnTouchListener, NotificationListener, MessageListener,
			FinishedListener, RequestLedgerListener, StatusCallback,
			OnKeyboardListener, KeyListener, ConnectionListener, EventHandlerB,
			StatusListener, IndexListener, IndexUpdater{

	/**
	 * The fund, quantity and logout buttons are found in the base layout passed to the
	 * constructor; every other view below comes from the scroll view inside the tab host.
	 */
	private ImageButton totalFundButton = null;
	private ImageButton availableQtyButton = null;
	private Button logoutButton = null;
	private ImageButton addToWatchlistButton = null;
	private TextView nameText = null;
	private TextView nominalText = null;
	private AutoResizeTextView changeText = null;
	private TextView bidText = null;
	private TextView askText = null;
	private RelativeLayout bidLayout = null;
	private RelativeLayout askLayout = null;
	private TextView accountLabel = null;
	private TextView accountNumberText = null;
	private TextView accountTypeText = null;
	private EditText codeEdit = null;
	private Button quoteButton = null;
	private ImageButton qtyMinusButton = null;
	private AutoResizeEditText qtyEdit = null;
	private ImageButton qtyPlusButton = null;
	private AutoResizeTextView lotText = null;
	private ImageButton lowestSellMinusButton = null;
	private AutoResizeEditText lowestSellEdit = null;
	private ImageButton lowestSellPlusButton = null;
	private TextView lowestSellSpreadPlusText = null;
	private TextView lowestSellSpreadMinusText = null;
	private TextView lowestSellCurrencyText = null;
	private ImageButton stopLossMinusButton = null;
	private AutoResizeEditText stopLossEdit = null;
	private ImageButton stopLossPlusButton = null;
	private TextView stopLossSpreadPlusText = null;
	private TextView stopLossSpreadMinusText = null;
	private TextView stopLossCurrencyText = null;
	private AutoResizeEditText amountEdit = null;
	private AutoResizeTextView goodTillText = null;
	private ImageButton goodTillButton = null;
	private Button cancelButton = null;
	private Button continueButton = null;

	/**
	 * Host activity, used for resources, dialogs, the loading and progress indicators, and the
	 * intent that carries the order to the confirmation tab.
	 */
	private BaseActivity activity = null;

	/**
	 * Last quoted code as the text of its integer value, so leading zeros are dropped. The quote
	 * button compares it with the new code to decide whether to clear the inputs, and the
	 * watchlist button sends it.
	 */
	private String stockCode = null;
	/**
	 * Numeric code of the current quote; 0 means none. Every incoming event is compared with it,
	 * and cancelQuoteSubscription sends nothing while it is 0.
	 */
	private int stockCodeValue = 0;

	/**
	 * Shares per lot from the stock record; 0 until applyStockInfo runs. While it is 0 the
	 * quantity steppers, quantity options and amount-to-quantity conversion do nothing or fall
	 * back to the keyboard.
	 */
	private long lotSize = 0;
	/**
	 * Index into StockDataCache's market lists that selects the PriceTable for tick sizes; most
	 * spread paths treat 0 as no table and skip tick work.
	 */
	private byte spreadTableIndex = 0;

	/**
	 * Number of decimals used to scale and format every price, read once from the dp_price integer
	 * resource.
	 */
	private int priceDecimals = 0;

	private AutoResizeTextView orderDefinitionText = null;
	private AutoResizeTextView stopLossLabelText = null;
	private AutoResizeTextView lowestSellLabelText = null;
	/**
	 * Holds the single code that the list commands send; it is cleared and refilled on each quote.
	 */
	private ArrayList<Integer> stockCodeList = null;
	/**
	 * Option lists handed to SpinnerDialog; each is cleared before it is rebuilt, so the same list
	 * objects are reused between taps.
	 */
	private ArrayList<String> qtyOptions = null;
	private ArrayList<String> lowestSellOptions = null;
	private ArrayList<String> stopLossOptions = null;
	/**
	 * Last pre-check whose stock code matched the entered code; onLedger clears it, and onInvoice
	 * passes it, possibly null, to the fund dialog.
	 */
	private OrderPreCheck orderStatus = null;
	/**
	 * Latest trade and quote packets for the current code; updateChange needs both, and resetPage
	 * nulls them so a new stock starts without an old change value.
	 */
	private TradePacket quote = null;
	private QuotePacket index = null;
	/**
	 * Created on the thread that builds the page; callbacks post all view changes through it, and
	 * it also runs the one-second re-enable timers.
	 */
	private Handler handler = null;

	private TabHost tabHost = null;

	/**
	 * Scratch buffers for the option lists. The lower arrays are filled from the last slot
	 * backwards, so reading them from index 0 gives ascending values. Quantity keeps 49 lower
	 * slots, so at most 49 + 1 + 50 options appear.
	 */
	private String[] qtyHigherPrices = new String[50];
	private String[] qtyLowerPrices = new String[49];
	private String[] sellHigherPrices = new String[50];
	private String[] sellLowerPrices = new String[50];
	private String[] stopLossHigherPrices = new String[50];
	private String[] stopLossLowerPrices = new String[50];

	private ScrollView streamingScrollView = null;

	private AutoResizeTextView stopLossOrderText = null;

	/**
	 * True while an order request is in flight; compareAndSet in the continue handler stops a
	 * second submit until onMessage, onFinished or the validation path sets it back to false.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);

	/**
	 * Wires every view to this page as click or touch listener and fixes static labels; no network
	 * work happens until registerListeners and a quote.
	 */
	public StopLossTradePage(BaseActivity activity, RelativeLayout baseLayout, TabHost tabHost, BrokerDisclaimerListener brokerDisclaimerListener){
		this.tabHost = tabHost;

		// The tab host supplies the scroll view of this form; the scroll view is also reset to the
		// top when the confirmation tab is opened.
		streamingScrollView = (ScrollView)this.tabHost.findViewById(R.id.layout_streaming_stop_loss_trade);

		this.activity = activity;
		totalFundButton = (ImageButton)baseLayout.findViewById(R.id.ibtn_total_usable_fund);
		totalFundButton.setOnClickListener(this);
		availableQtyButton = (ImageButton)baseLayout.findViewById(R.id.ibtn_available_qty);
		availableQtyButton.setOnClickListener(this);
		logoutButton = (Button)baseLayout.findViewById(R.id.btn_logout);
		logoutButton.setOnClickListener(this);
		// The broker logo image is handed to the disclaimer listener, which takes over its click
		// handling.
		brokerDisclaimerListener.setBrokerDisclaimerButton((ImageView) baseLayout.findViewById(R.id.iv_logo));
		addToWatchlistButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_add_to_watchlist);
		addToWatchlistButton.setOnClickListener(this);
		nameText = (TextView)streamingScrollView.findViewById(R.id.tv_name);
		nominalText = (TextView)streamingScrollView.findViewById(R.id.tv_nominal);
		changeText = (AutoResizeTextView)streamingScrollView.findViewById(R.id.tv_chg);
		bidText = (TextView)streamingScrollView.findViewById(R.id.tv_bid);
		askText = (TextView)streamingScrollView.findViewById(R.id.tv_ask);
		bidLayout = (RelativeLayout)streamingScrollView.findViewById(R.id.layout_bid);
		bidLayout.setOnClickListener(this);
		askLayout = (RelativeLayout)streamingScrollView.findViewById(R.id.layout_ask);
		askLayout.setOnClickListener(this);
		accountLabel = (TextView)streamingScrollView.findViewById(R.id.tv_label_account_number);
		accountNumberText = (TextView)streamingScrollView.findViewById(R.id.tv_account_number);
		accountTypeText = (TextView)streamingScrollView.findViewById(R.id.tv_account_type);
		codeEdit = (EditText)streamingScrollView.findViewById(R.id.et_code);
		codeEdit.setOnTouchListener(this);
		quoteButton = (Button)streamingScrollView.findViewById(R.id.btn_quote);
		quoteButton.setOnClickListener(this);
		qtyMinusButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_qty_minus);
		qtyMinusButton.setOnClickListener(this);
		qtyEdit = (AutoResizeEditText)streamingScrollView.findViewById(R.id.et_qty);
		qtyEdit.setOnTouchListener(this);
		qtyPlusButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_qty_plus);
		qtyPlusButton.setOnClickListener(this);
		lotText = (AutoResizeTextView)streamingScrollView.findViewById(R.id.tv_lot);
		lowestSellMinusButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_lowest_selling_price_minus);
		lowestSellMinusButton.setOnClickListener(this);
		lowestSellEdit = (AutoResizeEditText)streamingScrollView.findViewById(R.id.et_lowest_selling_price);
		lowestSellEdit.setOnTouchListener(this);
		lowestSellPlusButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_lowest_selling_price_plus);
		lowestSellPlusButton.setOnClickListener(this);
		stopLossMinusButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_stop_loss_price_minus);
		stopLossMinusButton.setOnClickListener(this);
		stopLossEdit = (AutoResizeEditText)streamingScrollView.findViewById(R.id.et_stop_loss_price);
		stopLossEdit.setOnTouchListener(this);
		stopLossPlusButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_stop_loss_price_plus);
		stopLossPlusButton.setOnClickListener(this);
		amountEdit = (AutoResizeEditText)streamingScrollView.findViewById(R.id.et_amount);
		amountEdit.setOnTouchListener(this);
		goodTillText =(AutoResizeTextView) streamingScrollView.findViewById(R.id.tv_good_till);
		goodTillText.setOnClickListener(this);
		goodTillButton = (ImageButton)streamingScrollView.findViewById(R.id.ibtn_good_till);
		goodTillButton.setOnClickListener(this);
		cancelButton = (Button)streamingScrollView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		continueButton = (Button)streamingScrollView.findViewById(R.id.btn_continue);
		continueButton.setOnClickListener(this);
		stopLossSpreadMinusText = (TextView)streamingScrollView.findViewById(R.id.tv_stop_loss_price_spread_minus);
		stopLossSpreadPlusText = (TextView)streamingScrollView.findViewById(R.id.tv_stop_loss_price_spread_plus);
		stopLossCurrencyText = (TextView)streamingScrollView.findViewById(R.id.tv_stop_loss_price_currency);
		lowestSellSpreadMinusText = (TextView)streamingScrollView.findViewById(R.id.tv_lowest_selling_price_spread_minus);
		lowestSellSpreadPlusText = (TextView)streamingScrollView.findViewById(R.id.tv_lowest_selling_price_spread_plus);
		lowestSellCurrencyText = (TextView) streamingScrollView.findViewById(R.id.tv_lowest_selling_price_currency);

		// A new Handler binds to the constructing thread's looper, so the page must be built on
		// the UI thread for posted updates to touch views.
		handler = new Handler();
		stockCodeList = new ArrayList<Integer>();
		qtyOptions = new ArrayList<String>();
		lowestSellOptions = new ArrayList<String>();
		stopLossOptions = new ArrayList<String>();

		stopLossOrderText = (AutoResizeTextView)streamingScrollView.findViewById(R.id.tv_stop_loss_order);
		stopLossOrderText.setText(activity.getString(R.string.stop_loss_order));
		stopLossLabelText = (AutoResizeTextView)streamingScrollView.findViewById(R.id.tv_label_stop_loss_price);
		stopLossLabelText.setText(activity.getString(R.string.stop_loss_price));
		lowestSellLabelText = (AutoResizeTextView)streamingScrollView.findViewById(R.id.tv_label_lowest_selling_price);
		lowestSellLabelText.setText(activity.getString(R.string.lowest_sell_price));

		// Read once here; every later price format and BigDecimal scale uses this value.
		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);

		orderDefinitionText = (AutoResizeTextView) streamingScrollView.findViewById(R.id.tv_order_defination);

		// The whole help text is underlined so it reads as a link; its click opens the stop-loss
		// definition dialog.
		SpannableString spanString = new SpannableString(activity.getString(R.string.what_is_it));
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		orderDefinitionText.setText(spanString);
		orderDefinitionText.setOnClickListener(this);
	}

	/**
	 * Registers this object under channel byte 10 for notifications, messages, ledger replies,
	 * connection, status and the three event kinds. unregisterListeners removes the same roles by
	 * channel, so the two calls are meant to be paired.
	 */
	public void registerListeners(){
		MessageDispatcher.getInstance().register((byte) 10, (NotificationListener) this);
		MessageDispatcher.getInstance().register((byte) 10, (MessageListener) this);
		MessageDispatcher.getInstance().register((byte) 10, (RequestLedgerListener) this);
		EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 10), (ConnectionListener)this);
		EventDispatcher.getInstance().registerEventB(Byte.valueOf((byte) 10), (EventHandlerB)this);
		EventDispatcher.getInstance().registerStatusListener(Byte.valueOf((byte) 10), (StatusListener)this);
		EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 10), (IndexListener)this);
		EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 10), (IndexUpdater)this);
	}

	/**
	 * Removes the listeners by channel byte 10 only, without passing this object.
	 */
	public void unregisterListeners(){
		MessageDispatcher.getInstance().unregisterNotificationListener((byte) 10);
		MessageDispatcher.getInstance().unregisterMessageListener((byte) 10);
		MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 10);
		EventDispatcher.getInstance().unregisterChannelListener((byte) 10);
		EventDispatcher.getInstance().unregisterEventK((byte) 10);
		EventDispatcher.getInstance().unregisterStatusListener((byte) 10);
		EventDispatcher.getInstance().unregisterEventI((byte) 10);
		EventDispatcher.getInstance().unregisterEventB(Byte.valueOf((byte) 10));
	}

	/**
	 * Sends four requests for stockCodeValue on channel 10, two of them differing only in the
	 * boolean flag. Any exception is printed and swallowed, so a failed send leaves the page
	 * without live prices and shows no message.
	 */
	public void requestStockData(){
		try {
			CommandSender commandSender = CommandSender.getInstance();
			commandSender.sendIntCommand((byte) 2, (byte) 10, stockCodeValue);
			commandSender.sendHandleCommand((byte) 2, (byte) 10, stockCodeValue);
			commandSender.sendBoolByteCommand((byte) 2, (byte) 10, true, (byte) 1, stockCodeValue);
			commandSender.sendBoolByteCommand((byte) 2, (byte) 10, false, (byte) 1, stockCodeValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the four numeric inputs but keeps the stock code and good-till date; callers choose
	 * whether to pair it with resetPage.
	 */
	public void clearInputs(){
		lowestSellEdit.getText().clear();
		stopLossEdit.getText().clear();
		qtyEdit.getText().clear();
		amountEdit.getText().clear();
	}

	/**
	 * cancelQuoteSubscription runs first because it needs the old stockCodeValue, which this
	 * method then sets to 0. The inputs are left alone; the quote button clears them only when the
	 * code changed.
	 */
	public void resetPage(){
		cancelQuoteSubscription();
		codeEdit.getText().clear();
		// Lot size is shown as a dash until applyStockInfo supplies a real value.
		lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, "-"));
		lowestSellSpreadMinusText.setText("");
		lowestSellSpreadPlusText.setText("");
		lowestSellCurrencyText.setText("");
		stopLossSpreadMinusText.setText("");
		stopLossSpreadPlusText.setText("");
		stopLossCurrencyText.setText("");
		nameText.setText("");
		nominalText.setText("");
		changeText.setText("");
		bidText.setText("");
		askText.setText("");
		// Zeroing the spread index and lot size turns the steppers and option lists back into
		// plain keyboard input until new stock info arrives.
		spreadTableIndex = 0;
		lotSize = 0;
		stockCodeValue = 0;
		quote = null;
		index = null;
		addToWatchlistButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the session's last-message value as the default good-till date, reformatted from the
	 * compact pattern to the display pattern. If it does not parse, the raw text is shown; if it
	 * is empty, the field keeps its current text.
	 */
	public void updateGoodTill(){
		if(!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage())){
			try {
				goodTillText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
			} catch (ParseException e) {
				goodTillText.setText(SessionConfig.getInstance().getLastMessage());
			}
		}
	}

	/**
	 * Always shows the broker code as the account number; when the session is connected the type
	 * text is also shown and the label switches to the short form.
	 */
	public void updateAccountInfo(){
		accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
		if(SessionConfig.getInstance().isConnected()) {
			accountLabel.setText(R.string.ac_no);
			accountTypeText.setVisibility(View.VISIBLE);
			accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
		} else {
			accountTypeText.setVisibility(View.INVISIBLE);
			accountLabel.setText(R.string.account_no);
		}
	}
	
	/**
	 * Lets the host turn both fund buttons on or off together.
	 */
	public void setFundButtonsEnabled(boolean enabled){
		totalFundButton.setEnabled(enabled);
		availableQtyButton.setEnabled(enabled);
	}

	/**
	 * Sends the same four-call pattern as requestStockData with byte 13 in place of 10, and only
	 * when a code is held. A failure is printed and otherwise ignored.
	 */
	private void cancelQuoteSubscription(){
		try {
			if(stockCodeValue > 0){
				CommandSender commandSender = CommandSender.getInstance();
				commandSender.sendResetCommand((byte) 2, (byte) 13, stockCodeValue);
				commandSender.sendFortyFourCommand((byte) 2, (byte) 13, stockCodeValue);
				commandSender.sendBoolIntCommand((byte) 2, (byte) 13, true, stockCodeValue);
				commandSender.sendBoolIntCommand((byte) 2, (byte) 13, false, stockCodeValue);
			}
		} catch (ApplicationException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the form values and the order reply into the activity's intent, then switches to the
	 * confirmation tab. It is reached from onMessage on reply 7001 and from onOrderStatusChanged.
	 */
	private void navigateToConfirmation(final DetailRecord2 status){
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", status);
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", codeEdit.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", nameText.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.QTY", qtyEdit.getText().toString());
		// An empty price field is passed as "0" so the confirmation page always receives a number
		// string.
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWEST_SELLING_PRICE", lowestSellEdit.getText().toString().length() > 0 ? lowestSellEdit.getText().toString() : "0");
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOP_LOSS_PRICE", stopLossEdit.getText().toString().length() > 0 ? stopLossEdit.getText().toString() : "0");
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", goodTillText.getText().toString());
		activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", lowestSellCurrencyText.getText().toString());

		// A lot size of 0 means stock info never arrived, so a dash is passed instead.
		if(lotSize > 0){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));	
		} else {
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");	
		}

		//lowest selling price spread
		try{
			float spread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue(), false); 
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_LOWEST_SELLING_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));	
		} catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_LOWEST_SELLING_PRICE_SPREAD", "-");
		}

		//stop loss price spread
		try{
			float spread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue(), false); 
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_STOP_LOSS_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));	
		} catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_STOP_LOSS_PRICE_SPREAD", "-");	
		}

		//lowest selling price spread
		try{
			float spread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue(), true); 
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_LOWEST_SELLING_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));	
		} catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_LOWEST_SELLING_PRICE_SPREAD", "-");	
		}

		//stop loss price spread
		try{
			float spread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue(), true); 
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_STOP_LOSS_PRICE_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));	
		} catch(Exception e){
			activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_STOP_LOSS_PRICE_SPREAD", "-");	
		}

		// The tab switch is posted because this method is called from dispatcher callbacks;
		// scrolling to the top makes the form open from its start on the next visit.
		handler.post(new Runnable() {
			public void run() {
				tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION");
				streamingScrollView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * Steps the quantity by one lot. An empty field becomes one lot. Minus is ignored when the
	 * result would not be positive: with lot 1,000, 2,000 becomes 1,000, but 1,000 stays as it is.
	 * The amount is then recalculated.
	 */
	private void adjustQty(boolean plus){
		if(lotSize > 0){
			if(TextChecks.isEmpty(qtyEdit)){
				qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(lotSize), 0, true));
			} else if(plus){
				BigDecimal qty = new BigDecimal(lotSize);
				qty = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())).add(qty);
				qtyEdit.setText(NumberFormatter.formatDecimal(qty, 0, true));
			} else {
				BigDecimal qty = new BigDecimal(lotSize);
				qty = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())).subtract(qty);
				// The check uses intValue, so the result is compared after conversion to int.
				if(qty.intValue() > 0){
					qtyEdit.setText(NumberFormatter.formatDecimal(qty, 0, true));
				}
			}
			updateFee();
		}
	}

	/**
	 * Fills the lowest-sell tick labels with the tick above and below the given price; with no
	 * spread table both are shown as zero.
	 */
	private synchronized void updateLowestSellSpread(float price){
		float plusSpread = 0;
		if(spreadTableIndex != 0){
			plusSpread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price, false);
		}
		float minusSpread = 0;
		if(spreadTableIndex != 0){
			minusSpread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price, true);
		}
		if(plusSpread > 0.0F){
			lowestSellSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(plusSpread, priceDecimals, true)));
		} else {
			lowestSellSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(0, priceDecimals, true)));
		}
		if(minusSpread > 0.0F){
			lowestSellSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(minusSpread, priceDecimals, true)));
		} else {
			lowestSellSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(0, priceDecimals, true)));
		}
	}

	/**
	 * Snaps the entered lowest selling price onto the tick grid, rounding down or up by tick
	 * count. If the table gives a floor tick of 10.00 and a tick of 0.02, an entry of 10.05 gives
	 * 0.05 / 0.02 = 2.5 ticks; down gives 2, so 10.04, and up gives 3, so 10.06. Any exception,
	 * such as an empty or unparsable field or a quotient with no exact decimal form, returns ZERO,
	 * which callers treat as no price.
	 */
	private BigDecimal computeLowestSellPrice(boolean down){
		BigDecimal invert = BigDecimal.ZERO;
		try{
			BigDecimal totalSelected = new BigDecimal(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).setScale(priceDecimals, RoundingMode.HALF_UP);

			//1. base tick for the entered price
			BigDecimal baseTick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findFloorTick(totalSelected.floatValue())).setScale(priceDecimals, RoundingMode.HALF_UP);

			//2. tick size above the base tick
			BigDecimal askSpread = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(baseTick.floatValue(), false)).setScale(priceDecimals, RoundingMode.HALF_UP);

			//3. number of ticks between the entered price and the base tick
			BigDecimal spreadDiff = totalSelected.subtract(baseTick).divide(askSpread);

			//4. round the tick count down or up
			if(down){
				spreadDiff = spreadDiff.setScale(0, RoundingMode.DOWN);
			} else {
				spreadDiff = spreadDiff.setScale(0, RoundingMode.UP);	
			}

			//5. add back to the base tick to get the price on the tick grid
			invert = spreadDiff.multiply(askSpread).add(baseTick).setScale(priceDecimals);

		} catch(Exception ex){
			invert = BigDecimal.ZERO;
		}
		return invert;
	}

	/**
	 * Same tick-grid snapping as computeLowestSellPrice, applied to the stop-loss field; for
	 * example, 10.05 on a 0.02 grid from 10.00 gives 10.04 rounding down and 10.06 rounding up,
	 * and any failure returns ZERO.
	 */
	private BigDecimal computeStopLossPrice(boolean down){
		BigDecimal invert = BigDecimal.ZERO;
		try{
			BigDecimal totalSelected = new BigDecimal(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).setScale(priceDecimals, RoundingMode.HALF_UP);

			//1. base tick for the entered price
			BigDecimal baseTick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findFloorTick(totalSelected.floatValue())).setScale(priceDecimals, RoundingMode.HALF_UP);

			//2. tick size above the base tick
			BigDecimal askSpread = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(baseTick.floatValue(), false)).setScale(priceDecimals, RoundingMode.HALF_UP);

			//3. number of ticks between the entered price and the base tick
			BigDecimal spreadDiff = totalSelected.subtract(baseTick).divide(askSpread);

			//4. round the tick count down or up
			if(down){
				spreadDiff = spreadDiff.setScale(0, RoundingMode.DOWN);
			} else {
				spreadDiff = spreadDiff.setScale(0, RoundingMode.UP);	
			}

			//5. add back to the base tick to get the price on the tick grid
			invert = spreadDiff.multiply(askSpread).add(baseTick).setScale(priceDecimals);

		} catch(Exception ex){
			invert = BigDecimal.ZERO;
		}
		return invert;
	}

	/**
	 * Turns an entered amount back into whole lots at the lowest selling price and rewrites both
	 * fields. For amount 10,500, price 2.00 and lot 1,000: qty = 5,250, rounded down to 5,000, and
	 * the amount becomes 10,000. A result below one lot clears both fields.
	 */
	private void updateAmount(){
		if(lotSize > 0 && !TextChecks.isEmpty(amountEdit) && !TextChecks.isEmpty(lowestSellEdit)){
			BigDecimal amount = new BigDecimal(NumberFormatter.stripCommas(amountEdit.getText().toString()));
			BigDecimal selectedPrice = new BigDecimal(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).setScale(priceDecimals);
			// Rounding down keeps the quantity from costing more than the entered amount.
			BigDecimal qty = amount.divide(selectedPrice, 0, RoundingMode.DOWN);
			if(qty.longValue() >= lotSize){
				long adjQty = (qty.longValue()/lotSize) * lotSize;
				qtyEdit.setText(NumberFormatter.formatLongGrouped(adjQty, true));
				amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(adjQty).multiply(selectedPrice), 0, true));
			} else {
				qtyEdit.setText("");
				amountEdit.setText("");
			}
		}	
	}

	/**
	 * Amount is price times quantity, shown with the dp_fee decimals; for example, 1,000 shares at
	 * 2.50 gives 2,500. If either input is empty the amount is cleared instead.
	 */
	private void updateFee(){
		if(TextChecks.isEmpty(lowestSellEdit) || TextChecks.isEmpty(qtyEdit)){
			amountEdit.getText().clear();
		} else {
			BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(lowestSellEdit.getText().toString()));
			BigDecimal qty = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString()));
			amountEdit.setText(NumberFormatter.formatDecimal(price.multiply(qty), activity.getResources().getInteger(R.integer.dp_fee), true));
		}
	}

	/**
	 * Opens the keyboard that matches the field: decimal for prices and amount, integer for
	 * quantity, each with its own digit limit. The code field goes through the activity's key
	 * dispatch. Each dialog is 90% of the screen width and the screen height divided by 1.5; on a
	 * 1080 px wide screen, 1080 - 108 = 972 px.
	 */
	private void showInputDialog(EditText editText){
		if(editText.equals(stopLossEdit)){
			new DecimalKeyboardDialog(activity, stopLossEdit, this, R.string.please_input_price, 
					true, activity.getResources().getInteger(R.integer.price_max_digit), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
					activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDisplayMetrics().widthPixels / 10, 
					(int)(activity.getResources().getDisplayMetrics().heightPixels / (double)1.5)).show();
		} else if(editText.equals(lowestSellEdit)){
			new DecimalKeyboardDialog(activity, lowestSellEdit, this, R.string.please_input_price, 
					true, activity.getResources().getInteger(R.integer.price_max_digit), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
					activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDisplayMetrics().widthPixels / 10, 
					(int)(activity.getResources().getDisplayMetrics().heightPixels / (double)1.5)).show();
		} else if(editText.equals(qtyEdit)){
			new IntegerKeyboardDialog(activity, qtyEdit, this, R.string.please_input_qty, 
					R.string.keyboard_confirm, true, activity.getResources().getInteger(R.integer.qty_max_digit), Gravity.CENTER_HORIZONTAL
					| Gravity.BOTTOM, activity.getResources().getDisplayMetrics().widthPixels
					- activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(activity.getResources().getDisplayMetrics().heightPixels / (double) 1.5)).show();
		} else if(editText.equals(amountEdit)){
			new DecimalKeyboardDialog(activity, amountEdit, this, R.string.please_input_amount, 
					true, activity.getResources().getInteger(R.integer.amount_max_digit), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM,
					activity.getResources().getDisplayMetrics().widthPixels - activity.getResources().getDisplayMetrics().widthPixels / 10, 
					(int)(activity.getResources().getDisplayMetrics().heightPixels / (double)1.5)).show();
		} else if(editText.equals(codeEdit)){
			activity.dispatchKey(codeEdit, this);
		}
	}

	/**
	 * Offers up to 101 lowest-sell prices around the entered price, first snapped down to the
	 * grid. The keyboard opens instead when there is no spread table, the field is empty, or
	 * snapping fails and returns ZERO.
	 */
	private void showLowestSellOptions(){
		boolean showDialog = true;
		if(spreadTableIndex != 0 && !TextChecks.isEmpty(lowestSellEdit)){
			lowestSellOptions.clear();
			BigDecimal totalSelected = computeLowestSellPrice(true);
			if(totalSelected.floatValue() > 0.0F){
				BigDecimal totalTick = totalSelected;
				// Walks up to 50 ticks downwards, using the tick below each step. A step that
				// would reach zero or less leaves the price unchanged, so every remaining slot is
				// also set to null.
				for(int i=1;i<=50;i++){
					BigDecimal spreadPrice = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(totalTick.floatValue(), true));	
					if(spreadPrice.compareTo(BigDecimal.ZERO) <= 0 || totalTick.subtract(spreadPrice).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) <= 0){
						sellLowerPrices[50 - i] = null;
					} else {
						totalTick = totalTick.subtract(spreadPrice);
						sellLowerPrices[50 - i] = NumberFormatter.formatDecimal(totalTick, priceDecimals, true); 
					}
				}
				totalTick = totalSelected;
				// Walks up to 50 ticks upwards, using the tick above each step, until the table
				// reports no positive tick.
				for(int i=0;i<50;i++){
					BigDecimal spreadPrice = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(totalTick.floatValue(), false));
					if(spreadPrice.compareTo(BigDecimal.ZERO) <= 0){
						sellHigherPrices[i] = null;
					} else {
						totalTick = totalTick.add(spreadPrice);
						sellHigherPrices[i] = NumberFormatter.formatDecimal(totalTick, priceDecimals, true);
					}
				}
				for(int i=0;i<50;i++){
					if(sellLowerPrices[i] != null){
						lowestSellOptions.add(sellLowerPrices[i]);	
					}
				}
				// The snapped price sits between the lower and higher options and is also passed
				// as the dialog's selected value, so the list opens on the current price.
				lowestSellOptions.add( NumberFormatter.formatDecimal(totalSelected, priceDecimals, true));
				for(int i=0;i<50;i++){
					if(sellHigherPrices[i] != null){
						lowestSellOptions.add(sellHigherPrices[i]);
					}
				}
				new SpinnerDialog(activity, lowestSellEdit, R.string.please_select_price, this, lowestSellOptions, true, NumberFormatter.formatDecimal(totalSelected, priceDecimals, true)).show();
				showDialog = false;
			}
		}
		if(showDialog){
			showInputDialog(lowestSellEdit);
		}
	}

	/**
	 * Same 101-option tick list as showLowestSellOptions, built around the stop-loss price snapped
	 * down to the grid, with the keyboard as fallback.
	 */
	private void showStopLossOptions(){
		boolean showDialog = true;
		if(spreadTableIndex != 0 && !TextChecks.isEmpty(stopLossEdit)){
			stopLossOptions.clear();
			BigDecimal totalSelected = computeStopLossPrice(true);
			if(totalSelected.floatValue() > 0.0F){
				BigDecimal totalTick = totalSelected;
				for(int i=1;i<=50;i++){
					BigDecimal spreadPrice = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(totalTick.floatValue(), true));	
					if(spreadPrice.compareTo(BigDecimal.ZERO) <= 0 || totalTick.subtract(spreadPrice).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) <= 0){
						stopLossLowerPrices[50 - i] = null;
					} else {
						totalTick = totalTick.subtract(spreadPrice);
						stopLossLowerPrices[50 - i] = NumberFormatter.formatDecimal(totalTick, priceDecimals, true);
					}
				}
				totalTick = totalSelected;
				for(int i=0;i<50;i++){
					BigDecimal spreadPrice = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(totalTick.floatValue(), false));
					if(spreadPrice.compareTo(BigDecimal.ZERO) <= 0){
						stopLossHigherPrices[i] = null;
					} else {
						totalTick = totalTick.add(spreadPrice);
						stopLossHigherPrices[i] = NumberFormatter.formatDecimal(totalTick, priceDecimals, true);
					}
				}
				for(int i=0;i<50;i++){
					if(stopLossLowerPrices[i] != null){
						stopLossOptions.add(stopLossLowerPrices[i]);	
					}
				}
				stopLossOptions.add(NumberFormatter.formatDecimal(totalSelected, priceDecimals, true));
				for(int i=0;i<50;i++){
					if(stopLossHigherPrices[i] != null){
						stopLossOptions.add(stopLossHigherPrices[i]);
					}
				}
				new SpinnerDialog(activity, stopLossEdit, R.string.please_select_price, this, stopLossOptions, true, NumberFormatter.formatDecimal(totalSelected, priceDecimals, true)).show();
				showDialog = false;
			}
		}
		if(showDialog){
			showInputDialog(stopLossEdit);
		}
	}

	/**
	 * Offers whole-lot quantities around the current one when it is a multiple of the lot size;
	 * otherwise, or with no lot size or an empty field, it opens the keyboard. For qty 3,000 and
	 * lot 1,000 the list is 1,000, 2,000, 3,000, 4,000 and so on up to 53,000.
	 */
	private void showQtyOptions(){
		if(lotSize > 0 && !TextChecks.isEmpty(qtyEdit)){
			qtyOptions.clear();
			long lastQty = Long.valueOf(NumberFormatter.stripCommas(qtyEdit.getText().toString()));
			if(lastQty % lotSize != 0){
				showInputDialog(qtyEdit);
			} else {
				for(int i=1;i<=49;i++){
					// Only strictly positive quantities are kept, so the walk stops once one more
					// lot would reach zero.
					if(lastQty - lotSize > 0){
						lastQty = lastQty - lotSize;
						qtyLowerPrices[49 - i] = NumberFormatter.formatDecimal(new BigDecimal(lastQty), 0, true);
					} else {
						qtyLowerPrices[49 - i] = null;
					}
				}
				// The loop above changed lastQty, so it is re-read from the field before walking
				// upwards.
				lastQty = Long.valueOf(NumberFormatter.stripCommas(qtyEdit.getText().toString()));
				for(int i=0;i<50;i++){
					if(lastQty + lotSize <= Long.MAX_VALUE){
						lastQty = lastQty + lotSize;
						qtyHigherPrices[i] = NumberFormatter.formatDecimal(new BigDecimal(lastQty), 0, true);
					} else {
						qtyHigherPrices[i] = null;
					}
				}
				for(int i=0;i<49;i++){
					if(qtyLowerPrices[i] != null){
						qtyOptions.add(qtyLowerPrices[i]);	
					}
				}
				qtyOptions.add(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())), 0, true));
				for(int i=0;i<50;i++){
					if(qtyHigherPrices[i] != null){
						qtyOptions.add(qtyHigherPrices[i]);
					}
				}
				// The dialog's selected value is the raw field text, which matches the formatted
				// current option in the list.
				new SpinnerDialog(activity, qtyEdit, R.string.please_select_qty, this, qtyOptions, true, qtyEdit.getText().toString()).show();
			}
		} else {
			showInputDialog(qtyEdit);
		}
	}

	/**
	 * Flashes the view only when it already shows text and the new text differs. It never sets the
	 * text, so callers set it right after, and the first value for a stock does not flash.
	 */
	private void setTextIfChanged(TextView textView, String text){
		if(!TextChecks.isEmpty(textView)){
			if(!textView.getText().toString().equals(text)){
				ViewFlasher.flashBackground(textView);
			}
		}
	}

	/**
	 * Change is the nominal value (the trade packet's getLow) minus the quote packet's afterRead
	 * value. For 10.5 against 10.0 the change is 0.5 and 5% and uses the rise colour. Style 2
	 * picks the _hk colours, any other style the _cn ones. If either packet is null, nothing
	 * changes.
	 */
	private void updateChange(TradePacket quote, QuotePacket index){
		String change = "";
		float chg = 0;
		float pctChg = 0;
		int color = 0;

		if(quote != null && index != null && quote.getLow() > 0 && index.afterRead() > 0){
			chg = quote.getLow() - index.afterRead();
			pctChg = (chg / index.afterRead()) * 100f;

			if(chg > 0){
				change = activity.getResources().getString(R.string.price_chg_formatter_rise, 
						NumberFormatter.formatFloatDigits(chg, activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(pctChg, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if(AppSettings.getInstance().getStyle() == 2){
					color = activity.getResources().getColor(R.color.chg_text_rise_hk);
				} else {
					color = activity.getResources().getColor(R.color.chg_text_rise_cn);
				}
			} else if(chg < 0){
				change = activity.getResources().getString(R.string.price_chg_formatter, 
						NumberFormatter.formatFloatDigits(chg, activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(pctChg, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				if(AppSettings.getInstance().getStyle() == 2){
					color = activity.getResources().getColor(R.color.chg_text_drop_hk);
				} else {
					color = activity.getResources().getColor(R.color.chg_text_drop_cn);
				}
			} else if(Float.isNaN(chg) || Float.isNaN(pctChg)){
				color = activity.getResources().getColor(R.color.chg_text_default);
				change = "";
			} else {
				change = activity.getResources().getString(R.string.price_chg_formatter, 
						NumberFormatter.formatFloatDigits(chg, activity.getResources().getInteger(R.integer.dp_chg), false),
						NumberFormatter.formatFloatDigits(pctChg, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
				color = activity.getResources().getColor(R.color.chg_text_default);
			}
			changeText.setTextColor(color);
			setTextIfChanged(changeText, change);
			changeText.setText(change);
		} else if(quote != null && index != null){
			color = activity.getResources().getColor(R.color.chg_text_default);
			changeText.setTextColor(color);
			changeText.setText("");
		}
	}

	/**
	 * Shows the stop-loss tick above and below the given price, using zero for non-positive ticks.
	 * Unlike the lowest-sell version it reads the table at spreadTableIndex without checking for
	 * 0.
	 */
	private void updateStopLossSpread(float price){
		float plusSpread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price, false);
		float minusSpread = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price, true);
		if(plusSpread > 0.0F){
			stopLossSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(plusSpread, priceDecimals, true)));
		} else {
			stopLossSpreadPlusText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(0, priceDecimals, true)));
		}
		if(minusSpread > 0.0F){
			stopLossSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(minusSpread, priceDecimals, true)));
		} else {
			stopLossSpreadMinusText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(0, priceDecimals, true)));
		}
	}

	/**
	 * Enables each lowest-sell stepper only when its tick label parses as a number above zero. If
	 * a label does not parse as a plain number, the exception is swallowed and both buttons keep
	 * their current state.
	 */
	private void updateLowestSellButtons(){
		try{
			BigDecimal lowestSellMinus = new BigDecimal(lowestSellSpreadMinusText.getText().toString());
			BigDecimal lowestSellPlus = new BigDecimal(lowestSellSpreadPlusText.getText().toString());
			if(lowestSellMinus.abs().floatValue() > 0){
				lowestSellMinusButton.setEnabled(true);
			} else {
				lowestSellMinusButton.setEnabled(false);
			}
			if(lowestSellPlus.floatValue() > 0){
				lowestSellPlusButton.setEnabled(true);
			} else {
				lowestSellPlusButton.setEnabled(false);
			}
		} catch(Exception e){}
	}

	/**
	 * Same enabling rule as updateLowestSellButtons, applied to the stop-loss labels and steppers.
	 */
	private void updateStopLossButtons(){
		try{
			BigDecimal stopLossMinus = new BigDecimal(stopLossSpreadMinusText.getText().toString());
			BigDecimal stopLossPlus = new BigDecimal(stopLossSpreadPlusText.getText().toString());
			if(stopLossMinus.abs().floatValue() > 0){
				stopLossMinusButton.setEnabled(true);
			} else {
				stopLossMinusButton.setEnabled(false);
			}
			if(stopLossPlus.floatValue() > 0){
				stopLossPlusButton.setEnabled(true);
			} else {
				stopLossPlusButton.setEnabled(false);
			}
		} catch(Exception e){}
	}
	
	/**
	 * Moves the stop-loss price by one tick. An empty field starts one tick away from the
	 * nominal price, in the pressed direction. Minus is ignored when the result would not be
	 * positive. The spread labels and buttons are refreshed afterwards. The amount is not
	 * recalculated, because it depends only on the lowest selling price.
	 */
	private void adjustStopLoss(boolean plus){
		if(spreadTableIndex != 0){
			if(TextChecks.isEmpty(stopLossEdit)){
				if(!TextChecks.isEmpty(nominalText)){
					BigDecimal nominal = new BigDecimal(NumberFormatter.stripCommas(nominalText.getText().toString()));
					if(nominal.floatValue() > 0){
						// Starting from an empty field, plus uses the tick above the nominal price
						// and minus the tick below it.
						float tickGap = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(nominal.floatValue(), !plus);
						if(plus){
							stopLossEdit.setText(NumberFormatter.formatDecimal(nominal.add(new BigDecimal(tickGap)), priceDecimals, true));
						} else {
							if(nominal.subtract(new BigDecimal(tickGap)).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0){
								stopLossEdit.setText(NumberFormatter.formatDecimal(nominal.subtract(new BigDecimal(tickGap)), priceDecimals, true));
							}
						}
					}
				}
			} else {
				// A true flag snaps down before adding a tick, and false snaps up before
				// subtracting one, so an off-grid price moves to the next grid point in the
				// pressed direction. On a 0.02 grid, 10.05 becomes 10.06 on plus and 10.04 on
				// minus; an on-grid 10.04 becomes 10.06 or 10.02.
				BigDecimal price = computeStopLossPrice(plus);
				if(price.floatValue() > 0){
					if(plus){
						float tickGap = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price.floatValue(), false);
						stopLossEdit.setText(NumberFormatter.formatDecimal(price.add(new BigDecimal(tickGap)), priceDecimals, true));
					} else {
						float tickGap = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price.floatValue(), true);
						if(price.subtract(new BigDecimal(tickGap)).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0){
							stopLossEdit.setText(NumberFormatter.formatDecimal(price.subtract(new BigDecimal(tickGap)), priceDecimals, true));
						}
					}
				}
			}
			if(!TextChecks.isEmpty(stopLossEdit)){
				updateStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue());	
			}
			updateStopLossButtons();
		}
	}
	
	/**
	 * Same one-tick stepping as adjustStopLoss, applied to the lowest selling price. An empty
	 * field starts one tick from the nominal price, and minus is ignored when the result would not
	 * be positive. The amount is also recalculated, since it is based on this price.
	 */
	private void adjustLowestSell(boolean plus){
		if(spreadTableIndex != 0){
			if(TextChecks.isEmpty(lowestSellEdit)){
				if(!TextChecks.isEmpty(nominalText)){
					BigDecimal nominal = new BigDecimal(NumberFormatter.stripCommas(nominalText.getText().toString()));
					if(nominal.floatValue() > 0){
						float tickGap = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(nominal.floatValue(), !plus);
						if(plus){
							lowestSellEdit.setText(NumberFormatter.formatDecimal(nominal.add(new BigDecimal(tickGap)), priceDecimals, true));
						} else {
							if(nominal.subtract(new BigDecimal(tickGap)).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0){
								lowestSellEdit.setText(NumberFormatter.formatDecimal(nominal.subtract(new BigDecimal(tickGap)), priceDecimals, true));
							}
						}
					}
				}
			} else {
				BigDecimal price = computeLowestSellPrice(plus);
				if(price.floatValue() > 0){
					if(plus){
						float tickGap = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price.floatValue(), false);
						lowestSellEdit.setText(NumberFormatter.formatDecimal(price.add(new BigDecimal(tickGap)), priceDecimals, true));
					} else {
						float tickGap = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(spreadTableIndex)).findNextTick(price.floatValue(), true);
						if(price.subtract(new BigDecimal(tickGap)).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0){
							lowestSellEdit.setText(NumberFormatter.formatDecimal(price.subtract(new BigDecimal(tickGap)), priceDecimals, true));
						}
					}
				}
			}
			// The spread labels and fee are refreshed only when the field has a value; the buttons
			// are refreshed either way.
			if(!TextChecks.isEmpty(lowestSellEdit)){
				updateLowestSellSpread(Float.valueOf(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue());
				updateFee();
			}
			updateLowestSellButtons();
		}
	}

	/**
	 * Edit-button callback from the keyboard and option dialogs; it opens the plain keyboard for
	 * the three numeric fields.
	 */
	@Override
	public void onBtnEditClicked(View button) {
		if(button.equals(lowestSellEdit)){
			showInputDialog(lowestSellEdit);
		} else if(button.equals(qtyEdit)){
			showInputDialog(qtyEdit);
		}else if(button.equals(stopLossEdit)){
			showInputDialog(stopLossEdit);
		}
	}

	/**
	 * Central click router for every control the constructor registered; it compares the view
	 * against each field in turn.
	 */
	@Override
	public void onClick(View v) {
		if(v.equals(bidLayout)){
			// Tapping the bid or ask copies a positive price into both price fields and refreshes
			// the amount, tick labels and steppers for each.
			if(!TextChecks.isEmpty(bidText) && Float.valueOf(NumberFormatter.stripCommas(bidText.getText().toString())) > 0){
				activity.updatePopup();
				activity.dismissPopup();
				lowestSellEdit.setText(bidText.getText());
				stopLossEdit.setText(bidText.getText());
				updateFee();
				updateLowestSellSpread(Float.valueOf(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue());
				updateStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue());
				updateLowestSellButtons();
				updateStopLossButtons();
			}
		} else if(v.equals(askLayout)){
			if(!TextChecks.isEmpty(askText) && Float.valueOf(NumberFormatter.stripCommas(askText.getText().toString())) > 0){
				activity.updatePopup();
				activity.dismissPopup();
				lowestSellEdit.setText(askText.getText());
				stopLossEdit.setText(askText.getText());
				updateFee();
				updateLowestSellSpread(Float.valueOf(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue());
				updateStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue());
				updateLowestSellButtons();
				updateStopLossButtons();
			}
		}  else if(v.equals(lowestSellPlusButton)){
			adjustLowestSell(true);
		} else if(v.equals(lowestSellMinusButton)){
			adjustLowestSell(false);
		} else if(v.equals(stopLossPlusButton)){
			adjustStopLoss(true);
		} else if(v.equals(stopLossMinusButton)){
			adjustStopLoss(false);
		} else if(v.equals(qtyPlusButton)){
			adjustQty(true);
		} else if(v.equals(qtyMinusButton)){
			adjustQty(false);
		} else if(v.equals(availableQtyButton)){
			// Needs a stock code before asking; it starts the idle timer with this page as the
			// finish listener and then sends the request. A library-not-loaded error is ignored.
			if(TextChecks.isEmpty(codeEdit)){
				new MessageDialog(activity, R.string.please_input_valid_stock_code).show();
			} else {
				showLoading();
				try {
					IdleTimer.getInstance().start(this);
					MessageSender.getInstance().sendRefresh();
				} catch (LibraryNotLoadedException e) {
				}
			}
		} else if(v.equals(totalFundButton)){
			showLoading();
			try{
				IdleTimer.getInstance().start(this);
				MessageSender.getInstance().sendPing();
			} catch(LibraryNotLoadedException exception){
			}
		} else if(v.equals(logoutButton)){
			activity.onBackPressed();
		} else if(v.equals(quoteButton)){
			// An empty code opens the key input instead of quoting.
			if(codeEdit.getText() == null || codeEdit.getText().length() <= 0){
				showInputDialog(codeEdit);
			} else {
				stockCodeList.clear();
				String oldStockCode = stockCode;
				// Parsing drops leading zeros, so "00005" is stored as "5" and compares equal to a
				// later "5".
				stockCode = String.valueOf(Integer.valueOf(codeEdit.getText().toString()).intValue());

				// Resets the old subscription and display first, and clears inputs only when the
				// numeric code changed, so re-quoting the same stock keeps the entered order
				// values.
				resetPage();
				if(oldStockCode != null && Integer.valueOf(oldStockCode).intValue() != Integer.valueOf(stockCode).intValue()){
					clearInputs();
				}
				activity.dismissPopup();

				showLoading();
				stockCodeValue = Integer.valueOf(stockCode);
				stockCodeList.add(Integer.valueOf(stockCodeValue));					
				try {
					// Requests the stock in the app's language. Any failure dismisses the progress
					// indicator and shows the server-busy message.
					CommandSender.getInstance().sendListCommand((byte) 2, (byte) 10, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), stockCodeList, 1);
				} catch (Exception e1) {
					e1.printStackTrace();
					activity.dismissProgress();
					activity.showServerBusy();
				}
			}
		} else if(v.equals(cancelButton)){
			// Cancel empties the whole form and restores the default good-till date.
			resetPage();
			clearInputs();
			updateGoodTill();
		} else if(v.equals(continueButton)){
			// Only the tap that moves the flag from false to true goes on; the button is disabled
			// until a reply, finish or validation failure releases it.
			if(submitting.compareAndSet(false, true)){
				v.setEnabled(false);
				// Every empty required field is named in one warning, and the flag and button are
				// released before returning.
				if(TextChecks.isEmpty(codeEdit) || TextChecks.isEmpty(qtyEdit) || TextChecks.isEmpty(lowestSellEdit) || TextChecks.isEmpty(stopLossEdit)){
					ArrayList<String> fields = new ArrayList<String>();
					if(TextChecks.isEmpty(codeEdit)){
						fields.add(activity.getString(R.string.stock_code));
					}
					if(TextChecks.isEmpty(qtyEdit)){
						fields.add(activity.getString(R.string.quantity));
					}
					if(TextChecks.isEmpty(lowestSellEdit)){
						fields.add(activity.getString(R.string.lowest_selling_price));
					}
					if(TextChecks.isEmpty(stopLossEdit)){
						fields.add(activity.getString(R.string.stop_loss_price));
					}
					if(fields.size() > 0){
						if(submitting.compareAndSet(true, false)){
							continueButton.setEnabled(true);
							new NullValueWarningDialog(activity, fields).show();
						}
						return;
					} 
				}
				showLoading();
				try {
					IdleTimer.getInstance().start(this);
					// The order carries the code as an int, comma-free price and quantity strings,
					// the good-till text with every dash removed, and two false flags. A send
					// error is only printed, and the flag is cleared only by onMessage, onFinished
					// or the validation path.
					MessageSender.getInstance()
					.sendNewOrder(false, Integer.valueOf(codeEdit.getText().toString()).intValue(), 
							lowestSellEdit.getText().toString().length() > 0 ? NumberFormatter.stripCommas(lowestSellEdit.getText().toString()) : "0", 
									NumberFormatter.stripCommas(qtyEdit.getText().toString()), 
									false, 
									goodTillText.getText().toString().replace("-", ""),
									stopLossEdit.getText().toString().length() > 0 ? NumberFormatter.stripCommas(stopLossEdit.getText().toString()) : "0");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if(v.equals(addToWatchlistButton)){
			// Adds the last quoted code; the host activity must be a WatchlistActivity for the
			// cast to succeed.
			if(stockCode != null && stockCode.length() > 0){
				((WatchlistActivity) activity).addStockToWatchlist(stockCode);
			}
		} else if(v.equals(orderDefinitionText)) {
			// listener is restored after a delay to ignore repeated taps
			orderDefinitionText.setOnClickListener(null);
			// After one second the listener is put back, so taps within that time are lost rather
			// than opening the dialog twice.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					orderDefinitionText.setOnClickListener(StopLossTradePage.this);
				}
			}, 1000);
			new StopLossDefinitionDialog(activity).show();
		} else if(v.equals(goodTillButton) || v.equals(goodTillText)) {
			// Both good-till controls are made inert for one second to stop repeated dialogs.
			goodTillButton.setOnClickListener(null);
			goodTillText.setOnClickListener(null);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {

					goodTillButton.setOnClickListener(StopLossTradePage.this);
					goodTillText.setOnClickListener(StopLossTradePage.this);
				}
			}, 1000);

			// Options are the default date from the session's last message, then each entry of
			// getSymbolNames, all reformatted for display. Any parse failure drops the whole
			// dialog silently.
			ArrayList<String> options = new ArrayList<String>();
			try {
				options.add(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
				int size = SessionConfig.getInstance().getSymbolNames().size();  
				for(int i = 0; i < size; i++){
					options.add(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse((String)SessionConfig.getInstance().getSymbolNames().get(i))));
				}								
				new SpinnerDialog(activity, goodTillText, R.string.good_till, this, options, false, goodTillText.getText().toString()).show();
			} catch (Exception e) {}
		}
	}

	/**
	 * On press, each field opens its option list or keyboard and is disabled for one second.
	 * Returning false leaves the touch unconsumed, so the view's own touch handling still runs.
	 */
	@Override
	public boolean onTouch(final View v, MotionEvent e) {
		if(e.getAction() == MotionEvent.ACTION_DOWN){
			// the touched view is disabled briefly to ignore repeated touches
			v.setEnabled(false);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					v.setEnabled(true);
				}
			}, 1000);
			if(v.equals(lowestSellEdit)){
				showLowestSellOptions();
			} else if(v.equals(stopLossEdit)){
				showStopLossOptions();
			} else if(v.equals(qtyEdit)){
				showQtyOptions();
			} else if(v.equals(codeEdit)){
				showInputDialog(codeEdit);
			} else if(v.equals(amountEdit)){
				showInputDialog(amountEdit);
			}
		}
		return false;
	}
	
	/**
	 * Releases the submit flag and re-enables continue if an order was in flight, then always
	 * shows the server-busy message.
	 */
	@Override
	public void onFinished() {
		if(submitting.compareAndSet(true, false)){
			handler.post(new Runnable() {

				@Override
				public void run() {
					continueButton.setEnabled(true);
				}
			});
		}
		activity.showServerBusy();
	}

	/**
	 * Index selections from the dialogs need no action on this page, so both handlers are empty.
	 */
	@Override
	public void onIndexSelected(int index) {
	}

	@Override
	public void onIndexAndTextSelected(int index, String text) {
	}

	@Override
	public void dispatchKey(View view, BaseKeyboardDialog.Key key) {
		// On ENTER, a live quote session formats the code and runs the quote button. An expired
		// one marks the code invalid.
		if(view.equals(codeEdit)){
			// The stock code is formatted only while the broker session has not expired; otherwise
			// a non-empty code is shown as invalid without sending anything.
			if(key == BaseKeyboardDialog.Key.ENTER){
				if(!BrokerSession.getInstance().isSessionExpired() && !TextChecks.isEmpty(codeEdit)){
					codeEdit.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(codeEdit.getText().toString()).intValue())));
					quoteButton.performClick();
				} else if(!TextChecks.isEmpty(codeEdit)){
					showInvalidStock(Integer.valueOf(codeEdit.getText().toString()).intValue());
				}

			}
		}
	}

	/**
	 * Marks the code invalid and sets stockCodeValue to 0, so later events for the old code are
	 * ignored and no cancel commands are sent for it.
	 */
	private void showInvalidStock(int stockCode){
		nameText.setText(activity.getResources().getString(R.string.invalid_stock_code));
		codeEdit.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(stockCode)));
		stockCodeValue = 0;
	}

	/**
	 * Receives a chosen value from an option or keyboard dialog and refreshes what depends on it:
	 * amount and lowest-sell ticks for that price, amount for quantity, and ticks only for stop
	 * loss.
	 */
	@Override
	public void onViewTextSet(View view, String text) {
		if(view.equals(lowestSellEdit)){
			lowestSellEdit.setText(text);	
			updateFee();
			updateLowestSellButtons();
			// Spread labels are refreshed only with a table present; without one the labels keep
			// their last text.
			if(spreadTableIndex != 0){
				updateLowestSellSpread(Float.valueOf(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue());
				updateLowestSellButtons();
			}
		} else if(view.equals(qtyEdit)){
			qtyEdit.setText(text);
			updateFee();
		} else if(view.equals(goodTillText)){
			goodTillText.setText(text);
		} else if(view.equals(stopLossEdit)) {
			stopLossEdit.setText(text);
			updateStopLossButtons();
			if(spreadTableIndex != 0){
				updateStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue());
				updateStopLossButtons();
			}
		}
	}

	/**
	 * Request acknowledgements need no handling here.
	 */
	@Override
	public void onRequest(OrderAck status) {
	}

	/**
	 * Keeps the pre-check only when its code equals the entered code as integers, so "00005"
	 * matches 5. A parse failure, such as an empty code field, drops it silently.
	 */
	@Override
	public void onResponse(OrderPreCheck status) {
		try{
			if(Integer.valueOf(status.getStockCode()).intValue() == Integer.valueOf(codeEdit.getText().toString()).intValue()){
				orderStatus = status;
			}
		} catch(Exception e){}
	}

	/**
	 * A ledger reply invalidates the stored pre-check, so the next fund dialog receives null until
	 * a matching pre-check arrives.
	 */
	@Override
	public void onLedger(SimpleRecord status) {
		orderStatus = null;
	}

	/**
	 * Stops the idle timer and shows the usable-fund dialog with whatever pre-check is stored, all
	 * on the handler thread.
	 */
	@Override
	public void onInvoice(Invoice status) {
		handler.post(new Runnable() {
			@Override
			public void run(){
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				new TotalUsableFundDialog(activity, orderStatus).show();
			}
		});
	}

	/**
	 * Shows the second fund dialog for the received entries, on the handler thread after stopping
	 * the idle timer.
	 */
	@Override
	public void onNotification(final EntryGroup status) {
		final Context context = activity;
		handler.post(new Runnable() {
			@Override
			public void run(){
				IdleTimer.getInstance().stop();
				activity.dismissProgress();
				new TotalUsableFundDialog2(context, status, (byte) 2).show();
			}
		});
	}

	/**
	 * Only acts when an order is in flight; a reply arriving after the flag was already cleared is
	 * ignored. The flag is cleared before any branch, so a second reply to the same order is
	 * dropped.
	 */
	@Override
	public void onMessage(final DetailRecord2 status) {
		final StopLossTradePage self = this;
		if(submitting.compareAndSet(true, false)){
			handler.post(new Runnable() {
				@Override
				public void run() {
					continueButton.setEnabled(true);
					activity.dismissProgress();
				}
			});
			IdleTimer.getInstance().stop();
			// 7001 goes on to the confirmation tab, 7222 opens the spread dialog, any other code shows an error
			if("7001".equals(status.getValue6())){
				navigateToConfirmation(status);				
			} else if("7222".equals(status.getValue6())){
				handler.post(new Runnable() {
					@Override
					public void run() {
						new Over24SpreadDialog(activity, (StatusCallback) self, status).show();
					}
				});
			} else {
				handler.post(new Runnable() {
					@Override
					public void run() {
						try{
							// A code with a mapped message uses it; otherwise the generic error
							// shows the raw code. A non-numeric code throws and no dialog appears.
							int messageId = IasiaMessages.getMessage(Integer.valueOf(status.getValue6()));
							MessageDialog dialog = messageId > 0 ? new MessageDialog(activity, messageId) : new MessageDialog(activity, activity.getString(R.string.general_error, status.getValue6()));
							dialog.show();
						} catch(Exception e){}
					}
				});
			}
		}
	}

	/**
	 * The reply's name map decides validity. If the current code is present, the code is shown
	 * padded, the name is set, the watchlist button appears and a flagged list command follows.
	 * Otherwise the code is marked invalid.
	 */
	@Override
	public void onLoginResponse(final AckMessage message) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				activity.dismissProgress();
				if(message.getNames() != null && message.getNames().containsKey(stockCodeValue)){
					activity.applyStoredId(stockCodeValue, false);
					codeEdit.setText(NumberFormatter.formatPadded5(stockCodeValue));
					nameText.setText((CharSequence)message.getNames().get(Integer.valueOf(stockCodeValue)));
					addToWatchlistButton.setVisibility(View.VISIBLE);
					try {
						CommandSender.getInstance().sendFlaggedListCommand((byte) 2, (byte) 10, stockCodeList, true, false, false, false, false);
					} catch (Exception e) {
					}
				} else {
					showInvalidStock(stockCodeValue);
				}
			}
		});
	}

	/**
	 * Bid and ask updates share one message type; isBid chooses the field, and messages for other
	 * codes are ignored.
	 */
	@Override
	public void onEvent(final QuoteMessage quote) {
		if(stockCodeValue == quote.getStockId()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					if(quote.isBid()){
						updateBid(quote);
					} else {
						updateAsk(quote);
					}
				}
			});
		}
	}

	/**
	 * A negative price clears the bid; otherwise it is formatted, flashed if changed, then shown.
	 */
	private synchronized void updateBid(QuoteMessage quote){
		if(quote.getPrice() >= 0){
			String bid = NumberFormatter.formatFloatDigits(quote.getPrice(), priceDecimals, true);
			setTextIfChanged(bidText, bid);
			bidText.setText(bid);
		} else {
			bidText.setText("");
		}
	}
	/**
	 * Same rule as updateBid, applied to the ask.
	 */
	private synchronized void updateAsk(QuoteMessage quote){
		if(quote.getPrice() >= 0){
			String ask = NumberFormatter.formatFloatDigits(quote.getPrice(), priceDecimals, true);
			setTextIfChanged(askText, ask);
			askText.setText(ask);
		} else {
			askText.setText("");
		}
	}

	/**
	 * Lot size comes from the record's quantity and the spread-table index from its status. The
	 * currency label uses NameTranslator when it can and the default label when translation
	 * throws.
	 */
	private void applyStockInfo(BaseRecord info){
		lotSize = info.getQuantity();
		spreadTableIndex = info.getStatus();
		lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, info.getQuantity()));
		try {
			stopLossCurrencyText.setText(NameTranslator.getInstance().translate(info.getName()));
			lowestSellCurrencyText.setText(NameTranslator.getInstance().translate(info.getName()));
		} catch(Exception e) {
			stopLossCurrencyText.setText(CurrencyLabels.getDefaultLabel(info.getName()));
			lowestSellCurrencyText.setText(CurrencyLabels.getDefaultLabel(info.getName()));
		}			
	}

	@Override
	public void onStatusChange(SecurityDataPacket packet) {
		// The packet's map is keyed by stock code. The stock info is applied before
		// requestStockData in the same posted task, so later price updates already see the lot
		// size and spread table.
		if(packet.beforeRead() != null){
			final BaseRecord record = (BaseRecord)packet.beforeRead().get(stockCodeValue);
			if(record != null){
				handler.post(new Runnable() {
					@Override
					public void run() {
						applyStockInfo(record);
						requestStockData();
					}
				});
			}
		}
	}

	/**
	 * Stores the quote packet as the change baseline and recalculates the change on the handler
	 * thread.
	 */
	@Override
	public void onEvent(final QuotePacket packet) {
		if(stockCodeValue == packet.beforeRead()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					setIndex(packet);
				}
			});
		}
	}
	
	private void setIndex(QuotePacket packet){
		index = packet;
		updateChange(quote, index);
	}

	/**
	 * Trade packets for the current code update the nominal price on the handler thread.
	 */
	@Override
	public void onEvent(final TradePacket packet) {
		if(stockCodeValue == packet.beforeRead()){
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateQuote(packet);		
				}
			});
		}
	}

	/**
	 * Shows the nominal value (getLow), stores the packet for change calculation, and refreshes
	 * both tick labels. Each label uses the entered price when present and the nominal value
	 * otherwise. The stepper buttons are not refreshed here.
	 */
	private synchronized void updateQuote(TradePacket packet){
		if(packet.getLow() >= 0){
			String price = NumberFormatter.formatFloatDigits(packet.getLow(), priceDecimals, true);
			setTextIfChanged(nominalText, price);
			nominalText.setText(price);
		} else {
			nominalText.setText("");
		}
		
		quote = packet;
		updateChange(quote, index);

		if(TextChecks.isEmpty(stopLossEdit)){
			updateStopLossSpread(packet.getLow());
		} else {
			updateStopLossSpread(new BigDecimal(NumberFormatter.stripCommas(stopLossEdit.getText().toString())).floatValue());
		}
		if(TextChecks.isEmpty(lowestSellEdit)){
			updateLowestSellSpread(packet.getLow());
		} else {
			updateLowestSellSpread(new BigDecimal(NumberFormatter.stripCommas(lowestSellEdit.getText().toString())).floatValue());
		}
	}

	/**
	 * Every request that waits for a server reply shows the activity's loading dialog through this
	 * method.
	 */
	private void showLoading(){
		activity.showLoadingDialog();
	}

	/**
	 * Final keyboard text for a field. Quantity and prices are accepted only when positive and are
	 * reformatted, quantity with no decimals and prices with priceDecimals. An entered amount is
	 * formatted and then converted by updateAmount into whole lots.
	 */
	@Override
	public void dispatchText(View view, String text) {
		if(view.equals(qtyEdit)){
			if(!TextChecks.isEmpty(text)){
				BigDecimal qty = new BigDecimal(NumberFormatter.stripCommas(text));
				if(qty.compareTo(BigDecimal.ZERO) > 0){
					qtyEdit.setText(NumberFormatter.formatDecimal(qty, 0, true));	
					updateFee();
				}
			}
		} else if(view.equals(lowestSellEdit)){
			if(!TextChecks.isEmpty(text)){
				BigDecimal val = new BigDecimal(NumberFormatter.stripCommas(text));	
				if(val.compareTo(BigDecimal.ZERO) > 0){
					lowestSellEdit.setText(NumberFormatter.formatDecimal(val, priceDecimals, true));
					updateFee();
					if(spreadTableIndex != 0){
						// The tick labels are computed from the raw typed text, not from the
						// reformatted field value.
						updateLowestSellSpread(Float.valueOf(NumberFormatter.stripCommas(text)).floatValue());
						updateLowestSellButtons();
					}
				}
			}
		} else if(view.equals(stopLossEdit)){
			if(!TextChecks.isEmpty(text)){
				BigDecimal val = new BigDecimal(NumberFormatter.stripCommas(text));	
				if(val.compareTo(BigDecimal.ZERO) > 0){
					stopLossEdit.setText(NumberFormatter.formatDecimal(val, priceDecimals, true));
					if(spreadTableIndex != 0){
						updateStopLossSpread(Float.valueOf(NumberFormatter.stripCommas(text)).floatValue());
						updateStopLossButtons();
					}
				}
			}
		} else if(view.equals(codeEdit)){
			codeEdit.setText(text);
		} else if(view.equals(amountEdit)){
			// An amount cannot be used without a lowest selling price, so it is cleared in that
			// case.
			if(TextChecks.isEmpty(lowestSellEdit)){
				amountEdit.setText("");
			} else {
				amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), activity.getResources().getInteger(R.integer.dp_fee), true));
			}
			updateAmount();
		}
	}

	/**
	 * onMessage passes this page as the StatusCallback to Over24SpreadDialog; this entry point
	 * goes straight to the confirmation tab with the given status.
	 */
	@Override
	public void onOrderStatusChanged(DetailRecord2 status) {
		navigateToConfirmation(status);
	}
}
