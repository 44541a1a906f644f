/*
 * Drives the trade screens end to end after a login, against a trading server whose shared
 * TradingState each test seeds or edits directly before opening a screen. logIn resets the demo
 * account and fixes the last price of stock 5, logs into trading and the quote vendor, and loads
 * the HK spread tables; tearDown then clears the market-status property and closes the screen, the
 * quote connection and the sessions, in that order. Helpers find views inside a page container,
 * wait for tabs, flatten list rows into searchable text and build open or filled orders. Tests
 * walk the entry, confirmation and acknowledgement pages and then check what TradingState
 * recorded.
 */
package com.evvevik.bcm.stocktrading.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.e.registry.SessionController;
import com.evvevik.events.CommandQueue;
import com.evvevik.bcm.stocktrading.quote.common.manager.StockDataCache;
import com.evvevik.bcm.stocktrading.quote.common.manager.WatchlistManager;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.quote.common.listener.QuoteCallback;
import com.evvevik.bcm.stocktrading.trade.dialog.ChargesDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderActionDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.Over24SpreadDialog;
import com.evvevik.bcm.stocktrading.trade.streaming.activity.StreamingTradeActivity;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderHistoryDetailDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.OrderHistoryDetailDialog2;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog;
import com.evvevik.bcm.stocktrading.trade.dialog.TotalUsableFundDialog2;
import com.evvevik.bcm.stocktrading.trade.dialog.TransactionHistoryDetailDialog;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.quote.common.dialog.WatchlistTwoInputDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;
import stubs.trading.TradingState;

/** The trade jobs from behind the login, driven through the trade activities against the trading stand-in. */
@RunWith(AppTestRunner.class)
public class TradeJobsTest {

	/**
	 * The trade activity under test, set by openSnapshot, openStreaming or the test itself; every
	 * view helper reads it, so they work only after a screen is open.
	 */
	private Activity activity;
	/**
	 * Kept so tearDown can pause, stop and destroy whichever screen was opened; it stays null when
	 * a test fails before opening one, which tearDown checks.
	 */
	private ActivityController<? extends Activity> controller;

	/**
	 * Runs before every test, so each one starts from the same account whatever earlier tests
	 * placed or matched.
	 */
	@Before
	public void logIn() throws Exception {
		StubMain.startHttp();
		// continuous trading, whatever the time of day: the entry pages' default type is then "E"
		System.setProperty("stubs.marketStatus", "CT");
		// the demo account as the stand-in starts it: cash, 2000 shares of 5, no orders; and a last
		// price of 5 fixed at 65.50 in place of the quote feed's, which moves through the day
		TradingState state = TradingSessionFixture.state();
		// This class reads and writes the shared TradingState only while holding its lock, here
		// and in every helper below.
		synchronized (state) {
			// The login's first account: users maps the login id to its account numbers, and
			// accounts maps a number to the account.
			TradingState.Account account = state.accounts.get(state.users.get(TradingSessionFixture.LOGIN_ID).accounts.get(0));
			// Dropping this account's orders and trades first keeps the paging counts and
			// lastOrder from seeing what earlier tests left behind.
			state.orders.values().removeIf(order -> order.account.equals(account.number));
			state.trades.removeIf(trade -> trade.account.equals(account.number));
			account.cash.put("HKD", new BigDecimal("500000.00"));
			// Holdings are cleared before 2000 shares of 5 go in, so the portfolio shows only
			// stock 5 and a sell of 3000 exceeds what is held.
			account.holdings.clear();
			account.holdings.put("5", 2000L);
			// A fixed last price makes the charge and spread checks repeatable: openOrder's 60.00
			// sits below it and filledOrder's 66.00 above it.
			state.lastPrices.put("5", new BigDecimal("65.50"));
		}
		Application app = RuntimeEnvironment.getApplication();
		TradingSessionFixture.logIn(app);
		TradingSessionFixture.openTradeSession();
		// The quote side: the vendor login QuoteManager.connect starts (SessionController.onUpdate,
		// against the HTTP stand-in), with quotes taken as snapshots over HTTP (the streaming
		// channel login is not part of these jobs).
		SessionController.getInstance().onUpdate(BrokerSession.getInstance().getBrokerId(),
				SessionConfig.getInstance().getBrokerCode(), app.getPackageName());
		// onUpdate starts the vendor login without blocking, so this polls until BrokerSession
		// reports it; the session flag is set only after that.
		TradingSessionFixture.await(() -> BrokerSession.getInstance().isLoggedIn(), "the vendor login");
		BrokerSession.getInstance().setSessionFlag(true);
		// what QuoteManager.activateFeeds then asks for in snapshot mode: the HK spread tables
		StockDataCache.getInstance().register();
		// register comes before the request so the cache is already listening when the HK reply
		// arrives; the wait ends once getHkStocks is non-null.
		CommandQueue.getInstance().sendSimple("HK");
		TradingSessionFixture.await(() -> StockDataCache.getInstance().getHkStocks() != null, "the spread tables");
	}

