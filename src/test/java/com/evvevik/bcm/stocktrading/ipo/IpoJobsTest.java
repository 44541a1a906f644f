/*
 * Robolectric tests of IPOActivity against a logged-in trading session, whose TradingState the
 * tests seed and read under its lock. setUp finds the session's account by matching the end of the
 * number the session returns, and keeps its HKD cash. tearDown puts that cash back, empties the
 * applications and drops every IPO except code "9999", so each test starts from the same listing.
 * Tests move through tabs by clicking. They wait with TradingSessionFixture.await for a tab
 * change, a row count or filled text, and read rows as the adapter draws them.
 */
package com.evvevik.bcm.stocktrading.ipo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.quote.streaming.activity.StreamingQuoteActivityTest;
import com.evvevik.broker.session.BrokerSession;
import com.evvevik.web.interfaces.IPOWebActionListener;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * The IPO screen behind the trading login (TradingSessionFixture), with the trading stand-in
 * answering: the timetable's apply, the upcoming list, one IPO's detail and payment tiers, the subscription from the
 * terms to the acknowledgement (and a refusal), the application history and one application.
 */
@RunWith(AppTestRunner.class)
public class IpoJobsTest {

	private TradingState state;
	/**
	 * The account whose number the session's number ends with; the fee tests change its HKD cash.
	 */
	private TradingState.Account account;
	/**
	 * HKD cash at the start of the test, put back by tearDown.
	 */
	private BigDecimal cash;
	private ActivityController<IPOActivity> controller;
	private IPOActivity activity;

	@Before
	public void setUp() throws Exception {
		StubMain.startHttp();
		TradingSessionFixture.logIn(RuntimeEnvironment.getApplication());
		String number = TradingSessionFixture.openTradeSession();
		// the quote side as QuoteManager leaves it when the vendor login falls back to snapshots
		BrokerSession.getInstance().setSessionFlag(true);
		state = TradingSessionFixture.state();
		synchronized (state) {
			for (TradingState.Account a : state.accounts.values())
				if (number.endsWith(a.number))
					account = a;
			cash = account.cash.get("HKD");
		}
	}

	@After
	public void tearDown() {
		if (controller != null)
			controller.pause().stop().destroy();
		synchronized (state) {
			state.ipoApplications.clear();
			// Keeps only "9999", which removes IPOs a test added, such as "8888".
			state.ipos.keySet().retainAll(java.util.Collections.singleton("9999"));
			account.cash.put("HKD", cash);
		}
		BrokerSession.getInstance().clear();
		TradingSessionFixture.close();
	}

	/** Opens the IPO screen on its application tab (the upcoming list, 4102). */
	private void open() throws Exception {
		controller = Robolectric.buildActivity(IPOActivity.class).setup();
		activity = controller.get();
	}

	private void awaitTab(final String tag) throws Exception {
		final TabHost tabs = (TabHost) activity.findViewById(R.id.th_ipo);
		TradingSessionFixture.await(() -> tag.equals(tabs.getCurrentTabTag()), "tab " + tag);
	}

	/**
	 * True only while the latest dialog is a ProgressDialog that is still showing.
	 */
	private static boolean loading() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	private ListView list(int id) {
		return (ListView) activity.findViewById(id);
	}

	private void awaitRows(final int listId, final int rows, String what) throws Exception {
		// Uses at least rows, not exactly rows, so a list that already holds more rows also
		// passes.
		TradingSessionFixture.await(() -> list(listId).getAdapter().getCount() >= rows, what);
	}

	/** Row position of the list as the adapter draws it. */
	private View row(int listId, int position) {
		ListView list = list(listId);
		// A fresh view on each call reflects the adapter's current data, and clicks on it reach
		// the handlers its getView attached.
		return list.getAdapter().getView(position, null, list);
	}

	private String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String day(int offset, String pattern) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Uses the default locale, and the date is offset from today's clock, not from the
		// server's business date.
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	private TradingState.IpoApplication application(String reference, String code, long qty, int daysAgo) {
		// The amount is 3.20 times the quantity, so 1000 shares give 3200.00; the fee is 50.00 and
		// the date is daysAgo before today.
		return new TradingState.IpoApplication(reference, account.number, code, qty, new BigDecimal("3.20").multiply(BigDecimal.valueOf(qty)),
				new BigDecimal("50.00"), day(-daysAgo, "yyyyMMdd"));
	}

