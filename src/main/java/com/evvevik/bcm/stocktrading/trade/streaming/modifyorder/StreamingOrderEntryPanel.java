/*
 * Runs a stock order-entry form that is fed by streaming quotes. It binds the form's views, turns
 * a stock-code lookup into subscription commands, and refreshes the name, nominal, change, bid and
 * ask from packets that the dispatchers deliver on channel 10. Network callbacks check the current
 * stockId and then post work to a Handler made in the constructor, so view changes happen on that
 * Handler's thread. Price and quantity follow the market's tick table and the stock's lot size,
 * and amount, quantity and spreads are recomputed from one another whenever one of them changes.
 * Continue checks the form, sends a new order guarded by the submitting flag, and the reply's
 * result code decides whether a confirmation tab, a spread dialog or an error message follows.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvevik.bcm.session.core.ClockManager;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.listener2.MessageListener;
import com.evvevik.bcm.listener2.NotificationListener;
import com.evvevik.bcm.listener2.RequestLedgerListener;
import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.order.model.DetailRecord2;
import com.evvevik.bcm.order.model.EntryGroup;
import com.evvevik.bcm.order.model.Invoice;
import com.evvevik.bcm.order.model.OrderAck;
import com.evvevik.bcm.order.model.OrderPreCheck;
import com.evvevik.bcm.order.model.SimpleRecord;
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
import com.evvevik.bcm.stocktrading.trade.dialog.OrderTypeDefinitionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.ordertype.CurrencyLabels;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.IasiaMessages;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.trade.model.OrderRecord;
import com.evvevik.bcm.stocktrading.ui.listener.OnKeyboardListener;
import com.evvevik.bcm.stocktrading.ui.keyboard.DecimalKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keyboard.IntegerKeyboardDialog;
import com.evvevik.bcm.stocktrading.ui.keypad.BaseKeyboardDialog.Key;
import com.evvevik.bcm.stocktrading.ui.keypad.listener.KeyListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeEditText;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.TextChecks;
import com.evvevik.bcm.stocktrading.util.ViewFlasher;
import com.evvevik.util.LanguageCodeParser;
import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.framework.exception.ApplicationException;
import com.evvevik.client.listeners.ConnectionListener;
import com.evvevik.client.listeners.IndexListener;
import com.evvevik.client.listeners.IndexUpdater;
import com.evvevik.client.listeners.StatusListener;
import com.evvevik.client.listeners.EventHandlerB;
import com.evvevik.dispatch.CommandSender;
import com.evvevik.dispatch.EventDispatcher;
import com.evvevik.marketdata.model.BaseRecord;
import com.evvevik.marketdata.model.PriceTable;
import com.evvevik.net.packets.AckMessage;
import com.evvevik.net.packets.QuoteMessage;
import com.evvevik.net.packets.QuotePacket;
import com.evvevik.net.packets.SecurityDataPacket;
import com.evvevik.net.packets.TradePacket;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The same instance is registered with both dispatchers and handed to every dialog and keyboard,
 * so callbacks from all of them read and write the fields below.
 */
