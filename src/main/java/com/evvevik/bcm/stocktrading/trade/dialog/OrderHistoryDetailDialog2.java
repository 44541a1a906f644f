/*
 * Shows the detail of one past order full screen and lets the user drill into its execution
 * breakdown. Two tests on the order, OrderChecks.hasBlankFields and then hasAmount, decide which
 * detail adapter is built and shown. The constructor, onInsurance, onClick and onItemClick repeat
 * those tests so they only touch adapters that exist. Tapping particular rows sends an exchange
 * value from the shown order through MessageSender. The dispatcher callbacks then clear records in
 * onReport, fill it in onAppointment and show it in onInsurance. Back first returns from the
 * breakdown to the detail list, and only from the detail list unregisters and dismisses.
 */
package com.evvevik.bcm.stocktrading.trade.dialog;

import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.library.core.descriptor.error.LibraryNotLoadedException;
import com.evvevik.bcm.listener2.ReportInsuranceListener;
import com.evvevik.bcm.dispatch2.MessageDispatcher;
import com.evvevik.bcm.dispatch2.MessageSender;
import com.evvevik.bcm.order.model.EmptyRecord;
import com.evvevik.bcm.order.model.OrderDetailExtended;
import com.evvevik.bcm.order.model.Report;
import com.evvevik.bcm.order.model.TradeOrder;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.util.OrderChecks;
import com.evvevik.bcm.stocktrading.common.activity.BaseActivity;
import com.evvevik.bcm.stocktrading.common.dialog.BaseDialog;
import com.evvevik.bcm.stocktrading.common.dialog.DisclaimerDialog2;
import com.evvevik.bcm.stocktrading.common.handler.MainMenuHandler;
import com.evvevik.bcm.stocktrading.trade.adapter.ExtendedOrderDetailAdapter;
import com.evvevik.bcm.stocktrading.trade.adapter.HistoryDetailAdapter;
import com.evvevik.bcm.stocktrading.trade.adapter.LegacyOrderDetailAdapter2;
import com.evvevik.bcm.stocktrading.trade.adapter.OrderBreakdownAdapter;
import com.evvevik.bcm.stocktrading.trade.adapter.OrderDetailAdapter2;
import com.evvevik.bcm.stocktrading.ui.view.AlwaysFocusedTextView;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderHistoryDetailDialog2 extends BaseDialog implements OnClickListener, OnItemClickListener, ReportInsuranceListener {
	private BaseActivity activity = null;
	private Button backButton = null;
	private MainMenuHandler mainMenuBar = null;
	private ListView orderListView = null;
	private AlwaysFocusedTextView titleView = null;

	/**
	 * Detail adapters: only the ones matching the order's hasBlankFields and hasAmount results are
	 * created in initViews, and the rest stay null.
	 */
	private LegacyOrderDetailAdapter2 stockOrderAdapter = null;
	private OrderBreakdownAdapter cashOrderAdapter = null;
	private OrderDetailAdapter2 orderAdapter = null;
	private ExtendedOrderDetailAdapter stopLossAdapter = null;
	private HistoryDetailAdapter transactionAdapter = null;

	/**
	 * Execution records shared by onReport, onAppointment and the Runnable posted from
	 * onInsurance, which hands this list to the breakdown adapter.
	 */
	private ArrayList<TradeOrder> records = null;
	private Handler handler = null;
	/**
	 * One density-independent pixel converted to pixels; the detail lists get it back as their
	 * divider height when Back returns to them.
	 */
	private int dividerPx = 0;
	/**
	 * Never assigned, so the breakdown list is shown with a divider height of 0.
	 */
	private int dividerHeight = 0;

	private OrderDetailExtended order = null;
	private Button disclaimerButton = null;
	private TextView disclaimerView = null;
	
	public OrderHistoryDetailDialog2(BaseActivity activity, OrderDetailExtended order, String orderNo) {
		super(activity, android.R.style.Theme_Light);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		this.activity = activity;
		this.order = order;

		registerPushListener();

		// Screens at most 853 pixels tall get the compact layout; both layouts must provide every
		// view initViews looks up.
		if (activity.getResources().getDisplayMetrics().heightPixels <= 853) {
			setContentView(R.layout.dialog_order_history_detail_800);
		} else {
			setContentView(R.layout.dialog_order_history_detail);
		}
		// initViews creates the adapters, so it must run before the setOrder and setData calls
		// below.
		initViews();

		records = new ArrayList<TradeOrder>();
		handler = new Handler();
		// applyDimension multiplies by the display density: at density 1.5 this gives 1.5,
		// truncated to 1, and at density 3.0 it gives 3.
		dividerPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, activity.getResources().getDisplayMetrics());

		// Repeats the initViews branch so each call reaches a created adapter: the blank-fields
		// case primes both of its adapters, and the other case primes transactionAdapter and
		// exactly one detail adapter.
		if (OrderChecks.hasBlankFields(order)) {
			cashOrderAdapter.setOrder(order.getPrice(), orderNo, order.getExchange());
			stockOrderAdapter.setOrder(orderNo, order);
		} else {
			transactionAdapter.setOrderInfo(order.getPrice(), orderNo, order.getClose());
			if (order.hasAmount()) {
				stopLossAdapter.setData(orderNo, order);
			} else {
				orderAdapter.setOrder(orderNo, order);
			}
		}
	}

	private void initViews() {
		mainMenuBar = new MainMenuHandler(activity, (LinearLayout) findViewById(R.id.layout_main_menu_bar));

		titleView = (AlwaysFocusedTextView) findViewById(R.id.tv_title);
		titleView.setText(R.string.order_status_detail);

		backButton = (Button) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		orderListView = (ListView) findViewById(R.id.lv_order_history_detail);
		if (OrderChecks.hasBlankFields(order)) {
			stockOrderAdapter = new LegacyOrderDetailAdapter2(activity);
			cashOrderAdapter = new OrderBreakdownAdapter(activity);

			orderListView.setAdapter(stockOrderAdapter);
		} else {
			if (order.hasAmount()) {
				stopLossAdapter = new ExtendedOrderDetailAdapter(activity);
				orderListView.setAdapter(stopLossAdapter);
			} else {
				orderAdapter = new OrderDetailAdapter2(activity);
				orderListView.setAdapter(orderAdapter);
			}
			transactionAdapter = new HistoryDetailAdapter(activity);
		}

		orderListView.setOnItemClickListener(this);

		// Disclaimer
		disclaimerButton = (Button) findViewById(R.id.btn_disclaimer);
		// The disclaimer button and the disclaimer text both open the same disclaimer dialog in
		// onClick.
		disclaimerButton.setOnClickListener(this);

		disclaimerView = (TextView) findViewById(R.id.tv_disclaimer);
		disclaimerView.setOnClickListener(this);
	}

	private void registerPushListener() {
		// Uses the same byte code that unregisterPushListener passes when Back closes the dialog.
		MessageDispatcher.getInstance().register((byte) 0x29, this);
	}

	private void unregisterPushListener() {
		MessageDispatcher.getInstance().unregisterReportInsuranceListener((byte) 0x29);
	}

	// ReportInsuranceListener Interface
	// =====================================================================
	@Override
	public void onReport(Report report) {
		// Clearing here makes each new report start a fresh list, so records from an earlier
		// request are not shown again.
		records.clear();
	}

	@Override
	public void onInsurance(EmptyRecord record) {
		// View and adapter changes are posted to handler so they run on its looper rather than on
		// the thread that delivers this callback.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Closes the loading dialog that onItemClick showed before sending the request.
				activity.dismissProgress();
				orderListView.setDividerHeight(dividerHeight);
				// Swaps in the breakdown adapter of the active branch; onClick checks for this
				// adapter to decide whether Back returns to the detail list or closes.
				if (OrderChecks.hasBlankFields(order)) {
					orderListView.setAdapter(cashOrderAdapter);
					cashOrderAdapter.setBreakdown(records);
				} else {
					orderListView.setAdapter(transactionAdapter);
					transactionAdapter.setExecutions(records);
				}
			}
		});
	}

	@Override
	public void onAppointment(TradeOrder record) {
		// Only records whose venue parses to a positive whole part are kept: "3" is kept, while
		// "0.5" gives 0 and is dropped. A non-numeric venue makes BigDecimal throw
		// NumberFormatException.
		if (new BigDecimal(record.getVenue()).longValue() > 0) {
			records.add(record);
		}
	}

	// OnClickListener Interface
	// =====================================================================
	@Override
	public void onClick(View v) {
		// Back works on two levels: from a breakdown adapter it restores dividerPx and the
		// branch's detail adapter, and from a detail adapter it unregisters the push listener and
		// dismisses.
		if (v.equals(backButton)) {
			if (OrderChecks.hasBlankFields(order)) {
				if (orderListView.getAdapter().equals(cashOrderAdapter)) {
					orderListView.setDividerHeight(dividerPx);
					orderListView.setAdapter(stockOrderAdapter);
				} else {
					unregisterPushListener();
					dismiss();
				}
			} else if (orderListView.getAdapter().equals(transactionAdapter)) {
				orderListView.setDividerHeight(dividerPx);
				if (order.hasAmount()) {
					orderListView.setAdapter(stopLossAdapter);
				} else {
					orderListView.setAdapter(orderAdapter);
				}
			} else {
				unregisterPushListener();
				dismiss();
			}
		}
		// Disclaimer
		else if (v.equals(disclaimerButton) || v.equals(disclaimerView)) {
			new DisclaimerDialog2(activity).show();
		}
	}

	// OnItemClickListener
	// =====================================================================
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each branch acts only on taps on its own detail adapter, at positions 12 or 13 (13 or 14
		// for the stop-loss adapter), and only when the checked quantity field parses to a
		// positive whole part. For example, a lot of "0" or "0.9" sends nothing.
		if (OrderChecks.hasBlankFields(order)) {
			if (parent.getAdapter().equals(stockOrderAdapter)) {
				if (position == 13 || position == 12) {
					if (new BigDecimal(stockOrderAdapter.getOrder().getLot()).longValue() > 0) {
						try {
							if (false) {
								throw (LibraryNotLoadedException) null;
							}
							// The loading dialog goes up before the request so that onInsurance
							// can close it when the breakdown arrives.
							activity.showLoadingDialog();
							MessageSender.getInstance().sendText(stockOrderAdapter.getOrder().getExchange());
						} catch (LibraryNotLoadedException e) {
						}
					}
				}
			}
		} else {
			if (order.hasAmount()) {
				if (parent.getAdapter().equals(stopLossAdapter)) {
					if (position == 14 || position == 13) {
						// With a bid-ask spread the low field is checked instead of the lot;
						// either way the record's exchange is what gets sent.
						if (order.hasBidAskSpread()) {
							if (new BigDecimal(stopLossAdapter.getRecord().getLow()).longValue() > 0) {
								try {
									if (false) {
										throw (LibraryNotLoadedException) null;
									}
									activity.showLoadingDialog();
									MessageSender.getInstance().sendText(stopLossAdapter.getRecord().getExchange());
								} catch (LibraryNotLoadedException e) {
								}
							}
						} else {
							if (new BigDecimal(stopLossAdapter.getRecord().getLot()).longValue() > 0) {
								try {
									if (false) {
										throw (LibraryNotLoadedException) null;
									}
									activity.showLoadingDialog();
									MessageSender.getInstance().sendText(stopLossAdapter.getRecord().getExchange());
								} catch (LibraryNotLoadedException e) {
								}
							}
						}
					}
				}
			} else {
				if (parent.getAdapter().equals(orderAdapter)) {
					if (position == 13 || position == 12) {
						if (order.hasBidAskSpread()) {
							if (new BigDecimal(orderAdapter.getOrder().getLow()).longValue() > 0) {
								try {
									if (false) {
										throw (LibraryNotLoadedException) null;
									}
									activity.showLoadingDialog();
									MessageSender.getInstance().sendText(orderAdapter.getOrder().getExchange());
								} catch (LibraryNotLoadedException e) {
								}
							}
						} else {
							if (new BigDecimal(orderAdapter.getOrder().getLot()).longValue() > 0) {
								try {
									if (false) {
										throw (LibraryNotLoadedException) null;
									}
									activity.showLoadingDialog();
									MessageSender.getInstance().sendText(orderAdapter.getOrder().getExchange());
								} catch (LibraryNotLoadedException e) {
								}
							}
						}
					}
				}
			}
		}
	}
	// =====================================================================
}
