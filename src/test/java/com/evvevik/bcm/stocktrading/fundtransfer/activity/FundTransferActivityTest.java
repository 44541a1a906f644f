/*
 * Drives FundTransferActivity under Robolectric after a trading login and compares what its lists
 * show with figures read from the shared TradingState. The state is read under its own lock. rows
 * and collect flatten each list row into its TextView texts joined by " | ". awaitRows polls
 * TradingSessionFixture.await until the asynchronous replies have filled a list. setUp must log
 * in, open the trade session and wait for a positive business-date sequence before a test opens
 * the screen. tearDown walks the controller down the lifecycle, stops the trade date polling and
 * closes the session.
 */
package com.evvevik.bcm.stocktrading.fundtransfer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.auth.SequenceTracker;
import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.settings.TradeDateAcquirer;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.fundtransfer.dialog.FundTransferActionDialog;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivityTest;
import com.evvevik.broker.session.BrokerSession;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.trading.TradingState;

/**
 * The fund-transfer screen behind the login, against the trading stand-in: the accounts overview
 * and its action dialog (4805), one account's history (4805, 4807 → 4806/4807/4808), and a
 * transfer between own accounts (4809 verify, 4810 add) with the balances following.
 */
@RunWith(AppTestRunner.class)
public class FundTransferActivityTest {
	/**
	 * Intent extra naming the tab the screen opens on; open puts an item tag here, such as
	 * "ITEM_ID_FUND_TRANSFER".
	 */
	private static final String PRESET = "com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID";
	/**
	 * Intent extra for the account the transfer tab starts from, in the "number|currency" form
	 * fillTransfer passes, for example SECOND + "|HKD".
	 */
	private static final String ACCOUNT = "com.evvevik.bcm.stocktrading.activity.FUND_TRANSFER_ACCOUNT_NUM";
	private static final String MAIN = "80012345", SECOND = "80012346";

	/**
	 * Set only by open, so it stays null for a test that never opens the screen; tearDown checks
	 * for that.
	 */
	private ActivityController<FundTransferActivity> controller;
	private FundTransferActivity activity;

	@Before
	public void setUp() throws Exception {
		TradingSessionFixture.logIn(RuntimeEnvironment.getApplication());
		TradingSessionFixture.openTradeSession();
		// The history test turns this sequence into yyyymmdd dates, so waiting for a positive
		// value keeps day() from parsing zero.
		TradingSessionFixture.await(() -> SequenceTracker.getInstance().getSequence() > 0, "the business date");
		// Quotes by snapshot, as QuoteManager.onCode leaves the quote side: the screens then send
		// nothing on the streaming channels, which are not connected here.
		BrokerSession.getInstance().setSessionFlag(true);
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		// the pause starts the trade date polling, which runs until a screen resumes
		TradeDateAcquirer.getInstance().stop();
		TradingSessionFixture.close();
		BrokerSession.getInstance().setSessionFlag(false);
	}

