/*
 * Drives a form that changes the quantity and price of an existing order and sends the change to
 * the server. loadFromIntent reads the order from the activity's intent and posts
 * populateFromOrder. That method ends by clicking the quote button, which asks for the stock's
 * name; onLoginResponse then asks for the stock's data, and onStatusChange stores lot size and
 * price band and subscribes to the stock. Streamed trade, depth and bid/ask packets are filtered
 * by orderId and posted through handler to refresh the quote area. The steppers and pickers work
 * from lotSize and the price table at priceBandIndex. Continue sends the change through
 * MessageSender, guarded by isSubmitting, and onMessage or onFinished releases that guard.
 */
package com.evvevik.bcm.stocktrading.trade.streaming.modifyorder;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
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
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;
import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.activity.WatchlistActivity;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.quote.common.manager.NameTranslator;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.trade.callback.StatusCallback;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderTypeDefinitionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.confirm.SubMenuBar;
import com.evvevik.bcm.stocktrading.trade.ordertype.CurrencyLabels;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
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
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.EventHandlerB;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.PriceTable;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.TradePacket;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance acts as the listener for many dispatcher interfaces. registerListeners hooks it up
 * under key 31 and unregisterListeners removes it, so those two calls must be made in pairs.
 */
public class ModifyOrderPage
  implements View.OnClickListener, View.OnTouchListener, NotificationListener, MessageListener, FinishedListener, RequestLedgerListener, StatusCallback, OnKeyboardListener, KeyListener, ConnectionListener, EventHandlerB, StatusListener, IndexListener, IndexUpdater
{
  private ImageButton totalFundButton = null;
  private ImageButton availableQtyButton = null;
  private Button logoutButton = null;
  private ImageButton addToWatchlistButton = null;
  private TextView stockNameText = null;
  private TextView nominalText = null;
  private AutoResizeTextView changeText = null;
  private TextView bidText = null;
  private TextView askText = null;
  private RelativeLayout bidLayout = null;
  private RelativeLayout askLayout = null;
  private TextView accountNumberLabel = null;
  private TextView accountNumberText = null;
  private TextView accountTypeText = null;
  private ToggleButton buyToggle = null;
  private ToggleButton sellToggle = null;
  private EditText stockCodeEdit = null;
  private Button quoteButton = null;
  private TextView stockCodeLabel = null;
  private TextView orderTypeLabel = null;
  private AutoResizeTextView orderTypeText = null;
  private AutoResizeTextView quantityLabel = null;
  private ImageButton qtyMinusButton = null;
  private AutoResizeEditText qtyEdit = null;
  private ImageButton qtyPlusButton = null;
  private AutoResizeTextView lotText = null;
  private TextView priceLabel = null;
  private ImageButton priceMinusButton = null;
  private AutoResizeEditText priceEdit = null;
  private ImageButton pricePlusButton = null;
  private TextView spreadPlusText = null;
  private TextView spreadMinusText = null;
  private TextView currencyText = null;
  private TextView amountLabel = null;
  private AutoResizeEditText amountEdit = null;
  private TextView goodTillLabel = null;
  private TextView goodTillText = null;
  private Button cancelButton = null;
  private Button continueButton = null;
  private BaseActivity activity = null;
  /**
   * Stock id that streamed packets are matched against and that the subscribe and unsubscribe
   * commands carry. In the shown code a nonzero value is set only by the quote-button click;
   * showInvalidStock and resetForm put it back to 0.
   */
  private int orderId = 0;
  /**
   * Shares per lot, taken from the BaseRecord in updateLot. While it is 0, the quantity stepper
   * does nothing, the quantity picker falls back to the keypad and updateAmountFromQty is skipped.
   */
  private long lotSize = 0L;
  /**
   * Key into StockDataCache's market lists, used to find the price table for tick lookups. A value
   * of 0 (set by resetForm) turns off price stepping and the price picker.
   */
  private byte priceBandIndex = 0;
  /**
   * Number of decimals used for every displayed or computed price. It is read from a resource in
   * the constructor.
   */
  private int priceDecimals = 0;
  /**
   * Holds only the current orderId; it is cleared and refilled on every quote click and sent with
   * the list commands.
   */
  private ArrayList<Integer> orderIdList = null;
  private ArrayList<String> orderTypeOptions = null;
  private ArrayList<String> qtyOptions = null;
  private ArrayList<String> priceOptions = null;

  /**
   * Pre-check record for the stock code now shown. It is replaced by onResponse only when the
   * codes match, cleared by onLedger, and passed to TotalUsableFundDialog.
   */
  private OrderPreCheck stockInfo = null;

  /**
   * Latest trade and depth packets for orderId. updateChange needs both of them before it can work
   * out the change figure.
   */
  private TradePacket quote = null;
  private QuotePacket quoteDepth = null;
  private Handler handler = null;
  private TabHost tabHost = null;
  /**
   * Scratch buffers for the quantity picker: 50 steps up, and 49 steps down filled from the last
   * slot backward.
   */
  private String[] qtyUpSteps = new String[50];
  private String[] qtyDownSteps = new String[49];
  /**
   * Scratch buffers for the price picker: 50 ticks each way, with the down buffer filled from its
   * end so that reading it forward gives ascending prices.
   */
  private String[] priceUpSteps = new String[50];
  private String[] priceDownSteps = new String[50];
  private String stockName = null;

  /**
   * True when the intent lacks the MODIFY_ORDER extra. In that case populateFromOrder first resets
   * the form and then fills quantity, price and order type from the order.
   */
  private boolean isNewOrder = true;

  private OrderDetailExtended orderResponse = null;
  private ScrollView scrollView = null;
  private RelativeLayout remarkLayout = null;
  private LinearLayout buttonLayout = null;
  private SubMenuBar navigator = null;
  private AutoResizeTextView orderDefinitionText = null;
  /**
   * Set by the continue click and cleared by whichever of onMessage or onFinished runs first. Its
   * compareAndSet calls let only one submission be in flight and only one reply be handled.
   */
  private AtomicBoolean isSubmitting = new AtomicBoolean(false);

  public ModifyOrderPage(BaseActivity baseActivity, RelativeLayout baseLayout, TabHost parentTabHost, BrokerDisclaimerListener disclaimerListener, SubMenuBar subMenuBar)
  {
    this.navigator = subMenuBar;
    this.tabHost = parentTabHost;
    this.scrollView = ((ScrollView)parentTabHost.findViewById(R.id.layout_streaming_modify_order));
    this.remarkLayout = ((RelativeLayout)this.scrollView.findViewById(R.id.layout_odd_lot_remark));
    this.buttonLayout = ((LinearLayout)this.scrollView.findViewById(R.id.layout_btn));
    // Runs this early because hideOddLotRemark needs scrollView, remarkLayout and buttonLayout,
    // and all three are assigned just above.
    hideOddLotRemark();
    this.activity = baseActivity;
    // Header controls come from baseLayout, while the form controls below are looked up inside
    // scrollView.
    this.totalFundButton = ((ImageButton)baseLayout.findViewById(R.id.ibtn_total_usable_fund));
    this.totalFundButton.setOnClickListener(this);
    this.availableQtyButton = ((ImageButton)baseLayout.findViewById(R.id.ibtn_available_qty));
    this.availableQtyButton.setOnClickListener(this);
    this.logoutButton = ((Button)baseLayout.findViewById(R.id.btn_logout));
    this.logoutButton.setOnClickListener(this);
    disclaimerListener.setBrokerDisclaimerButton((ImageView)baseLayout.findViewById(R.id.iv_logo));
    this.addToWatchlistButton = ((ImageButton)this.scrollView.findViewById(R.id.ibtn_add_to_watchlist));
    this.addToWatchlistButton.setOnClickListener(this);
    this.stockNameText = ((TextView)this.scrollView.findViewById(R.id.tv_name));
    this.nominalText = ((TextView)this.scrollView.findViewById(R.id.tv_nominal));
    this.changeText = ((AutoResizeTextView)this.scrollView.findViewById(R.id.tv_chg));
    this.bidText = ((TextView)this.scrollView.findViewById(R.id.tv_bid));
    this.askText = ((TextView)this.scrollView.findViewById(R.id.tv_ask));
    this.bidLayout = ((RelativeLayout)this.scrollView.findViewById(R.id.layout_bid));
    this.bidLayout.setOnClickListener(this);
    this.askLayout = ((RelativeLayout)this.scrollView.findViewById(R.id.layout_ask));
    this.askLayout.setOnClickListener(this);
    this.accountNumberLabel = ((TextView)this.scrollView.findViewById(R.id.tv_label_account_number));
    this.accountNumberText = ((TextView)this.scrollView.findViewById(R.id.tv_account_number));
    this.accountTypeText = ((TextView)this.scrollView.findViewById(R.id.tv_account_type));
    this.buyToggle = ((ToggleButton)this.scrollView.findViewById(R.id.tbtn_buy));
    // The buy/sell side is fixed by the order being changed, so both toggles only display the side
    // that populateFromOrder sets.
    this.buyToggle.setEnabled(false);
    this.sellToggle = ((ToggleButton)this.scrollView.findViewById(R.id.tbtn_sell));
    this.sellToggle.setEnabled(false);
    this.stockCodeLabel = ((TextView)this.scrollView.findViewById(R.id.tv_label_stock_code));
    this.stockCodeEdit = ((EditText)this.scrollView.findViewById(R.id.et_code));
    this.quoteButton = ((Button)this.scrollView.findViewById(R.id.btn_quote));
    this.quoteButton.setOnClickListener(this);
    this.orderTypeLabel = ((TextView)this.scrollView.findViewById(R.id.tv_label_order_type));
    this.orderTypeText = ((AutoResizeTextView)this.scrollView.findViewById(R.id.tv_order_type));
    this.quantityLabel = ((AutoResizeTextView)this.scrollView.findViewById(R.id.tv_label_quantity));
    this.qtyMinusButton = ((ImageButton)this.scrollView.findViewById(R.id.ibtn_qty_minus));
    this.qtyMinusButton.setOnClickListener(this);
    this.qtyEdit = ((AutoResizeEditText)this.scrollView.findViewById(R.id.et_qty));
    // The quantity, price and amount fields get touch listeners rather than click listeners.
    // onTouch opens the picker or keypad on the first press.
    this.qtyEdit.setOnTouchListener(this);
    this.qtyPlusButton = ((ImageButton)this.scrollView.findViewById(R.id.ibtn_qty_plus));
    this.qtyPlusButton.setOnClickListener(this);
    this.lotText = ((AutoResizeTextView)this.scrollView.findViewById(R.id.tv_lot));
    this.priceLabel = ((TextView)this.scrollView.findViewById(R.id.tv_label_price));
    this.priceMinusButton = ((ImageButton)this.scrollView.findViewById(R.id.ibtn_price_minus));
    this.priceMinusButton.setOnClickListener(this);
    this.priceEdit = ((AutoResizeEditText)this.scrollView.findViewById(R.id.et_price));
    this.priceEdit.setOnTouchListener(this);
    this.pricePlusButton = ((ImageButton)this.scrollView.findViewById(R.id.ibtn_price_plus));
    this.pricePlusButton.setOnClickListener(this);
    this.amountLabel = ((TextView)this.scrollView.findViewById(R.id.tv_label_amount));
    this.amountEdit = ((AutoResizeEditText)this.scrollView.findViewById(R.id.et_amount));
    this.amountEdit.setOnTouchListener(this);
    this.goodTillLabel = ((TextView)this.scrollView.findViewById(R.id.tv_label_good_till));
    this.goodTillText = ((TextView)this.scrollView.findViewById(R.id.tv_good_till));
    this.cancelButton = ((Button)this.scrollView.findViewById(R.id.btn_cancel));
    this.cancelButton.setOnClickListener(this);
    this.continueButton = ((Button)this.scrollView.findViewById(R.id.btn_continue));
    this.continueButton.setOnClickListener(this);
    this.spreadMinusText = ((TextView)this.scrollView.findViewById(R.id.tv_spread_minus));
    this.spreadPlusText = ((TextView)this.scrollView.findViewById(R.id.tv_spread_plus));
    this.currencyText = ((TextView)this.scrollView.findViewById(R.id.tv_currency));
    // The Handler is bound to the looper of the thread that builds this page. Every callback below
    // posts its view changes through it.
    this.handler = new Handler();
    this.orderIdList = new ArrayList();
    this.orderTypeOptions = new ArrayList();
    this.qtyOptions = new ArrayList();
    this.priceOptions = new ArrayList();
    // loadOrderTypes reads resources through this.activity, so it has to run after activity is
    // assigned at the top of the constructor.
    loadOrderTypes();
    this.priceDecimals = baseActivity.getResources().getInteger(R.integer.dp_price);
    // The quantity label font is chosen from the language setting: "en" gets one bundled font
    // asset and every other language gets the other.
    if ("en".equals(AppSettings.getInstance().getLanguage2()))
      this.quantityLabel.setTypeface(Typeface.createFromAsset(baseActivity.getApplicationContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
    else
      this.quantityLabel.setTypeface(Typeface.createFromAsset(baseActivity.getApplicationContext().getAssets(), "fonts/DroidSansFallback.ttf"));
    this.quantityLabel.setText(baseActivity.getString(R.string.new_quantity));
    this.priceLabel.setText(R.string.new_price);
    this.orderDefinitionText = ((AutoResizeTextView)this.scrollView.findViewById(R.id.tv_order_defination));
    // The whole "what is it" text is underlined so that it reads as a link; its click is handled
    // at the end of onClick.
    SpannableString underlinedText = new SpannableString(baseActivity.getString(R.string.what_is_it));
    underlinedText.setSpan(new UnderlineSpan(), 0, underlinedText.length(), 0);
    this.orderDefinitionText.setText(underlinedText);
    this.orderDefinitionText.setOnClickListener(this);
  }

  /**
   * Fills the "+" and "-" labels with the tick sizes around price. A non-positive result from
   * the price table shows as 0, which updateSpreadButtons then reads as "disable".
   */
  private synchronized void refreshSpread(float price)
  {
    // Judging by its use in adjustPrice, findNextTick(price, false) gives the step size upward
    // (shown in the "+" label) and findNextTick(price, true) gives the step size downward (shown
    // in the "-" label).
    float f1 = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(price, false);
    float f2 = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(price, true);
    if (f1 > 0.0F)
      this.spreadPlusText.setText(this.activity.getResources().getString(R.string.upper_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(f1, this.priceDecimals, true) }));
    else
      this.spreadPlusText.setText(this.activity.getResources().getString(R.string.upper_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(0.0F, this.priceDecimals, true) }));
    if (f2 > 0.0F)
      this.spreadMinusText.setText(this.activity.getResources().getString(R.string.lower_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(f2, this.priceDecimals, true) }));
    else
      this.spreadMinusText.setText(this.activity.getResources().getString(R.string.lower_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(0.0F, this.priceDecimals, true) }));
  }

  /**
   * Opens a numeric keypad sized to 90% of the screen width and two-thirds of its height. For
   * example, a 1080×1920 screen gives 972×1280. Price and amount get a decimal keypad, quantity
   * gets an integer one, and any other view is ignored.
   */
  private void showInputDialog(EditText editText)
  {
    if (editText.equals(this.priceEdit))
      new DecimalKeyboardDialog(this.activity, this.priceEdit, this, R.string.please_input_price, true, this.activity.getResources().getInteger(R.integer.price_max_digit), 81, this.activity.getResources().getDisplayMetrics().widthPixels - this.activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(this.activity.getResources().getDisplayMetrics().heightPixels / 1.5D)).show();
    else if (editText.equals(this.qtyEdit))
      new IntegerKeyboardDialog(this.activity, this.qtyEdit, this, R.string.please_input_qty, R.string.keyboard_confirm, true, this.activity.getResources().getInteger(R.integer.qty_max_digit), 81, this.activity.getResources().getDisplayMetrics().widthPixels - this.activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(this.activity.getResources().getDisplayMetrics().heightPixels / 1.5D)).show();
    else if (editText.equals(this.amountEdit))
      new DecimalKeyboardDialog(this.activity, this.amountEdit, this, R.string.please_input_amount, true, this.activity.getResources().getInteger(R.integer.amount_max_digit), 81, this.activity.getResources().getDisplayMetrics().widthPixels - this.activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(this.activity.getResources().getDisplayMetrics().heightPixels / 1.5D)).show();
  }

  /**
   * Despite its name, this only flashes the background, and only when the field already holds text
   * that differs from the new value. Callers set the text afterwards. For example, a bid going
   * from "4.50" to "4.51" flashes, but the first fill from empty does not.
   */
  private void setTextIfChanged(TextView textView, String text)
  {
    if ((!TextChecks.isEmpty(textView)) && (!textView.getText().toString().equals(text)))
      ViewFlasher.flashBackground(textView);
  }

  /**
   * Change = trade.getLow() − depth.afterRead(), and percent = change ÷ afterRead × 100. For
   * example, 10.20 against 10.00 gives +0.20 and 2%. A rise uses the "rise" format; a fall and no
   * change share the plain format.
   */
  private void updateChange(TradePacket trade, QuotePacket depth)
  {
    String str;
    Object color;
    // Both packets must be present and both values positive. If both are present but either value
    // is ≤ 0, the text is blanked in the default colour. If either packet is missing, the text is
    // left as it was.
    if ((trade != null) && (depth != null) && (trade.getLow() > 0.0F) && (depth.afterRead() > 0.0F))
    {
      float f1 = trade.getLow() - depth.afterRead();
      float f = f1 / depth.afterRead() * 100.0F;
      if (f1 > 0.0F)
      {
        str = this.activity.getResources().getString(R.string.price_chg_formatter_rise, new Object[] { NumberFormatter.formatFloatDigits(f1, this.activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(f, this.activity.getResources().getInteger(R.integer.dp_pct_chg), false) });
        // Style 2 picks the "hk" rise and drop colours; any other style picks the "cn" ones.
        if (AppSettings.getInstance().getStyle() == 2)
          color = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_rise_hk));
        else
          color = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_rise_cn));
      }
      else if (f1 < 0.0F)
      {
        str = this.activity.getResources().getString(R.string.price_chg_formatter, new Object[] { NumberFormatter.formatFloatDigits(f1, this.activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(f, this.activity.getResources().getInteger(R.integer.dp_pct_chg), false) });
        if (AppSettings.getInstance().getStyle() == 2)
          color = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_drop_hk));
        else
          color = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_drop_cn));
      }
      else
      {
        str = this.activity.getResources().getString(R.string.price_chg_formatter, new Object[] { NumberFormatter.formatFloatDigits(f1, this.activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(f, this.activity.getResources().getInteger(R.integer.dp_pct_chg), false) });
        color = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_default));
      }
      // setTextIfChanged must run before setText so that it compares against the old text.
      this.changeText.setTextColor(((Integer)color).intValue());
      setTextIfChanged(this.changeText, str);
      this.changeText.setText(str);
    }
    else if ((trade != null) && (depth != null))
    {
      color = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_default));
      this.changeText.setTextColor(((Integer)color).intValue());
      this.changeText.setText("");
    }
  }

  /**
   * From the BaseRecord, getQuantity becomes the lot size and getStatus becomes the price band
   * index. These two values turn on quantity and price stepping.
   */
  private void updateLot(BaseRecord record)
  {
    this.lotSize = Long.valueOf(record.getQuantity()).longValue();
    this.priceBandIndex = record.getStatus();
    this.lotText.setText(this.activity.getResources().getString(R.string.shares_per_lot_formatter, new Object[] { Integer.valueOf(record.getQuantity()) }));
    try
    {
      // If translating the record's name throws, CurrencyLabels supplies a fallback label.
      this.currencyText.setText(NameTranslator.getInstance().translate(record.getName()));
    }
    catch (Exception e)
    {
      this.currencyText.setText(CurrencyLabels.getDefaultLabel(record.getName()));
    }
  }

  /**
   * A negative price blanks the bid; zero is still shown, but onClick ignores a bid that is not
   * positive.
   */
  private void updateBid(QuoteMessage quoteMsg)
  {
    if (quoteMsg.getPrice() >= 0.0F)
    {
      String str = NumberFormatter.formatFloatDigits(quoteMsg.getPrice(), this.priceDecimals, true);
      setTextIfChanged(this.bidText, str);
      this.bidText.setText(str);
    }
    else
    {
      this.bidText.setText("");
    }
  }

  /**
   * Stores the new depth and recomputes the change against whichever trade arrived last.
   */
  private void setQuoteDepth(QuotePacket depth)
  {
    this.quoteDepth = depth;
    updateChange(this.quote, this.quoteDepth);
  }

  /**
   * Synchronized like refreshSpread. It stores the trade, and then centres the spread labels on
   * the price the user entered, or on the last price when the price field is empty. stripCommas
   * lets a grouped entry such as "1,234.50" parse.
   */
  private synchronized void updateLastPrice(TradePacket trade)
  {
    if (trade.getLow() >= 0.0F)
    {
      String str = NumberFormatter.formatFloatDigits(trade.getLow(), this.priceDecimals, true);
      setTextIfChanged(this.nominalText, str);
      this.nominalText.setText(str);
    }
    else
    {
      this.nominalText.setText("");
    }
    this.quote = trade;
    updateChange(this.quote, this.quoteDepth);
    if (TextChecks.isEmpty(this.priceEdit))
      refreshSpread(trade.getLow());
    else
      refreshSpread(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
  }

  /**
   * Buy uses the bid colour on every field label and sell uses the ask colour. The checked side's
   * toggle text uses the "on" colour.
   */
  private void updateSideColors(boolean isBuy)
  {
    this.quantityLabel.setTextSize(2, this.activity.getResources().getInteger(R.integer.new_qty_label_text_size_800));
    if (isBuy)
    {
      this.buyToggle.setTextColor(this.activity.getResources().getColor(R.color.tbtn_text_on));
      this.sellToggle.setTextColor(this.activity.getResources().getColor(R.color.tbtn_text_off));
      this.stockCodeLabel.setTextColor(this.activity.getResources().getColor(R.color.text_bid));
      this.orderTypeLabel.setTextColor(this.activity.getResources().getColor(R.color.text_bid));
      this.quantityLabel.setTextColor(this.activity.getResources().getColor(R.color.text_bid));
      this.priceLabel.setTextColor(this.activity.getResources().getColor(R.color.text_bid));
      this.amountLabel.setTextColor(this.activity.getResources().getColor(R.color.text_bid));
      this.goodTillLabel.setTextColor(this.activity.getResources().getColor(R.color.text_bid));
    }
    else
    {
      this.buyToggle.setTextColor(this.activity.getResources().getColor(R.color.tbtn_text_off));
      this.sellToggle.setTextColor(this.activity.getResources().getColor(R.color.tbtn_text_on));
      this.stockCodeLabel.setTextColor(this.activity.getResources().getColor(R.color.text_ask));
      this.orderTypeLabel.setTextColor(this.activity.getResources().getColor(R.color.text_ask));
      this.quantityLabel.setTextColor(this.activity.getResources().getColor(R.color.text_ask));
      this.priceLabel.setTextColor(this.activity.getResources().getColor(R.color.text_ask));
      this.amountLabel.setTextColor(this.activity.getResources().getColor(R.color.text_ask));
      this.goodTillLabel.setTextColor(this.activity.getResources().getColor(R.color.text_ask));
    }
  }

  /**
   * Puts the reply, the order, the entered values and the derived lot and spread strings into the
   * activity's intent for the confirmation tab. A lot size of 0 is sent as "-".
   */
  private void openConfirmation(DetailRecord2 reply)
  {
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", reply);
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE", this.orderResponse);
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", this.stockNameText.getText().toString());
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.NEW_QTY", this.qtyEdit.getText().toString());
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.NEW_PRICE", this.priceEdit.getText().toString());
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", this.goodTillText.getText().toString());
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", this.currencyText.getText().toString());
    if (this.lotSize > 0L)
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(this.lotSize));
    else
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");
    // The spreads are recomputed from the entered price. A negative tick is written as 0, and any
    // failure (for example an unparsable price) is written as "-".
    try
    {
      float f = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue(), false);
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", NumberFormatter.formatFloatDigits(f >= 0.0F ? f : 0.0F, this.priceDecimals, true));
    }
    catch (Exception e)
    {
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
    }
    try
    {
      float f = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue(), true);
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", NumberFormatter.formatFloatDigits(f >= 0.0F ? f : 0.0F, this.priceDecimals, true));
    }
    catch (Exception e)
    {
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
    }
    // The tab switch is posted because onMessage calls this method directly rather than from a
    // Runnable on the handler.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        ModifyOrderPage.this.tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
      }
    });
  }

  /**
   * Mirrors updateBid for the ask side: a negative price blanks the field and zero is shown.
   */
  private void updateAsk(QuoteMessage quoteMsg)
  {
    if (quoteMsg.getPrice() >= 0.0F)
    {
      String str = NumberFormatter.formatFloatDigits(quoteMsg.getPrice(), this.priceDecimals, true);
      setTextIfChanged(this.askText, str);
      this.askText.setText(str);
    }
    else
    {
      this.askText.setText("");
    }
  }

  /**
   * Does nothing until lotSize is known. An empty field starts at one lot. Plus adds one lot.
   * Minus subtracts one lot but keeps the old value if the result would be ≤ 0. Example with a lot
   * of 500: 1,000 becomes 500, and 500 stays 500. Values are not snapped to whole lots, so 1,200
   * plus one lot gives 1,700.
   */
  private void adjustQty(boolean isPlus)
  {
    if (this.lotSize > 0L)
    {
      BigDecimal qty;
      if (TextChecks.isEmpty(this.qtyEdit))
      {
        this.qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(this.lotSize), 0, true));
      }
      else if (isPlus)
      {
        qty = new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString()));
        qty = qty.add(new BigDecimal(this.lotSize));
        this.qtyEdit.setText(NumberFormatter.formatDecimal(qty, 0, true));
      }
      else
      {
        qty = new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString()));
        qty = qty.subtract(new BigDecimal(this.lotSize));
        if (qty.intValue() > 0)
          this.qtyEdit.setText(NumberFormatter.formatDecimal(qty, 0, true));
      }
      // Recomputes the amount on every path, including a minus step that was refused.
      updateFee();
    }
  }

  /**
   * Needs a known price band. From an empty field it steps one tick from the nominal price. From
   * an entered price it first snaps to the tick grid through computeRoundedPrice, then moves one
   * tick. A downward result is kept only if it stays above zero at priceDecimals.
   */
  private void adjustPrice(boolean isPlus)
  {
    if (this.priceBandIndex != 0)
    {
      BigDecimal price;
      BigDecimal tick;
      if (TextChecks.isEmpty(this.priceEdit))
      {
        // With no price entered, step from the nominal price
        if (!TextChecks.isEmpty(this.nominalText))
        {
          price = new BigDecimal(NumberFormatter.stripCommas(this.nominalText.getText().toString()));
          if (price.floatValue() > 0.0F)
          {
            tick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(price.floatValue(), false));
            if (isPlus)
            {
              this.priceEdit.setText(NumberFormatter.formatDecimal(price.add(tick), this.priceDecimals, true));
            }
            else
            {
              // The downward tick is looked up at the nominal price itself. A result that rounds
              // to zero or below leaves the field empty.
              price = price.subtract(new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(price.floatValue(), true)));
              if (price.setScale(this.priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
                this.priceEdit.setText(NumberFormatter.formatDecimal(price, this.priceDecimals, true));
            }
          }
        }
      }
      else
      {
        // Rounds down for plus and up for minus, so an off-grid price lands on the next grid step.
        // For example, with a 0.01 tick, 4.525 becomes 4.53 after plus and 4.52 after minus.
        // computeRoundedPrice returns 0 on failure, and that skips the step.
        price = computeRoundedPrice(isPlus);
        if (price.floatValue() > 0.0F)
          if (isPlus)
          {
            tick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(price.floatValue(), false));
            this.priceEdit.setText(NumberFormatter.formatDecimal(price.add(tick), this.priceDecimals, true));
          }
          else
          {
            tick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(price.floatValue(), true));
            price = price.subtract(tick);
            if (price.setScale(this.priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
              this.priceEdit.setText(NumberFormatter.formatDecimal(price, this.priceDecimals, true));
          }
      }
      // The spread labels and the amount are refreshed only if a price now exists. The button
      // states are always re-evaluated from the labels.
      if (!TextChecks.isEmpty(this.priceEdit))
      {
        refreshSpread(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
        updateFee();
      }
      updateSpreadButtons();
    }
  }

  // Snaps the entered price onto the tick grid, rounding down or up
  private BigDecimal computeRoundedPrice(boolean isPlus)
  {
    // Works out steps = (price − floor tick) ÷ tick, cuts it down for plus or up for minus, and
    // returns floor + steps × tick. Example: price 4.525, floor 4.50, tick 0.01 gives 2.5 steps,
    // so plus yields 4.52 and minus yields 4.53.
    BigDecimal rounded;
    try
    {
      BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).setScale(this.priceDecimals, RoundingMode.HALF_UP);
      rounded = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(this.priceBandIndex))).findFloorTick(price.floatValue())).setScale(this.priceDecimals, RoundingMode.HALF_UP);
      BigDecimal tick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(rounded.floatValue(), false)).setScale(this.priceDecimals, RoundingMode.HALF_UP);
      // BigDecimal.divide with no MathContext throws on a zero tick or a non-terminating quotient.
      // The final setScale with no rounding mode throws if digits would be lost. Both cases land
      // in the catch below.
      BigDecimal steps = price.subtract(rounded).divide(tick);
      if (isPlus)
        steps = steps.setScale(0, RoundingMode.DOWN);
      else
        steps = steps.setScale(0, RoundingMode.UP);
      rounded = steps.multiply(tick).add(rounded).setScale(this.priceDecimals);
    }
    catch (Exception e)
    {
      // Any failure returns ZERO. adjustPrice and showPriceChoices treat a non-positive result as
      // "leave the price alone".
      rounded = BigDecimal.ZERO;
    }
    return rounded;
  }

  /**
   * Works quantity out from amount ÷ price, cut to whole lots, then rewrites the amount to match.
   * Example: amount 10,000, price 4.50, lot 500. That is 2,222 shares, cut to 2,000, so the amount
   * becomes 9,000. A quotient below one lot clears the quantity.
   */
  private void updateAmountFromQty()
  {
    if ((this.lotSize > 0L) && (!TextChecks.isEmpty(this.amountEdit)) && (!TextChecks.isEmpty(this.priceEdit)))
    {
      BigDecimal amount = new BigDecimal(NumberFormatter.stripCommas(this.amountEdit.getText().toString()));
      BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).setScale(this.priceDecimals);
      // The quotient is rounded half up to whole shares before it is cut to lots, so 2,222.2
      // becomes 2,222. A zero price gives 0 shares, which clears the quantity.
      BigDecimal qty = price.signum() > 0 ? amount.divide(price, 0, RoundingMode.HALF_UP) : BigDecimal.ZERO;
      if (qty.longValue() >= this.lotSize)
      {
        long l = qty.longValue() / this.lotSize * this.lotSize;
        this.qtyEdit.setText(NumberFormatter.formatLongGrouped(l, true));
        // The amount is rewritten as whole lots × price with no decimals, so it always agrees with
        // the quantity just set.
        this.amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(l).multiply(price), 0, true));
      }
      else
      {
        this.qtyEdit.setText("");
      }
    }
  }

  /**
   * amount = price × quantity, formatted to the dp_fee decimals. For example, 4.50 × 2,000 gives
   * 9,000. If either field is empty, the amount is cleared.
   */
  private void updateFee()
  {
    if ((!TextChecks.isEmpty(this.priceEdit)) && (!TextChecks.isEmpty(this.qtyEdit)))
    {
      BigDecimal price = new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString()));
      BigDecimal qty = new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString()));
      this.amountEdit.setText(NumberFormatter.formatDecimal(price.multiply(qty), this.activity.getResources().getInteger(R.integer.dp_fee), true));
    }
    else
    {
      this.amountEdit.getText().clear();
    }
  }

  private void loadOrderTypes()
  {
    // Rebuilds the list from the order_type string array on each call, so a repeat call does not
    // create duplicates.
    this.orderTypeOptions = new ArrayList();
    for (String str : this.activity.getResources().getStringArray(R.array.order_type))
      this.orderTypeOptions.add(str);
  }

  private void showLoading()
  {
    this.activity.showLoadingDialog();
  }

  /**
   * Sends four commands tied to the current orderId and only does so when the id is positive.
   * Failures are printed and otherwise ignored. resetForm calls this before it zeroes orderId.
   */
  private void unsubscribeOrderQuote()
  {
    try
    {
      if (this.orderId > 0)
      {
        CommandSender sender = CommandSender.getInstance();
        sender.sendResetCommand((byte)2, (byte)13, this.orderId);
        sender.sendFortyFourCommand((byte)2, (byte)13, this.orderId);
        sender.sendBoolIntCommand((byte)2, (byte)13, true, this.orderId);
        sender.sendBoolIntCommand((byte)2, (byte)13, false, this.orderId);
      }
    }
    catch (ApplicationException e)
    {
      e.printStackTrace();
    }
  }

  private void setOrderTypeText()
  {
    // The label depends on the fifth value of the "MAIN" clock quote. The first label is used when
    // that value equals "CT"; the second is used otherwise, including when the quote is missing.
    if ((ClockManager.getInstance().getQuote("MAIN") != null) && ("CT".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())))
      this.orderTypeText.setText(R.string.enhanced_limit_order);
    else
      this.orderTypeText.setText(R.string.at_auction_limit_order);
  }

  /**
   * Everything runs in one posted Runnable so the view updates happen on the handler's thread. It
   * ends with a programmatic quote click, and that click starts the name, subscription and
   * streaming chain.
   */
  private void populateFromOrder()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        // Only a new order resets the form. A modify keeps whatever quantity and price the fields
        // already hold.
        if (ModifyOrderPage.this.isNewOrder)
          ModifyOrderPage.this.resetForm();
        ModifyOrderPage.this.accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
        if (ModifyOrderPage.this.orderResponse.isBuy())
        {
          ModifyOrderPage.this.buyToggle.setChecked(true);
          ModifyOrderPage.this.sellToggle.setChecked(false);
        }
        else
        {
          ModifyOrderPage.this.buyToggle.setChecked(false);
          ModifyOrderPage.this.sellToggle.setChecked(true);
        }
        ModifyOrderPage.this.updateSideColors(ModifyOrderPage.this.orderResponse.isBuy());
        // The stock code comes from orderResponse.getPrice(), which is parsed as an int and
        // formatted. The quote click reads the same value into orderId.
        ModifyOrderPage.this.stockCodeEdit.setText(ModifyOrderPage.this.activity.getString(R.string.stock_code_formatter, new Object[] { Integer.valueOf(Integer.valueOf(ModifyOrderPage.this.orderResponse.getPrice()).intValue()) }));
        ModifyOrderPage.this.stockNameText.setText(ModifyOrderPage.this.stockName);
        if (ModifyOrderPage.this.isNewOrder)
        {
          // The quantity is filled from getMarket and the price from getQuantity, and the order
          // type label comes from getStatus through OrderTypeCodes.
          ModifyOrderPage.this.qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(ModifyOrderPage.this.orderResponse.getMarket()), 0, true));
          ModifyOrderPage.this.priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(ModifyOrderPage.this.orderResponse.getQuantity()), ModifyOrderPage.this.priceDecimals, true));
          ModifyOrderPage.this.updateSpreadButtons();
          ModifyOrderPage.this.orderTypeText.setText(OrderTypeCodes.getResId(ModifyOrderPage.this.orderResponse.getStatus()));
        }
        ModifyOrderPage.this.updateFee();
        ModifyOrderPage.this.quoteButton.performClick();
      }
    });
  }

  /**
   * Setting orderId to 0 means later streamed packets for the old id no longer match, and
   * unsubscribeOrderQuote becomes a no-op.
   */
  private void showInvalidStock()
  {
    this.stockNameText.setText(this.activity.getResources().getString(R.string.invalid_stock_code));
    this.stockCodeEdit.setText(this.activity.getResources().getString(R.string.stock_code_formatter, new Object[] { Integer.valueOf(Integer.valueOf(this.orderResponse.getPrice()).intValue()) }));
    this.orderId = 0;
  }

  // Offers up to 50 ticks below and above the rounded price; falls back to the keypad
  private void showPriceChoices()
  {
    int i = 1;
    if ((this.priceBandIndex != 0) && (!TextChecks.isEmpty(this.priceEdit)))
    {
      this.priceOptions.clear();
      BigDecimal roundedPrice = computeRoundedPrice(true);
      if (roundedPrice.floatValue() > 0.0F)
      {
        BigDecimal tick;
        Object dialog;
        BigDecimal price = roundedPrice;
        for (int j = 1; j <= 50; j++)
        {
          tick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(this.priceBandIndex))).findNextTick(price.floatValue(), true));
          // A down step is kept only if the tick is positive and the result stays above zero. Once
          // a step fails, the price no longer moves, so every remaining slot also becomes null.
          // Example with a 0.01 tick from 0.03: only 0.02 and 0.01 are listed below.
          if ((tick.compareTo(BigDecimal.ZERO) > 0) && (price.subtract(tick).setScale(this.priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0))
          {
            price = price.subtract(tick);
            this.priceDownSteps[(50 - j)] = NumberFormatter.formatDecimal(price, this.priceDecimals, true);
          }
          else
          {
            this.priceDownSteps[(50 - j)] = null;
          }
        }
        price = roundedPrice;
        for (int j = 0; j < 50; j++)
        {
          tick = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(this.priceBandIndex))).findNextTick(price.floatValue(), false));
          if (tick.compareTo(BigDecimal.ZERO) > 0)
          {
            price = price.add(tick);
            this.priceUpSteps[j] = NumberFormatter.formatDecimal(price, this.priceDecimals, true);
          }
          else
          {
            this.priceUpSteps[j] = null;
          }
        }
        // The arrays hold nulls where no step existed. Skipping them gives one ascending list.
        for (int j = 0; j < 50; j++)
          if (this.priceDownSteps[j] != null)
            this.priceOptions.add(this.priceDownSteps[j]);
        this.priceOptions.add(NumberFormatter.formatDecimal(roundedPrice, this.priceDecimals, true));
        for (int j = 0; j < 50; j++)
          if (this.priceUpSteps[j] != null)
            this.priceOptions.add(this.priceUpSteps[j]);
        dialog = new SpinnerDialog(this.activity, this.priceEdit, R.string.please_select_price, this, this.priceOptions, true, NumberFormatter.formatDecimal(roundedPrice, this.priceDecimals, true));
        ((SpinnerDialog)dialog).show();
        i = 0;
      }
    }
    if (i != 0)
      showInputDialog(this.priceEdit);
  }

  // Offers whole-lot quantities around the current one; odd lots go to the keypad
  private void showQtyChoices()
  {
    if ((this.lotSize > 0L) && (!TextChecks.isEmpty(this.qtyEdit)))
    {
      this.qtyOptions.clear();
      long l = Long.valueOf(NumberFormatter.stripCommas(this.qtyEdit.getText().toString())).longValue();
      if (l % this.lotSize != 0L)
      {
        showInputDialog(this.qtyEdit);
      }
      else
      {
        // Down steps are written from the last slot backward, so the kept ones read in ascending
        // order. A step that would reach 0 or below leaves its slot null.
        for (int i = 1; i <= 49; i++)
          if (l - this.lotSize > 0L)
          {
            l -= this.lotSize;
            this.qtyDownSteps[(49 - i)] = NumberFormatter.formatDecimal(new BigDecimal(l), 0, true);
          }
          else
          {
            this.qtyDownSteps[(49 - i)] = null;
          }
        // The current quantity is read from the field again because l was consumed by the loop
        // above.
        l = Long.valueOf(NumberFormatter.stripCommas(this.qtyEdit.getText().toString())).longValue();
        for (int i = 0; i < 50; i++)
          if (l + this.lotSize <= 9223372036854775807L)
          {
            l += this.lotSize;
            this.qtyUpSteps[i] = NumberFormatter.formatDecimal(new BigDecimal(l), 0, true);
          }
          else
          {
            this.qtyUpSteps[i] = null;
          }
        for (int i = 0; i < 49; i++)
          if (this.qtyDownSteps[i] != null)
            this.qtyOptions.add(this.qtyDownSteps[i]);
        this.qtyOptions.add(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString())), 0, true));
        for (int i = 0; i < 50; i++)
          if (this.qtyUpSteps[i] != null)
            this.qtyOptions.add(this.qtyUpSteps[i]);
        SpinnerDialog spinnerDialog = new SpinnerDialog(this.activity, this.qtyEdit, R.string.please_select_qty, this, this.qtyOptions, true, this.qtyEdit.getText().toString());
        spinnerDialog.show();
      }
    }
    else
    {
      showInputDialog(this.qtyEdit);
    }
  }

  /**
   * Reads the spread labels back as numbers. The minus button is enabled if its label is non-zero
   * (sign ignored) and the plus button if its label is positive. An empty or non-numeric label
   * throws, and then both buttons keep their current state.
   */
  private void updateSpreadButtons()
  {
    try
    {
      BigDecimal minusSpread = new BigDecimal(this.spreadMinusText.getText().toString());
      BigDecimal plusSpread = new BigDecimal(this.spreadPlusText.getText().toString());
      if (minusSpread.abs().floatValue() > 0.0F)
        this.priceMinusButton.setEnabled(true);
      else
        this.priceMinusButton.setEnabled(false);
      if (plusSpread.floatValue() > 0.0F)
        this.pricePlusButton.setEnabled(true);
      else
        this.pricePlusButton.setEnabled(false);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Hides the odd-lot remark (8 is View.GONE) and anchors the button row below the good-till row
   * (rule 3 is RelativeLayout.BELOW). It then scrolls back to the top.
   */
  public void hideOddLotRemark()
  {
    this.remarkLayout.setVisibility(8);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)this.buttonLayout.getLayoutParams();
    params.addRule(3, R.id.layout_good_till);
    this.scrollView.scrollTo(0, 0);
  }

  /**
   * Required by an implemented listener interface; it does nothing on this page.
   */
  @Override
  public void onIndexSelected(int index)
  {
  }

  @Override
  public void onIndexAndTextSelected(int index, String text)
  {
  }

  @Override
  public void dispatchKey(View view, BaseKeyboardDialog.Key key)
  {
  }

  /**
   * Applies a value chosen in a picker. The spread buttons are first re-evaluated from the
   * existing labels, then again after the labels are refreshed for the new price when the band is
   * known.
   */
  @Override
  public void onViewTextSet(View view, String text)
  {
    if (view.equals(this.priceEdit))
    {
      this.priceEdit.setText(text);
      updateFee();
      updateSpreadButtons();
      if (this.priceBandIndex > 0)
      {
        refreshSpread(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
        updateSpreadButtons();
      }
    }
    else if (view.equals(this.qtyEdit))
    {
      this.qtyEdit.setText(text);
      updateFee();
    }
  }

  @Override
  public void onRequest(OrderAck orderAck)
  {
  }

  /**
   * Keeps the pre-check only when its stock code and the code in the field are equal as integers,
   * so "00005" matches "5". A parse failure keeps the previous stockInfo.
   */
  @Override
  public void onResponse(OrderPreCheck preCheck)
  {
    try
    {
      if (Integer.valueOf(preCheck.getStockCode()).intValue() == Integer.valueOf(this.stockCodeEdit.getText().toString()).intValue())
        this.stockInfo = preCheck;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * A ledger reply drops the cached pre-check, so a fund dialog opened afterwards receives null.
   */
  @Override
  public void onLedger(SimpleRecord record)
  {
    this.stockInfo = null;
  }

  @Override
  public void onInvoice(Invoice invoice)
  {
    // The dialog is built on the handler's thread after the idle timer and progress dialog are
    // stopped. It is given whatever stockInfo currently holds.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        IdleTimer.getInstance().stop();
        ModifyOrderPage.this.activity.dismissProgress();
        new TotalUsableFundDialog(ModifyOrderPage.this.activity, ModifyOrderPage.this.stockInfo).show();
      }
    });
  }

  @Override
  public void onNotification(final EntryGroup entry)
  {
    final Context context = this.activity;
    this.handler.post(new Runnable()
    {
      public void run()
      {
        IdleTimer.getInstance().stop();
        ModifyOrderPage.this.activity.dismissProgress();
        // Mirrors onInvoice for the notification reply, passing the entry and the byte 2 to the
        // second fund dialog.
        TotalUsableFundDialog2 dialog = new TotalUsableFundDialog2(context, entry, (byte)2);
        dialog.show();
      }
    });
  }

  @Override
  public void onMessage(final DetailRecord2 reply)
  {
    // A reply is handled only while a submission is pending. The compareAndSet also makes sure
    // onFinished cannot handle the same submission a second time.
    if (this.isSubmitting.compareAndSet(true, false))
    {
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.continueButton.setEnabled(true);
          ModifyOrderPage.this.activity.dismissProgress();
        }
      });
      IdleTimer.getInstance().stop();
      // Reply code "7001" opens confirmation. Code "7222" shows Over24SpreadDialog, which is given
      // this page as its StatusCallback so it can call onOrderStatusChanged. Any other code shows
      // an error dialog.
      if ("7001".equals(reply.getValue6()))
        openConfirmation(reply);
      else if ("7222".equals(reply.getValue6()))
        this.handler.post(new Runnable()
        {
          public void run()
          {
            new Over24SpreadDialog(ModifyOrderPage.this.activity, (StatusCallback)ModifyOrderPage.this, reply).show();
          }
        });
      else
        this.handler.post(new Runnable()
        {
          public void run()
          {
            try
            {
              // IasiaMessages maps a numeric code to a string resource. A result of 0 or less
              // falls back to a general error that shows the raw code. A non-numeric code throws,
              // and no dialog is shown.
              int i = IasiaMessages.getMessage(Integer.valueOf(reply.getValue6()).intValue());
              MessageDialog dialog;
              if (i > 0)
                dialog = new MessageDialog(ModifyOrderPage.this.activity, i);
              else
                dialog = new MessageDialog(ModifyOrderPage.this.activity, ModifyOrderPage.this.activity.getString(R.string.general_error, new Object[] { reply.getValue6() }));
              dialog.show();
            }
            catch (Exception e)
            {
            }
          }
        });
    }
  }

  @Override
  public void onLoginResponse(final AckMessage namePacket)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        ModifyOrderPage.this.activity.dismissProgress();
        // The name map is keyed by stock id. A hit fills the code with formatPadded5, shows the
        // name and the watchlist button, and asks for the stock's data for orderIdList. A miss
        // marks the stock invalid.
        if ((namePacket.getNames() != null) && (namePacket.getNames().containsKey(ModifyOrderPage.this.orderId)))
        {
          ModifyOrderPage.this.stockCodeEdit.setText(NumberFormatter.formatPadded5(ModifyOrderPage.this.orderId));
          ModifyOrderPage.this.stockNameText.setText((CharSequence)namePacket.getNames().get(Integer.valueOf(ModifyOrderPage.this.orderId)));
          ModifyOrderPage.this.addToWatchlistButton.setVisibility(0);
          try
          {
            CommandSender.getInstance().sendFlaggedListCommand((byte)2, (byte)31, ModifyOrderPage.this.orderIdList, true, false, false, false, false);
          }
          catch (Exception e)
          {
          }
        }
        else
        {
          ModifyOrderPage.this.showInvalidStock();
        }
      }
    });
  }

  @Override
  public void onEvent(final QuoteMessage quoteMsg)
  {
    // Packets for any other stock are dropped before anything is posted. isBid decides which
    // side's field is updated.
    if (this.orderId == quoteMsg.getStockId())
      this.handler.post(new Runnable()
      {
        public void run()
        {
          if (quoteMsg.isBid())
            ModifyOrderPage.this.updateBid(quoteMsg);
          else
            ModifyOrderPage.this.updateAsk(quoteMsg);
        }
      });
  }

  @Override
  public void onStatusChange(SecurityDataPacket packet)
  {
    // The packet carries records keyed by stock id. Once the record for orderId arrives, lot size
    // and price band are set and the stock is subscribed, in that order.
    if (packet.beforeRead() != null)
    {
      final BaseRecord record = (BaseRecord)packet.beforeRead().get(this.orderId);
      if (record != null)
        this.handler.post(new Runnable()
        {
          public void run()
          {
            ModifyOrderPage.this.updateLot(record);
            ModifyOrderPage.this.subscribeOrder();
          }
        });
    }
  }

  @Override
  public void onEvent(final QuotePacket depth)
  {
    // Depth packets are matched on beforeRead() as the stock id, the same way trade packets are
    // matched.
    if (this.orderId == depth.beforeRead())
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.setQuoteDepth(depth);
        }
      });
  }

  @Override
  public void onEvent(final TradePacket trade)
  {
    if (this.orderId == trade.beforeRead())
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.updateLastPrice(trade);
        }
      });
  }

  public void setAccountButtonsEnabled(boolean enabled)
  {
    this.totalFundButton.setEnabled(enabled);
    this.availableQtyButton.setEnabled(enabled);
  }

  /**
   * Both dispatchers register this page under key 31. The casts choose the register overload for
   * each listener type, because this class implements all of them.
   */
  public void registerListeners()
  {
    MessageDispatcher.getInstance().register((byte)31, (NotificationListener) this);
    MessageDispatcher.getInstance().register((byte)31, (MessageListener) this);
    MessageDispatcher.getInstance().register((byte)31, (RequestLedgerListener) this);
    EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte)31), this);
    EventDispatcher.getInstance().registerEventB(Byte.valueOf((byte)31), this);
    EventDispatcher.getInstance().registerStatusListener(Byte.valueOf((byte)31), this);
    EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte)31), this);
    EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte)31), this);
  }

  /**
   * Applies text typed on a keypad. A quantity that is not positive is ignored, so the field keeps
   * its old value. A price is reformatted to priceDecimals. An amount is reformatted to dp_fee
   * decimals and then turned back into a whole-lot quantity.
   */
  @Override
  public void dispatchText(View view, String text)
  {
    BigDecimal qty;
    if (view.equals(this.qtyEdit))
    {
      if (!TextChecks.isEmpty(text))
      {
        qty = new BigDecimal(NumberFormatter.stripCommas(text));
        if (qty.compareTo(BigDecimal.ZERO) > 0)
        {
          this.qtyEdit.setText(NumberFormatter.formatDecimal(qty, 0, true));
          updateFee();
        }
      }
    }
    else if (view.equals(this.priceEdit))
    {
      if (!TextChecks.isEmpty(text))
      {
        this.priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), this.priceDecimals, true));
        if (this.priceBandIndex > 0)
        {
          refreshSpread(Float.valueOf(NumberFormatter.stripCommas(text)).floatValue());
          updateSpreadButtons();
        }
        updateFee();
      }
    }
    else if (view.equals(this.amountEdit))
    {
      // With no price, or no amount typed, the amount is cleared, and then updateAmountFromQty
      // does nothing because the amount is empty.
      if ((TextChecks.isEmpty(this.priceEdit)) || (TextChecks.isEmpty(text)))
        this.amountEdit.setText("");
      else
        this.amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), this.activity.getResources().getInteger(R.integer.dp_fee), true));
      updateAmountFromQty();
    }
  }

  /**
   * Called back with a reply (Over24SpreadDialog receives this page as its StatusCallback) and
   * goes straight to confirmation with that reply.
   */
  @Override
  public void onOrderStatusChanged(DetailRecord2 reply)
  {
    openConfirmation(reply);
  }

  /**
   * Unregisters by key 31 rather than by instance, mirroring every register call in
   * registerListeners.
   */
  public void unregisterListeners()
  {
    MessageDispatcher.getInstance().unregisterNotificationListener((byte)31);
    MessageDispatcher.getInstance().unregisterMessageListener((byte)31);
    MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte)31);
    EventDispatcher.getInstance().unregisterChannelListener((byte)31);
    EventDispatcher.getInstance().unregisterEventB((byte)31);
    EventDispatcher.getInstance().unregisterStatusListener((byte)31);
    EventDispatcher.getInstance().unregisterEventI((byte)31);
    EventDispatcher.getInstance().unregisterEventK(Byte.valueOf((byte)31));
  }

  /**
   * Both account fields show the broker code. When disconnected, the type field is made invisible
   * (4, View.INVISIBLE), so it keeps its space, and the label switches to the other string.
   */
  public void refreshAccountInfo()
  {
    this.accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
    if (SessionConfig.getInstance().isConnected())
    {
      this.accountNumberLabel.setText(R.string.ac_no);
      this.accountTypeText.setVisibility(0);
      this.accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
    }
    else
    {
      this.accountTypeText.setVisibility(4);
      this.accountNumberLabel.setText(R.string.account_no);
    }
  }

  /**
   * Sends four commands tied to orderId under key 31. onStatusChange calls this only after a
   * record for orderId has arrived. Failures are printed and otherwise ignored.
   */
  public void subscribeOrder()
  {
    try
    {
      CommandSender sender = CommandSender.getInstance();
      sender.sendIntCommand((byte)2, (byte)31, this.orderId);
      sender.sendHandleCommand((byte)2, (byte)31, this.orderId);
      sender.sendBoolByteCommand((byte)2, (byte)31, true, (byte)1, this.orderId);
      sender.sendBoolByteCommand((byte)2, (byte)31, false, (byte)1, this.orderId);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void resetForm()
  {
    // The unsubscribe must run before orderId is zeroed, because it sends the old id and skips
    // itself when the id is 0.
    unsubscribeOrderQuote();
    resetColors();
    setOrderTypeText();
    this.stockCodeEdit.getText().clear();
    this.priceEdit.getText().clear();
    this.qtyEdit.getText().clear();
    this.amountEdit.getText().clear();
    this.lotText.setText("");
    this.spreadMinusText.setText("");
    this.spreadPlusText.setText("");
    this.currencyText.setText("");
    this.stockNameText.setText("");
    this.nominalText.setText("");
    this.changeText.setText("");
    this.bidText.setText("");
    this.askText.setText("");
    // Zeroing the band and lot makes the steppers inert and sends the pickers to the keypad until
    // the next status packet. Clearing quote and quoteDepth stops the change figure from using the
    // previous stock's data.
    this.priceBandIndex = 0;
    this.lotSize = 0L;
    this.orderId = 0;
    this.quote = null;
    this.quoteDepth = null;
  }

  public void resetColors()
  {
    this.buyToggle.setChecked(false);
    this.sellToggle.setChecked(false);
    this.buyToggle.setTextColor(this.activity.getResources().getColor(R.color.tbtn_text_default));
    this.sellToggle.setTextColor(this.activity.getResources().getColor(R.color.tbtn_text_default));
    this.stockCodeLabel.setTextColor(this.activity.getResources().getColor(R.color.text_default));
    this.orderTypeLabel.setTextColor(this.activity.getResources().getColor(R.color.text_default));
    this.quantityLabel.setTextColor(this.activity.getResources().getColor(R.color.text_default));
    this.priceLabel.setTextColor(this.activity.getResources().getColor(R.color.text_default));
    this.amountLabel.setTextColor(this.activity.getResources().getColor(R.color.text_default));
    this.goodTillLabel.setTextColor(this.activity.getResources().getColor(R.color.text_default));
  }

  /**
   * The page passes itself to IdleTimer.start when it sends a request. It re-enables continue only
   * if a submission was pending, and it always reports the server as busy.
   */
  @Override
  public void onFinished()
  {
    if (this.isSubmitting.compareAndSet(true, false))
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.continueButton.setEnabled(true);
        }
      });
    this.activity.showServerBusy();
  }

  /**
   * The good-till date is refreshed first. The order and the stock name are then read from the
   * intent, and the absence of the MODIFY_ORDER extra marks the order as new.
   */
  public void loadFromIntent()
  {
    updateGoodTill();
    this.orderResponse = ((OrderDetailExtended)this.activity.getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE"));
    this.stockName = this.activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME");
    if (this.activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER") == null)
      this.isNewOrder = true;
    else
      this.isNewOrder = false;
    populateFromOrder();
  }

  public void updateGoodTill()
  {
    // Reformats the session's last message from the compact date format into the display format.
    // If it does not parse, the raw text is shown. If it is empty, the field is left unchanged.
    if (!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage()))
      try
      {
        this.goodTillText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
      }
      catch (ParseException e)
      {
        this.goodTillText.setText(SessionConfig.getInstance().getLastMessage());
      }
  }

  @Override
  public void onBtnEditClicked(View view)
  {
    if (view.equals(this.priceEdit))
      showInputDialog(this.priceEdit);
    else if (view.equals(this.qtyEdit))
      showInputDialog(this.qtyEdit);
  }

  @Override
  public void onClick(final View view)
  {
    if (view.equals(this.bidLayout))
    {
      // Tapping bid or ask copies that price into the price field only when it is positive. The
      // amount, the spread labels and the button states are then brought into line with the new
      // price.
      if ((!TextChecks.isEmpty(this.bidText)) && (Float.valueOf(NumberFormatter.stripCommas(this.bidText.getText().toString())).floatValue() > 0.0F))
      {
        this.activity.updatePopup();
        this.activity.dismissPopup();
        this.priceEdit.setText(this.bidText.getText());
        updateFee();
        refreshSpread(new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
        updateSpreadButtons();
      }
    }
    else if (view.equals(this.askLayout))
    {
      if ((!TextChecks.isEmpty(this.askText)) && (Float.valueOf(NumberFormatter.stripCommas(this.askText.getText().toString())).floatValue() > 0.0F))
      {
        this.activity.updatePopup();
        this.activity.dismissPopup();
        this.priceEdit.setText(this.askText.getText());
        updateFee();
        refreshSpread(new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
        updateSpreadButtons();
      }
    }
    else if (view.equals(this.priceEdit))
      showPriceChoices();
    else if (view.equals(this.qtyEdit))
      showQtyChoices();
    else if (view.equals(this.pricePlusButton))
      adjustPrice(true);
    else if (view.equals(this.priceMinusButton))
      adjustPrice(false);
    else if (view.equals(this.qtyPlusButton))
      adjustQty(true);
    else if (view.equals(this.qtyMinusButton))
      adjustQty(false);
    else if (view.equals(this.availableQtyButton))
    {
      // Available quantity needs a stock code. The idle timer is started before the request, so a
      // missing reply ends in onFinished.
      if (TextChecks.isEmpty(this.stockCodeEdit))
        new MessageDialog(this.activity, R.string.please_input_valid_stock_code).show();
      else
      {
        showLoading();
        try
        {
          IdleTimer.getInstance().start(this);
          MessageSender.getInstance().sendRefresh();
        }
        catch (LibraryNotLoadedException e)
        {
        }
      }
    }
    else if (view.equals(this.totalFundButton))
    {
      showLoading();
      try
      {
        IdleTimer.getInstance().start(this);
        MessageSender.getInstance().sendPing();
      }
      catch (LibraryNotLoadedException e)
      {
      }
    }
    else if (view.equals(this.logoutButton))
      this.activity.onBackPressed();
    else if (view.equals(this.quoteButton))
    {
      // orderId is taken from the order, not from the code field, and the name request for it is
      // sent in the current app language. A send failure closes the loading dialog and reports the
      // server as busy.
      if ((this.stockCodeEdit.getText() != null) && (this.stockCodeEdit.getText().length() > 0))
      {
        this.orderIdList.clear();
        this.orderId = Integer.valueOf(this.orderResponse.getPrice()).intValue();
        this.orderIdList.add(Integer.valueOf(this.orderId));
        showLoading();
        try
        {
          CommandSender.getInstance().sendListCommand((byte)2, (byte)31, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), this.orderIdList, 1);
        }
        catch (Exception e)
        {
          e.printStackTrace();
          this.activity.dismissProgress();
          this.activity.showServerBusy();
        }
      }
    }
    else if (view.equals(this.cancelButton))
    {
      // Marks quotes and trades for refresh and drops the MODIFY_ORDER extra, so the next
      // loadFromIntent treats the order as new, then navigates to order status.
      RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
      RefreshFlags.getInstance().setTradeRefreshNeeded(true);
      this.activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER");
      this.navigator.clickItem("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
    }
    else if (view.equals(this.continueButton))
    {
      // The guard turns continue into a single submission until a reply or onFinished releases it.
      // If a required field is empty or no side is checked, the guard is released and the button
      // re-enabled without a message.
      if (this.isSubmitting.compareAndSet(false, true))
      {
        view.setEnabled(false);
        if ((TextChecks.isEmpty(this.stockCodeEdit)) || (TextChecks.isEmpty(this.qtyEdit)) || (TextChecks.isEmpty(this.priceEdit)) || ((!this.buyToggle.isChecked()) && (!this.sellToggle.isChecked())))
        {
          if (this.isSubmitting.compareAndSet(true, false))
            this.continueButton.setEnabled(true);
        }
        else
        {
          showLoading();
          try
          {
            IdleTimer.getInstance().start(this);
            // Sends the order's exchange and side, the code field parsed as an int, and the price
            // and quantity with grouping commas stripped.
            MessageSender.getInstance().sendModify(this.orderResponse.getExchange(), this.orderResponse.isBuy(), Integer.valueOf(this.stockCodeEdit.getText().toString()).intValue(), NumberFormatter.stripCommas(this.priceEdit.getText().toString()), NumberFormatter.stripCommas(this.qtyEdit.getText().toString()), false);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    else if (view.equals(this.addToWatchlistButton))
    {
      // Adding to the watchlist casts the activity to WatchlistActivity and passes the order's
      // getPrice() value as the stock code.
      if ((this.orderResponse.getPrice() != null) && (this.orderResponse.getPrice().length() > 0))
        ((WatchlistActivity)this.activity).addStockToWatchlist(this.orderResponse.getPrice());
    }
    else if (view.equals(this.orderDefinitionText))
    {
      // Ignore further taps for a second while the dialog opens
      this.orderDefinitionText.setOnClickListener(null);
      this.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.orderDefinitionText.setOnClickListener(ModifyOrderPage.this);
        }
      }
      , 1000L);
      new OrderTypeDefinitionDialog(this.activity).show();
    }
  }

  @Override
  public boolean onTouch(final View view, MotionEvent event)
  {
    // Only ACTION_DOWN (0) opens a picker. Returning false lets the event carry on to the view's
    // own handling.
    if (event.getAction() == 0)
    {
      // Disable the field for a second so one touch opens only one picker
      view.setEnabled(false);
      this.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          view.setEnabled(true);
        }
      }
      , 1000L);
      if (view.equals(this.priceEdit))
        showPriceChoices();
      else if (view.equals(this.qtyEdit))
        showQtyChoices();
      else if (view.equals(this.amountEdit))
        showInputDialog(this.amountEdit);
    }
    return false;
  }
}
