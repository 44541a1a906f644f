/*
 * Drives the confirmation screen for a stop-loss sell order shown inside a tab host: it reads the
 * order values from the activity's intent, fills the screen's fields and sends the order when
 * Confirm is tapped. loadIntentExtras has to run before a confirm tap, because the send uses the
 * strings it stores and the good-till text it puts on screen. register has to run before a confirm
 * so that onContact can receive the reply. onContact, onFinished and a failed send each end a
 * submission through the shared submitting flag, and only the first of them to run acts. Cancel,
 * Modify and an ended submission all switch tabs, scroll to the top and clear the fields.
 */
package com.evvevik.bcm.stocktrading.trade.confirm;

import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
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
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.listener.BrokerDisclaimerListener;
import com.evvevik.bcm.stocktrading.common.settings.RefreshFlags;
import com.evvevik.bcm.stocktrading.trade.dialog.ChargesDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.StopLossTermsDialog;
import com.evvevik.bcm.stocktrading.ui.listener.OnViewUpdatedListener;
import com.evvevik.bcm.stocktrading.ui.view.AutoResizeTextView;
import com.evvevik.bcm.stocktrading.ui.view.LinkClickableTextView;
import com.evvevik.bcm.stocktrading.ui.view.TabHost;
import com.evvevik.bcm.stocktrading.util.NumberFormatter;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicBoolean;

public class StopLossConfirmView implements View.OnClickListener, ContactListener, FinishedListener, OnViewUpdatedListener {

	private BaseActivity activity = null;

	private TextView accountNumberView = null;

	private TextView stockCodeView = null;
	private TextView stockNameView = null;
	private AutoResizeTextView qtyView = null;
	private AutoResizeTextView stopLossPriceView = null;
	private AutoResizeTextView lowestSellingPriceView = null;
	private TextView goodTillView = null;
	private AutoResizeTextView holdAmountView = null;
	private AutoResizeTextView lotSizeView = null;
	private AutoResizeTextView lowestSellingSpreadView = null;
	private AutoResizeTextView stopLossSpreadView = null;

	private Button chargesButton = null;
	private Button cancelButton = null;
	private Button modifyButton = null;
	private Button confirmButton = null;

	private TabHost tabHost = null;

	private Handler handler = null;

	private DetailRecord2 preCheckParams = null;

	private String stockCode = null;
	private String stockName = null;
	private String qty = null;
	private String stopLossPrice = null;
	private String lowestSellingPrice = null;
	private String goodTill = null;
	private String currency = null;
	private String lotSize = null;
	private String upperStopLossSpread = null;
	private String lowerStopLossSpread = null;
	private String upperLowestSellingSpread = null;
	private String lowerLowestSellingSpread = null;

	private ScrollView scrollView = null;
	private LinkClickableTextView termsTextView = null;

	/**
	 * Set to true when Confirm sends an order and set back to false by whichever of onContact,
	 * onFinished or resetAfterFailedSend wins the compareAndSet, so the end of a submission is
	 * handled once even when callbacks come from different threads.
	 */
	private AtomicBoolean submitting = new AtomicBoolean(false);