	@Test
	public void overviewListsEachAccountWithItsBalanceAndTheDialogStartsATransfer() throws Exception {
		open(null, null);
		StreamingQuoteActivityTest.assertScrollButtonsBeside(controller.get().findViewById(R.id.layout_fund_transfer_sub_menu_bar));
		List<String> expected = new ArrayList<String>();
		BigDecimal total = BigDecimal.ZERO;
		TradingState state = TradingSessionFixture.state();
		// Holding the lock for the whole loop builds every expected row from one consistent view
		// of accounts, cash and holds.
		synchronized (state) {
			for (String number : state.users.get(TradingSessionFixture.LOGIN_ID).accounts)
				for (String ccy : state.accounts.get(number).cash.keySet()) {
					// Usable balance is cash minus held cash, the same rule balance() applies.
					BigDecimal usable = state.accounts.get(number).cash.get(ccy).subtract(state.heldCash(number, ccy));
					// For example, 12345.6 usable HKD in MAIN gives " HKD (80012345) | 12,345.60
					// HKD", with a leading space.
					expected.add(" " + ccy + " (" + number + ") | " + money(usable) + " " + ccy);
					// Only HKD rows count towards the figure shown in tv_total_balance.
					total = "HKD".equals(ccy) ? total.add(usable) : total;
				}
		}
		// Comparing whole lists checks the order of the rows as well as their text.
		assertEquals(expected, awaitRows(R.id.lv_account_overview, expected.size()));
		assertEquals(money(total), text(R.id.tv_total_balance));

		// the second account's row: its dialog's transfer button opens the transfer tab from it
		clickRow(R.id.lv_account_overview, expected.indexOf(" HKD (" + SECOND + ") | " + money(balance(SECOND, "HKD")) + " HKD"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof FundTransferActionDialog);
		dialog.findViewById(R.id.btn_account_transfer).performClick();
		assertEquals("ITEM_ID_FUND_TRANSFER", tabs().getCurrentTabTag());
		// Waits for the six form rows and for the first row to name SECOND, so a form not yet
		// filled from the chosen account is not read.
		List<String> form = awaitRows(R.id.lv_fund_transfer, 6, " HKD (" + SECOND + ")");
		assertEquals("Transfer From |  HKD (" + SECOND + ")", form.get(0));
		assertEquals("Available Bal. | " + money(balance(SECOND, "HKD")) + " HKD", form.get(1));
		assertEquals("Transfer Currency | HKD", form.get(4));
	}

	@Test
	public void historyOfOneAccountIsGroupedByDateNewestFirst() throws Exception {
		// The date sequence is an int in yyyymmdd form.
		int today = SequenceTracker.getInstance().getSequence();
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			// Of the four transfers, two are today, one is two days back and one ten days back;
			// the test expects five rows, so the ten-day-old one is not among them.
			state.transfers.add(new TradingState.Transfer(TradingSessionFixture.LOGIN_ID, MAIN, "USD", SECOND, "USD", new BigDecimal("100"), "USD", day(today, -2)));
			state.transfers.add(new TradingState.Transfer(TradingSessionFixture.LOGIN_ID, MAIN, "USD", SECOND, "USD", new BigDecimal("40"), "USD", String.valueOf(today)));
			state.transfers.add(new TradingState.Transfer(TradingSessionFixture.LOGIN_ID, SECOND, "USD", MAIN, "USD", new BigDecimal("250.5"), "USD", String.valueOf(today)));
			state.transfers.add(new TradingState.Transfer(TradingSessionFixture.LOGIN_ID, MAIN, "USD", SECOND, "USD", new BigDecimal("7"), "USD", day(today, -10)));
		}
		open(null, null);
		List<String> accounts = awaitRows(R.id.lv_account_overview, 3);
		clickRow(R.id.lv_account_overview, accounts.indexOf(" USD (" + MAIN + ") | " + money(balance(MAIN, "USD")) + " USD"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_account_history).performClick();
		assertEquals("ITEM_ID_FUND_TRANSFER_HISTORY", tabs().getCurrentTabTag());

		// Five rows: a header for today, its two transfers, a header for two days back and its
		// single transfer.
		List<String> rows = awaitRows(R.id.lv_transfer_history, 5);
		Calendar twoDaysAgo = Calendar.getInstance();
		twoDaysAgo.setTime(new SimpleDateFormat("yyyyMMdd", Locale.US).parse(day(today, -2)));
		assertEquals("Today, " + iso(String.valueOf(today)), rows.get(0));
		// The order of entries within one day is not asserted, so only membership in rows 1–2 is
		// checked; outgoing amounts are negative with two decimals.
		assertTrue(rows.subList(1, 3).contains("Transfer to " + SECOND + " | -40.00"));
		assertTrue(rows.subList(1, 3).contains("Transfer from " + SECOND + " | 250.50"));
		// An older header is the ISO date followed by the short US weekday in brackets; only
		// today's header uses "Today, ".
		assertEquals(iso(day(today, -2)) + " (" + twoDaysAgo.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US) + ")", rows.get(3));
		assertEquals("Transfer to " + SECOND + " | -100.00", rows.get(4));
		View page = activity.findViewById(R.id.layout_fund_transfer_history);
		assertEquals(" USD (" + MAIN + ")", ((TextView) page.findViewById(R.id.tv_account)).getText().toString());
		// Unlike the overview rows, this field has no space between the amount and the currency.
		assertEquals(money(balance(MAIN, "USD")) + "USD", ((TextView) page.findViewById(R.id.tv_available_balance)).getText().toString());
	}