public class StreamingOrderEntryPanel implements View.OnClickListener, View.OnTouchListener, NotificationListener, MessageListener, FinishedListener, RequestLedgerListener, StatusCallback, OnKeyboardListener, KeyListener, ConnectionListener, EventHandlerB, StatusListener, IndexListener, IndexUpdater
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
    private ImageButton orderTypeButton = null;

    private TextView quantityLabel = null;
    private ImageButton qtyMinusButton = null;
    private AutoResizeEditText qtyEdit = null;
    private ImageButton qtyPlusButton = null;
    private AutoResizeTextView lotText = null;

    private TextView priceLabel = null;
    private ImageButton priceMinusButton = null;
    private AutoResizeEditText priceEdit = null;
    private ImageButton pricePlusButton = null;
    private TextView upperSpreadText = null;
    private TextView lowerSpreadText = null;
    private TextView currencyText = null;

    private TextView amountLabel = null;
    private AutoResizeEditText amountEdit = null;

    private TextView goodTillLabel = null;
    private AutoResizeTextView goodTillText = null;
    private ImageButton goodTillButton = null;

    private Button cancelButton = null;
    private Button continueButton = null;

    private TextView marginRatioText = null;
    private LinearLayout marginRatioLayout = null;
    private TextView maxOrderQtyText = null;
    private LinearLayout maxOrderQtyLayout = null;

    private BaseActivity activity = null;

    /**
     * Entered code normalised through Integer.valueOf, so "00005" is stored as "5"; the quote
     * click compares the old and new values numerically to decide whether order inputs are wiped.
     */
    private String stockCode = null;
    /**
     * Id that every stream handler compares against before posting to the UI; clearStockState and
     * showInvalidStockCode set it back to zero.
     */
    private int stockId = 0;
    /**
     * Shares per lot taken from the stock record; it stays zero until applyStockInfo runs, and the
     * quantity stepping and ladder code does nothing useful while it is zero.
     */
    private long lotSize = 0;
    /**
     * Key into StockDataCache's market lists, taken from the record's status; zero makes the
     * spread and stepping code skip every PriceTable lookup.
     */
    private byte marketId = 0;
    /**
     * Decimal places used for every displayed and stepped price, read from resources in the
     * constructor.
     */
    private int priceDecimals = 0;

    private AutoResizeTextView definitionText = null;

    /**
     * Holds the single id sent with the quote list command, and is reused for the flagged list
     * command after a matching login response.
     */
    private ArrayList<Integer> subscribedIds = null;
    private ArrayList<String> orderTypes = null;
    private ArrayList<String> qtyOptions = null;
    private ArrayList<String> priceOptions = null;
    /**
     * Last pre-check whose stock code matched the entered code; onLedger clears it and onInvoice
     * passes it to the usable-fund dialog.
     */
    private OrderPreCheck preCheckResult = null;
    /**
     * Latest trade and depth packets for the current stock; updateChangeText needs both, and
     * clearStockState sets both to null so a new stock never mixes with the previous one's values.
     */
    private TradePacket currentQuote = null;
    private QuotePacket currentDepth = null;

    private Handler handler = null;
    private TabHost tabHost = null;

    /**
     * Scratch buffers for the ladders. Lower slots are filled from the far end so that reading
     * them from index 0 gives ascending order; the sizes cap quantity at 49 steps down and 50 up,
     * and price at 50 each way.
     */
    private String[] upperQtys = new String[50];
    private String[] lowerQtys = new String[49];
    private String[] upperPrices = new String[50];
    private String[] lowerPrices = new String[50];
    private ScrollView scrollView = null;

    private RelativeLayout oddLotRemarkLayout = null;
    private LinearLayout buttonLayout = null;

    /**
     * When oddLotPending is true, Continue opens the odd-lot confirmation with oddLotPreCheck
     * instead of sending an order; edits through the dialogs, a Buy tap and opening that
     * confirmation all reset it to false.
     */
    private DetailRecord2 oddLotPreCheck = null;
    private boolean oddLotPending = false;

    /**
     * The scroll view is looked up first because resetLayout, called next, reads the odd-lot
     * remark and button layouts inside it; the activity must be stored before loadOrderTypes and
     * the resource reads further down.
     */
    public StreamingOrderEntryPanel(BaseActivity activity, RelativeLayout layout, TabHost tabHost, BrokerDisclaimerListener disclaimerListener)
    {
        super();

        this.tabHost = tabHost;
        this.scrollView = (ScrollView) tabHost.findViewById(R.id.layout_streaming_trade);
        this.oddLotRemarkLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_odd_lot_remark);
        this.buttonLayout = (LinearLayout) scrollView.findViewById(R.id.layout_btn);
        resetLayout();

        this.activity = activity;

        totalFundButton = (ImageButton) layout.findViewById(R.id.ibtn_total_usable_fund);
        totalFundButton.setOnClickListener(this);
        availableQtyButton = (ImageButton) layout.findViewById(R.id.ibtn_available_qty);
        availableQtyButton.setOnClickListener(this);
        logoutButton = (Button) layout.findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        // The broker logo view is handed to the disclaimer listener, which takes over its clicks.
        disclaimerListener.setBrokerDisclaimerButton((ImageView) layout.findViewById(R.id.iv_logo));

        this.addToWatchlistButton = (ImageButton) scrollView.findViewById(R.id.ibtn_add_to_watchlist);
        this.addToWatchlistButton.setOnClickListener(this);

        this.stockNameText = (TextView) scrollView.findViewById(R.id.tv_name);
        this.nominalText = (TextView) scrollView.findViewById(R.id.tv_nominal);
        this.changeText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_chg);
        this.bidText = (TextView) scrollView.findViewById(R.id.tv_bid);
        this.askText = (TextView) scrollView.findViewById(R.id.tv_ask);

        this.bidLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_bid);
        this.bidLayout.setOnClickListener(this);
        this.askLayout = (RelativeLayout) scrollView.findViewById(R.id.layout_ask);
        this.askLayout.setOnClickListener(this);

        this.accountNumberLabel = (TextView) scrollView.findViewById(R.id.tv_label_account_number);
        this.accountNumberText = (TextView) scrollView.findViewById(R.id.tv_account_number);
        this.accountTypeText = (TextView) scrollView.findViewById(R.id.tv_account_type);
        this.buyToggle = (ToggleButton) scrollView.findViewById(R.id.tbtn_buy);
        this.buyToggle.setOnClickListener(this);
        this.sellToggle = (ToggleButton) scrollView.findViewById(R.id.tbtn_sell);
        this.sellToggle.setOnClickListener(this);

        this.stockCodeLabel = (TextView) scrollView.findViewById(R.id.tv_label_stock_code);
        this.stockCodeEdit = (EditText) scrollView.findViewById(R.id.et_code);
        // Editable fields get touch listeners instead of click listeners, so onTouch can open the
        // custom keyboard or ladder on the first press.
        this.stockCodeEdit.setOnTouchListener(this);
        this.quoteButton = (Button) scrollView.findViewById(R.id.btn_quote);
        this.quoteButton.setOnClickListener(this);

        this.orderTypeLabel = (TextView) scrollView.findViewById(R.id.tv_label_order_type);
        this.orderTypeText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_order_type);
        this.orderTypeText.setOnClickListener(this);
        this.orderTypeButton = (ImageButton) scrollView.findViewById(R.id.ibtn_order_type);
        this.orderTypeButton.setOnClickListener(this);

        this.quantityLabel = (AutoResizeTextView) scrollView.findViewById(R.id.tv_label_quantity);
        this.qtyMinusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_qty_minus);
        this.qtyMinusButton.setOnClickListener(this);
        this.qtyEdit = (AutoResizeEditText) scrollView.findViewById(R.id.et_qty);
        this.qtyEdit.setOnTouchListener(this);
        this.qtyPlusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_qty_plus);
        this.qtyPlusButton.setOnClickListener(this);
        this.lotText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_lot);

        this.priceLabel = (TextView) scrollView.findViewById(R.id.tv_label_price);
        this.priceMinusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_price_minus);
        this.priceMinusButton.setOnClickListener(this);
        this.priceEdit = (AutoResizeEditText) scrollView.findViewById(R.id.et_price);
        this.priceEdit.setOnTouchListener(this);
        this.pricePlusButton = (ImageButton) scrollView.findViewById(R.id.ibtn_price_plus);
        this.pricePlusButton.setOnClickListener(this);

        this.amountLabel = (TextView) scrollView.findViewById(R.id.tv_label_amount);
        this.amountEdit = (AutoResizeEditText) scrollView.findViewById(R.id.et_amount);
        this.amountEdit.setOnTouchListener(this);

        this.goodTillLabel = (TextView) scrollView.findViewById(R.id.tv_label_good_till);
        this.goodTillText = (AutoResizeTextView) scrollView.findViewById(R.id.tv_good_till);
        this.goodTillText.setOnClickListener(this);
        this.goodTillButton = (ImageButton) scrollView.findViewById(R.id.ibtn_good_till);
        this.goodTillButton.setOnClickListener(this);

        this.cancelButton = (Button) scrollView.findViewById(R.id.btn_cancel);
        this.cancelButton.setOnClickListener(this);
        this.continueButton = (Button) scrollView.findViewById(R.id.btn_continue);
        this.continueButton.setOnClickListener(this);

        this.lowerSpreadText = (TextView) scrollView.findViewById(R.id.tv_spread_minus);
        this.upperSpreadText = (TextView) scrollView.findViewById(R.id.tv_spread_plus);
        this.currencyText = (TextView) scrollView.findViewById(R.id.tv_currency);

        this.marginRatioLayout = (LinearLayout) scrollView.findViewById(R.id.layout_margin_ratio);
        this.marginRatioText = (TextView) scrollView.findViewById(R.id.tv_margin_ratio);
        this.maxOrderQtyLayout = (LinearLayout) scrollView.findViewById(R.id.layout_max_order_qty);
        this.maxOrderQtyText = (TextView) scrollView.findViewById(R.id.tv_max_order_qty);

        // Margin ratio and maximum quantity rows are made INVISIBLE rather than GONE when the
        // session is not connected, so the layout keeps their space.
        if (SessionConfig.getInstance().isConnected())
        {
            this.marginRatioLayout.setVisibility(View.VISIBLE);
            this.maxOrderQtyLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            this.marginRatioLayout.setVisibility(View.INVISIBLE);
            this.maxOrderQtyLayout.setVisibility(View.INVISIBLE);
        }

        // The Handler binds to the Looper of the thread running the constructor, so every Runnable
        // posted by the network callbacks runs there; building the panel on the UI thread is what
        // makes those view updates legal.
        this.handler = new Handler();
        this.subscribedIds = new ArrayList<Integer>();
        this.orderTypes = new ArrayList<String>();
        this.qtyOptions = new ArrayList<String>();
        this.priceOptions = new ArrayList<String>();

        // Runs after activity is set, because it reads resources through it.
        loadOrderTypes();
        this.priceDecimals = activity.getResources().getInteger(R.integer.dp_price);

        this.definitionText = (AutoResizeTextView) this.scrollView.findViewById(R.id.tv_order_defination);
        // The underline span covers the whole string, from 0 to its length, so the label looks
        // like a link.
        SpannableString content = new SpannableString(activity.getString(R.string.what_is_it));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        this.definitionText.setText(content);
        this.definitionText.setOnClickListener(this);
    }

    /**
     * Looks up the market's PriceTable and asks findNextTick for the tick above (false) and below
     * (true) the given price. A missing market (marketId 0) or a non-positive tick shows 0 in the
     * chosen decimals. updateSpreadButtons later reads these texts back to enable or disable the
     * step buttons.
     */
    private synchronized void updateSpreads(float price)
    {
        float upperSpread = 0;
        float lowerSpread = 0;

        if (marketId != 0)
        {
            upperSpread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(price, false);
        }

        if (marketId != 0)
        {
            lowerSpread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(price, true);
        }

        if (upperSpread > 0)
        {
            upperSpreadText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(upperSpread, priceDecimals, true)));
        }
        else
        {
            upperSpreadText.setText(activity.getResources().getString(R.string.upper_spread_formatter, NumberFormatter.formatFloatDigits(0f, priceDecimals, true)));
        }

        if (lowerSpread > 0)
        {
            lowerSpreadText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(lowerSpread, priceDecimals, true)));
        }
        else
        {
            lowerSpreadText.setText(activity.getResources().getString(R.string.lower_spread_formatter, NumberFormatter.formatFloatDigits(0f, priceDecimals, true)));
        }
    }

    /**
     * Keyboard dialogs are 90% of screen width and the screen height divided by 1.5; on a
     * 1080x1920 display that is 1080 - 108 = 972 pixels wide and 1280 high. Price and amount use
     * the decimal keyboard and quantity uses the integer keyboard, each with its own maximum digit
     * count, and the stock code goes through the activity's own key dispatch with this panel as
     * the key listener.
     */
    private void showInputDialog(EditText editText)
    {
        if (editText.equals(priceEdit))
        {
            DecimalKeyboardDialog dialog = new DecimalKeyboardDialog(activity, priceEdit, this, R.string.please_input_price, true, activity.getResources().getInteger(R.integer.price_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int) (activity.getResources().getDisplayMetrics().heightPixels / 1.5));
            dialog.show();
        }
        else if (editText.equals(qtyEdit))
        {
            IntegerKeyboardDialog dialog = new IntegerKeyboardDialog(activity, qtyEdit, this, R.string.please_input_qty, R.string.keyboard_confirm, true, activity.getResources().getInteger(R.integer.qty_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int) (activity.getResources().getDisplayMetrics().heightPixels / 1.5));
            dialog.show();
        }
        else if (editText.equals(amountEdit))
        {
            DecimalKeyboardDialog dialog = new DecimalKeyboardDialog(activity, amountEdit, this, R.string.please_input_amount, true, activity.getResources().getInteger(R.integer.amount_max_digit), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, activity.getResources().getDisplayMetrics().widthPixels - (activity.getResources().getDisplayMetrics().widthPixels / 10), (int) (activity.getResources().getDisplayMetrics().heightPixels / 1.5));
            dialog.show();
        }
        else if (editText.equals(stockCodeEdit))
        {
            activity.dispatchKey(stockCodeEdit, this);
        }
    }

    /**
     * Despite its name, this only flashes the view's background when the view already shows
     * non-empty text that differs from the new value; it never sets the text. Each caller
     * therefore calls setText right after, and the comparison has to run before that call.
     */
    private void setTextIfChanged(TextView view, String text)
    {
        if (!TextChecks.isEmpty(view) && !view.getText().toString().equals(text))
        {
            ViewFlasher.flashBackground(view);
        }
    }

    /**
     * Change is trade.getLow() minus quote.afterRead(), and the percentage is relative to
     * afterRead; for example 10.5 and 10.0 give a change of 0.5 and 5%. A rise and a drop use
     * different format strings and colours, and any other value uses the default colour. When
     * either packet is null, nothing is touched, so the previous text stays until both have
     * arrived.
     */
    private void updateChangeText(TradePacket trade, QuotePacket quote)
    {
        String text = "";
        if (trade != null && quote != null && trade.getLow() > 0 && quote.afterRead() > 0)
        {
            float chg = trade.getLow() - quote.afterRead();
            float pct = (chg / quote.afterRead()) * 100;

            if (chg > 0)
            {
                text = activity.getResources().getString(
                        R.string.price_chg_formatter_rise,
                        NumberFormatter.formatFloatDigits(chg, activity.getResources().getInteger(R.integer.dp_chg), false),
                        NumberFormatter.formatFloatDigits(pct, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
                // Style 2 picks the _hk colour set and any other style picks the _cn set, for both
                // the rise and the drop colours.
                if (AppSettings.getInstance().getStyle() == 2)
                {
                    changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_rise_hk));
                }
                else
                {
                    changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_rise_cn));
                }
            }
            else if (chg < 0)
            {
                text = activity.getResources().getString(
                        R.string.price_chg_formatter,
                        NumberFormatter.formatFloatDigits(chg, activity.getResources().getInteger(R.integer.dp_chg), false),
                        NumberFormatter.formatFloatDigits(pct, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
                if (AppSettings.getInstance().getStyle() == 2)
                {
                    changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_drop_hk));
                }
                else
                {
                    changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_drop_cn));
                }
            }
            else
            {
                // This branch covers a zero change; the NaN check makes it show an empty string
                // instead of formatting NaN.
                if (!Float.isNaN(chg) && !Float.isNaN(pct))
                {
                    text = activity.getResources().getString(
                            R.string.price_chg_formatter,
                            NumberFormatter.formatFloatDigits(chg, activity.getResources().getInteger(R.integer.dp_chg), false),
                            NumberFormatter.formatFloatDigits(pct, activity.getResources().getInteger(R.integer.dp_pct_chg), false));
                }
                else
                {
                    text = "";
                }
                changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_default));
            }

            setTextIfChanged(changeText, text);
            changeText.setText(text);
        }
        else if (trade != null && quote != null)
        {
            text = "";
            changeText.setTextColor(activity.getResources().getColor(R.color.chg_text_default));
            changeText.setText(text);
        }
    }

    /**
     * Lot size comes from record.getQuantity() and marketId from record.getStatus(); these two
     * fields unlock the quantity and price stepping code.
     */
    private void applyStockInfo(BaseRecord record)
    {
        this.lotSize = record.getQuantity();
        this.marketId = record.getStatus();
        this.lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, record.getQuantity()));

        try
        {
            this.currencyText.setText(NameTranslator.getInstance().translate(record.getName()));
        }
        catch (Exception e)
        {
            CurrencyLabels.reportUnknownCurrency(record.getName());
        }
    }

    /**
     * Resetting stockId to zero makes the stream handlers drop packets for the rejected code; the
     * code field is rewritten through stock_code_formatter.
     */
    private void showInvalidStockCode(int stockCode)
    {
        stockNameText.setText(activity.getResources().getString(R.string.invalid_stock_code));
        stockCodeEdit.setText(activity.getResources().getString(R.string.stock_code_formatter, stockCode));
        stockId = 0;
    }

    /**
     * A negative bid blanks the view, while zero is shown as a formatted zero. The background
     * flash is checked before the text is replaced.
     */
    private synchronized void updateBid(QuoteMessage quoteMsg)
    {
        if (quoteMsg.getPrice() >= 0)
        {
            final String text = NumberFormatter.formatFloatDigits(quoteMsg.getPrice(), priceDecimals, true);
            setTextIfChanged(bidText, text);
            bidText.setText(text);
        }
        else
        {
            bidText.setText("");
        }
    }

    /**
     * Stores the depth packet first, so the change computation that follows sees it together with
     * the last trade.
     */
    private void updateDepth(QuotePacket packet)
    {
        currentDepth = packet;
        updateChangeText(currentQuote, currentDepth);
    }

    /**
     * Nominal display follows the same negative-means-blank rule as bid and ask. The packet is
     * stored before updateChangeText runs. Spreads are based on the typed price when there is one
     * and otherwise on the new nominal, so live ticks do not override a price the user entered.
     */
    private synchronized void updateNominal(TradePacket packet)
    {
        if (packet.getLow() >= 0)
        {
            final String text = NumberFormatter.formatFloatDigits(packet.getLow(), priceDecimals, true);
            setTextIfChanged(nominalText, text);
            nominalText.setText(text);
        }
        else
        {
            nominalText.setText("");
        }
        currentQuote = packet;
        updateChangeText(currentQuote, currentDepth);

        if (TextChecks.isEmpty(priceEdit))
        {
            updateSpreads(packet.getLow());
        }
        else
        {
            BigDecimal bdPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString()));
            updateSpreads(bdPrice.floatValue());
        }
    }

    /**
     * Colours the chosen toggle as on and the other as off, and tints every field label with the
     * bid colour for a buy or the ask colour for a sell.
     */
    private void setSideColors(boolean isBuy)
    {
        if (isBuy)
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
     * Writes the form's current values into the host activity's intent extras, then switches to
     * the confirmation tab through the handler. Because the switch is posted, every extra is
     * already in place when the tab opens.
     */
    private void openOrderConfirmation(DetailRecord2 invoke)
    {
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", invoke);
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_BUY", buyToggle.isChecked() ? "Buy" : "Sell");
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", stockCodeEdit.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", stockNameText.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.QTY", qtyEdit.getText().toString());
        // An empty price is sent as "0".
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.PRICE", priceEdit.getText().toString().length() > 0 ? priceEdit.getText().toString() : "0");
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", goodTillText.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_TYPE", orderTypeText.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", currencyText.getText().toString());
        // A lot size of zero means no stock info has arrived yet, so "-" is sent instead of 0.
        if (lotSize > 0)
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));
        }
        else
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");
        }
        // Spreads are recomputed from the typed price. A negative tick is clamped to 0. An
        // unparsable price or a missing market table throws, and the catch sends "-".
        try
        {
            float spread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), false);
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));
        }
        catch (Exception e)
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
        }
        try
        {
            float spread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), true);
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));
        }
        catch (Exception e)
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
        }
        // Tab switching touches views, so it is posted to the handler rather than run on the
        // thread that called this method.
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION");
            }
        });
    }

    /**
     * Mirrors updateBid for the ask side: a negative price blanks the view and zero is shown
     * formatted.
     */
    private synchronized void updateAsk(QuoteMessage quoteMsg)
    {
        if (quoteMsg.getPrice() >= 0)
        {
            final String text = NumberFormatter.formatFloatDigits(quoteMsg.getPrice(), priceDecimals, true);
            setTextIfChanged(askText, text);
            askText.setText(text);
        }
        else
        {
            askText.setText("");
        }
    }

    /**
     * Steps by one lot only once lotSize is known. An empty field starts at one lot. Minus never
     * goes to zero or below; with a lot of 500, 1,000 becomes 500, but 500 stays 500 because 0
     * fails the check. The amount is recomputed afterwards in every case.
     */
    private void stepQty(boolean isPlus)
    {
        if (this.lotSize > 0)
        {
            if (TextChecks.isEmpty(qtyEdit))
            {
                qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(lotSize), 0, true));
            }
            else if (isPlus)
            {
                qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())).add(new BigDecimal(lotSize)), 0, true));
            }
            else
            {
                BigDecimal bdResult = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())).subtract(new BigDecimal(lotSize));
                // intValue truncates the difference, so only a positive whole result is written
                // back.
                if (bdResult.intValue() > 0)
                {
                    qtyEdit.setText(NumberFormatter.formatDecimal(bdResult, 0, true));
                }
            }
            updateAmount();
        }
    }

    /**
     * Clears oddLotPending before anything else so a later Continue sends a normal order. Apart
     * from that it fills the same extras as openOrderConfirmation and switches to the odd-lot
     * confirmation tab instead.
     */
    private void openOddLotConfirmation(DetailRecord2 invoke)
    {
        oddLotPending = false;
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK", invoke);
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_BUY", buyToggle.isChecked() ? "Buy" : "Sell");
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE", stockCodeEdit.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME", stockNameText.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.QTY", qtyEdit.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.PRICE", priceEdit.getText().toString().length() > 0 ? priceEdit.getText().toString() : "0");
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL", goodTillText.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_TYPE", orderTypeText.getText().toString());
        this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY", currencyText.getText().toString());
        if (lotSize > 0)
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", String.valueOf(lotSize));
        }
        else
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE", "-");
        }
        try
        {
            float spread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), false);
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));
        }
        catch (Exception e)
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.UPPER_SPREAD", "-");
        }
        try
        {
            float spread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())), true);
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", NumberFormatter.formatFloatDigits(spread >= 0 ? spread : 0, priceDecimals, true));
        }
        catch (Exception e)
        {
            this.activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.LOWER_SPREAD", "-");
        }
        this.handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ODD_LOT_TRADE_CONFIRMATION");
            }
        });
    }

    /**
     * Every branch needs the market's PriceTable, so nothing happens while marketId is 0.
     */
    private void stepPrice(boolean isPlus)
    {
        if (marketId != 0)
        {
            BigDecimal bdPrice = null;
            if (TextChecks.isEmpty(priceEdit))
            {
                // With no entered price the nominal is the base, stepped by the tick in the pressed
                // direction, and nothing happens if the nominal is empty or not above zero.
                if (!TextChecks.isEmpty(nominalText))
                {
                    bdPrice = new BigDecimal(NumberFormatter.stripCommas(nominalText.getText().toString()));
                    if (bdPrice.floatValue() > 0)
                    {
                        float spread = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(bdPrice.floatValue(), !isPlus);
                        if (isPlus)
                        {
                            priceEdit.setText(NumberFormatter.formatDecimal(bdPrice.add(new BigDecimal(spread)), priceDecimals, true));
                        }
                        else
                        {
                            // Minus is applied only when the result, rounded half-up to
                            // priceDecimals, is still above zero, so the price can never step down
                            // to 0 or below.
                            if (bdPrice.subtract(new BigDecimal(spread)).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
                            {
                                priceEdit.setText(NumberFormatter.formatDecimal(bdPrice.subtract(new BigDecimal(spread)), priceDecimals, true));
                            }
                        }
                    }
                }
            }
            else
            {
                // A typed price is first snapped to the tick grid: rounded down for plus and up
                // for minus, then moved one tick. With ticks of 0.02 from 10.00, 10.03 goes to
                // 10.02 + 0.02 = 10.04 on plus, and to 10.04 - 0.02 = 10.02 on minus. A result of
                // zero means the snap failed, and the field is left alone.
                bdPrice = computeNearestPrice(isPlus);
                if (bdPrice.floatValue() > 0)
                {
                    if (isPlus)
                    {
                        float nextTick = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(bdPrice.floatValue(), false);
                        priceEdit.setText(NumberFormatter.formatDecimal(bdPrice.add(new BigDecimal(nextTick)), priceDecimals, true));
                    }
                    else
                    {
                        float nextTick = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(marketId)).findNextTick(bdPrice.floatValue(), true);
                        if (bdPrice.subtract(new BigDecimal(nextTick)).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
                        {
                            priceEdit.setText(NumberFormatter.formatDecimal(bdPrice.subtract(new BigDecimal(nextTick)), priceDecimals, true));
                        }
                    }
                }
            }

            // Spreads and amount follow the new price. The buttons are refreshed even when the
            // field is empty, using whatever spread text is still shown.
            if (!TextChecks.isEmpty(priceEdit))
            {
                updateSpreads(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())));
                updateAmount();
            }
            updateSpreadButtons();
        }
    }

    // Aligns the entered price to the tick grid of the market's spread table.
    private BigDecimal computeNearestPrice(boolean isPlus)
    {
        BigDecimal bdResult = BigDecimal.ZERO;
        try
        {
            // The price is rounded half-up to priceDecimals, and findFloorTick gives the grid base
            // for it. The offset from that base, divided by the tick at the base, counts ticks:
            // base 10.00, tick 0.02 and price 10.03 give 1.5 ticks. Plus rounds this down to 1 and
            // minus rounds it up to 2, so the results are 10.02 and 10.04.
            BigDecimal bdPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).setScale(priceDecimals, RoundingMode.HALF_UP);
            float floorPriceValue = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(marketId))).findFloorTick(bdPrice.floatValue());
            BigDecimal floorPrice = new BigDecimal(floorPriceValue).setScale(priceDecimals, RoundingMode.HALF_UP);
            float tick = ((PriceTable) StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(marketId))).findNextTick(floorPrice.floatValue(), false);
            BigDecimal bdTick = new BigDecimal(tick).setScale(priceDecimals, RoundingMode.HALF_UP);
            // divide without a scale throws ArithmeticException for a zero tick or a
            // non-terminating quotient. That, an empty or unparsable price, or a missing market
            // table all fall into the catch and return zero, which every caller treats as "cannot
            // snap".
            bdResult = bdPrice.subtract(floorPrice).divide(bdTick);
            if (isPlus)
            {
                bdResult = bdResult.setScale(0, RoundingMode.DOWN);
            }
            else
            {
                bdResult = bdResult.setScale(0, RoundingMode.UP);
            }
            // The rescale here has no rounding mode, so a product with more decimals than
            // priceDecimals also throws and ends in the catch.
            bdResult = bdResult.multiply(bdTick).add(floorPrice).setScale(priceDecimals);
        }
        catch (Exception e)
        {
            bdResult = BigDecimal.ZERO;
        }
        return bdResult;
    }

    /**
     * Keeps only the order types from the resource array whose codes appear in the session's
     * subscribed symbols, in the array's order.
     */
    private void loadOrderTypes()
    {
        orderTypes = new ArrayList<String>();
        String[] orderTypeArray = activity.getResources().getStringArray(R.array.order_type);
        int length = orderTypeArray.length;
        for (int i = 0; i < length; i++)
        {
            if (SessionConfig.getInstance().getSubscribedSymbols().contains(OrderTypeCodes.toOrderTypeCode(activity, orderTypeArray[i])))
            {
                orderTypes.add(orderTypeArray[i]);
            }
        }

        // If nothing matches, the third array entry is used alone, so the order type list is never
        // empty; the array must have at least three items.
        if (orderTypes.size() == 0)
        {
            orderTypes.add(orderTypeArray[2]);
        }
    }

    /**
     * Turns an amount into a whole number of lots at the typed price. An amount of 10,000 at 2.35
     * with a lot of 1,000 gives 10,000 / 2.35 = 4,255 (rounded down), trimmed to 4,000 shares, and
     * the amount is rewritten as 4,000 x 2.35 = 9,400. If the amount buys less than one lot, both
     * fields are cleared. A non-positive price gives zero shares and so also clears them.
     */
    private void updateMaxQty()
    {
        if (this.lotSize > 0 && !TextChecks.isEmpty(amountEdit) && !TextChecks.isEmpty(priceEdit))
        {
            final BigDecimal bdAmount = new BigDecimal(NumberFormatter.stripCommas(amountEdit.getText().toString()));
            final BigDecimal bdPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString())).setScale(priceDecimals);
            BigDecimal bdQty = bdPrice.signum() > 0 ? bdAmount.divide(bdPrice, 0, RoundingMode.DOWN) : BigDecimal.ZERO;
            if (bdQty.longValue() >= this.lotSize)
            {
                final long quantity = (bdQty.longValue() / this.lotSize) * this.lotSize;
                final String stripped = NumberFormatter.formatLongGrouped(quantity, true);
                qtyEdit.setText(stripped);
                amountEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(quantity).multiply(bdPrice), 0, true));
            }
            else
            {
                qtyEdit.setText("");
                amountEdit.setText("");
            }
        }
    }

    /**
     * Amount is price times quantity, formatted with the dp_fee number of decimals; if either
     * input is empty, the amount is cleared so it never shows a stale product.
     */
    private void updateAmount()
    {
        if (!TextChecks.isEmpty(priceEdit) && !TextChecks.isEmpty(qtyEdit))
        {
            final BigDecimal bdPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString()));
            final BigDecimal bdQty = new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString()));
            amountEdit.setText(NumberFormatter.formatDecimal(bdPrice.multiply(bdQty), activity.getResources().getInteger(R.integer.dp_fee), true));
        }
        else
        {
            amountEdit.getText().clear();
        }
    }

    private void showLoading()
    {
        activity.showLoadingDialog();
    }

    /**
     * Sends four commands on (2, 13) carrying stockId, and only for a positive id. clearStockState
     * calls this before zeroing stockId, so the commands carry the outgoing stock's id.
     */
    private void subscribeQuote()
    {
        try
        {
            if (this.stockId > 0)
            {
                CommandSender sender = CommandSender.getInstance();
                sender.sendResetCommand((byte) 2, (byte) 13, this.stockId);
                sender.sendFortyFourCommand((byte) 2, (byte) 13, this.stockId);
                sender.sendBoolIntCommand((byte) 2, (byte) 13, true, this.stockId);
                sender.sendBoolIntCommand((byte) 2, (byte) 13, false, this.stockId);
            }
        }
        catch (ApplicationException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fifth value of the "MAIN" clock quote; NO, OI or DC select the at-auction limit
     * text, and anything else, including a missing quote, selects the enhanced limit text.
     */
    private void updateOrderTypeText()
    {
        if ((ClockManager.getInstance().getQuote("MAIN") != null)
                && ("NO".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())
                        || "OI".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())
                        || "DC".equals(ClockManager.getInstance().getQuote("MAIN").getFifthValue())))
        {
            this.orderTypeText.setText(this.activity.getString(R.string.at_auction_limit_order));
        }
        else
        {
            this.orderTypeText.setText(this.activity.getString(R.string.enhanced_limit_order));
        }
    }

    /**
     * Shows a ladder of up to 101 prices around the typed one, all on the tick grid. It falls back
     * to the numeric keyboard when there is no market, no typed price, or the price cannot be
     * snapped.
     */
    private void openPriceLadder()
    {
        boolean openInputDialog = true;
        if (marketId != 0)
        {
            if (!TextChecks.isEmpty(priceEdit))
            {
                priceOptions.clear();
                // Snapping rounds down (plus mode), so the centre of the ladder is the grid price
                // at or below what was typed.
                BigDecimal originalPrice = computeNearestPrice(true);
                if (originalPrice.floatValue() > 0)
                {
                    BigDecimal tmpPrice = originalPrice;
                    // Walks 50 ticks downward and fills lowerPrices from index 49 (nearest)
                    // towards 0 (farthest). Once a step would reach zero or the tick is not
                    // positive, tmpPrice stops moving and every remaining slot is set to null.
                    for (int i = 1; i <= 50; i++)
                    {
                        BigDecimal tick = new BigDecimal(((PriceTable) StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(marketId))).findNextTick(tmpPrice.floatValue(), true));
                        if (tick.compareTo(BigDecimal.ZERO) > 0)
                        {
                            if (tmpPrice.subtract(tick).setScale(priceDecimals, RoundingMode.HALF_UP).compareTo(BigDecimal.ZERO) > 0)
                            {
                                tmpPrice = tmpPrice.subtract(tick);
                                lowerPrices[50 - i] = NumberFormatter.formatDecimal(tmpPrice, priceDecimals, true);
                            }
                            else
                            {
                                lowerPrices[50 - i] = null;
                            }
                        }
                        else
                        {
                            lowerPrices[50 - i] = null;
                        }
                    }

                    // The upward walk starts again from the centre and fills upperPrices in
                    // ascending order. A non-positive tick leaves that slot null and the walk
                    // stays at the same price.
                    tmpPrice = originalPrice;
                    for (int i = 0; i < 50; i++)
                    {
                        BigDecimal tick = new BigDecimal(((PriceTable) StockDataCache.getInstance().getMarketLists().get(Byte.valueOf(marketId))).findNextTick(tmpPrice.floatValue(), false));
                        if (tick.compareTo(BigDecimal.ZERO) > 0)
                        {
                            tmpPrice = tmpPrice.add(tick);
                            upperPrices[i] = NumberFormatter.formatDecimal(tmpPrice, priceDecimals, true);
                        }
                        else
                        {
                            upperPrices[i] = null;
                        }
                    }

                    // Nulls are skipped, so the list reads lowest to highest with the centre price
                    // in the middle; near zero the lower part is shorter than 50.
                    for (int i = 0; i < 50; i++)
                    {
                        if (lowerPrices[i] != null)
                        {
                            priceOptions.add(lowerPrices[i]);
                        }
                    }

                    priceOptions.add(NumberFormatter.formatDecimal(originalPrice, priceDecimals, true));

                    for (int i = 0; i < 50; i++)
                    {
                        if (upperPrices[i] != null)
                        {
                            priceOptions.add(upperPrices[i]);
                        }
                    }

                    // The centre price is passed as the dialog's current selection; picking a
                    // value comes back through onViewTextSet.
                    SpinnerDialog spinnerDialog = new SpinnerDialog(activity, priceEdit, R.string.please_select_price, this, priceOptions, true, NumberFormatter.formatDecimal(originalPrice, priceDecimals, true));
                    spinnerDialog.show();
                    openInputDialog = false;
                }
            }
        }

        if (openInputDialog)
        {
            showInputDialog(priceEdit);
        }
    }

    /**
     * Quantity ladder in whole lots around the typed quantity. It needs a known lot size and a
     * non-empty field; otherwise it opens the integer keyboard.
     */
    private void openQtyLadder()
    {
        if (this.lotSize > 0 && !TextChecks.isEmpty(qtyEdit))
        {
            qtyOptions.clear();
            long tmpQty = Long.valueOf(NumberFormatter.stripCommas(qtyEdit.getText().toString()));
            // A quantity that is not a multiple of the lot, such as 1,250 with a lot of 500, skips
            // the ladder and opens the keyboard.
            if (tmpQty % lotSize != 0)
            {
                showInputDialog(qtyEdit);
            }
            else
            {
                // Walks up to 49 lots down and fills lowerQtys from index 48 towards 0. With a lot
                // of 500 and 1,500 typed, slots 48 and 47 get 1,000 and 500, and the rest are null
                // because 0 is not above zero.
                for (int i = 1; i <= 49; i++)
                {
                    long tmp = tmpQty - lotSize;
                    if (tmp > 0)
                    {
                        tmpQty = tmp;
                        lowerQtys[49 - i] = NumberFormatter.formatDecimal(new BigDecimal(tmpQty), 0, true);
                    }
                    else
                    {
                        lowerQtys[49 - i] = null;
                    }
                }

                // Re-reads the field so the upward walk starts from the typed value rather than
                // from where the downward walk stopped; 50 lots up gives 2,000 to 26,500 in the
                // example.
                tmpQty = Long.valueOf(NumberFormatter.stripCommas(qtyEdit.getText().toString()));
                for (int i = 0; i < 50; i++)
                {
                    long tmp = tmpQty + lotSize;
                    if (tmp <= Long.MAX_VALUE)
                    {
                        tmpQty = tmp;
                        upperQtys[i] = NumberFormatter.formatDecimal(new BigDecimal(tmpQty), 0, true);
                    }
                    else
                    {
                        upperQtys[i] = null;
                    }
                }

                // Only non-null lower slots are added, so the dialog lists ascending quantities
                // with the typed quantity between the lower and upper runs.
                for (int i = 0; i < 49; i++)
                {
                    if (lowerQtys[i] != null)
                    {
                        qtyOptions.add(lowerQtys[i]);
                    }
                }

                qtyOptions.add(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(qtyEdit.getText().toString())), 0, true));

                for (int i = 0; i < 50; i++)
                {
                    if (upperQtys[i] != null)
                    {
                        qtyOptions.add(upperQtys[i]);
                    }
                }

                SpinnerDialog spinnerDialog = new SpinnerDialog(activity, qtyEdit, R.string.please_select_qty, this, qtyOptions, true, qtyEdit.getText().toString());
                spinnerDialog.show();
            }
        }
        else
        {
            showInputDialog(qtyEdit);
        }
    }

    /**
     * Reads the spread texts back as numbers: minus is enabled when the absolute lower spread is
     * above zero, and plus when the upper spread is. If either text does not parse, for example
     * after clearStockState empties both views, the catch leaves the buttons as they were.
     */
    private void updateSpreadButtons()
    {
        BigDecimal bdLowerSpread;
        try
        {
            bdLowerSpread = new BigDecimal(lowerSpreadText.getText().toString());
            BigDecimal bdUpperSpread = new BigDecimal(upperSpreadText.getText().toString());

            if (bdLowerSpread.abs().floatValue() > 0)
            {
                priceMinusButton.setEnabled(true);
            }
            else
            {
                priceMinusButton.setEnabled(false);
            }

            if (bdUpperSpread.floatValue() > 0)
            {
                pricePlusButton.setEnabled(true);
            }
            else
            {
                pricePlusButton.setEnabled(false);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Hides the odd-lot remark, re-anchors the button row below the good-till row that it sat
     * under, and scrolls the form back to the top.
     */
    public void resetLayout()
    {
        oddLotRemarkLayout.setVisibility(View.GONE);
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
        param.addRule(RelativeLayout.BELOW, R.id.layout_good_till);
        scrollView.scrollTo(0, 0);
    }

    /**
     * Index selections do not change this panel; only the text callbacks below update fields.
     */
    @Override
    public void onIndexSelected(int index)
    {

    }

    @Override
    public void onIndexAndTextSelected(int index, String text)
    {

    }

    /**
     * Enter reformats and quotes a non-empty code when the broker session is not logged in. When it is
     * logged in and the field is not empty, the invalid-code text is shown.
     */
    @Override
    public void dispatchKey(View view, Key key)
    {
        // Only Enter on the stock code field is handled; other keys and views are ignored here.
        if (view.equals(stockCodeEdit))
        {
            if (key == Key.ENTER)
            {
                if (!BrokerSession.getInstance().isSessionExpired())
                {
                    if (TextChecks.isEmpty(stockCodeEdit))
                    {
                        return;
                    }
                    // Integer.valueOf strips leading zeros before stock_code_formatter rewrites
                    // the code, and performClick runs the quote branch of onClick at once on this
                    // thread; text that is not a number throws NumberFormatException.
                    stockCodeEdit.setText(activity.getResources().getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(stockCodeEdit.getText().toString()))));
                    quoteButton.performClick();
                }
                else if (!TextChecks.isEmpty(stockCodeEdit))
                {
                    showInvalidStockCode(Integer.valueOf(stockCodeEdit.getText().toString()));
                }
            }
        }
    }

    @Override
    public void onViewTextSet(View view, String text)
    {
        // Any value picked in a dialog cancels a pending odd-lot confirmation, so Continue sends a
        // fresh order with the new values.
        oddLotPending = false;

        if (view.equals(orderTypeText))
        {
            orderTypeText.setText(text);
        }
        else if (view.equals(priceEdit))
        {
            priceEdit.setText(text);
            updateAmount();
            // The button refresh before the market check still uses the old spread texts; when a
            // market is known, spreads are recomputed and the buttons refreshed again.
            updateSpreadButtons();

            if (marketId > 0)
            {
                updateSpreads(Float.valueOf(NumberFormatter.stripCommas(priceEdit.getText().toString())));
                updateSpreadButtons();
            }
        }
        else if (view.equals(qtyEdit))
        {
            qtyEdit.setText(text);
            updateAmount();
        }
        else if (view.equals(goodTillText))
        {
            goodTillText.setText(text);
        }
    }

    /**
     * Order acknowledgements change nothing in this panel.
     */
    @Override
    public void onRequest(OrderAck orderAck)
    {
    }

    @Override
    public void onResponse(final OrderPreCheck orderPreCheck)
    {
        try
        {
            // A pre-check is kept only when its code matches the entered code numerically, so
            // "00005" and "5" match. A parse failure on either side, for example an empty field,
            // is swallowed and the old result stays.
            if (Integer.valueOf(orderPreCheck.getStockCode()).intValue() == Integer.valueOf(stockCodeEdit.getText().toString()).intValue())
            {
                this.preCheckResult = orderPreCheck;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Any ledger record invalidates the stored pre-check.
     */
    @Override
    public void onLedger(SimpleRecord record)
    {
        preCheckResult = null;
    }

    /**
     * Stops the idle timer started by the fund buttons and shows the usable-fund dialog with
     * whatever pre-check is stored when the Runnable runs.
     */
    @Override
    public void onInvoice(Invoice invoice)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                IdleTimer.getInstance().stop();
                activity.dismissProgress();
                TotalUsableFundDialog dialog = new TotalUsableFundDialog(activity, preCheckResult);
                dialog.show();
            }
        });
    }

    /**
     * Like onInvoice, it stops the idle timer and clears progress on the handler's thread, but it
     * builds the second fund dialog from the notification entry itself.
     */
    @Override
    public void onNotification(final EntryGroup entry)
    {
        final Context context = activity;
        handler.post(new Runnable()
        {
            public void run()
            {
                IdleTimer.getInstance().stop();
                activity.dismissProgress();
                TotalUsableFundDialog2 dialog = new TotalUsableFundDialog2(context, entry, (byte) 2);
                dialog.show();
            }
        });
    }

    /**
     * True from the moment Continue starts a submission until a reply, a failure callback or a
     * validation error clears it. Each path clears it with compareAndSet, so only the first one
     * re-enables Continue and handles the result.
     */
    private AtomicBoolean submitting = new AtomicBoolean(false);

    @Override
    public void onMessage(final DetailRecord2 invoke)
    {
        // Replies that arrive while no submission is in progress are ignored, so a late or
        // duplicate message cannot open a second confirmation.
        if (submitting.compareAndSet(true, false))
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    continueButton.setEnabled(true);
                    activity.dismissProgress();
                }
            });

            IdleTimer.getInstance().stop();
            // "7001" goes straight to the confirmation tab and "7222" opens the spread dialog,
            // which reports back through onOrderStatusChanged. Any other code is looked up in
            // IasiaMessages, and a code with no message resource is shown through general_error.
            if ("7001".equals(invoke.getValue6()))
            {
                openOrderConfirmation(invoke);
            }
            else if ("7222".equals(invoke.getValue6()))
            {
                final StreamingOrderEntryPanel self = this;
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        Over24SpreadDialog dialog = new Over24SpreadDialog(activity, (StatusCallback) self, invoke);
                        dialog.show();
                    }
                });
            }
            else
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        try
                        {
                            // A code that is not a number makes Integer.valueOf throw; the catch
                            // only prints it, so no dialog is shown.
                            int msgId = IasiaMessages.getMessage(Integer.valueOf(invoke.getValue6()));
                            if (msgId > 0)
                            {
                                MessageDialog dialog = new MessageDialog(activity, msgId);
                                dialog.show();
                            }
                            else
                            {
                                MessageDialog dialog = new MessageDialog(activity, activity.getString(R.string.general_error, invoke.getValue6()));
                                dialog.show();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the form from an existing order record. The code is placed in the field and quoted
     * first, because the quote click may call clearOrderInputs when the code changes; the side,
     * price and quantity are set afterwards so they survive that reset.
     */
    public void populateFromOrder(OrderRecord record)
    {
        clearOrderInputs();
        stockCodeEdit.setText(record.getOrderNo());
        quoteButton.performClick();

        // The side comes from getStockCode(): "Buy" or "Sell" check the matching toggle, and any
        // other value leaves both unchecked from the earlier reset.
        if ("Buy".equals(record.getStockCode()))
        {
            buyToggle.setChecked(true);
            sellToggle.setChecked(false);
            setSideColors(true);
        }
        else if ("Sell".equals(record.getStockCode()))
        {
            buyToggle.setChecked(false);
            sellToggle.setChecked(true);
            setSideColors(false);
        }

        // Price is taken from getMarket() as it is, without formatting; quantity is written only
        // when it is positive, with grouping and no decimals.
        priceEdit.setText(record.getMarket());
        if (record.getQuantity() > 0)
        {
            qtyEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(record.getQuantity()), 0, true));
        }
        updateSpreadButtons();
    }

    @Override
    public void onLoginResponse(final AckMessage packet)
    {
        handler.post(new Runnable()
        {
            public void run()
            {
                activity.dismissProgress();
                // The response's names map is keyed by Integer, and stockId is autoboxed for the
                // lookup. A hit confirms the code: the stored id, padded code, name and watchlist
                // button are updated, and the flagged list command is sent for subscribedIds with
                // any send error swallowed. A miss marks the code invalid.
                if ((packet.getNames() != null) && (packet.getNames().containsKey(stockId)))
                {
                    activity.applyStoredId(stockId, false);
                    stockCodeEdit.setText(NumberFormatter.formatPadded5(stockId));
                    stockNameText.setText((CharSequence) packet.getNames().get(Integer.valueOf(stockId)));
                    addToWatchlistButton.setVisibility(View.VISIBLE);
                    try
                    {
                        CommandSender.getInstance().sendFlaggedListCommand((byte) 2, (byte) 10, subscribedIds, true, false, false, false, false);
                    }
                    catch (Exception e)
                    {

                    }
                }
                else
                {
                    showInvalidStockCode(stockId);
                }
            }
        });
    }

    /**
     * Bid and ask updates for other stocks are dropped before anything is posted; the stockId
     * check runs on the calling thread.
     */
    @Override
    public void onEvent(final QuoteMessage quoteMsg)
    {
        if (stockId == quoteMsg.getStockId())
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    if (quoteMsg.isBid())
                    {
                        updateBid(quoteMsg);
                    }
                    else
                    {
                        updateAsk(quoteMsg);
                    }
                }
            });
        }
    }

    /**
     * The packet's map is looked up by stockId. When the current stock is in it, its lot size,
     * market and currency are applied and the quote request is sent, in that order, on the
     * handler's thread.
     */
    @Override
    public void onStatusChange(SecurityDataPacket packet)
    {
        if (packet.beforeRead() != null)
        {
            final BaseRecord record = (BaseRecord) packet.beforeRead().get(stockId);
            if (record != null)
            {
                handler.post(new Runnable()
                {
                    public void run()
                    {
                        applyStockInfo(record);
                        requestStockQuote();
                    }
                });
            }
        }
    }

    /**
     * Depth packets for the current stock feed the change calculation.
     */
    @Override
    public void onEvent(final QuotePacket quote)
    {
        if (stockId == quote.beforeRead())
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    updateDepth(quote);
                }
            });
        }
    }

    /**
     * Trade packets for the current stock update the nominal, change and spreads.
     */
    @Override
    public void onEvent(final TradePacket packet)
    {
        if (stockId == packet.beforeRead())
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    updateNominal(packet);
                }
            });
        }
    }

    /**
     * Only the two fund buttons are affected; the form's own controls keep their state.
     */
    public void setButtonsEnabled(boolean flag)
    {
        totalFundButton.setEnabled(flag);
        availableQtyButton.setEnabled(flag);
    }

    /**
     * Registers this instance for every channel-10 stream it handles: notifications, messages,
     * ledger records, connection and status events, and the three packet event types.
     */
    public void subscribeStreams()
    {
        MessageDispatcher.getInstance().register((byte) 10, (NotificationListener) this);
        MessageDispatcher.getInstance().register((byte) 10, (MessageListener) this);
        MessageDispatcher.getInstance().register((byte) 10, (RequestLedgerListener) this);
        EventDispatcher.getInstance().registerChannelListener(Byte.valueOf((byte) 10), this);
        EventDispatcher.getInstance().registerEventB(Byte.valueOf((byte) 10), this);
        EventDispatcher.getInstance().registerStatusListener(Byte.valueOf((byte) 10), this);
        EventDispatcher.getInstance().registerEventI(Byte.valueOf((byte) 10), this);
        EventDispatcher.getInstance().registerEventK(Byte.valueOf((byte) 10), this);
    }

    /**
     * Same cancellation of odd-lot confirmation as onViewTextSet. Typed values are reformatted
     * here: quantity without decimals, price in priceDecimals, amount in dp_fee decimals.
     */
    @Override
    public void dispatchText(View view, String text)
    {
        oddLotPending = false;

        if (view.equals(qtyEdit))
        {
            if (!TextChecks.isEmpty(text))
            {
                BigDecimal bdQty = new BigDecimal(NumberFormatter.stripCommas(text));
                // Zero or negative quantities are ignored, leaving the field as it was.
                if (bdQty.compareTo(BigDecimal.ZERO) > 0)
                {
                    qtyEdit.setText(NumberFormatter.formatDecimal(bdQty, 0, true));
                    updateAmount();
                }
            }
        }
        else if (view.equals(priceEdit))
        {
            if (!TextChecks.isEmpty(text))
            {
                priceEdit.setText(NumberFormatter.formatDecimal(new BigDecimal(NumberFormatter.stripCommas(text)), priceDecimals, true));

                // Spreads use the raw typed text, not the rounded text just written, so a price
                // typed with extra decimals is looked up as typed.
                if (marketId > 0)
                {
                    updateSpreads(Float.valueOf(NumberFormatter.stripCommas(text)));
                    updateSpreadButtons();
                }
                updateAmount();
            }
        }
        else if (view.equals(stockCodeEdit))
        {
            stockCodeEdit.setText(text);
        }
        else if (view.equals(amountEdit))
        {
            // An amount without a price cannot be converted to shares, so it is cleared, and
            // updateMaxQty then does nothing because the amount is empty.
            if (TextChecks.isEmpty(priceEdit))
            {
                amountEdit.setText("");
            }
            else
            {
                BigDecimal bdAmount = new BigDecimal(NumberFormatter.stripCommas(text));
                amountEdit.setText(NumberFormatter.formatDecimal(bdAmount, activity.getResources().getInteger(R.integer.dp_fee), true));
            }
            // With a price present, this replaces quantity and amount with the whole-lot result
            // (see updateMaxQty).
            updateMaxQty();
        }
    }

    /**
     * Reached from the spread dialog that opens after result code "7222"; it goes to the normal
     * confirmation tab with the same record.
     */
    @Override
    public void onOrderStatusChanged(final DetailRecord2 invoke)
    {
        openOrderConfirmation(invoke);
    }

    /**
     * Removes every channel-10 registration made by subscribeStreams, so no further packets reach
     * this panel.
     */
    public void unsubscribeStreams()
    {
        MessageDispatcher.getInstance().unregisterNotificationListener((byte) 10);
        MessageDispatcher.getInstance().unregisterMessageListener((byte) 10);
        MessageDispatcher.getInstance().unregisterNotificationListener((byte) 10);
        MessageDispatcher.getInstance().unregisterRequestLedgerListener((byte) 10);
        EventDispatcher.getInstance().unregisterChannelListener((byte) 10);
        EventDispatcher.getInstance().unregisterEventK((byte) 10);
        EventDispatcher.getInstance().unregisterStatusListener((byte) 10);
        EventDispatcher.getInstance().unregisterEventI((byte) 10);
        EventDispatcher.getInstance().unregisterEventB(Byte.valueOf((byte) 10));
    }

    /**
     * Registers only for notifications, for use when the full stream set is not wanted.
     */
    public void subscribeAccountStream()
    {
        MessageDispatcher.getInstance().register((byte) 10, (NotificationListener) this);
    }

    public void unsubscribeAccountStream()
    {
        MessageDispatcher.getInstance().unregisterNotificationListener((byte) 10);
    }

    /**
     * The account number always shows the broker code. When connected, the type view also shows it
     * and the label switches to ac_no; otherwise the type view is hidden and the label is
     * account_no.
     */
    public void refreshAccountInfo()
    {
        accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
        if (SessionConfig.getInstance().isConnected())
        {
            this.accountNumberLabel.setText(R.string.ac_no);
            accountTypeText.setVisibility(View.VISIBLE);
            accountTypeText.setText(SessionConfig.getInstance().getBrokerCode());
        }
        else
        {
            accountTypeText.setVisibility(View.INVISIBLE);
            this.accountNumberLabel.setText(R.string.account_no);
        }
    }

    /**
     * Sends four commands on (2, 10) carrying stockId; onStatusChange calls it once the stock's
     * record has been applied.
     */
    public void requestStockQuote()
    {
        try
        {
            CommandSender cmd = CommandSender.getInstance();
            cmd.sendIntCommand((byte) 2, (byte) 10, stockId);
            cmd.sendHandleCommand((byte) 2, (byte) 10, stockId);
            cmd.sendBoolByteCommand((byte) 2, (byte) 10, true, (byte) 1, stockId);
            cmd.sendBoolByteCommand((byte) 2, (byte) 10, false, (byte) 1, stockId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * A failure during a submission re-enables Continue. The server-busy message is shown in every
     * case, including after a fund-button request.
     */
    @Override
    public void onFinished()
    {
        if (submitting.compareAndSet(true, false))
        {
            handler.post(new Runnable()
            {
                public void run()
                {
                    continueButton.setEnabled(true);
                }
            });
        }
        activity.showServerBusy();
    }

    /**
     * Resets the order inputs and the side selection but keeps the stock; the order type text is
     * recomputed from the current session state.
     */
    public void clearOrderInputs()
    {
        updateOrderTypeText();
        resetSideToggles();
        priceEdit.getText().clear();
        qtyEdit.getText().clear();
        amountEdit.getText().clear();
        resetLayout();
    }

    /**
     * Must run subscribeQuote while stockId still holds the outgoing id; the rest clears every
     * stock-specific view and field, so stepping and ladders are disabled until new stock info
     * arrives.
     */
    public void clearStockState()
    {
        subscribeQuote();
        stockCodeEdit.getText().clear();
        this.lotText.setText(activity.getResources().getString(R.string.shares_per_lot_formatter, "-"));
        lowerSpreadText.setText("");
        upperSpreadText.setText("");
        currencyText.setText("");
        stockNameText.setText("");
        nominalText.setText("");
        changeText.setText("");
        bidText.setText("");
        askText.setText("");
        marketId = 0;
        lotSize = 0;
        stockId = 0;
        currentQuote = null;
        currentDepth = null;

        addToWatchlistButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The session's last message is parsed with the compact format and shown in display format. If
     * it does not parse, it is shown as raw text; if it is empty, the field keeps its current
     * value.
     */
    public void updateGoodTillText()
    {
        if (!TextChecks.isEmpty(SessionConfig.getInstance().getLastMessage()))
        {
            try
            {
                Date date = DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage());
                goodTillText.setText(DateFormats.dateFormat.format(date));
            }
            catch (ParseException e)
            {
                goodTillText.setText(SessionConfig.getInstance().getLastMessage());
            }
        }
    }

    /**
     * Unchecks both sides and returns the toggles and all field labels to their default colours,
     * undoing setSideColors.
     */
    public void resetSideToggles()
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
     * Edit buttons skip the ladders and go straight to the keyboards.
     */
    @Override
    public void onBtnEditClicked(View view)
    {
        if (view.equals(priceEdit))
        {
            showInputDialog(priceEdit);
        }
        else if (view.equals(qtyEdit))
        {
            showInputDialog(qtyEdit);
        }
    }

    @Override
    public void onClick(View view)
    {
        // Tapping the bid or ask row copies a positive price into the price field, then recomputes
        // amount, spreads and buttons. An empty or zero price does nothing.
        if (view.equals(bidLayout))
        {
            if (!TextChecks.isEmpty(bidText))
            {
                float price = Float.valueOf(NumberFormatter.stripCommas(bidText.getText().toString()));
                if (price > 0)
                {
                    activity.updatePopup();
                    activity.dismissPopup();
                    priceEdit.setText(bidText.getText());
                    updateAmount();
                    BigDecimal bdPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString()));
                    updateSpreads(bdPrice.floatValue());
                    updateSpreadButtons();
                }
            }
        }
        else if (view.equals(askLayout))
        {
            if (!TextChecks.isEmpty(askText))
            {
                float price = Float.valueOf(NumberFormatter.stripCommas(askText.getText().toString()));
                if (price > 0)
                {
                    activity.updatePopup();
                    activity.dismissPopup();
                    priceEdit.setText(askText.getText());
                    updateAmount();
                    BigDecimal bdPrice = new BigDecimal(NumberFormatter.stripCommas(priceEdit.getText().toString()));
                    updateSpreads(bdPrice.floatValue());
                    updateSpreadButtons();
                }
            }
        }
        else if (view.equals(priceEdit))
        {
            openPriceLadder();
        }
        else if (view.equals(qtyEdit))
        {
            openQtyLadder();
        }
        else if (view.equals(pricePlusButton))
        {
            stepPrice(true);
        }
        else if (view.equals(priceMinusButton))
        {
            stepPrice(false);
        }
        else if (view.equals(qtyPlusButton))
        {
            stepQty(true);
        }
        else if (view.equals(qtyMinusButton))
        {
            stepQty(false);
        }
        else if (view.equals(availableQtyButton))
        {
            // Both fund buttons show progress and start the idle timer with this panel as its
            // listener before sending. A LibraryNotLoadedException is swallowed.
            if (TextChecks.isEmpty(stockCodeEdit))
            {
                MessageDialog dialog = new MessageDialog(activity, R.string.please_input_valid_stock_code);
                dialog.show();
            }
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
        else if (view.equals(totalFundButton))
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
        else if (view.equals(logoutButton))
        {
            activity.onBackPressed();
        }
        else if (view.equals(orderTypeButton) || view.equals(orderTypeText))
        {
            // The order type picker lists the types filtered by loadOrderTypes and marks the
            // current text as selected.
            SpinnerDialog spinnerDialog = new SpinnerDialog(activity, orderTypeText,
                    R.string.please_select_order_type, this, orderTypes,
                    false, orderTypeText.getText().toString());
            spinnerDialog.show();
        }
        else if (view.equals(buyToggle))
        {
            //Reset Odd Lot pending flag
            oddLotPending = false;
            // Android unchecks a checked toggle when it is tapped again, so the else branch checks
            // it back. Together with unchecking the other side, this makes the pair act like radio
            // buttons that always keep the chosen side.
            if (buyToggle.isChecked())
            {
                sellToggle.setChecked(false);
                setSideColors(true);
            }
            else
            {
                buyToggle.setChecked(true);
            }
        }
        else if (view.equals(sellToggle))
        {
            if (sellToggle.isChecked())
            {
                buyToggle.setChecked(false);
                setSideColors(false);
            }
            else
            {
                sellToggle.setChecked(true);
            }
        }
        else if (view.equals(quoteButton))
        {
            // An empty field opens the code input instead of quoting.
            if (stockCodeEdit.getText() != null && stockCodeEdit.getText().length() > 0)
            {
                subscribedIds.clear();
                String oldStockCode = this.stockCode;
                // The new code must be captured before clearStockState runs, because that call
                // empties the code field. Order inputs are wiped only when the code really
                // changes, so requoting the same stock keeps the typed price and quantity.
                stockCode = String.valueOf(Integer.valueOf(stockCodeEdit.getText().toString()).intValue());
                clearStockState();
                if (oldStockCode != null && Integer.valueOf(oldStockCode).intValue() != Integer.valueOf(stockCode).intValue())
                {
                    clearOrderInputs();
                }
                activity.dismissPopup();
                showLoading();

                stockId = Integer.valueOf(stockCode);
                subscribedIds.add(stockId);
                try
                {
                    // The lookup is sent with the app's language and the one-item id list. The
                    // reply arrives through onLoginResponse; a send failure closes progress and
                    // shows the server-busy message.
                    CommandSender.getInstance().sendListCommand((byte) 2, (byte) 10,
                            LanguageCodeParser.getInstance().parseLanguage(AppSettings.getInstance().getLanguage2()),
                            subscribedIds, 1);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    activity.dismissProgress();
                    activity.showServerBusy();
                }
            }
            else
            {
                showInputDialog(stockCodeEdit);
            }
        }
        else if (view.equals(cancelButton))
        {
            // Clears both stock and order state and puts the default good-till date back.
            clearStockState();
            clearOrderInputs();
            resetLayout();
            updateGoodTillText();
        }
        else if (view.equals(continueButton))
        {
            // The compareAndSet turns a quick second tap into a no-op while the first submission
            // is still in flight.
            if (submitting.compareAndSet(false, true))
            {
                view.setEnabled(false);
                // Collects a prompt for each missing value. Price counts as missing only for a buy
                // or when no side is chosen; a sell with an empty price passes the check and is
                // sent with price "0".
                if (TextChecks.isEmpty(stockCodeEdit)
                        || TextChecks.isEmpty(qtyEdit)
                        || TextChecks.isEmpty(priceEdit)
                        || !(buyToggle.isChecked() || sellToggle.isChecked()))
                {
                    ArrayList<String> prompts = new ArrayList<String>();

                    if (!buyToggle.isChecked() && !sellToggle.isChecked())
                    {
                        prompts.add(activity.getString(R.string.buy_sell));
                    }

                    if (TextChecks.isEmpty(stockCodeEdit))
                    {
                        prompts.add(activity.getString(R.string.stock_code));
                    }

                    if (TextChecks.isEmpty(qtyEdit))
                    {
                        prompts.add(activity.getString(R.string.quantity));
                    }

                    if (TextChecks.isEmpty(priceEdit) && (buyToggle.isChecked() || (!buyToggle.isChecked() && !sellToggle.isChecked())))
                    {
                        prompts.add(activity.getString(R.string.price));
                    }

                    if (prompts.size() > 0)
                    {
                        // Clearing the flag here re-enables Continue and shows the warning once;
                        // return skips the sending path.
                        if (submitting.compareAndSet(true, false))
                        {
                            continueButton.setEnabled(true);
                            NullValueWarningDialog dialog = new NullValueWarningDialog(activity, prompts);
                            dialog.show();
                        }
                        return;
                    }
                }

                // With an odd-lot pre-check pending, Continue goes straight to that confirmation,
                // and the flag is released at once because no reply is expected.
                if (oddLotPending)
                {
                    if (submitting.compareAndSet(true, false))
                    {
                        openOddLotConfirmation(oddLotPreCheck);
                        continueButton.setEnabled(true);
                    }
                }
                else
                {
                    showLoading();
                    try
                    {
                        IdleTimer.getInstance().start(this);
                        // The side, the order type code for the shown text, the numeric stock
                        // code, the price and quantity without commas, and the good-till date with
                        // its dashes removed are sent. The idle timer runs until a reply or
                        // failure callback arrives.
                        MessageSender.getInstance()
                                .sendNewOrderWithRef(
                                        buyToggle.isChecked(),
                                        OrderTypeCodes.toOrderTypeCode(activity, orderTypeText.getText().toString()),
                                        Integer.valueOf(stockCodeEdit.getText().toString()),
                                        priceEdit.getText().toString().length() > 0 ? NumberFormatter.stripCommas(priceEdit.getText().toString()) : "0",
                                        NumberFormatter.stripCommas(qtyEdit.getText().toString()),
                                        false, goodTillText.getText().toString().replace("-", ""));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (view.equals(addToWatchlistButton))
        {
            // The host activity must be a WatchlistActivity, or the cast throws
            // ClassCastException.
            if (stockCode != null && stockCode.length() > 0)
            {
                ((WatchlistActivity) activity).addStockToWatchlist(stockCode);
            }
        }
        else if (view.equals(definitionText))
        {
            // The listener is detached for 1000 ms so repeated taps cannot stack dialogs, then
            // reattached through the handler.
            definitionText.setOnClickListener(null);
            final StreamingOrderEntryPanel self = this;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    definitionText.setOnClickListener(self);
                }
            }, 1000);
            OrderTypeDefinitionDialog dialog = new OrderTypeDefinitionDialog(activity);
            dialog.show();
        }
        else if (view.equals(goodTillButton) || view.equals(goodTillText))
        {
            goodTillButton.setOnClickListener(null);
            goodTillText.setOnClickListener(null);
            final StreamingOrderEntryPanel self = this;
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    goodTillButton.setOnClickListener(self);
                    goodTillText.setOnClickListener(self);
                }
            }, 1000);
            // The date list starts with the session's last message and adds each symbol name
            // parsed as a date. Any parse failure aborts the whole list, and no picker is shown.
            try
            {
                ArrayList<String> dates = new ArrayList<String>();
                Date date = DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage());
                dates.add(DateFormats.dateFormat.format(date));

                for (int index = 0, length = SessionConfig.getInstance().getSymbolNames().size(); index < length; index++)
                {
                    dates.add(DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2
                            .parse((String) SessionConfig.getInstance().getSymbolNames().get(index))));
                }

                SpinnerDialog spinnerDialog = new SpinnerDialog(activity, goodTillText,
                        R.string.good_till, this, dates, false, goodTillText.getText()
                        .toString());
                spinnerDialog.show();
            }
            catch (Exception e)
            {
            }
        }
    }

    @Override
    public boolean onTouch(final View view, MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Each pressed field is disabled for 1000 ms so a burst of touches opens only one
            // ladder or keyboard.
            view.setEnabled(false);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    view.setEnabled(true);
                }
            }, 1000);
            if (view.equals(priceEdit))
            {
                openPriceLadder();
            }
            else if (view.equals(qtyEdit))
            {
                openQtyLadder();
            }
            else if (view.equals(stockCodeEdit))
            {
                showInputDialog(stockCodeEdit);
            }
            else if (view.equals(amountEdit))
            {
                showInputDialog(amountEdit);
            }
        }
        // Returning false leaves the event unconsumed, so the view's normal touch handling still
        // runs.
        return false;
    }
}