	@After
	public void tearDown() {
		// Cleared first so no later test class runs with continuous trading forced.
		System.clearProperty("stubs.marketStatus");
		// the pause takes the page shown off the dispatchers (onPauseContent)
		if (controller != null)
			controller.pause().stop().destroy();
		// The screen is destroyed before the quote connection and sessions close, so its page is
		// already off the dispatchers when they go.
		QuoteManager.getInstance().disconnect();
		BrokerSession.getInstance().clear();
		TradingSessionFixture.close();
	}

	/**
	 * Looks a view up inside one page container, because pages share ids such as et_code and
	 * btn_continue and a lookup on the whole activity could return the wrong page's view.
	 */
	private View page(int containerId, int viewId) {
		return activity.findViewById(containerId).findViewById(viewId);
	}

	/**
	 * Sets the text directly, as typing would leave it, without key events.
	 */
	private void type(int containerId, int viewId, String text) {
		((TextView) page(containerId, viewId)).setText(text);
	}

	private void click(int containerId, int viewId) {
		page(containerId, viewId).performClick();
	}

	/**
	 * Polls the tab host's current tag; the tags are the ITEM_ID_TRADE_PAGE names that the screens
	 * use as page ids.
	 */
	private void awaitTab(final String tag) throws Exception {
		final TabHost tabHost = (TabHost) activity.findViewById(R.id.th_trade);
		TradingSessionFixture.await(() -> tag.equals(tabHost.getCurrentTabTag()), "tab " + tag);
	}