	/**
	 * Job 1: the timetable page comes from the vendor's web stand-in; its Apply link's script call
	 * (Android.applyIPOFromWeb) opens that IPO's detail.
	 */
	@Test
	public void timetableApplyOpensThatIposDetail() throws Exception {
		open();
		awaitRows(R.id.lv_ipo, 1, "the upcoming IPOs (4102)");
		StreamingQuoteActivityTest.assertScrollButtonsBeside(activity.findViewById(R.id.layout_ipo_sub_menu_bar));
		activity.findViewById(R.id.tv_sub_menu_btn_2).performClick();
		awaitTab("ITEM_ID_IPO_TIMETABLE");
		WebView web = (WebView) activity.findViewById(R.id.wv_ipo_timetable);
		String url = shadowOf(web).getLastLoadedUrl();
		// The timetable URL must carry the IPO list path and name "9999" in its ipo parameter.
		assertTrue(url, url.contains("/IPO/IPOList?") && url.contains("ipo=9999,"));
		String page;
		// Fetches the same page over HTTP from the server StubMain started.
		try (InputStream in = new URL(url).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// Captures the argument between the quotes of the first applyIPOFromWeb call in the page.
		Matcher apply = Pattern.compile("javascript:Android\\.applyIPOFromWeb\\('([^']+)'\\)").matcher(page);
		assertTrue(page, apply.find());

		((IPOWebActionListener) shadowOf(web).getJavascriptInterface("Android")).applyIPOFromWeb(apply.group(1));
		awaitTab("ITEM_ID_IPO_DETAIL");
		// Detail row 2 is filled only once the reply arrives, so an empty value means it has not
		// come yet.
		TradingSessionFixture.await(() -> text(row(R.id.lv_ipo_detail, 2), R.id.tv_value).length() > 0, "the IPO detail (4103)");
		assertEquals("1,000", text(row(R.id.lv_ipo_detail, 2), R.id.tv_value));
	}

	/** Job 3: only the IPOs whose bank cut-off lies after the server time are listed. */
	@Test
	public void listShowsOnlyIposBeforeTheirCutOff() throws Exception {
		synchronized (state) {
			TradingState.Ipo closed = new TradingState.Ipo();
			closed.code = "8888";
			closed.name = "Closed IPO";
			closed.nameZh = "已截止";
			closed.price = new BigDecimal("1.00");
			closed.fee = new BigDecimal("50.00");
			closed.lot = 2000;
			closed.openDate = day(-6, "yyyyMMdd");
			// Closed yesterday, so its cut-off is already past.
			closed.closeDate = day(-1, "yyyyMMdd");
			state.ipos.put(closed.code, closed);
		}
		open();
		awaitRows(R.id.lv_ipo, 1, "the upcoming IPOs (4102)");
		// Counting only after the loading dialog closes keeps a partly built list from passing the
		// exact count.
		TradingSessionFixture.await(() -> !loading(), "the loading dialog to close");

		assertEquals(1, list(R.id.lv_ipo).getAdapter().getCount());
		View row = row(R.id.lv_ipo, 0);
		assertEquals("9999", text(row, R.id.tv_symbol));
		assertEquals("Demo IPO", text(row, R.id.tv_name));
	}

	/** Job 4: tapping an IPO shows its detail (4103), and the payment link its tiers. */
	@Test
	public void detailShowsTheOfferAndThePaymentTiers() throws Exception {
		open();
		awaitRows(R.id.lv_ipo, 1, "the upcoming IPOs (4102)");
		list(R.id.lv_ipo).performItemClick(null, 0, 0);
		awaitTab("ITEM_ID_IPO_DETAIL");
		TradingSessionFixture.await(() -> text(row(R.id.lv_ipo_detail, 2), R.id.tv_value).length() > 0, "the IPO detail (4103)");

		assertEquals("HKD 2.800-3.200", text(row(R.id.lv_ipo_detail, 0), R.id.tv_value));
		assertEquals("1,000", text(row(R.id.lv_ipo_detail, 2), R.id.tv_value));
		// Row 5 is the cut-off: five days ahead at 12:00.
		assertEquals(day(5, "yyyy-MM-dd") + " 12:00", text(row(R.id.lv_ipo_detail, 5), R.id.tv_value));

		// Row 10 carries both the payment link and the apply button.
		row(R.id.lv_ipo_detail, 10).findViewById(R.id.tv_click_here).performClick();
		awaitTab("ITEM_ID_IPO_PAYMENTS");
		// code, name, spacer, header, then the ten tiers
		assertEquals(17, list(R.id.lv_ipo_payments).getAdapter().getCount());
		View tier = row(R.id.lv_ipo_payments, 4);
		assertEquals("1,000", text(tier, R.id.tv_item));
		// The first tier is 1,000 shares at 3.20, giving HKD 3,200.00.
		assertEquals("HKD 3,200.00", text(tier, R.id.tv_value));
		assertEquals("10,000", text(row(R.id.lv_ipo_payments, 16), R.id.tv_item));
	}

	/** From the list through the three documents to the application form (4200, 4104). */
	private void openApplicationForm() throws Exception {
		open();
		awaitRows(R.id.lv_ipo, 1, "the upcoming IPOs (4102)");
		list(R.id.lv_ipo).performItemClick(null, 0, 0);
		awaitTab("ITEM_ID_IPO_DETAIL");
		TradingSessionFixture.await(() -> text(row(R.id.lv_ipo_detail, 2), R.id.tv_value).length() > 0, "the IPO detail (4103)");
		row(R.id.lv_ipo_detail, 10).findViewById(R.id.btn_apply).performClick();
		awaitTab("ITEM_ID_IPO_TERMS");
		TextView title = (TextView) activity.findViewById(R.id.tv_terms_title);
		// The three documents come in this order; each title is checked before its box is ticked
		// and agreed.
		for (int document : new int[] { R.string.ipo_terms_and_conditions, R.string.disclaimer_and_client_declaration, R.string.please_confirm }) {
			assertEquals(activity.getString(document), title.getText().toString());
			activity.findViewById(R.id.cb_confirm).performClick();
			activity.findViewById(R.id.btn_agree).performClick();
			// A trivially true await lets the work started by the agree run before the next title
			// is read.
			TradingSessionFixture.await(() -> true, "the next step");
		}
		awaitTab("ITEM_ID_IPO_SUBSCRIPTION");
		awaitRows(R.id.lv_ipo_subscription, 17, "the balance (4104)");
		TradingSessionFixture.await(() -> text(row(R.id.lv_ipo_subscription, 10), R.id.tv_value).length() > 0, "the client details (4200)");
	}

	/**
	 * Job 5: the terms, disclaimer and declaration each ticked and agreed, the smallest tier
	 * picked, confirmed (4100), and the acknowledgement (4106) with the stand-in's order id.
	 */
	@Test
	public void subscribeGoesFromTheTermsToTheAcknowledgement() throws Exception {
		openApplicationForm();
		assertEquals("Demo User", text(row(R.id.lv_ipo_subscription, 10), R.id.tv_value));
		assertEquals("91234567", text(row(R.id.lv_ipo_subscription, 14), R.id.tv_value));
		// Row 2 is the maximum quantity the balance allows.
		assertEquals("10,000", text(row(R.id.lv_ipo_subscription, 2), R.id.tv_value));

		View qty = row(R.id.lv_ipo_subscription, 5);
		// One press of plus moves from zero to the smallest tier, 1,000.
		qty.findViewById(R.id.ibtn_qty_plus).performClick();
		assertEquals("1,000", text(qty, R.id.tv_value));
		// Row 8 is the price plus the fee: 3,200.00 + 50.00 = 3,250.00.
		assertEquals("HKD 3,250.00", text(row(R.id.lv_ipo_subscription, 8), R.id.tv_value));
		row(R.id.lv_ipo_subscription, 16).findViewById(R.id.btn_submit).performClick();

		awaitTab("ITEM_ID_IPO_SUBSCRIPTION_CONFIRMATION");
		TradingSessionFixture.await(() -> !loading(), "the balance for the confirmation (4104)");
		row(R.id.lv_ipo_subscription_confirmation, 8).findViewById(R.id.btn_submit).performClick();

		awaitTab("ITEM_ID_IPO_SUBSCRIPTION_ACK");
		TradingSessionFixture.await(() -> text(row(R.id.lv_ipo_ack, 2), R.id.tv_value).length() > 0, "the acknowledgement (4106)");
		String reference;
		synchronized (state) {
			assertEquals(1, state.ipoApplications.size());
			assertEquals(1000, state.ipoApplications.get(0).qty);
			reference = state.ipoApplications.get(0).reference;
		}
		// The acknowledgement shows "9999" followed by the reference padded to five digits, so
		// reference "12" shows as "999900012".
		assertEquals("9999" + String.format("%05d", Integer.parseInt(reference)), text(row(R.id.lv_ipo_ack, 2), R.id.tv_value));
	}

	/** Job 5: a balance that covers the smallest tier's price (3,200.00) but not with its fee (50.00) allows no lot. */
	@Test
	public void theMaximumCountsTheApplicationFee() throws Exception {
		synchronized (state) {
			// 3,230.00 is below 3,200.00 + 50.00 = 3,250.00, so not even the smallest tier fits.
			account.cash.put("HKD", new BigDecimal("3230.00"));
		}
		openApplicationForm();
		assertEquals("0", text(row(R.id.lv_ipo_subscription, 2), R.id.tv_value));
	}

	/** Job 5, refused: the server's refusal text is shown through IpoErrorMessages. */
	@Test
	public void aRefusedApplicationShowsItsMessage() throws Exception {
		synchronized (state) {
			// An earlier application for "9999" by the same account is what draws the refusal.
			state.ipoApplications.add(application("1", "9999", 1000, 1));
			// 3,300.00 covers the 3,250.00 the smallest tier needs with its fee.
			account.cash.put("HKD", new BigDecimal("3300.00"));
		}
		openApplicationForm();
		// the balance covers only the smallest tier (3,200.00), which is then the maximum
		assertEquals("1,000", text(row(R.id.lv_ipo_subscription, 2), R.id.tv_value));
		row(R.id.lv_ipo_subscription, 5).findViewById(R.id.ibtn_qty_plus).performClick();
		row(R.id.lv_ipo_subscription, 16).findViewById(R.id.btn_submit).performClick();
		awaitTab("ITEM_ID_IPO_SUBSCRIPTION_CONFIRMATION");
		TradingSessionFixture.await(() -> !loading(), "the balance for the confirmation (4104)");
		row(R.id.lv_ipo_subscription_confirmation, 8).findViewById(R.id.btn_submit).performClick();

		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, "the refusal (4100)");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.ipo_application_error), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
		// The refusal text is followed by its code in brackets.
		assertEquals("You have already applied for this IPO.(-42)", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
		// A refusal leaves the screen on the confirmation tab.
		assertEquals("ITEM_ID_IPO_SUBSCRIPTION_CONFIRMATION", ((TabHost) activity.findViewById(R.id.th_ipo)).getCurrentTabTag());
		synchronized (state) {
			// Still only the seeded application; the refused one was not stored.
			assertEquals(1, state.ipoApplications.size());
		}
	}

