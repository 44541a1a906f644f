/*
 * Confirmation page for cancelling an order. loadOrder reads the order and stock name from the
 * activity's intent, works out the good-till date, and posts label colouring and field filling to
 * the handler. A confirm click is guarded by the confirming flag: it disables the button, shows a
 * loading dialog, starts the IdleTimer and sends one of four entry messages chosen from the
 * order's fields. The outcome comes from onContact, for message type 36 once subscribe has run, or
 * from onFinished when the timer expires. Whichever first clears the flag writes an ORDER_ACK code
 * into the intent, 2 or 5, and switches to the ack tab. The cancel button, and dismissing the
 * dialog, go to the order-status page.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.bcm.dispatch2.IdleTimer;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.listener2.ContactListener;
import com.evvevik.bcm.listener2.FinishedListener;
import com.evvevik.bcm.order.model.OrderAck2;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.trade.ordertype.DateFormats;
import com.evvevik.bcm.stocktrading.trade.ordertype.OrderTypeCodes;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.d.format.StockCodeChecker;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.concurrent.atomic.AtomicBoolean;

public class CancelOrderView implements DialogInterface.OnDismissListener, View.OnClickListener, ContactListener, FinishedListener
{
	private Activity activity = null;
	private TextView accountNumberText = null;
	private TextView buySellText = null;
	private TextView marketText = null;
	private TextView stockCodeText = null;
	private TextView nameText = null;
	private TextView executedQtyText = null;
	private TextView osQtyText = null;
	private TextView qtyText = null;
	private TextView priceText = null;
	private TextView stopLossPriceText = null;
	private TextView lowestSellPriceText = null;
	private TextView orderTypeText = null;
	private TextView goodTillText = null;
	private TextView labelAccountNumber = null;
	private TextView labelBuySell = null;
	private TextView labelMarket = null;
	private TextView labelStockCode = null;
	private TextView labelName = null;
	private TextView labelExecutedQty = null;
	private TextView labelOsQty = null;
	private TextView labelQty = null;
	private TextView labelPrice = null;
	private TextView labelStopLossPrice = null;
	private TextView labelLowestSellPrice = null;
	private TextView labelOrderType = null;
	private TextView labelGoodTill = null;
	private TableRow priceRow = null;
	private TableRow stopLossRow = null;
	private TableRow lowestSellRow = null;
	private Button cancelButton = null;
	private Button confirmButton = null;
	private TabHost tabHost = null;
	private Handler handler = null;
	private OrderDetailExtended order = null;
	private String stockName = null;
	private String orderDate = null;
	/**
	 * Digits shown after the decimal point in prices, read from the dp_price integer resource in
	 * the constructor.
	 */
	private int priceDecimals = 0;
	private SubMenuBar navigator = null;
	private AtomicBoolean dismissed = new AtomicBoolean(false);
	/**
	 * True from an accepted confirm click until onContact or onFinished handles the outcome.
	 * compareAndSet ensures repeated clicks send only one message, and only one of the two outcome
	 * paths runs.
	 */
	private AtomicBoolean confirming = new AtomicBoolean(false);
	
	
	/**
	 * onClick, onContact and onFinished cast activity to BaseActivity, so the activity passed in
	 * must be one. The logo goes to the disclaimer listener, and the remaining views come from the
	 * cancel-order confirmation scroll view inside the tab host.
	 */
	public CancelOrderView(Activity activity, RelativeLayout headerArea, TabHost host, BrokerDisclaimerListener disclaimerListener, SubMenuBar navigator)
	{
		this.activity = activity;
		tabHost = host;
		this.navigator = navigator;
		disclaimerListener.setBrokerDisclaimerButton((ImageView)headerArea.findViewById(R.id.iv_logo));
		ScrollView content = (ScrollView)host.findViewById(R.id.layout_cancel_order_confirmation);
		
		accountNumberText = (TextView)content.findViewById(R.id.tv_account_number);
		buySellText = (TextView)content.findViewById(R.id.tv_buy_sell);
		marketText = (TextView)content.findViewById(R.id.tv_market);
		stockCodeText = (TextView)content.findViewById(R.id.tv_stock_code);
		nameText = (TextView)content.findViewById(R.id.tv_name);
		executedQtyText = (TextView)content.findViewById(R.id.tv_executed_qty);
		osQtyText = (TextView)content.findViewById(R.id.tv_os_qty);
		qtyText = (TextView)content.findViewById(R.id.tv_qty);
		priceText = (TextView)content.findViewById(R.id.tv_price);
		stopLossPriceText = (TextView)content.findViewById(R.id.tv_stop_loss_price);
		lowestSellPriceText = (TextView)content.findViewById(R.id.tv_lowest_sell_price);
		orderTypeText = (TextView)content.findViewById(R.id.tv_order_type);
		goodTillText = (TextView)content.findViewById(R.id.tv_good_till);
		
		labelAccountNumber = (TextView)content.findViewById(R.id.tv_label_account_number);
		labelBuySell = (TextView)content.findViewById(R.id.tv_label_buy_sell);
		labelMarket = (TextView)content.findViewById(R.id.tv_label_market);
		labelStockCode = (TextView)content.findViewById(R.id.tv_label_stock_code);
		labelName = (TextView)content.findViewById(R.id.tv_label_name);
		labelExecutedQty = (TextView)content.findViewById(R.id.tv_label_executed_qty);
		labelOsQty = (TextView)content.findViewById(R.id.tv_label_os_qty);
		labelQty = (TextView)content.findViewById(R.id.tv_label_qty);
		labelPrice = (TextView)content.findViewById(R.id.tv_label_price);
		labelStopLossPrice = (TextView)content.findViewById(R.id.tv_label_stop_loss_price);
		labelLowestSellPrice = (TextView)content.findViewById(R.id.tv_label_lowest_sell_price);
		labelOrderType = (TextView)content.findViewById(R.id.tv_label_order_type);
		labelGoodTill = (TextView)content.findViewById(R.id.tv_label_good_till);
		
		priceRow = (TableRow)content.findViewById(R.id.layout_row_price);
		stopLossRow = (TableRow)content.findViewById(R.id.layout_row_stop_loss_price);
		lowestSellRow = (TableRow)content.findViewById(R.id.layout_row_lowest_sell_price);
		
		cancelButton = (Button)content.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button)content.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);
		handler = new Handler();		
		priceDecimals = activity.getResources().getInteger(R.integer.dp_price);
	}

	/**
	 * Needs order set by loadOrder. Orders with an amount use the stop-loss layout, which hides
	 * the price row with GONE and shows the stop-loss and lowest-sell rows. All other orders get
	 * the reverse.
	 */
	private void updateRowVisibility()
	{
		if (order.hasAmount())
		{
			priceRow.setVisibility(View.GONE);
			lowestSellRow.setVisibility(View.VISIBLE);
			stopLossRow.setVisibility(View.VISIBLE);
		}
		else
		{
			priceRow.setVisibility(View.VISIBLE);
			lowestSellRow.setVisibility(View.GONE);
			stopLossRow.setVisibility(View.GONE);
		}
	}
	
	private void updateTextColors()
	{
		// Runs on the handler and first sets row visibility. It then colours all thirteen labels
		// with the bid colour for a buy order and the ask colour otherwise.
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{	
				
				updateRowVisibility();
				if (order.isBuy())
				{
					labelName.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelAccountNumber.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelBuySell.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelMarket.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelStockCode.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelOrderType.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelExecutedQty.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelOsQty.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelQty.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelPrice.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelStopLossPrice.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelLowestSellPrice.setTextColor(activity.getResources().getColor(R.color.text_bid));
					labelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_bid));
				}
				else
				{
					labelName.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelAccountNumber.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelBuySell.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelMarket.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelStockCode.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelOrderType.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelExecutedQty.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelOsQty.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelQty.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelPrice.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelStopLossPrice.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelLowestSellPrice.setTextColor(activity.getResources().getColor(R.color.text_ask));
					labelGoodTill.setTextColor(activity.getResources().getColor(R.color.text_ask));
				}
				
			}
		});
	}
	
	private void populateFields()
	{
		// Posted after updateTextColors' runnable on the same handler, so it runs after row
		// visibility has been set.
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				accountNumberText.setText(SessionConfig.getInstance().getBrokerCode());
				
				if (order.isBuy())
				{
					buySellText.setTextColor(activity.getResources().getColor(R.color.text_bid));
					buySellText.setText(R.string.buy);
				}
				else
				{
					buySellText.setTextColor(activity.getResources().getColor(R.color.text_ask));
					buySellText.setText(R.string.sell);
				}
				
				// The stock code is order.getPrice() parsed as an int, which throws
				// NumberFormatException if the string is not numeric.
				stockCodeText.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(order.getPrice()).intValue())));
				nameText.setText(stockName);
				// The quantity comes from getMarket when OrderChecks finds blank fields, otherwise
				// from getHigh. Quantities go through BigDecimal.longValue, which drops any
				// fraction: "1500.9" is shown as 1500.
				if (OrderChecks.hasBlankFields(order))
				{
					qtyText.setText(activity.getString(R.string.qty_formatter, NumberFormatter.formatLongGrouped(new BigDecimal(order.getMarket()).longValue(), true)));
				}
				else
				{
					qtyText.setText(activity.getString(R.string.qty_formatter, NumberFormatter.formatLongGrouped(new BigDecimal(order.getHigh()).longValue(), true)));
				}
				executedQtyText.setText(activity.getString(R.string.qty_formatter, NumberFormatter.formatLongGrouped(new BigDecimal(order.getLot()).longValue(), true)));
				osQtyText.setText(activity.getString(R.string.qty_formatter, NumberFormatter.formatLongGrouped(new BigDecimal(order.getTime()).longValue(), true)));
				// A stop-loss order shows its stop-loss price from getAmount, its lowest-sell
				// price from getQuantity, and the fixed stop-loss type text. Other orders show
				// getQuantity as the price and take the type text from OrderTypeCodes by status.
				if (order.hasAmount())
				{
					stopLossPriceText.setText(activity.getString(R.string.price_formatter, order.getCurrency(), NumberFormatter.formatDecimal(new BigDecimal(order.getAmount()), priceDecimals, true)));
					lowestSellPriceText.setText(activity.getString(R.string.price_formatter, order.getCurrency(), NumberFormatter.formatDecimal(new BigDecimal(order.getQuantity()), priceDecimals, true)));
					priceText.setText("");
					orderTypeText.setText(activity.getString(R.string.stop_loss_order));
				}
				else
				{
					stopLossPriceText.setText("");
					lowestSellPriceText.setText("");
					priceText.setText(activity.getString(R.string.price_formatter, order.getCurrency(), NumberFormatter.formatDecimal(new BigDecimal(order.getQuantity()), priceDecimals, true)));
					orderTypeText.setText(OrderTypeCodes.getResId(order.getStatus()));
				}
				goodTillText.setText(orderDate);
				
				// The same six-digit test sets the China Connect ack flag and chooses
				// sendEntryCancel in onClick.
				if (StockCodeChecker.isSixDigit(order.getPrice()))
				{
					marketText.setText(activity.getString(R.string.shanghai_a));
				}
				else
				{
					marketText.setText(activity.getString(R.string.hong_kong));
				}
			}
		});
	}
	
	public void subscribe()
	{
		// Replies of message type 36 arrive in onContact; this must run before a confirm for the
		// reply to be handled here.
		MessageDispatcher.getInstance().register((byte) 36, this);
	}
	
	@Override
	public void onContact(OrderAck2 orderAck)
	{
		// Acts only while a confirm is in progress and onFinished has not already handled it. It
		// stops the timer, re-enables the button, and sets ack code 2 before switching tabs.
		handler.post(new Runnable()
		{	
			@Override
			public void run()
			{
				if (confirming.compareAndSet(true, false))
				{	
					IdleTimer.getInstance().stop();
					
					confirmButton.setEnabled(true);
					
					((BaseActivity)activity).dismissProgress();
					
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 2);
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", StockCodeChecker.isSixDigit(order.getPrice()));
					tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
				}
			}
		});
	}
	
	/**
	 * Keyed by the type byte alone, matching subscribe.
	 */
	public void unsubscribe()
	{
		MessageDispatcher.getInstance().unregisterContactListener((byte) 36);
	}

	
	/**
	 * The good-till date comes from the session's last message when OrderChecks finds blank
	 * fields, otherwise from order.getAsk(). Each is parsed with its own compact format and
	 * reformatted with dateFormat. If parsing fails, the raw string is shown unchanged.
	 */
	public void loadOrder()
	{
		
		order = activity.getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.LOAD_ORDER_RESPONSE");
		stockName = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME");
		if (OrderChecks.hasBlankFields(order))
		{
			try
			{
				orderDate = DateFormats.dateFormat.format(DateFormats.compactDateFormatAlt2.parse(SessionConfig.getInstance().getLastMessage()));
			}
			catch (ParseException e)
			{
				orderDate = SessionConfig.getInstance().getLastMessage();
			}
		}
		else
		{
			try
			{
				orderDate = DateFormats.dateFormat.format(DateFormats.compactDateFormat.parse(order.getAsk()));
			}
			catch (ParseException e)
			{
				orderDate = order.getAsk();
			}
		}
		
		// Both methods only post to the handler, so the fields are filled once the UI thread runs
		// the queued runnables, in this order.
		updateTextColors();
		populateFields();
	}
	
	@Override
	public void onFinished()
	{
		// The timer ran out before a reply. The same steps as onContact run, guarded by the same
		// flag, but ack code 5 is stored.
		handler.post(new Runnable()
		{
			
			@Override
			public void run()
			{
				if (confirming.compareAndSet(true, false))
				{	
					IdleTimer.getInstance().stop();
					
					confirmButton.setEnabled(true);
					
					((BaseActivity)activity).dismissProgress();
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 5);
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", StockCodeChecker.isSixDigit(order.getPrice()));
					tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
				}
			}
		});
	}

	@Override
	public void onClick(View source)
	{
		// Choice of message: with blank fields, sendEntryOnly. Without an amount, sendEntryCancel
		// for codes StockCodeChecker.isSixDigit accepts, otherwise sendEntry with getAsk. With an
		// amount, sendEntryWithClientRef, which also passes getAsk and getAmount.
		if (source.equals(confirmButton))
		{
			if (confirming.compareAndSet(false, true))
			{
				// The button stays disabled until onContact or onFinished re-enables it.
				source.setEnabled(false);
				((BaseActivity)activity).showLoadingDialog();
				try
				{
					// The timer starts before anything is sent, so a message that gets no reply
					// still ends in onFinished.
					IdleTimer.getInstance().start(this);
					if (OrderChecks.hasBlankFields(order))
					{
						MessageSender.getInstance().sendEntryOnly(order.getExchange(), order.isBuy(), Integer.valueOf(order.getPrice()).intValue(), order.getQuantity(), order.getMarket(), false);
					}
					else
					{
						if (!order.hasAmount())
						{
							if (StockCodeChecker.isSixDigit(order.getPrice()))
							{
								MessageSender.getInstance().sendEntryCancel(order.getExchange(), order.isBuy(), Integer.valueOf(order.getPrice()).intValue(), order.getQuantity(), order.getMarket(), false);
							}
							else
							{
								MessageSender.getInstance().sendEntry(order.getExchange(), order.isBuy(), Integer.valueOf(order.getPrice()).intValue(), order.getQuantity(), order.getMarket(), false, order.getAsk());
							}
						}
						else
						{
							MessageSender.getInstance().sendEntryWithClientRef(order.getExchange(), order.isBuy(), Integer.valueOf(order.getPrice()).intValue(), order.getQuantity(), order.getMarket(), false, order.getAsk(), order.getAmount());
						}
					}
					
				}
				catch (Exception e)
				{
					
				}
			}
		}
		else if (source.equals(cancelButton))
		{
			// Returns to the order-status page through the sub-menu bar, without sending anything.
			navigator.clickItem("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
			dismissed.set(false);
			// Closing the dialog acts like pressing the cancel button
			cancelButton.performClick();
	}
}