	/** The texts of the list's rows, one row a line; empty while a load is refilling the list. */
	private static String rows(ListView list) {
		StringBuilder text = new StringBuilder();
		try {
			// getView with no recycled view builds each row fresh, so rows that are off screen are
			// read too, not only laid-out children; the adapter is read again on each pass because
			// a load may swap or shrink it.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				texts(list.getAdapter().getView(i, null, list), text);
				// Each text ends with '|' and each row with a newline, so a caption and its value
				// can be matched together as 'Caption|value|'.
				text.append('\n');
			}
		} catch (IndexOutOfBoundsException e) {
			// A load that shrinks the data between getCount and getView throws here; returning an
			// empty string makes awaitRows poll again instead of failing.
			return "";
		}
		return text.toString();
	}

	/** Waits until the list's rows hold each of the texts; returns the rows. */
	private String awaitRows(int containerId, int listId, final String... expected) throws Exception {
		final ListView list = (ListView) page(containerId, listId);
		// The row text is rebuilt on every poll because the adapter refills in the background.
		TradingSessionFixture.await(() -> {
			String rows = rows(list);
			for (String text : expected)
				if (!rows.contains(text))
					return false;
			// With no texts given, as orderAction calls it, this only waits for any non-empty
			// list.
			return !rows.isEmpty();
		}, "rows with " + java.util.Arrays.toString(expected) + " in the list, have " + rows(list));
		// Read once more after the wait, so the result may include rows that arrived after the
		// last poll.
		return rows(list);
	}

	/** Waits until the list has laid out a row with a height (a list left 0 high lays out none). */
	private void awaitLaidOut(int containerId, int listId) throws Exception {
		final ListView list = (ListView) page(containerId, listId);
		// getChildCount counts only laid-out rows, unlike the adapter, so a list squeezed to zero
		// height keeps this waiting even when its data is loaded.
		TradingSessionFixture.await(() -> list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0, "rows laid out in the list");
	}

	private static void texts(View view, StringBuilder text) {
		// Only the view's own visibility is checked, not its parents'; the '|' after each text
		// marks where one field ends.
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			text.append(((TextView) view).getText()).append('|');
		// Depth first with children in index order, which is the order the texts come out in.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}

	@Test
	public void placeBuyOrderSnapshot() throws Exception {
		// An empty intent opens the default page, the stock-trading entry that the next line waits
		// for.
		controller = Robolectric.buildActivity(SnapshotTradeActivity.class, new Intent()).setup();
		activity = controller.get();
		awaitTab("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_snapshot_trade;
		// the order type definitions, a bundled page
		click(entry, R.id.tv_order_defination);
		// assertPage also closes the dialog, so the entry fields beneath it can be typed into
		// next.
		assertPage("file:///android_asset/normal_order_type_defination_en.html");
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "400");
		type(entry, R.id.et_price, "65.00");
		click(entry, R.id.tbtn_buy);
		click(entry, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION");
		// the terms, from the link in the confirmation's remark
		TextView terms = (TextView) page(R.id.layout_trade_confirmation, R.id.tv_terms_condition_remark);
		((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
		// The first clickable span in the remark is taken as the terms link; clicking it opens the
		// same web-view dialog as the definitions did.
		assertPage("file:///android_asset/normal_order_terms_and_conditions_en.html");
		click(R.id.layout_trade_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		assertEquals(activity.getString(R.string.order_ack_placed),
				((TextView) page(R.id.layout_order_ack, R.id.tv_order_recv_msg)).getText().toString());
		// The check reads TradingState directly rather than the screen, so it shows what actually
		// reached the server.
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			TradingState.Order last = null;
			// The last order that the map's iteration yields is taken as the one just placed; this
			// test seeds none and logIn cleared the account's orders.
			for (TradingState.Order order : state.orders.values())
				last = order;
			// The security is recorded as 'HK;H;5', the same form openOrder uses, with the code
			// unpadded.
			assertEquals("HK;H;5", last.sec);
			assertEquals(400, last.qty);
			assertTrue(last.buy);
			assertEquals("enhanced limit, the default order type", "E", last.type);
		}
		// the order then shows in order status
		click(R.id.layout_order_ack, R.id.btn_order_status);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		// The list pads the code to five digits and shows prices with three decimals, so the 65.00
		// typed shows as 65.000.
		awaitRows(R.id.layout_order_status, R.id.lv_order_status, "00005", "65.000", "400", "Queuing");
	}

	/** The stand-in's number of the account in use (the app holds it with the account list's leading zeros). */
	private static String account() {
		// Strips the leading zeros: for example, a broker code of 00012345 gives 12345, the number
		// under which TradingState keys the account.
		return SessionConfig.getInstance().getBrokerCode().replaceFirst("^0+", "");
	}

	/** An open buy order of 1000 shares of 5 at 60.00 placed today, as the stand-in keeps one. */
	private TradingState.Order openOrder() throws Exception {
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			TradingState.Order order = new TradingState.Order();
			order.id = state.nextOrderId();
			order.account = account();
			order.sec = "HK;H;5";
			order.buy = true;
			order.price = new BigDecimal("60.00");
			order.qty = 1000;
			order.type = "L";
			order.clientRef = "";
			order.goodTill = "";
			order.stop = "";
			// Queuing is the status that the order status list and its filters show for an order
			// that has not executed.
			order.status = "Queuing";
			// Stamped with the current time in the 14-digit form that other tests overwrite to set
			// the order in which rows appear.
			order.time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			// Keyed by the id from nextOrderId; the same object is returned, so tests can change
			// its fields later under the state's lock and the screen sees the change when it
			// loads.
			state.orders.put(order.id, order);
			return order;
		}
	}

	/** The snapshot trade screen opened on one of its pages, as the quote screens and menus open it. */
	private void openSnapshot(String itemId) throws Exception {
		// The extra names the page to open; the quote screen uses the same key with
		// ITEM_ID_TRADE_PAGE_STOCK_TRADING when it opens trade.
		Intent intent = new Intent().putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", itemId);
		controller = Robolectric.buildActivity(SnapshotTradeActivity.class, intent).setup();
		activity = controller.get();
		awaitTab(itemId);
	}

	/** Taps the first order in order status and then the given button of the action dialog. */
	private void orderAction(int buttonId) throws Exception {
		// Waits for any row first, because the list fills in the background and getChildAt(0)
		// would be null on an empty list.
		awaitRows(R.id.layout_order_status, R.id.lv_order_status);
		ListView list = (ListView) page(R.id.layout_order_status, R.id.lv_order_status);
		// Clicks position 0, the top row, passing the first laid-out child as its view.
		list.performItemClick(list.getChildAt(0), 0, 0);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof OrderActionDialog, "the order action dialog");
		// buttonId picks modify, cancel or details, and each one leads to a different tab or
		// dialog that the caller then waits for.
		ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
	}

	@Test
	public void modifyOrderFromOrderStatus() throws Exception {
		TradingState.Order order = openOrder();
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		orderAction(R.id.btn_modify_order);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER");
		// 600 replaces the 1000 that openOrder placed; the price stays at 60.00.
		type(R.id.layout_snapshot_modify_order, R.id.et_qty, "600");
		click(R.id.layout_snapshot_modify_order, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
		click(R.id.layout_modify_order_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		assertEquals(activity.getString(R.string.order_ack_modified),
				((TextView) page(R.id.layout_order_ack, R.id.tv_order_recv_msg)).getText().toString());
		synchronized (TradingSessionFixture.state()) {
			// This is the same Order object that openOrder stored, so reading its field shows
			// whether the server applied the modify.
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
		// A cancelled order stays in order status, now listed with its new status.
		awaitRows(R.id.layout_order_status, R.id.lv_order_status, "Cancelled");
	}

	@Test
	public void cancelChinaConnectOrder() throws Exception {
		TradingState.Order order = openOrder();
		synchronized (TradingSessionFixture.state()) {
			// Moving the seeded order to a Shanghai code before the screen opens makes the list
			// show SH and 600000, as the next wait checks.
			order.sec = "CN;SHAN;600000";
			order.price = new BigDecimal("7.50");
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		awaitRows(R.id.layout_order_status, R.id.lv_order_status, "SH", "600000");
		orderAction(R.id.btn_cancel_order);
		awaitTab("ITEM_ID_TRADE_PAGE_CANCEL_ORDER_CONFIRMATION");
		click(R.id.layout_cancel_order_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		// the acknowledgement leads back to the SH A share entry
		assertEquals(activity.getString(R.string.trade_sh_a_share),
				((TextView) page(R.id.layout_order_ack, R.id.btn_stock_trading)).getText().toString());
		synchronized (TradingSessionFixture.state()) {
			// The cancel reached the server as well as the screen.
			assertEquals("Cancelled", order.status);
		}
	}

	/** An order of openOrder's kind executed by the stand-in at the last price (65.50). */
	private TradingState.Order filledOrder() throws Exception {
		TradingState.Order order = openOrder();
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			// Raising the limit to 66.00 puts it above the fixed last price of 65.50, so the
			// detail tests can tell 66.000, the order price, from 65.500 in the execution
			// breakdown.
			order.price = new BigDecimal("66.00");
			// match is given today's date and 10:15:00, so today's order history and transaction
			// history both list the execution.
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
		// The rows are read at once, so the dialog must already carry its rows when it is shown.
		String rows = rows(list);
		// 1,000 is openOrder's quantity with grouping, and 66.000 is the raised order price.
		assertTrue(rows, rows.contains("66.000") && rows.contains("1,000"));
		// the start date: the day the order was placed
		assertTrue(rows, rows.contains(activity.getString(R.string.order_start_date) + "|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		// the executed quantity row asks for the execution breakdown
		list.performItemClick(null, 12, 12);
		// The breakdown brings in the execution at 65.500, the fixed last price.
		TradingSessionFixture.await(() -> rows(list).contains("65.500"), "the execution breakdown");
	}

	@Test
	public void orderStatusFiltersAndPages() throws Exception {
		// One filled order plus ten open ones make eleven, which the status screen splits into a
		// page of ten and a page of one.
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
		// The page switch is checked right after idling the main looper, with no wait for the
		// server.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		// the filter panel: executed orders only, then the others
		click(status, R.id.layout_order_filter);
		// The filter buttons sit in the panel the previous click opened, so they are looked up on
		// the activity, not inside the status page.
		View panel = activity.findViewById(R.id.tbtn_executed);
		panel.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Executed only: just the one filled order, marked Fully Executed.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(rows(list).contains("Fully Executed"));
		activity.findViewById(R.id.tbtn_others).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Others: the ten queuing orders, none of them executed.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(!rows(list).contains("Fully Executed"));
	}

	@Test
	public void orderHistoryByPeriod() throws Exception {
		filledOrder();
		TradingState.Order old = openOrder();
		synchronized (TradingSessionFixture.state()) {
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DATE, -10);
			// Ten days back at 09:30:00, so the default period leaves this order out while one
			// month takes it in; its price of 58.00 marks its rows.
			old.time = new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + "093000";
			old.price = new BigDecimal("58.00");
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_HISTORY");
		int history = R.id.layout_order_history;
		// The default period lists the order filled today at 66.000 but not the one dated ten days
		// back.
		String rows = awaitRows(history, R.id.lv_order_history, "66.000");
		assertTrue(rows, !rows.contains("58.000"));
		// one month takes in the order of ten days ago
		click(history, R.id.btn_period);
		pick(activity.getString(R.string.one_month));
		rows = awaitRows(history, R.id.lv_order_history, "66.000", "58.000");
		// newest first with its order time shown; the time column turns it oldest first
		assertTrue(rows, rows.indexOf("66.000") < rows.indexOf("58.000") && rows.contains(" 09:30:00"));
		click(history, R.id.tbtn_time);
		rows = awaitRows(history, R.id.lv_order_history, "66.000", "58.000");
		// indexOf compares the first match of each price in the flattened rows, which holds as
		// long as each price appears in only one row.
		assertTrue(rows, rows.indexOf("58.000") < rows.indexOf("66.000"));
		// a row opens its detail
		ListView list = (ListView) page(history, R.id.lv_order_history);
		// After the sort, row 0 is the oldest; tapping any row opens the detail dialog.
		list.performItemClick(null, 0, 0);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof OrderHistoryDetailDialog, "the order detail dialog");
	}

	/** Picks the text in the open spinner dialog and presses Done. */
	private void pick(String text) throws Exception {
		// The spinner opens from the period button's click and may not be showing yet, so it is
		// awaited.
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof SpinnerDialog, "the spinner");
		android.app.Dialog spinner = ShadowDialog.getLatestDialog();
		ListView options = (ListView) spinner.findViewById(R.id.lv_spinner);
		// Every option equal to the text gets checked; if none matches, Done is pressed with
		// nothing newly checked.
		for (int i = 0; i < options.getAdapter().getCount(); i++)
			if (text.equals(options.getAdapter().getItem(i)))
				options.setItemChecked(i, true);
		spinner.findViewById(R.id.btn_done).performClick();
	}

	@Test
	public void transactionHistoryPagesAndDetail() throws Exception {
		// Eleven filled orders give eleven transactions: ten on page 1 and one on page 2.
		for (int i = 0; i < 11; i++)
			filledOrder();
		openSnapshot("ITEM_ID_TRADE_PAGE_TRANSACTION_HISTORY");
		int history = R.id.layout_transaction_history;
		final TextView pageIndex = (TextView) page(history, R.id.tv_page);
		final ListView list = (ListView) page(history, R.id.lv_transaction_history);
		// The page index only needs to contain 2, as in 'Page 1 of 2'.
		TradingSessionFixture.await(() -> list.getAdapter().getCount() == 10 && pageIndex.getText().toString().contains("2"), "page 1 of 2");
		// each caption beside its own value
		assertTrue(rows(list), rows(list).contains(activity.getString(R.string.avg_exe_price) + "|65.500|"));
		// The next page holds only the eleventh transaction.
		click(history, R.id.btn_next_page);
		TradingSessionFixture.await(() -> list.getAdapter().getCount() == 1, "page 2");
		list.performItemClick(null, 0, 0);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof TransactionHistoryDetailDialog, "the transaction detail dialog");
	}

	@Test
	public void portfolioRowPrefillsSell() throws Exception {
		TradingState state = TradingSessionFixture.state();
		long usable;
		synchronized (state) {
			String account = account();
			// Usable shares are the holding less what TradingState counts as held by orders; for
			// example, 2000 less 0 gives 2000, which %,d formats as 2,000.
			usable = state.accounts.get(account).holdings.get("5") - state.heldShares(account, "5");
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_STOCK_PORTFOLIO");
		awaitRows(R.id.layout_stock_portfolio, R.id.lv_stock_portfolio, "00005", String.format("%,d", usable));
		// A list squeezed to zero height fails here rather than passing on its adapter data alone.
		awaitLaidOut(R.id.layout_stock_portfolio, R.id.lv_stock_portfolio);
		ListView list = (ListView) page(R.id.layout_stock_portfolio, R.id.lv_stock_portfolio);
		// Tapping the holding switches to the entry page, prefilled to sell it.
		list.performItemClick(null, 0, 0);
		awaitTab("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_snapshot_trade;
		// the code comes back with the stock's quote
		final TextView code = (TextView) page(entry, R.id.et_code);
		TradingSessionFixture.await(() -> code.getText().length() > 0, "the quote of the stock");
		assertTrue(((ToggleButton) page(entry, R.id.tbtn_sell)).isChecked());
		// The commas are stripped because the quantity field groups thousands.
		assertEquals(String.valueOf(usable), ((TextView) page(entry, R.id.et_qty)).getText().toString().replace(",", ""));
		assertEquals(5, Integer.parseInt(((TextView) page(entry, R.id.et_code)).getText().toString()));
	}

	@Test
	public void accountInformationAndFundDialogs() throws Exception {
		TradingState state = TradingSessionFixture.state();
		String usable;
		synchronized (state) {
			String account = account();
			// Cash less the cash held by orders, formatted with grouping and two decimals: for
			// example, 500000.00 with nothing held reads 500,000.00.
			usable = String.format("%,.2f", state.accounts.get(account).cash.get("HKD").subtract(state.heldCash(account, "HKD")));
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_ACCOUNT_INFORMATION");
		awaitRows(R.id.layout_account_information, R.id.list_view, "HKD", usable);
		awaitLaidOut(R.id.layout_account_information, R.id.list_view);
		// the usable fund and the available quantity from the entry page's header
		subMenu("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		// The fund button sits in the entry page's header, outside the container the helpers
		// search, so it is found on the activity.
		activity.findViewById(R.id.ibtn_total_usable_fund).performClick();
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof TotalUsableFundDialog2, "the usable fund dialog");
		assertTrue(dialogText(), dialogText().contains(usable));
		// Dismissed so that the next dialog becomes the latest one, which the wait below looks
		// for.
		ShadowDialog.getLatestDialog().dismiss();
		// The available-quantity dialog is for the stock in the code field, so the code is typed
		// first; the 2000 shares of 5 read 2,000.
		type(R.id.layout_snapshot_trade, R.id.et_code, "5");
		activity.findViewById(R.id.ibtn_available_qty).performClick();
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof TotalUsableFundDialog, "the available quantity dialog");
		assertTrue(dialogText(), dialogText().contains("2,000"));
	}

	private static String dialogText() {
		StringBuilder text = new StringBuilder();
		// Walks the whole dialog window through its decor view, so titles and buttons are included
		// too.
		texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		return text.toString();
	}

	/** Taps the sub menu item that opens the page. */
	private void subMenu(String itemId) throws Exception {
		ViewGroup bar = (ViewGroup) activity.findViewById(R.id.layout_trade_sub_menu_bar);
		// Sub menu items carry the page's item id as their view tag.
		View item = bar.findViewWithTag(itemId);
		item.performClick();
		awaitTab(itemId);
	}

	/** The last order the stand-in holds. */
	private static TradingState.Order lastOrder() throws Exception {
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			TradingState.Order last = null;
			// The last order the map's iteration yields, or null when TradingState holds no order
			// at all, which the sell-beyond-holdings test expects.
			for (TradingState.Order order : state.orders.values())
				last = order;
			return last;
		}
	}

	@Test
	public void stopLossSellWithChargesAndTerms() throws Exception {
		openSnapshot("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING");
		int entry = R.id.layout_snapshot_stop_loss_trade;
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "1000");
		type(entry, R.id.et_lowest_selling_price, "60.00");
		// The stop price of 61.00 lies above the lowest selling price of 60.00; the order later
		// keeps it as the string typed.
		type(entry, R.id.et_stop_loss_price, "61.00");
		click(entry, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION");
		int confirm = R.id.layout_stop_loss_trade_confirmation;
		// the charges of the pre-check: brokerage 0.25% of 60,000
		click(confirm, R.id.btn_charges);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof ChargesDialog, "the charges dialog");
		// 1000 shares at the lowest selling price of 60.00 make 60,000, and 0.25% of that is
		// 150.00.
		assertTrue(dialogText(), dialogText().contains("150.00"));
		ShadowDialog.getLatestDialog().dismiss();
		click(confirm, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		TradingState.Order order = lastOrder();
		assertTrue(!order.buy);
		// The stop is kept as the string typed, with two decimals.
		assertEquals("61.00", order.stop);
		assertEquals(1000, order.qty);
	}

	/** The streaming trade screen opened on one of its pages. */
	private void openStreaming(String itemId) throws Exception {
		Intent intent = new Intent().putExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", itemId);
		// Same as openSnapshot, but on the streaming trade screen.
		controller = Robolectric.buildActivity(StreamingTradeActivity.class, intent).setup();
		activity = controller.get();
		awaitTab(itemId);
	}

	@Test
	public void streamingBuyFarFromLastAsksAboutSpreads() throws Exception {
		openStreaming("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_streaming_trade;
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "500");
		// 90.00 lies 24.50 above the last price of 65.50; at the 0.05 tick of the 20-to-100 band
		// that is 490 ticks, well past 24, so the question comes up.
		type(entry, R.id.et_price, "90.00");
		click(entry, R.id.tbtn_buy);
		click(entry, R.id.btn_continue);
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof Over24SpreadDialog, "the over-24-spreads dialog");
		// The dialog's own continue button goes on to the confirmation with the price unchanged.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
		awaitTab("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION");
		click(R.id.layout_trade_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		// BigDecimal equals compares scale too, so the order must hold 90.00 with exactly two
		// decimals.
		assertEquals(new BigDecimal("90.00"), lastOrder().price);
	}

	/** The hold amount the confirmation page shows, once it has been filled in. */
	private String holdAmount(int confirmId) throws Exception {
		final TextView hold = (TextView) page(confirmId, R.id.tv_hold_amount);
		// The field is filled once the confirmation's pre-check returns, so it is awaited rather
		// than read at once.
		TradingSessionFixture.await(() -> hold.getText().length() > 0, "the hold amount");
		return hold.getText().toString();
	}

	@Test
	public void streamingSellHoldAmountIsNetOfCharges() throws Exception {
		openStreaming("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_streaming_trade;
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "1000");
		// The price equals the last price, so no spread question stands between this page and the
		// confirmation.
		type(entry, R.id.et_price, "65.50");
		click(entry, R.id.tbtn_sell);
		click(entry, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_TRADE_CONFIRMATION");
		// 65,500 less the pre-check's brokerage 163.75, stamp duty 65.50 and trading fee 3.70
		assertEquals("65,267.05", holdAmount(R.id.layout_trade_confirmation));
	}

	@Test
	public void modifySellOrderHoldAmountIsNetOfCharges() throws Exception {
		TradingState.Order order = openOrder();
		synchronized (TradingSessionFixture.state()) {
			// Flipped to a sell before the screen loads it, so the modify confirmation shows a
			// sell's hold amount net of charges.
			order.buy = false;
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		orderAction(R.id.btn_modify_order);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER");
		type(R.id.layout_snapshot_modify_order, R.id.et_qty, "600");
		click(R.id.layout_snapshot_modify_order, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
		// 600 at 60.00: 36,000 less brokerage 90.00, stamp duty 36.00 and trading fee 2.03
		assertEquals("35,871.97", holdAmount(R.id.layout_modify_order_confirmation));
	}

	@Test
	public void sellBeyondHoldingsShowsTheServersMessage() throws Exception {
		openSnapshot("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_snapshot_trade;
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "3000");
		type(entry, R.id.et_price, "65.50");
		click(entry, R.id.tbtn_sell);
		click(entry, R.id.btn_continue);
		// Any latest dialog whose texts hold the 7004 message ends the wait; the null check comes
		// first because dialogText reads that dialog.
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains(activity.getString(R.string.iasia_7004)),
				"the message of return code 7004");
		// The order is rejected at the entry step, so the screen stays on the entry tab.
		assertEquals("ITEM_ID_TRADE_PAGE_STOCK_TRADING", ((TabHost) activity.findViewById(R.id.th_trade)).getCurrentTabTag());
		// No order reached TradingState.
		assertEquals(null, lastOrder());
	}

	/** The lot size the entry page shows ("500 shares/lot" gives "500"), grouped. */
	private String lotText(int entry) {
		// Keeps only digits and commas, so '1,000 shares/lot' becomes '1,000', matching the
		// grouped quantity field.
		String lot = ((TextView) page(entry, R.id.tv_lot)).getText().toString().replaceAll("[^0-9,]", "");
		return lot;
	}

	/** The latest dialog shows the bundled page (which exists) in its web view; closes it. */
	private void assertPage(String url) throws Exception {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		WebView web = (WebView) dialog.findViewById(R.id.wv_defination);
		// The shadow records the last URL loaded; opening the asset below throws if the file is
		// not bundled.
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		activity.getAssets().open(url.substring("file:///android_asset/".length())).close();
		dialog.dismiss();
	}

	@Test
	public void quoteFromEntryPageAndAddToWatchlist() throws Exception {
		openSnapshot("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
		int entry = R.id.layout_snapshot_trade;
		type(entry, R.id.et_code, "5");
		click(entry, R.id.btn_quote);
		final TextView name = (TextView) page(entry, R.id.tv_name);
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the quote");
		assertEquals("Pacific Banking Group", name.getText().toString());
		// the steppers go by the quote's lot and by the tick of its spread table (0.05 from 20 to 100)
		click(entry, R.id.ibtn_qty_plus);
		click(entry, R.id.ibtn_qty_plus);
		click(entry, R.id.ibtn_qty_minus);
		// Each step is one lot, so two steps up and one down from an empty field leave one lot.
		assertEquals(lotText(entry), ((TextView) page(entry, R.id.et_qty)).getText().toString());
		type(entry, R.id.et_price, "65.52");
		click(entry, R.id.ibtn_price_plus);
		// 65.52 lies off the 0.05 grid; one step up lands on the next tick, 65.55, shown with
		// three decimals.
		assertEquals("65.550", ((TextView) page(entry, R.id.et_price)).getText().toString());
		// with no watchlist yet the app asks for one to put the stock in
		click(entry, R.id.ibtn_add_to_watchlist);
		// With no watchlist yet, the add asks for a name instead of adding the stock.
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof WatchlistTwoInputDialog, "the watchlist question");
	}

	@Test
	public void orderStatusSortsBySide() throws Exception {
		TradingState.Order sell = openOrder();
		openOrder();
		synchronized (TradingSessionFixture.state()) {
			sell.buy = false;
			// The sell at 70.00 and the buy at 60.00 tell the two rows apart by price.
			sell.price = new BigDecimal("70.00");
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		int status = R.id.layout_order_status;
		awaitRows(status, R.id.lv_order_status, "60.000", "70.000");
		// the buy/sell column: the first tap sorts with OrderTimestampComparator(false), buys first
		click(status, R.id.tbtn_buy_sell);
		shadowOf(Looper.getMainLooper()).idle();
		String rows = awaitRows(status, R.id.lv_order_status, "60.000", "70.000");
		// The buy at 60.000 comes first.
		assertTrue(rows, rows.indexOf("60.000") < rows.indexOf("70.000"));
		// the second tap turns it round
		click(status, R.id.tbtn_buy_sell);
		shadowOf(Looper.getMainLooper()).idle();
		rows = awaitRows(status, R.id.lv_order_status, "60.000", "70.000");
		assertTrue(rows, rows.indexOf("70.000") < rows.indexOf("60.000"));
	}

	@Test
	public void orderStatusListsTheNewestFirst() throws Exception {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		TradingState.Order older = openOrder(), newer = openOrder();
		synchronized (TradingSessionFixture.state()) {
			// The first and last second of today keep both orders in today's list, with a clear
			// order between them.
			older.time = today + "000000";
			newer.time = today + "235959";
			newer.price = new BigDecimal("71.00");
		}
		openSnapshot("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		String rows = awaitRows(R.id.layout_order_status, R.id.lv_order_status, "60.000", "71.000");
		// Newest first: the 23:59:59 order at 71.000 leads.
		assertTrue(rows, rows.indexOf("71.000") < rows.indexOf("60.000"));
	}

	@Test
	public void quoteFromEntryPageAddsToServerWatchlist() throws Exception {
		// a server watchlist first, made the default as the watchlist screen makes its first one
		final WatchlistManager watchlists = WatchlistManager.getInstance();
		// Listeners are registered before the add, so the reply that makes the watchlist current
		// is heard.
		watchlists.registerListeners();
		watchlists.sendAddRequest("Trade", true);
		try {
			TradingSessionFixture.await(() -> "Trade".equals(watchlists.getCurrentItemId()), "the default watchlist");
			openSnapshot("ITEM_ID_TRADE_PAGE_STOCK_TRADING");
			int entry = R.id.layout_snapshot_trade;
			type(entry, R.id.et_code, "5");
			click(entry, R.id.btn_quote);
			final TextView name = (TextView) page(entry, R.id.tv_name);
			TradingSessionFixture.await(() -> name.getText().length() > 0, "the quote");
			click(entry, R.id.ibtn_add_to_watchlist);
			// what the server holds: the watchlist asked for again from the start
			long sent = System.currentTimeMillis() + 1000;
			TradingSessionFixture.await(() -> System.currentTimeMillis() > sent, "the add");
			// reset drops what the manager holds, so the codes read next come from the fresh
			// query, not from earlier state.
			watchlists.reset();
			watchlists.sendQuery();
			TradingSessionFixture.await(() -> "Trade".equals(watchlists.getCurrentItemId()), "the watchlist again");
			// codes reads the page that the manager holds; the wait lasts until that page has
			// stocks.
			TradingSessionFixture.await(() -> watchlists.getCurrentItemId() != null && !codes(watchlists).isEmpty(), "its stocks");
			// Stock 5 only, held as an int code without padding.
			assertEquals("[5]", codes(watchlists).toString());
		} finally {
			// the stand-in's watchlists outlive the test: delete it
			Integer index = watchlists.getCurrentItemId() != null ? currentPage(watchlists).getHeader().getTimeout() : null;
			// The header value read above is what the remove request takes; when no watchlist is
			// current, nothing is sent.
			if (index != null)
				watchlists.sendRemoveRequest(index);
			watchlists.reset();
		}
	}

	/** The page the manager holds open, as the server sent it. */
	private static com.evvevik.quote.model.QuoteMap currentPage(WatchlistManager watchlists) {
		try {
			// Read by reflection because the field is private; if the field is missing, the test
			// fails through the AssertionError below.
			java.lang.reflect.Field field = WatchlistManager.class.getDeclaredField("currentPage");
			field.setAccessible(true);
			return (com.evvevik.quote.model.QuoteMap) field.get(watchlists);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static java.util.List<Integer> codes(WatchlistManager watchlists) {
		java.util.List<Integer> codes = new java.util.ArrayList<Integer>();
		// Codes come in the order the page's quote map yields them.
		for (com.evvevik.quote.model.QuoteItem item : currentPage(watchlists).getQuotes().values())
			codes.add(item.getCode());
		return codes;
	}

	@Test
	public void streamingStopLossSell() throws Exception {
		openStreaming("ITEM_ID_TRADE_PAGE_STOP_LOSS_STOCK_TRADING");
		int entry = R.id.layout_streaming_stop_loss_trade;
		type(entry, R.id.et_code, "5");
		type(entry, R.id.et_qty, "500");
		type(entry, R.id.et_lowest_selling_price, "59.00");
		type(entry, R.id.et_stop_loss_price, "60.00");
		// The streaming stop-loss page goes to the same confirmation tab as the snapshot one.
		click(entry, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_STOP_LOSS_TRADE_CONFIRMATION");
		click(R.id.layout_stop_loss_trade_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		TradingState.Order order = lastOrder();
		assertTrue(!order.buy);
		// The stop is recorded as typed, and the side as a sell.
		assertEquals("60.00", order.stop);
		assertEquals(500, order.qty);
	}

	@Test
	public void streamingModifyOrder() throws Exception {
		TradingState.Order order = openOrder();
		// the streaming modify page looks its stock up over the streaming quote channel
		StubMain.startStream();
		// A one-element array lets the anonymous callback set a result that the lambda below
		// reads.
		final String[] connected = new String[1];
		QuoteManager.getInstance().connect(new QuoteCallback() {
			public void onSuccess() {
				connected[0] = "success";
			}

			public void onFailure() {
				connected[0] = "failure";
			}
		}, SessionConfig.getInstance().getBrokerCode(), RuntimeEnvironment.getApplication().getPackageName());
		// Waits for either answer; a failure is not asserted here.
		TradingSessionFixture.await(() -> connected[0] != null, "the streaming quote session");
		// the streaming spread tables, as the streaming quote screen keeps them from the login
		TradingSessionFixture.await(() -> com.evvevik.dispatch.LoginSession.getInstance().getLoginStatus() != null, "the streaming login");
		// setMarketLists takes what the streaming login status returned; the wait above makes sure
		// it is non-null.
		StockDataCache.getInstance().setMarketLists(com.evvevik.dispatch.LoginSession.getInstance().getLoginStatus().getBonds());
		openStreaming("ITEM_ID_TRADE_PAGE_ORDER_STATUS");
		orderAction(R.id.btn_modify_order);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER");
		// the page comes up with the order's price and quantity
		final TextView price = (TextView) page(R.id.layout_streaming_modify_order, R.id.et_price);
		// The page fills in the order's values: 60.00 shows as 60.000, and the quantity of 1000 as
		// 1,000.
		TradingSessionFixture.await(() -> "60.000".equals(price.getText().toString()), "the order's price, have " + price.getText());
		assertEquals("1,000", ((TextView) page(R.id.layout_streaming_modify_order, R.id.et_qty)).getText().toString());
		type(R.id.layout_streaming_modify_order, R.id.et_qty, "400");
		click(R.id.layout_streaming_modify_order, R.id.btn_continue);
		awaitTab("ITEM_ID_TRADE_PAGE_MODIFY_ORDER_CONFIRMATION");
		click(R.id.layout_modify_order_confirmation, R.id.btn_confirm);
		awaitTab("ITEM_ID_TRADE_PAGE_ORDER_ACK");
		assertEquals(activity.getString(R.string.order_ack_modified),
				((TextView) page(R.id.layout_order_ack, R.id.tv_order_recv_msg)).getText().toString());
		synchronized (TradingSessionFixture.state()) {
			// The modify changed the stored order's quantity from 1000 to 400.
			assertEquals(400, order.qty);
		}
	}
}