	@Test
	public void transferBetweenOwnAccountsIsVerifiedConfirmedAndTheBalancesFollow() throws Exception {
		// Balances are taken before the transfer so the later checks are relative to whatever the
		// state held.
		BigDecimal from = balance(SECOND, "HKD"), to = balance(MAIN, "HKD");
		// The keys 1, 2, 3, 4, dot, 5 enter 1234.5, which the form shows as 1,234.50.
		fillTransfer(new int[] { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_dot, R.id.btn_5 });
		assertEquals("Transfer Amount | 1,234.50", rows(R.id.lv_fund_transfer).get(3));

		activity.findViewById(R.id.btn_continue).performClick();
		TradingSessionFixture.await(() -> "ITEM_ID_FUND_TRANSFER_CONFIRMATION".equals(tabs().getCurrentTabTag()), "the verify reply (4809)");
		List<String> summary = rows(R.id.lv_fund_transfer_confirmation);
		assertEquals("Account Debit |  HKD (" + SECOND + ")", summary.get(0));
		assertEquals("Amount Debit | 1,234.50 HKD", summary.get(1));
		assertEquals("Account Credit |  HKD (" + MAIN + ")", summary.get(2));

		activity.findViewById(R.id.layout_fund_transfer_confirmation).findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> "ITEM_ID_FUND_TRANSFER_RESULT".equals(tabs().getCurrentTabTag()), "the transfer reply (4810)");
		List<String> result = rows(R.id.lv_fund_transfer_result);
		assertEquals("Transfer Status | Successful", result.get(0));
		// The reference is "R" followed by exactly eight digits.
		assertTrue(result.get(1), result.get(1).matches("Reference No\\. \\| R\\d{8}"));
		// Checked in TradingState itself, not on screen: the debit and the credit each move by
		// exactly 1234.50.
		assertEquals(from.subtract(new BigDecimal("1234.50")), balance(SECOND, "HKD"));
		assertEquals(to.add(new BigDecimal("1234.50")), balance(MAIN, "HKD"));

