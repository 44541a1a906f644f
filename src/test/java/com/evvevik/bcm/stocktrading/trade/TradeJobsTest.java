package com.evvevik.bcm.stocktrading.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderActionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderHistoryDetailDialog2;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;
import stubs.trading.TradingState;

/** The trade jobs from behind the login, driven through the trade activities against the trading stand-in. */
@RunWith(AppTestRunner.class)
public class TradeJobsTest {

	private Activity activity;

	@Before
	public void logIn() throws Exception {
		StubMain.startHttp();
		Application app = RuntimeEnvironment.getApplication();
		TradingSessionFixture.logIn(app);
		TradingSessionFixture.openTradeSession();
		// The quote side as QuoteManager leaves it when the vendor login falls back to snapshots
		// (the streaming channel login is not part of these jobs).
		BrokerSession.getInstance().setSessionFlag(true);
	}

	@After
	public void tearDown() {
		if (activity != null)
			activity.finish();
		BrokerSession.getInstance().clear();
		TradingSessionFixture.close();
	}

	private View page(int containerId, int viewId) {
		return activity.findViewById(containerId).findViewById(viewId);
	}

	private void type(int containerId, int viewId, String text) {
		((TextView) page(containerId, viewId)).setText(text);
	}

	private void click(int containerId, int viewId) {
		page(containerId, viewId).performClick();
	}

	private void awaitTab(final String tag) throws Exception {
		final TabHost tabHost = (TabHost) activity.findViewById(R.id.th_trade);
		TradingSessionFixture.await(() -> tag.equals(tabHost.getCurrentTabTag()), "tab " + tag);
	}

	/** The texts of the list's rows, one row a line. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), text);
			text.append('\n');
		}
		return text.toString();
	}

	/** Waits until the list's rows hold each of the texts; returns the rows. */
	private String awaitRows(int containerId, int listId, final String... expected) throws Exception {
		final ListView list = (ListView) page(containerId, listId);
		TradingSessionFixture.await(() -> {
			String rows = rows(list);
			for (String text : expected)
				if (!rows.contains(text))
					return false;
			return !rows.isEmpty();
		}, "rows with " + java.util.Arrays.toString(expected) + " in the list, have " + rows(list));
		return rows(list);
	}

