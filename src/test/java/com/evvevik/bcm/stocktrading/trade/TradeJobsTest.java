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

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.trade.snapshot.activity.SnapshotTradeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

	/** The texts of the list's rows once it has some, one row a line. */
	private String awaitRows(int containerId, int listId) throws Exception {
		final ListView list = (ListView) page(containerId, listId);
		TradingSessionFixture.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, "rows in the list");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), text);
			text.append('\n');
		}
		return text.toString();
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
		String rows = awaitRows(R.id.layout_order_status, R.id.lv_order_status);
		assertTrue(rows, rows.contains("00005") && rows.contains("65.000") && rows.contains("Queuing"));
	}
}