	public StopLossConfirmView(BaseActivity activity, RelativeLayout header, TabHost tabHost, BrokerDisclaimerListener brokerDisclaimerListener) {
		this.activity = activity;
		this.tabHost = tabHost;

		ImageView logo = (ImageView)header.findViewById(R.id.iv_logo);
		brokerDisclaimerListener.setBrokerDisclaimerButton(logo);

		scrollView = (ScrollView)tabHost.findViewById(R.id.layout_stop_loss_trade_confirmation);

		termsTextView = (LinkClickableTextView)scrollView.findViewById(R.id.tv_terms_condition_remark);
		// The HTML remark is turned into plain text, and the second argument gives the text inside
		// it that becomes the clickable link, reported back through onViewUpdated.
		termsTextView.setTextWithLinks(Html.fromHtml(activity.getText(R.string.terms_and_conditions_remark).toString()).toString(), activity.getText(R.string.terms_and_conditions).toString());
		termsTextView.setOnTextLinkClickListener(this);
		termsTextView.setLinkTextColor(Color.BLUE);

		MovementMethod movementMethod = termsTextView.getMovementMethod();

		// ClickableSpans only respond to taps under a LinkMovementMethod, so one is installed
		// unless the view already has one or links are turned off.
		if ((movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) && termsTextView.getLinksClickable()) {
			termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
		}

		accountNumberView = (TextView)scrollView.findViewById(R.id.tv_account_number);

		stockCodeView = (TextView)scrollView.findViewById(R.id.tv_stock_code);
		stockNameView = (TextView)scrollView.findViewById(R.id.tv_name);
		qtyView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_qty);
		stopLossPriceView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_stop_loss_price);
		lowestSellingPriceView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_lowest_selling_price);
		goodTillView = (TextView)scrollView.findViewById(R.id.tv_good_till);
		holdAmountView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_hold_amount);
		lotSizeView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_lot);
		lowestSellingSpreadView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_lowest_selling_price_spread);
		stopLossSpreadView = (AutoResizeTextView)scrollView.findViewById(R.id.tv_stop_loss_price_spread);

		chargesButton = (Button)scrollView.findViewById(R.id.btn_charges);
		chargesButton.setOnClickListener(this);

		cancelButton = (Button)scrollView.findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		modifyButton = (Button)scrollView.findViewById(R.id.btn_modify);
		modifyButton.setOnClickListener(this);

		confirmButton = (Button)scrollView.findViewById(R.id.btn_confirm);
		confirmButton.setOnClickListener(this);

		// A Handler created with no arguments is bound to the looper of the constructing thread,
		// so the constructor must run on the UI thread for the posted field updates and tab
		// switches to touch views safely.
		handler = new Handler();
	}

	private void clearFields() {
		accountNumberView.setText("");

		stockCodeView.setText("");
		stockNameView.setText("");
		qtyView.setText("");
		stopLossPriceView.setText("");
		lowestSellingPriceView.setText("");
		goodTillView.setText("");
		holdAmountView.setText("");
		lotSizeView.setText("");
		lowestSellingSpreadView.setText("");
		stopLossSpreadView.setText("");
	}

	private void populateFields() {
		// Posted rather than run directly so the views are written on the handler's thread whoever
		// calls loadIntentExtras.
		handler.post(new Runnable() {

			@Override
			public void run() {
				accountNumberView.setText(SessionConfig.getInstance().getBrokerCode());

				// The stock code string is parsed to an int, so leading zeros are dropped, for
				// example "00005" reaches the formatter as 5.
				stockCodeView.setText(activity.getString(R.string.stock_code_formatter, Integer.valueOf(Integer.valueOf(stockCode))));
				stockNameView.setText(stockName);
				qtyView.setText(activity.getString(R.string.qty_formatter, qty));
				stopLossPriceView.setText(activity.getString(R.string.price_formatter, currency, stopLossPrice));
				lowestSellingPriceView.setText(activity.getString(R.string.price_formatter, currency, lowestSellingPrice));
				goodTillView.setText(goodTill);

				try {
					// The hold amount is lowest selling price times quantity, minus the three
					// charges. For example, "12.34" and "1,000" with charges 50, 10 and 3.2 give
					// 12340 - 50 - 10 - 3.2 = 12276.8. setScale has no rounding mode, so a price
					// with more decimals than dp_price throws. That exception, like a null or
					// unparsable input, leaves the field blank.
					BigDecimal holdAmount = new BigDecimal(NumberFormatter.stripCommas(lowestSellingPrice)).setScale(activity.getResources().getInteger(R.integer.dp_price)).multiply(new BigDecimal(NumberFormatter.stripCommas(qty)));
					// The charge values are parsed without stripCommas, so any value that is not a
					// plain number string, or a null preCheckParams, ends in the catch below.
					holdAmount = holdAmount.subtract(new BigDecimal(preCheckParams.getValue10())).subtract(new BigDecimal(preCheckParams.getValue8())).subtract(new BigDecimal(preCheckParams.getValue9()));

					// Formatted with dp_fee decimal places rather than dp_price.
					holdAmountView.setText(NumberFormatter.formatDecimal(holdAmount, activity.getResources().getInteger(R.integer.dp_fee), true));
				} catch (Exception e) {
					holdAmountView.setText("");
				}

				lotSizeView.setText(activity.getString(R.string.shares_per_lot_formatter, lotSize, true));
				lowestSellingSpreadView.setText(activity.getString(R.string.spread_formatter, upperLowestSellingSpread, lowerLowestSellingSpread));
				stopLossSpreadView.setText(activity.getString(R.string.spread_formatter, upperStopLossSpread, lowerStopLossSpread));
			}
		});
	}

	public void register() {
		// Registers this view as the ContactListener under key 11, so replies under that key reach
		// onContact; unregister removes the same key.
		MessageDispatcher.getInstance().register((byte) 11, this);
	}

	@Override
	public void onViewUpdated(View view, String generatedText) {

		// Only a link tap in the terms text opens the terms dialog; updates from any other view
		// are ignored.
		if (view.equals(termsTextView)) {
			StopLossTermsDialog termsDialog = new StopLossTermsDialog(activity);
			termsDialog.show();
		}
	}

	@Override
	public void onContact(final OrderAck2 ack) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Fails if no submission is in flight or if onFinished or a failed send already
				// ended it, so a late reply changes nothing on screen.
				if (submitting.compareAndSet(true, false)) {
					confirmButton.setEnabled(true);
					IdleTimer.getInstance().stop();
					activity.dismissProgress();

					// onContact stores 0 as the ack value and onFinished stores 3, which tells the
					// order-ack tab which of the two paths ended the submission.
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 0);
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", false);

					tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
					scrollView.scrollTo(0, 0);
					// Cleared after the tab switch so the screen is blank until the next
					// loadIntentExtras fills it.
					clearFields();
				}
			}
		});
	}

	public void unregister() {
		MessageDispatcher.getInstance().unregisterContactListener((byte) 11);
	}

	/**
	 * Loads the order details from the activity's intent extras and shows them.
	 */
	public void loadIntentExtras() {
		// Read as null when the extra is missing, which leaves the hold amount blank and is passed
		// as is to the charges dialog.
		preCheckParams = activity.getIntent().getParcelableExtra("com.evvevik.bcm.stocktrading.activity.ORDER_PRE_CHECK");

		stockCode = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE");
		stockName = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_NAME");
		qty = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.QTY");
		stopLossPrice = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.STOP_LOSS_PRICE");
		lowestSellingPrice = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOWEST_SELLING_PRICE");
		goodTill = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.GOOD_TILL");
		currency = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.CURRENCY");
		lotSize = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOT_SIZE");

		upperStopLossSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.UPPER_STOP_LOSS_PRICE_SPREAD");
		lowerStopLossSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOWER_STOP_LOSS_PRICE_SPREAD");
		upperLowestSellingSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.UPPER_LOWEST_SELLING_PRICE_SPREAD");
		lowerLowestSellingSpread = activity.getIntent().getStringExtra("com.evvevik.bcm.stocktrading.activity.LOWER_LOWEST_SELLING_PRICE_SPREAD");

		populateFields();
	}

	@Override
	public void onFinished() {
		// Same end-of-submission steps as onContact, but with ack value 3.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (submitting.compareAndSet(true, false)) {
					confirmButton.setEnabled(true);
					IdleTimer.getInstance().stop();
					activity.dismissProgress();

					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.ORDER_ACK", 3);
					activity.getIntent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_CHINA_CONNECT_ORDER_ACK", false);

					tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_ORDER_ACK");
					scrollView.scrollTo(0, 0);
					clearFields();
				}
			}
		});
	}

	/**
	 * Runs directly on the click's thread, not through the handler, because it is only called from
	 * inside onClick.
	 */
	private void resetAfterFailedSend() {
		if (submitting.compareAndSet(true, false)) {
			confirmButton.setEnabled(true);
			IdleTimer.getInstance().stop();
			activity.dismissProgress();
		}
	}

	@Override
	public void onClick(View v) {

		if (v.equals(confirmButton)) {

			// Repeated taps while an order is in flight fail here, so only one sendOrder goes out
			// per submission. The button and flag are reset by onContact or onFinished, or when
			// the send itself fails.
			if (submitting.compareAndSet(false, true)) {
				v.setEnabled(false);

				activity.showLoadingDialog();

				try {
					// The timer receives this view as its listener, which implements
					// FinishedListener and so exposes onFinished.
					IdleTimer.getInstance().start(this);
					// Commas are stripped from the price, quantity and stop-loss strings, and
					// dashes from the displayed good-till text, so a value shown as 12-34-56 is
					// sent as 123456; if the fields were cleared an empty string is sent.
					MessageSender.getInstance().sendOrderModifyWithNote(false, Integer.valueOf(stockCode), NumberFormatter.stripCommas(lowestSellingPrice), NumberFormatter.stripCommas(qty), false, goodTillView.getText().toString().replace("-", ""), NumberFormatter.stripCommas(stopLossPrice));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					resetAfterFailedSend();
				} catch (Exception e) {
					e.printStackTrace();
					resetAfterFailedSend();
				}
			}

		} else if (v.equals(cancelButton)) {
			// Cancel marks fund and market info for refresh before returning to the trading page,
			// while Modify clears both flags so that page keeps its current data.
			RefreshFlags.getInstance().setFundRefreshNeeded(true);
			RefreshFlags.getInstance().setMarketInfoRefreshNeeded(true);

			tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING");
			scrollView.scrollTo(0, 0);
			clearFields();

		} else if (v.equals(chargesButton)) {
			// Disabled for 500 ms so a quick double tap cannot open two charges dialogs.
			chargesButton.setEnabled(false);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					chargesButton.setEnabled(true);
				}
			}, 500);

			new ChargesDialog(activity, preCheckParams).show();

		} else if (v.equals(modifyButton)) {
			RefreshFlags.getInstance().setFundRefreshNeeded(false);
			RefreshFlags.getInstance().setMarketInfoRefreshNeeded(false);

			// Returns to the same trading tab as Cancel, differing only in the refresh flags set
			// above.
			tabHost.setCurrentTabByTag("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING");
			scrollView.scrollTo(0, 0);
			clearFields();
		}
	}
}