	private static void texts(View view, StringBuilder text) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			text.append(((TextView) view).getText()).append('|');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}

	@Test
	public void placeBuyOrderSnapshot() throws Exception {
		activity = Robolectric.buildActivity(SnapshotTradeActivity.class, new Intent()).setup().get();
		awaitTab("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_snapshot_trade;
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "400");
		type(entry, R.id.et_price, "65.00");
		click(entry, R.id.tbtn_buy);
		click(entry, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION");
		click(R.id.layout_trade_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		assertEquals(activity.getString(R.string.order_ack_placed),
				((TextView) page(R.id.layout_order_ack, R.id.tv_order_recv_msg)).getText().toString());
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			TradingState.Order last = null;
			for (TradingState.Order order : state.orders.values())
				last = order;
			assertEquals("HK;H;5", last.sec);
			assertEquals(400, last.qty);
			assertTrue(last.buy);
		}
		// the order then shows in order status
		click(R.id.layout_order_ack, R.id.btn_order_status);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		awaitRows(R.id.layout_order_status, R.id.lv_order_status, "00005", "65.000", "400", "Queuing");
	}

	/** An open buy order of 1000 shares of 5 at 60.00 placed today, as the stand-in keeps one. */
	private TradingState.Order openOrder() throws Exception {
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			TradingState.Order order = new TradingState.Order();
			order.id = state.nextOrderId();
			order.account = SessionConfig.getInstance().getAccountNo();
			order.sec = "HK;H;5";
			order.buy = true;
			order.price = new BigDecimal("60.00");
			order.qty = 1000;
			order.type = "L";
			order.clientRef = "";
			order.goodTill = "";
			order.stop = "";
			order.status = "Queuing";
			order.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			state.orders.put(order.id, order);
			return order;
		}
	}

	/** The snapshot trade screen opened on one of its pages, as the quote screens and menus open it. */
	private void openSnapshot(String itemId) throws Exception {
		Intent intent = new Intent().putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", itemId);
		activity = Robolectric.buildActivity(SnapshotTradeActivity.class, intent).setup().get();
		awaitTab(itemId);
	}

	/** Taps the first order in order status and then the given button of the action dialog. */
	private void orderAction(int buttonId) throws Exception {
		awaitRows(R.id.layout_order_status, R.id.lv_order_status);
		ListView list = (ListView) page(R.id.layout_order_status, R.id.lv_order_status);
		list.performItemClick(list.getChildAt(0), 0, 0);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof OrderActionDialog, "the order action dialog");
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	@Test
	public void modifyOrderFromOrderStatus() throws Exception {
		TradingState.Order order = openOrder();
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		orderAction(R.id.btn_modify_order);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER");
		type(R.id.layout_snapshot_modify_order, R.id.et_qty, "600");
		click(R.id.layout_snapshot_modify_order, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
		click(R.id.layout_modify_order_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		assertEquals(activity.getString(R.string.order_ack_modified),
				((TextView) page(R.id.layout_order_ack, R.id.tv_order_recv_msg)).getText().toString());
		synchronized (TradingSessionFixture.state()) {
			assertEquals(600, order.qty);
		}
	}

	@Test
	public void cancelOrderFromOrderStatus() throws Exception {
		TradingState.Order order = openOrder();
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		orderAction(R.id.btn_cancel_order);
		awaitTab("ITEM_ID_TRADE_PAGE_CANCEL_ORDER_CONFIRMATION");
		click(R.id.layout_cancel_order_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		assertEquals(activity.getString(R.string.order_ack_cancelled),
				((TextView) page(R.id.layout_order_ack, R.id.tv_order_recv_msg)).getText().toString());
		synchronized (TradingSessionFixture.state()) {
			assertEquals("Cancelled", order.status);
		}
		click(R.id.layout_order_ack, R.id.btn_order_status);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		awaitRows(R.id.layout_order_status, R.id.lv_order_status, "Cancelled");
	}

	/** An order of openOrder's kind executed by the stand-in at the last price (65.50). */
	private TradingState.Order filledOrder() throws Exception {
		TradingState.Order order = openOrder();
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			order.price = new BigDecimal("66.00");
			state.match(order, new SimpleDateFormat("yyyyMMdd").format(new Date()), "101500");
		}
		return order;
	}

	@Test
	public void orderDetailWithExecutionBreakdown() throws Exception {
		filledOrder();
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		orderAction(R.id.btn_order_details);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof OrderHistoryDetailDialog2, "the order detail dialog");
		android.app.Dialog detail = ShadowDialog.getLatestDialog();
		final ListView list = (ListView) detail.findViewById(R.id.lv_order_history_detail);
		String rows = rows(list);
		assertTrue(rows, rows.contains("66.000") && rows.contains("1,000"));
		// the executed quantity row asks for the execution breakdown
		list.performItemClick(null, 12, 12);
		TradingSessionFixture.await(() -> rows(list).contains("65.500"), "the execution breakdown");
	}

	@Test
	public void orderStatusFiltersAndPages() throws Exception {
		filledOrder();
		for (int i = 0; i < 10; i++)
			openOrder();
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		int status = R.id.layout_order_status;
		awaitRows(status, R.id.lv_order_status, "Queuing");
		ListView list = (ListView) page(status, R.id.lv_order_status);
		final TextView pageIndex = (TextView) page(status, R.id.tv_page);
		TradingSessionFixture.await(() -> "Page 1 of 2".equals(pageIndex.getText().toString()), "two pages");
		assertEquals(10, list.getAdapter().getCount());
		click(status, R.id.btn_next_page);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// the filter panel: executed orders only, then the others
		click(status, R.id.layout_order_filter);
		View panel = activity.findViewById(R.id.tbtn_executed);
		panel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).contains("Fully Executed"));
		activity.findViewById(R.id.tbtn_others).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(!rows(list).contains("Fully Executed"));
	}
}
