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
 * Modify-order form inside a tab host. It pre-fills from the order response in the activity's
 * intent, looks up and subscribes to the order's stock, steps quantity by lot and price by tick,
 * and sends the changed order. Feed and reply callbacks post their view work to the handler, which
 * is bound to the thread that built the page.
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
  private int orderId = 0;
  private long lotSize = 0L;
  private byte priceBandIndex = 0;
  private int priceDecimals = 0;
  private ArrayList<Integer> orderIdList = null;
  private ArrayList<String> orderTypeOptions = null;
  private ArrayList<String> qtyOptions = null;
  private ArrayList<String> priceOptions = null;

  private OrderPreCheck stockInfo = null;

  private TradePacket quote = null;
  private QuotePacket quoteDepth = null;
  private Handler handler = null;
  private TabHost tabHost = null;
  /**
   * Step buffers. Quantity gives 49 lots below, the current value and 50 above. Price gives 50
   * ticks below, the current value and 50 above.
   */
  private String[] qtyUpSteps = new String[50];
  private String[] qtyDownSteps = new String[49];
  private String[] priceUpSteps = new String[50];
  private String[] priceDownSteps = new String[50];
  private String stockName = null;

  private boolean isNewOrder = true;

  private OrderDetailExtended orderResponse = null;
  private ScrollView scrollView = null;
  private RelativeLayout remarkLayout = null;
  private LinearLayout buttonLayout = null;
  private SubMenuBar navigator = null;
  private AutoResizeTextView orderDefinitionText = null;
  /**
   * Submit gate. Continue flips it from false to true. The first reply to flip it back (onMessage
   * or onFinished) re-enables the button and acts on the result. A later reply for the same submit
   * finds it false and is ignored.
   */
  private AtomicBoolean isSubmitting = new AtomicBoolean(false);

  public ModifyOrderPage(BaseActivity paramBaseActivity, RelativeLayout paramRelativeLayout, TabHost paramTabHost, BrokerDisclaimerListener paramBrokerDisclaimerListener, SubMenuBar paramSubMenuBar)
  {
    this.navigator = paramSubMenuBar;
    this.tabHost = paramTabHost;
    this.scrollView = ((ScrollView)paramTabHost.findViewById(R.id.layout_streaming_modify_order));
    this.remarkLayout = ((RelativeLayout)this.scrollView.findViewById(R.id.layout_odd_lot_remark));
    this.buttonLayout = ((LinearLayout)this.scrollView.findViewById(R.id.layout_btn));
    hideOddLotRemark();
    this.activity = paramBaseActivity;
    this.totalFundButton = ((ImageButton)paramRelativeLayout.findViewById(R.id.ibtn_total_usable_fund));
    this.totalFundButton.setOnClickListener(this);
    this.availableQtyButton = ((ImageButton)paramRelativeLayout.findViewById(R.id.ibtn_available_qty));
    this.availableQtyButton.setOnClickListener(this);
    this.logoutButton = ((Button)paramRelativeLayout.findViewById(R.id.btn_logout));
    this.logoutButton.setOnClickListener(this);
    paramBrokerDisclaimerListener.setBrokerDisclaimerButton((ImageView)paramRelativeLayout.findViewById(R.id.iv_logo));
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
    this.handler = new Handler();
    this.orderIdList = new ArrayList();
    this.orderTypeOptions = new ArrayList();
    this.qtyOptions = new ArrayList();
    this.priceOptions = new ArrayList();
    loadOrderTypes();
    this.priceDecimals = paramBaseActivity.getResources().getInteger(R.integer.dp_price);
    // "en" gets the condensed font; every other language gets the fallback font.
    if ("en".equals(AppSettings.getInstance().getLanguage2()))
      this.quantityLabel.setTypeface(Typeface.createFromAsset(paramBaseActivity.getApplicationContext().getAssets(), "fonts/RobotoCondensed-Regular.ttf"));
    else
      this.quantityLabel.setTypeface(Typeface.createFromAsset(paramBaseActivity.getApplicationContext().getAssets(), "fonts/DroidSansFallback.ttf"));
    this.quantityLabel.setText(paramBaseActivity.getString(R.string.new_quantity));
    this.priceLabel.setText(R.string.new_price);
    this.orderDefinitionText = ((AutoResizeTextView)this.scrollView.findViewById(R.id.tv_order_defination));
    SpannableString localSpannableString = new SpannableString(paramBaseActivity.getString(R.string.what_is_it));
    localSpannableString.setSpan(new UnderlineSpan(), 0, localSpannableString.length(), 0);
    this.orderDefinitionText.setText(localSpannableString);
    this.orderDefinitionText.setOnClickListener(this);
  }

  /**
   * Fills the "+" and "-" labels with the tick sizes around paramFloat. A non-positive result from
   * the price table shows as 0, which updateSpreadButtons then reads as "disable".
   */
  private synchronized void refreshSpread(float paramFloat)
  {
    float f1 = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(paramFloat, false);
    float f2 = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(paramFloat, true);
    if (f1 > 0.0F)
      this.spreadPlusText.setText(this.activity.getResources().getString(R.string.upper_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(f1, this.priceDecimals, true) }));
    else
      this.spreadPlusText.setText(this.activity.getResources().getString(R.string.upper_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(0.0F, this.priceDecimals, true) }));
    if (f2 > 0.0F)
      this.spreadMinusText.setText(this.activity.getResources().getString(R.string.lower_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(f2, this.priceDecimals, true) }));
    else
      this.spreadMinusText.setText(this.activity.getResources().getString(R.string.lower_spread_formatter, new Object[] { NumberFormatter.formatFloatDigits(0.0F, this.priceDecimals, true) }));
  }

  private void showInputDialog(EditText paramEditText)
  {
    // Each keypad is 90% of screen width and two thirds of screen height, e.g. 972 × 1280 on a
    // 1080 × 1920 screen.
    if (paramEditText.equals(this.priceEdit))
      new DecimalKeyboardDialog(this.activity, this.priceEdit, this, R.string.please_input_price, true, this.activity.getResources().getInteger(R.integer.price_max_digit), 81, this.activity.getResources().getDisplayMetrics().widthPixels - this.activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(this.activity.getResources().getDisplayMetrics().heightPixels / 1.5D)).show();
    else if (paramEditText.equals(this.qtyEdit))
      new IntegerKeyboardDialog(this.activity, this.qtyEdit, this, R.string.please_input_qty, R.string.keyboard_confirm, true, this.activity.getResources().getInteger(R.integer.qty_max_digit), 81, this.activity.getResources().getDisplayMetrics().widthPixels - this.activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(this.activity.getResources().getDisplayMetrics().heightPixels / 1.5D)).show();
    else if (paramEditText.equals(this.amountEdit))
      new DecimalKeyboardDialog(this.activity, this.amountEdit, this, R.string.please_input_amount, true, this.activity.getResources().getInteger(R.integer.amount_max_digit), 81, this.activity.getResources().getDisplayMetrics().widthPixels - this.activity.getResources().getDisplayMetrics().widthPixels / 10, (int)(this.activity.getResources().getDisplayMetrics().heightPixels / 1.5D)).show();
  }

  /**
   * Only flashes the field. Callers set the text right after. An empty field does not flash, so
   * the first value to arrive appears without a flash.
   */
  private void setTextIfChanged(TextView paramTextView, String paramString)
  {
    if ((!TextChecks.isEmpty(paramTextView)) && (!paramTextView.getText().toString().equals(paramString)))
      ViewFlasher.flashBackground(paramTextView);
  }

  /**
   * The change is the trade packet's getLow() minus the depth packet's afterRead(), shown with a
   * percentage of afterRead(). Example: 10.50 against 10.00 gives +0.50 and 5.00%. Style 2 picks
   * the _hk colours, any other style the _cn colours.
   */
  private void updateChange(TradePacket paramTradePacket, QuotePacket paramQuotePacket)
  {
    String str;
    Object localObject;
    if ((paramTradePacket != null) && (paramQuotePacket != null) && (paramTradePacket.getLow() > 0.0F) && (paramQuotePacket.afterRead() > 0.0F))
    {
      float f1 = paramTradePacket.getLow() - paramQuotePacket.afterRead();
      float f = f1 / paramQuotePacket.afterRead() * 100.0F;
      if (f1 > 0.0F)
      {
        str = this.activity.getResources().getString(R.string.price_chg_formatter_rise, new Object[] { NumberFormatter.formatFloatDigits(f1, this.activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(f, this.activity.getResources().getInteger(R.integer.dp_pct_chg), false) });
        if (AppSettings.getInstance().getStyle() == 2)
          localObject = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_rise_hk));
        else
          localObject = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_rise_cn));
      }
      else if (f1 < 0.0F)
      {
        str = this.activity.getResources().getString(R.string.price_chg_formatter, new Object[] { NumberFormatter.formatFloatDigits(f1, this.activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(f, this.activity.getResources().getInteger(R.integer.dp_pct_chg), false) });
        if (AppSettings.getInstance().getStyle() == 2)
          localObject = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_drop_hk));
        else
          localObject = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_drop_cn));
      }
      else
      {
        str = this.activity.getResources().getString(R.string.price_chg_formatter, new Object[] { NumberFormatter.formatFloatDigits(f1, this.activity.getResources().getInteger(R.integer.dp_chg), false), NumberFormatter.formatFloatDigits(f, this.activity.getResources().getInteger(R.integer.dp_pct_chg), false) });
        localObject = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_default));
      }
      this.changeText.setTextColor(((Integer)localObject).intValue());
      setTextIfChanged(this.changeText, str);
      this.changeText.setText(str);
    }
    else if ((paramTradePacket != null) && (paramQuotePacket != null))
    {
      localObject = Integer.valueOf(this.activity.getResources().getColor(R.color.chg_text_default));
      this.changeText.setTextColor(((Integer)localObject).intValue());
      this.changeText.setText("");
    }
  }

  /**
   * The lot record supplies both the lot size and the price band index. Quantity and price
   * stepping stay disabled while these are zero.
   */
  private void updateLot(BaseRecord paramBaseRecord)
  {
    this.lotSize = Long.valueOf(paramBaseRecord.getQuantity()).longValue();
    this.priceBandIndex = paramBaseRecord.getStatus();
    this.lotText.setText(this.activity.getResources().getString(R.string.shares_per_lot_formatter, new Object[] { Integer.valueOf(paramBaseRecord.getQuantity()) }));
    try
    {
      this.currencyText.setText(NameTranslator.getInstance().translate(paramBaseRecord.getName()));
    }
    catch (Exception localException)
    {
      this.currencyText.setText(CurrencyLabels.getDefaultLabel(paramBaseRecord.getName()));
    }
  }

  private void updateBid(QuoteMessage paramQuoteMessage)
  {
    if (paramQuoteMessage.getPrice() >= 0.0F)
    {
      String str = NumberFormatter.formatFloatDigits(paramQuoteMessage.getPrice(), this.priceDecimals, true);
      setTextIfChanged(this.bidText, str);
      this.bidText.setText(str);
    }
    else
    {
      this.bidText.setText("");
    }
  }

  private void setQuoteDepth(QuotePacket paramQuotePacket)
  {
    this.quoteDepth = paramQuotePacket;
    updateChange(this.quote, this.quoteDepth);
  }

  /**
   * Stores the packet so later depth updates can recompute the change against it. The spread
   * labels follow the last price until the user picks a price.
   */
  private synchronized void updateLastPrice(TradePacket paramTradePacket)
  {
    if (paramTradePacket.getLow() >= 0.0F)
    {
      String str = NumberFormatter.formatFloatDigits(paramTradePacket.getLow(), this.priceDecimals, true);
      setTextIfChanged(this.nominalText, str);
      this.nominalText.setText(str);
    }
    else
    {
      this.nominalText.setText("");
    }
    this.quote = paramTradePacket;
    updateChange(this.quote, this.quoteDepth);
    if (TextChecks.isEmpty(this.priceEdit))
      refreshSpread(paramTradePacket.getLow());
    else
      refreshSpread(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
  }

  private void updateSideColors(boolean paramBoolean)
  {
    this.quantityLabel.setTextSize(2, this.activity.getResources().getInteger(R.integer.new_qty_label_text_size_800));
    if (paramBoolean)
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
   * The confirmation tab reads its data from extras on the activity's own intent, so they are all
   * written before the tab switch. A lot size of zero and a price that cannot be parsed or looked
   * up are passed as "-".
   */
  private void openConfirmation(DetailRecord2 paramDetailRecord2)
  {
    this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", paramDetailRecord2);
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
    try
    {
      float f = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue(), false);
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", NumberFormatter.formatFloatDigits(f >= 0.0F ? f : 0.0F, this.priceDecimals, true));
    }
    catch (Exception localException1)
    {
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
    }
    try
    {
      float f = ((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue(), true);
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", NumberFormatter.formatFloatDigits(f >= 0.0F ? f : 0.0F, this.priceDecimals, true));
    }
    catch (Exception localException2)
    {
      this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
    }
    // The tab switch is posted because this runs from reply callbacks as well as from the UI.
    this.handler.post(new Runnable()
    {
      public void run()
      {
        ModifyOrderPage.this.tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
      }
    });
  }

  private void updateAsk(QuoteMessage paramQuoteMessage)
  {
    if (paramQuoteMessage.getPrice() >= 0.0F)
    {
      String str = NumberFormatter.formatFloatDigits(paramQuoteMessage.getPrice(), this.priceDecimals, true);
      setTextIfChanged(this.askText, str);
      this.askText.setText(str);
    }
    else
    {
      this.askText.setText("");
    }
  }

  /**
   * Needs a known lot size; until then the buttons do nothing. An empty field gets one lot. A
   * minus step that would reach zero or below leaves the quantity unchanged, e.g. lot 500 and
   * quantity 500 stays 500.
   */
  private void adjustQty(boolean paramBoolean)
  {
    if (this.lotSize > 0L)
    {
      BigDecimal localBigDecimal;
      if (TextChecks.isEmpty(this.qtyEdit))
      {
        this.qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(this.lotSize), 0, true));
      }
      else if (paramBoolean)
      {
        localBigDecimal = new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString()));
        localBigDecimal = localBigDecimal.add(new BigDecimal(this.lotSize));
        this.qtyEdit.setText(NumberFormatter.formatDecimal(localBigDecimal, 0, true));
      }
      else
      {
        localBigDecimal = new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString()));
        localBigDecimal = localBigDecimal.subtract(new BigDecimal(this.lotSize));
        if (localBigDecimal.intValue() > 0)
          this.qtyEdit.setText(NumberFormatter.formatDecimal(localBigDecimal, 0, true));
      }
      updateFee();
    }
  }

  /**
   * Does nothing until a lot record has set priceBandIndex to non-zero. A step down never writes a
   * price that rounds to zero or below at priceDecimals.
   */
  private void adjustPrice(boolean paramBoolean)
  {
    if (this.priceBandIndex != 0)
    {
      BigDecimal localBigDecimal1;
      BigDecimal localBigDecimal2;
      if (TextChecks.isEmpty(this.priceEdit))
      {
        // With no price entered, step from the nominal price
        if (!TextChecks.isEmpty(this.nominalText))
        {
          localBigDecimal1 = new BigDecimal(NumberFormatter.stripCommas(this.nominalText.getText().toString()));
          if (localBigDecimal1.floatValue() > 0.0F)
          {
            localBigDecimal2 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(localBigDecimal1.floatValue(), false));
            if (paramBoolean)
            {
              this.priceEdit.setText(NumberFormatter.formatDecimal(localBigDecimal1.add(localBigDecimal2), this.priceDecimals, true));
            }
            else
            {
              localBigDecimal1 = localBigDecimal1.subtract(new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(localBigDecimal1.floatValue(), true)));
              if (localBigDecimal1.setScale(this.priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
                this.priceEdit.setText(NumberFormatter.formatDecimal(localBigDecimal1, this.priceDecimals, true));
            }
          }
        }
      }
      else
      {
        // Snaps in the direction of travel first, so an off-grid price moves to the next grid
        // point and not a full tick past it.
        localBigDecimal1 = computeRoundedPrice(paramBoolean);
        if (localBigDecimal1.floatValue() > 0.0F)
          if (paramBoolean)
          {
            // Stepping up adds findNextTick(..., false) and stepping down subtracts
            // findNextTick(..., true). The spread labels use the same pair.
            localBigDecimal2 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(localBigDecimal1.floatValue(), false));
            this.priceEdit.setText(NumberFormatter.formatDecimal(localBigDecimal1.add(localBigDecimal2), this.priceDecimals, true));
          }
          else
          {
            localBigDecimal2 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(localBigDecimal1.floatValue(), true));
            localBigDecimal1 = localBigDecimal1.subtract(localBigDecimal2);
            if (localBigDecimal1.setScale(this.priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
              this.priceEdit.setText(NumberFormatter.formatDecimal(localBigDecimal1, this.priceDecimals, true));
          }
      }
      // The spread labels and amount are refreshed only if a price now exists, because the
      // empty-nominal path may write nothing.
      if (!TextChecks.isEmpty(this.priceEdit))
      {
        refreshSpread(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
        updateFee();
      }
      updateSpreadButtons();
    }
  }

  // Snaps the entered price onto the tick grid, rounding down or up
  private BigDecimal computeRoundedPrice(boolean paramBoolean)
  {
    BigDecimal localBigDecimal2;
    try
    {
      BigDecimal localBigDecimal1 = new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).setScale(this.priceDecimals, RoundingMode.HALF_UP);
      localBigDecimal2 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(this.priceBandIndex))).findFloorTick(localBigDecimal1.floatValue())).setScale(this.priceDecimals, RoundingMode.HALF_UP);
      BigDecimal localBigDecimal3 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(this.priceBandIndex)).findNextTick(localBigDecimal2.floatValue(), false)).setScale(this.priceDecimals, RoundingMode.HALF_UP);
      // BigDecimal.divide with no scale throws when the quotient does not terminate, or when the
      // step is zero. The catch below then returns ZERO, which callers treat as "no price".
      BigDecimal localBigDecimal4 = localBigDecimal1.subtract(localBigDecimal2).divide(localBigDecimal3);
      if (paramBoolean)
        localBigDecimal4 = localBigDecimal4.setScale(0, RoundingMode.DOWN);
      else
        localBigDecimal4 = localBigDecimal4.setScale(0, RoundingMode.UP);
      localBigDecimal2 = localBigDecimal4.multiply(localBigDecimal3).add(localBigDecimal2).setScale(this.priceDecimals);
    }
    catch (Exception localException)
    {
      localBigDecimal2 = BigDecimal.ZERO;
    }
    return localBigDecimal2;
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
      BigDecimal localBigDecimal1 = new BigDecimal(NumberFormatter.stripCommas(this.amountEdit.getText().toString()));
      BigDecimal localBigDecimal2 = new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).setScale(this.priceDecimals);
      BigDecimal localBigDecimal3 = localBigDecimal2.signum() > 0 ? localBigDecimal1.divide(localBigDecimal2, 0, RoundingMode.HALF_UP) : BigDecimal.ZERO;
      if (localBigDecimal3.longValue() >= this.lotSize)
      {
        long l = localBigDecimal3.longValue() / this.lotSize * this.lotSize;
        this.qtyEdit.setText(NumberFormatter.formatLongGrouped(l, true));
        this.amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(l).multiply(localBigDecimal2), 0, true));
      }
      else
      {
        this.qtyEdit.setText("");
      }
    }
  }

  /**
   * Amount = price × quantity at dp_fee decimals. Example: 4.50 × 2,000 = 9,000. If either field
   * is empty, the amount is cleared so no stale total remains.
   */
  private void updateFee()
  {
    if ((!TextChecks.isEmpty(this.priceEdit)) && (!TextChecks.isEmpty(this.qtyEdit)))
    {
      BigDecimal localBigDecimal1 = new BigDecimal(NumberFormatter.stripCommas(this.priceEdit.getText().toString()));
      BigDecimal localBigDecimal2 = new BigDecimal(NumberFormatter.stripCommas(this.qtyEdit.getText().toString()));
      this.amountEdit.setText(NumberFormatter.formatDecimal(localBigDecimal1.multiply(localBigDecimal2), this.activity.getResources().getInteger(R.integer.dp_fee), true));
    }
    else
    {
      this.amountEdit.getText().clear();
    }
  }

  private void loadOrderTypes()
  {
    this.orderTypeOptions = new ArrayList();
    for (String str : this.activity.getResources().getStringArray(R.array.order_type))
      this.orderTypeOptions.add(str);
  }

  private void showLoading()
  {
    this.activity.showLoadingDialog();
  }

  /**
   * Does nothing while orderId is 0. Send failures are only logged, so the reset that follows goes
   * ahead regardless.
   */
  private void unsubscribeOrderQuote()
  {
    try
    {
      if (this.orderId > 0)
      {
        CommandSender localCommandSender = CommandSender.getInstance();
        localCommandSender.sendResetCommand((byte)2, (byte)13, this.orderId);
        localCommandSender.sendFortyFourCommand((byte)2, (byte)13, this.orderId);
        localCommandSender.sendBoolIntCommand((byte)2, (byte)13, true, this.orderId);
        localCommandSender.sendBoolIntCommand((byte)2, (byte)13, false, this.orderId);
      }
    }
    catch (ApplicationException localApplicationException)
    {
      localApplicationException.printStackTrace();
    }
  }

  /**
   * A "CT" type on the MAIN clock selects the enhanced limit label; anything else, or no clock,
   * selects the at-auction label.
   */
  private void setOrderTypeText()
  {
    if ((ClockManager.getInstance().getQuote("MAIN") != null) && ("CT".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())))
      this.orderTypeText.setText(R.string.enhanced_limit_order);
    else
      this.orderTypeText.setText(R.string.at_auction_limit_order);
  }

  /**
   * A new order clears the form and takes quantity, price and order type from the response. When
   * MODIFY_ORDER is present, the fields the user already edited are kept and only the account,
   * side, code and name are rewritten.
   */
  private void populateFromOrder()
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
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
        // The stock code is taken from getPrice() of the order response; the quote button uses the
        // same source.
        ModifyOrderPage.this.stockCodeEdit.setText(ModifyOrderPage.this.activity.getString(R.string.stock_code_formatter, new Object[] { Integer.valueOf(Integer.valueOf(ModifyOrderPage.this.orderResponse.getPrice()).intValue()) }));
        ModifyOrderPage.this.stockNameText.setText(ModifyOrderPage.this.stockName);
        if (ModifyOrderPage.this.isNewOrder)
        {
          ModifyOrderPage.this.qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(ModifyOrderPage.this.orderResponse.getMarket()), 0, true));
          ModifyOrderPage.this.priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(ModifyOrderPage.this.orderResponse.getQuantity()), ModifyOrderPage.this.priceDecimals, true));
          ModifyOrderPage.this.updateSpreadButtons();
          ModifyOrderPage.this.orderTypeText.setText(OrderTypeCodes.getResId(ModifyOrderPage.this.orderResponse.getStatus()));
        }
        ModifyOrderPage.this.updateFee();
        // Triggers the name lookup, which in turn leads to the lot record and the quote
        // subscription.
        ModifyOrderPage.this.quoteButton.performClick();
      }
    });
  }

  /**
   * Zeroing orderId makes later quote callbacks fail their orderId match, and makes
   * unsubscribeOrderQuote skip sending.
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
      BigDecimal localBigDecimal2 = computeRoundedPrice(true);
      if (localBigDecimal2.floatValue() > 0.0F)
      {
        BigDecimal localBigDecimal3;
        Object localObject;
        BigDecimal localBigDecimal1 = localBigDecimal2;
        // Down steps are written from index 49 backwards, so the collection loop below reads them
        // lowest first. A step stops counting once the tick is non-positive or the result would
        // round to zero or below. Unfilled slots stay null and are skipped.
        for (int j = 1; j <= 50; j++)
        {
          localBigDecimal3 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(this.priceBandIndex))).findNextTick(localBigDecimal1.floatValue(), true));
          if ((localBigDecimal3.compareTo(BigDecimal.ZERO) > 0) && (localBigDecimal1.subtract(localBigDecimal3).setScale(this.priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0))
          {
            localBigDecimal1 = localBigDecimal1.subtract(localBigDecimal3);
            this.priceDownSteps[(50 - j)] = NumberFormatter.formatDecimal(localBigDecimal1, this.priceDecimals, true);
          }
          else
          {
            this.priceDownSteps[(50 - j)] = null;
          }
        }
        localBigDecimal1 = localBigDecimal2;
        for (int j = 0; j < 50; j++)
        {
          localBigDecimal3 = new BigDecimal(((PriceTable)StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(this.priceBandIndex))).findNextTick(localBigDecimal1.floatValue(), false));
          if (localBigDecimal3.compareTo(BigDecimal.ZERO) > 0)
          {
            localBigDecimal1 = localBigDecimal1.add(localBigDecimal3);
            this.priceUpSteps[j] = NumberFormatter.formatDecimal(localBigDecimal1, this.priceDecimals, true);
          }
          else
          {
            this.priceUpSteps[j] = null;
          }
        }
        for (int j = 0; j < 50; j++)
          if (this.priceDownSteps[j] != null)
            this.priceOptions.add(this.priceDownSteps[j]);
        this.priceOptions.add(NumberFormatter.formatDecimal(localBigDecimal2, this.priceDecimals, true));
        for (int j = 0; j < 50; j++)
          if (this.priceUpSteps[j] != null)
            this.priceOptions.add(this.priceUpSteps[j]);
        localObject = new SpinnerDialog(this.activity, this.priceEdit, R.string.please_select_price, this, this.priceOptions, true, NumberFormatter.formatDecimal(localBigDecimal2, this.priceDecimals, true));
        ((SpinnerDialog)localObject).show();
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
        // Down steps stop before reaching zero. With the example above, slots for 0 and below stay
        // null and are dropped from the list.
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
        SpinnerDialog localSpinnerDialog = new SpinnerDialog(this.activity, this.qtyEdit, R.string.please_select_qty, this, this.qtyOptions, true, this.qtyEdit.getText().toString());
        localSpinnerDialog.show();
      }
    }
    else
    {
      showInputDialog(this.qtyEdit);
    }
  }

  /**
   * Enables each price button only while its spread label holds a positive number. If either label
   * does not parse (an empty label after reset throws in new BigDecimal), both buttons keep their
   * current state.
   */
  private void updateSpreadButtons()
  {
    try
    {
      BigDecimal localBigDecimal1 = new BigDecimal(this.spreadMinusText.getText().toString());
      BigDecimal localBigDecimal2 = new BigDecimal(this.spreadPlusText.getText().toString());
      if (localBigDecimal1.abs().floatValue() > 0.0F)
        this.priceMinusButton.setEnabled(true);
      else
        this.priceMinusButton.setEnabled(false);
      if (localBigDecimal2.floatValue() > 0.0F)
        this.pricePlusButton.setEnabled(true);
      else
        this.pricePlusButton.setEnabled(false);
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * 8 is View.GONE and rule 3 is RelativeLayout.BELOW. With the remark gone, the button row sits
   * under the good-till row.
   */
  public void hideOddLotRemark()
  {
    this.remarkLayout.setVisibility(8);
    RelativeLayout.LayoutParams localLayoutParams = (RelativeLayout.LayoutParams)this.buttonLayout.getLayoutParams();
    localLayoutParams.addRule(3, R.id.layout_good_till);
    this.scrollView.scrollTo(0, 0);
  }

  @Override
  public void onIndexSelected(int paramInt)
  {
  }

  @Override
  public void onIndexAndTextSelected(int paramInt, String paramString)
  {
  }

  @Override
  public void dispatchKey(View paramView, BaseKeyboardDialog.Key paramKey)
  {
  }

  /**
   * Takes the value picked in a spinner. The spread is refreshed only once a price band is known.
   */
  @Override
  public void onViewTextSet(View paramView, String paramString)
  {
    if (paramView.equals(this.priceEdit))
    {
      this.priceEdit.setText(paramString);
      updateFee();
      updateSpreadButtons();
      if (this.priceBandIndex > 0)
      {
        refreshSpread(Float.valueOf(NumberFormatter.stripCommas(this.priceEdit.getText().toString())).floatValue());
        updateSpreadButtons();
      }
    }
    else if (paramView.equals(this.qtyEdit))
    {
      this.qtyEdit.setText(paramString);
      updateFee();
    }
  }

  @Override
  public void onRequest(OrderAck paramOrderAck)
  {
  }

  /**
   * A pre-check is kept only if its code matches the code field. A mismatch or an unparsable code
   * leaves the stored one unchanged. onLedger clears it, and the fund dialog in onInvoice shows
   * whatever is stored.
   */
  @Override
  public void onResponse(OrderPreCheck paramOrderPreCheck)
  {
    try
    {
      if (Integer.valueOf(paramOrderPreCheck.getStockCode()).intValue() == Integer.valueOf(this.stockCodeEdit.getText().toString()).intValue())
        this.stockInfo = paramOrderPreCheck;
    }
    catch (Exception localException)
    {
    }
  }

  @Override
  public void onLedger(SimpleRecord paramSimpleRecord)
  {
    this.stockInfo = null;
  }

  @Override
  public void onInvoice(Invoice paramInvoice)
  {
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
  public void onNotification(final EntryGroup paramEntryGroup)
  {
    final Context localContext = this.activity;
    this.handler.post(new Runnable()
    {
      public void run()
      {
        IdleTimer.getInstance().stop();
        ModifyOrderPage.this.activity.dismissProgress();
        TotalUsableFundDialog2 localTotalUsableFundDialog2 = new TotalUsableFundDialog2(localContext, paramEntryGroup, (byte)2);
        localTotalUsableFundDialog2.show();
      }
    });
  }

  /**
   * "7001" opens the confirmation and "7222" opens the spread dialog, whose callback also opens
   * the confirmation. Any other code is looked up in IasiaMessages. An unmapped code shows the
   * general error with the raw code, and a non-numeric code shows nothing.
   */
  @Override
  public void onMessage(final DetailRecord2 paramDetailRecord2)
  {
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
      if ("7001".equals(paramDetailRecord2.getValue6()))
        openConfirmation(paramDetailRecord2);
      else if ("7222".equals(paramDetailRecord2.getValue6()))
        this.handler.post(new Runnable()
        {
          public void run()
          {
            new Over24SpreadDialog(ModifyOrderPage.this.activity, (StatusCallback)ModifyOrderPage.this, paramDetailRecord2).show();
          }
        });
      else
        this.handler.post(new Runnable()
        {
          public void run()
          {
            try
            {
              int i = IasiaMessages.getMessage(Integer.valueOf(paramDetailRecord2.getValue6()).intValue());
              MessageDialog localMessageDialog;
              if (i > 0)
                localMessageDialog = new MessageDialog(ModifyOrderPage.this.activity, i);
              else
                localMessageDialog = new MessageDialog(ModifyOrderPage.this.activity, ModifyOrderPage.this.activity.getString(R.string.general_error, new Object[] { paramDetailRecord2.getValue6() }));
              localMessageDialog.show();
            }
            catch (Exception localException)
            {
            }
          }
        });
    }
  }

  /**
   * A name for orderId confirms the stock. The watchlist button is shown (0 is View.VISIBLE) and a
   * flags command is sent for the id list. Any other answer marks the code invalid.
   */
  @Override
  public void onLoginResponse(final AckMessage paramStockNamePacket)
  {
    this.handler.post(new Runnable()
    {
      public void run()
      {
        ModifyOrderPage.this.activity.dismissProgress();
        if ((paramStockNamePacket.getNames() != null) && (paramStockNamePacket.getNames().containsKey(ModifyOrderPage.this.orderId)))
        {
          ModifyOrderPage.this.stockCodeEdit.setText(NumberFormatter.formatPadded5(ModifyOrderPage.this.orderId));
          ModifyOrderPage.this.stockNameText.setText((CharSequence)paramStockNamePacket.getNames().get(Integer.valueOf(ModifyOrderPage.this.orderId)));
          ModifyOrderPage.this.addToWatchlistButton.setVisibility(0);
          try
          {
            CommandSender.getInstance().sendFlaggedListCommand((byte)2, (byte)31, ModifyOrderPage.this.orderIdList, true, false, false, false, false);
          }
          catch (Exception localException)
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

  /**
   * Packets for any other stock are dropped here, and all of them are dropped while orderId is 0.
   */
  @Override
  public void onEvent(final QuoteMessage paramQuoteMessage)
  {
    if (this.orderId == paramQuoteMessage.getStockId())
      this.handler.post(new Runnable()
      {
        public void run()
        {
          if (paramQuoteMessage.isBid())
            ModifyOrderPage.this.updateBid(paramQuoteMessage);
          else
            ModifyOrderPage.this.updateAsk(paramQuoteMessage);
        }
      });
  }

  /**
   * The lot record is applied before subscribeOrder, so price band and lot size are set before
   * quotes start arriving.
   */
  @Override
  public void onStatusChange(SecurityDataPacket paramSecurityDataPacket)
  {
    if (paramSecurityDataPacket.beforeRead() != null)
    {
      final BaseRecord localBaseRecord = (BaseRecord)paramSecurityDataPacket.beforeRead().get(this.orderId);
      if (localBaseRecord != null)
        this.handler.post(new Runnable()
        {
          public void run()
          {
            ModifyOrderPage.this.updateLot(localBaseRecord);
            ModifyOrderPage.this.subscribeOrder();
          }
        });
    }
  }

  @Override
  public void onEvent(final QuotePacket paramQuotePacket)
  {
    if (this.orderId == paramQuotePacket.beforeRead())
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.setQuoteDepth(paramQuotePacket);
        }
      });
  }

  @Override
  public void onEvent(final TradePacket paramTradePacket)
  {
    if (this.orderId == paramTradePacket.beforeRead())
      this.handler.post(new Runnable()
      {
        public void run()
        {
          ModifyOrderPage.this.updateLastPrice(paramTradePacket);
        }
      });
  }

  public void setAccountButtonsEnabled(boolean paramBoolean)
  {
    this.totalFundButton.setEnabled(paramBoolean);
    this.availableQtyButton.setEnabled(paramBoolean);
  }

  /**
   * Every registration here is keyed by channel 31, which unregisterListeners removes by the same
   * key.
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
   * Takes keypad input. Quantity must be positive or it is ignored. Price is reformatted to
   * priceDecimals. Amount is cleared when there is no price, then used to derive the quantity.
   */
  @Override
  public void dispatchText(View paramView, String paramString)
  {
    BigDecimal localBigDecimal;
    if (paramView.equals(this.qtyEdit))
    {
      if (!TextChecks.isEmpty(paramString))
      {
        localBigDecimal = new BigDecimal(NumberFormatter.stripCommas(paramString));
        if (localBigDecimal.compareTo(BigDecimal.ZERO) > 0)
        {
          this.qtyEdit.setText(NumberFormatter.formatDecimal(localBigDecimal, 0, true));
          updateFee();
        }
      }
    }
    else if (paramView.equals(this.priceEdit))
    {
      if (!TextChecks.isEmpty(paramString))
      {
        this.priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(paramString)), this.priceDecimals, true));
        if (this.priceBandIndex > 0)
        {
          refreshSpread(Float.valueOf(NumberFormatter.stripCommas(paramString)).floatValue());
          updateSpreadButtons();
        }
        updateFee();
      }
    }
    else if (paramView.equals(this.amountEdit))
    {
      if ((TextChecks.isEmpty(this.priceEdit)) || (TextChecks.isEmpty(paramString)))
        this.amountEdit.setText("");
      else
        this.amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(paramString)), this.activity.getResources().getInteger(R.integer.dp_fee), true));
      updateAmountFromQty();
    }
  }

  @Override
  public void onOrderStatusChanged(DetailRecord2 paramDetailRecord2)
  {
    openConfirmation(paramDetailRecord2);
  }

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
   * 4 is View.INVISIBLE, so the account type keeps its space when hidden.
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

  public void subscribeOrder()
  {
    try
    {
      CommandSender localCommandSender = CommandSender.getInstance();
      localCommandSender.sendIntCommand((byte)2, (byte)31, this.orderId);
      localCommandSender.sendHandleCommand((byte)2, (byte)31, this.orderId);
      localCommandSender.sendBoolByteCommand((byte)2, (byte)31, true, (byte)1, this.orderId);
      localCommandSender.sendBoolByteCommand((byte)2, (byte)31, false, (byte)1, this.orderId);
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public void resetForm()
  {
    // Must run before orderId is zeroed below, or the unsubscribe would be skipped.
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
   * Releases the gate only if a submit was still pending. The server-busy notice is shown in every
   * case.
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
   * MODIFY_ORDER present means the form is being revisited and keeps its edits. Cancel removes the
   * extra, so the next load starts fresh.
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

  /**
   * Shows the date reformatted from the compact form. If parsing fails the raw text is shown, and
   * an empty value leaves the field as it was.
   */
  public void updateGoodTill()
  {
    if (!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage()))
      try
      {
        this.goodTillText.setText(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage())));
      }
      catch (ParseException localParseException)
      {
        this.goodTillText.setText(SessionConfig.getInstance().getLastMessage());
      }
  }

  @Override
  public void onBtnEditClicked(View paramView)
  {
    if (paramView.equals(this.priceEdit))
      showInputDialog(this.priceEdit);
    else if (paramView.equals(this.qtyEdit))
      showInputDialog(this.qtyEdit);
  }

  @Override
  public void onClick(final View paramView)
  {
    if (paramView.equals(this.bidLayout))
    {
      // Copies the bid or ask into the price only when it is a positive number. A blank or zero
      // quote does nothing.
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
    else if (paramView.equals(this.askLayout))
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
    else if (paramView.equals(this.priceEdit))
      showPriceChoices();
    else if (paramView.equals(this.qtyEdit))
      showQtyChoices();
    else if (paramView.equals(this.pricePlusButton))
      adjustPrice(true);
    else if (paramView.equals(this.priceMinusButton))
      adjustPrice(false);
    else if (paramView.equals(this.qtyPlusButton))
      adjustQty(true);
    else if (paramView.equals(this.qtyMinusButton))
      adjustQty(false);
    else if (paramView.equals(this.availableQtyButton))
    {
      // Needs a stock code. The idle timer starts before the request, so the loading state is also
      // covered if no reply arrives.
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
        catch (LibraryNotLoadedException localLibraryNotLoadedException)
        {
        }
      }
    }
    else if (paramView.equals(this.totalFundButton))
    {
      showLoading();
      try
      {
        IdleTimer.getInstance().start(this);
        MessageSender.getInstance().sendPing();
      }
      catch (LibraryNotLoadedException localLibraryNotLoadedException)
      {
      }
    }
    else if (paramView.equals(this.logoutButton))
      this.activity.onBackPressed();
    else if (paramView.equals(this.quoteButton))
    {
      if ((this.stockCodeEdit.getText() != null) && (this.stockCodeEdit.getText().length() > 0))
      {
        this.orderIdList.clear();
        // orderId comes from the order response, not from the edit field. The field only has to be
        // non-empty.
        this.orderId = Integer.valueOf(this.orderResponse.getPrice()).intValue();
        this.orderIdList.add(Integer.valueOf(this.orderId));
        showLoading();
        try
        {
          CommandSender.getInstance().sendListCommand((byte)2, (byte)31, LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()), this.orderIdList, 1);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          this.activity.dismissProgress();
          this.activity.showServerBusy();
        }
      }
    }
    else if (paramView.equals(this.cancelButton))
    {
      RefreshFlags.getInstance().setQuoteRefreshNeeded(true);
      RefreshFlags.getInstance().setTradeRefreshNeeded(true);
      this.activity.getIntent().removeExtra("com.evvevik.bcm.stocktrading.activity.MODIFY_ORDER");
      this.navigator.clickItem("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
    }
    else if (paramView.equals(this.continueButton))
    {
      // Only a tap that wins the gate goes on, so a double tap cannot send the order twice.
      if (this.isSubmitting.compareAndSet(false, true))
      {
        paramView.setEnabled(false);
        // On failed validation the gate is released at once, because no reply will come to release
        // it.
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
            // Exchange and side come from the original order, not from the toggles. Price and
            // quantity are sent as text with the grouping commas removed.
            MessageSender.getInstance().sendModify(this.orderResponse.getExchange(), this.orderResponse.isBuy(), Integer.valueOf(this.stockCodeEdit.getText().toString()).intValue(), NumberFormatter.stripCommas(this.priceEdit.getText().toString()), NumberFormatter.stripCommas(this.qtyEdit.getText().toString()), false);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
        }
      }
    }
    else if (paramView.equals(this.addToWatchlistButton))
    {
      // The stock is taken from the order response, and the activity must be a WatchlistActivity
      // for this cast to hold.
      if ((this.orderResponse.getPrice() != null) && (this.orderResponse.getPrice().length() > 0))
        ((WatchlistActivity)this.activity).addStockToWatchlist(this.orderResponse.getPrice());
    }
    else if (paramView.equals(this.orderDefinitionText))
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
  public boolean onTouch(final View paramView, MotionEvent paramMotionEvent)
  {
    // 0 is MotionEvent.ACTION_DOWN, so a single touch opens one picker.
    if (paramMotionEvent.getAction() == 0)
    {
      // Disable the field for a second so one touch opens only one picker
      paramView.setEnabled(false);
      this.handler.postDelayed(new Runnable()
      {
        public void run()
        {
          paramView.setEnabled(true);
        }
      }
      , 1000L);
      if (paramView.equals(this.priceEdit))
        showPriceChoices();
      else if (paramView.equals(this.qtyEdit))
        showQtyChoices();
      else if (paramView.equals(this.amountEdit))
        showInputDialog(this.amountEdit);
    }
    // Returning false leaves the event to the view's normal handling.
    return false;
  }
}