		// back: the result is cleared and the overview shows the new balances
		activity.findViewById(R.id.btn_back).performClick();
		// Going back empties the result rows, leaving the status blank.
		assertEquals("Transfer Status | ", rows(R.id.lv_fund_transfer_result).get(0));
		assertTrue(awaitRows(R.id.lv_account_overview, 3).contains(" HKD (" + SECOND + ") | " + money(from.subtract(new BigDecimal("1234.50"))) + " HKD"));
	}

	@Test
	public void anEmptyAmountIsNotSentAndOneAboveTheBalanceIsRefusedByTheVerify() throws Exception {
		BigDecimal from = balance(SECOND, "HKD"), to = balance(MAIN, "HKD");
		// An empty key array makes fillTransfer skip the amount row, so Continue is pressed with
		// no amount.
		fillTransfer(new int[0]);
		activity.findViewById(R.id.btn_continue).performClick();
		// The sleep and a trivially true await leave time for any reply and dialog, so the absence
		// checks below have meaning.
		Thread.sleep(1000);
		TradingSessionFixture.await(() -> true, "nothing");
		assertFalse(ShadowDialog.getLatestDialog() instanceof MessageDialog);
		assertEquals("ITEM_ID_FUND_TRANSFER", tabs().getCurrentTabTag());

		// 99,999 HKD is more than the account holds
		clickRow(R.id.lv_fund_transfer, 3);
		for (int key : new int[] { R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9, R.id.btn_9 })
			ShadowDialog.getLatestDialog().findViewById(key).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_enter).performClick();
		activity.findViewById(R.id.btn_continue).performClick();
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog, "the refusal of the verify (4809)");
		assertEquals("Failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
		assertEquals("ITEM_ID_FUND_TRANSFER", tabs().getCurrentTabTag());
		// the form is cleared (and the accounts fetched again)
		assertEquals("Transfer To | Select account", rows(R.id.lv_fund_transfer).get(2));
		assertEquals("Transfer Amount | Enter amount", rows(R.id.lv_fund_transfer).get(3));
		// The refused verify leaves both balances as they were.
		assertEquals(from, balance(SECOND, "HKD"));
		assertEquals(to, balance(MAIN, "HKD"));
	}

	/** Opens the transfer tab from the second account, picks the main one as target and keys the amount. */
	private void fillTransfer(int[] amountKeys) throws Exception {
		open("ITEM_ID_FUND_TRANSFER", SECOND + "|HKD");
		awaitRows(R.id.lv_fund_transfer, 6, " HKD (" + SECOND + ")");
		// Row 2 is "Transfer To"; tapping it opens a dialog whose lv_spinner lists the target
		// accounts.
		clickRow(R.id.lv_fund_transfer, 2);
		Dialog targets = ShadowDialog.getLatestDialog();
		ListView choices = (ListView) targets.findViewById(R.id.lv_spinner);
		// The loop ends on the last item whose value is "80012345|HKD"; if none matches, main
		// stays -1.
		int main = -1;
		for (int i = 0; i < choices.getCount(); i++)
			if ((MAIN + "|HKD").equals(String.valueOf(choices.getAdapter().getItem(i))))
				main = i;
		choices.performItemClick(null, main, main);
		targets.findViewById(R.id.btn_done).performClick();
		// The chosen target appears in the same " HKD (number)" form the overview uses.
		assertEquals("Transfer To |  HKD (" + MAIN + ")", rows(R.id.lv_fund_transfer).get(2));
		if (amountKeys.length > 0) {
			clickRow(R.id.lv_fund_transfer, 3);
			for (int key : amountKeys)
				ShadowDialog.getLatestDialog().findViewById(key).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_enter).performClick();
		}
	}

	private void open(String item, String account) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FundTransferActivity.class);
		if (item != null)
			intent.putExtra(PRESET, item);
		if (account != null)
			intent.putExtra(ACCOUNT, account);
		// setup() runs create, start and resume in turn.
		controller = Robolectric.buildActivity(FundTransferActivity.class, intent).setup();
		activity = controller.get();
	}

	private TabHost tabs() {
		return (TabHost) activity.findViewById(R.id.th_fund_transfer);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void clickRow(int listId, int position) {
		ListView list = (ListView) activity.findViewById(listId);
		// The adapter builds a fresh row view for the click, so a handler that reads the clicked
		// view gets a populated row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Each row of the list as its texts joined by " | ". */
	private List<String> rows(int listId) {
		ListView list = (ListView) activity.findViewById(listId);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			// collect visits the views depth-first, so texts come out in layout order.
			collect(adapter.getView(i, null, list), texts);
			// For example, the texts "Transfer Amount" and "1,234.50" become "Transfer Amount |
			// 1,234.50".
			rows.add(String.join(" | ", texts));
		}
		return rows;
	}

	private List<String> awaitRows(int listId, int count, String... firstRowHas) throws InterruptedException {
		// The condition is rebuilt on every poll; only the first firstRowHas value is used, and
		// with none given the row count alone decides.
		TradingSessionFixture.await(() -> rows(listId).size() == count
				&& (firstRowHas.length == 0 || rows(listId).get(0).contains(firstRowHas[0])), "rows of the list");
		return rows(listId);
	}

	private static void collect(View view, List<String> texts) {
		// Any TextView subclass, such as a Button, counts; a view is recorded before its children.
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), texts);
	}

	private static BigDecimal balance(String number, String ccy) throws Exception {
		TradingState state = TradingSessionFixture.state();
		synchronized (state) {
			return state.accounts.get(number).cash.get(ccy).subtract(state.heldCash(number, ccy));
		}
	}

	private static String money(BigDecimal value) {
		// Grouping with exactly two decimals, so 1234.5 gives "1,234.50"; DecimalFormat rounds
		// HALF_EVEN.
		return new DecimalFormat("#,##0.00").format(value);
	}

	private static String day(int yyyymmdd, int offset) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(String.valueOf(yyyymmdd)));
		// Adding to DAY_OF_MONTH carries across month and year ends; for example, -2 from the
		// first of a month lands on the second-last day of the month before.
		c.add(Calendar.DAY_OF_MONTH, offset);
		return format.format(c.getTime());
	}

	private static String iso(String yyyymmdd) {
		// Splits an eight-character yyyyMMdd string 4-2-2 into yyyy-MM-dd; a shorter string throws
		// StringIndexOutOfBoundsException.
		return yyyymmdd.substring(0, 4) + "-" + yyyymmdd.substring(4, 6) + "-" + yyyymmdd.substring(6);
	}
}