	/**
	 * Job 6: the history keeps the applications of the last 90 days (4105), ten a page, and a
	 * tapped one shows its detail (4106).
	 */
	@Test
	public void historyPagesTheLastNinetyDaysAndOpensOneApplication() throws Exception {
		synchronized (state) {
			for (int i = 1; i <= 11; i++)
				state.ipoApplications.add(application(String.valueOf(i), "9999", 1000 * i, i));
			state.ipoApplications.add(application("12", "9999", 5000, 90));
			state.ipoApplications.add(application("13", "9999", 6000, 91));
		}
		open();
		awaitRows(R.id.lv_ipo, 1, "the upcoming IPOs (4102)");
		activity.findViewById(R.id.tv_sub_menu_btn_3).performClick();
		awaitTab("ITEM_ID_IPO_APPLICATION_HISTORY");
		awaitRows(R.id.lv_ipo_application_history, 1, "the application history (4105)");

		TextView page = (TextView) activity.findViewById(R.id.tv_page);
		// Twelve kept applications at ten a page give ten rows now and two on page 2.
		assertEquals(10, list(R.id.lv_ipo_application_history).getAdapter().getCount());
		assertEquals(activity.getString(R.string.page_index_formatter, 1, 2), page.getText().toString());
		activity.findViewById(R.id.btn_next_page).performClick();
		TradingSessionFixture.await(() -> list(R.id.lv_ipo_application_history).getAdapter().getCount() == 2, "page 2");
		assertEquals(activity.getString(R.string.page_index_formatter, 2, 2), page.getText().toString());
		// the application 90 days old is the last kept; the one 91 days old is left out
		assertEquals(day(-90, "yyyy-MM-dd"), text(row(R.id.lv_ipo_application_history, 1), R.id.tv_listing_date));

		// Position 1 on page 2 is the 90-day application, reference "12", for 5,000 shares.
		list(R.id.lv_ipo_application_history).performItemClick(null, 1, 0);
		TradingSessionFixture.await(() -> "ITEM_ID_IPO_APPLICATION_HISTORY_DETAIL".equals(((TabHost) activity.findViewById(R.id.th_ipo)).getCurrentTabTag())
				&& !loading(), "the application detail (4106)");
		assertEquals("5,000", text(row(R.id.lv_ipo_history_detail, 4), R.id.tv_value));
		// "9999" followed by reference 12 padded to "00012".
		assertEquals("999900012", text(row(R.id.lv_ipo_history_detail, 1), R.id.tv_value));
		// The broker code is set once the session has been used.
		assertFalse(SessionConfig.getInstance().getBrokerCode().isEmpty());
	}
}
