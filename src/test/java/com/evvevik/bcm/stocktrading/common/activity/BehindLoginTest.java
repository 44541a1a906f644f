/*
 * Tests the screens that follow a trading login under Robolectric, with StubMain serving HTTP and
 * the quote stream. Each test logs in through TradingSessionFixture, opens screens with the
 * inherited open(), presses their buttons, then checks the next started intent, the dialog
 * showing, and the singletons SessionManager, SocketConnection, SessionConfig and BrokerSession.
 * Fixture state, quote session and SharedPreferences carry over between tests, so tearDown closes
 * the opened screens, disconnects quotes, closes the fixture and clears the user's termsAccepted
 * flag. Helpers replay a login reply into a screen's login handler and read the account pick it
 * starts.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.bcm.auth.SessionManager;
import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.dialog.AutoLogoutDialog;
import com.evvevik.bcm.stocktrading.common.dialog.ExitDialog;
import com.evvevik.bcm.stocktrading.common.dialog.LogoutDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.ui.view.SpinnerDialog;
import com.evvevik.bcm.stocktrading.common.dialog.TermsDialog;
import com.evvevik.bcm.stocktrading.common.handler.AbstractLoginHandler;
import com.evvevik.bcm.stocktrading.fundtransfer.activity.FundTransferActivity;
import com.evvevik.bcm.stocktrading.ipo.activity.IPOActivity;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.quote.common.manager.QuoteManager;
import com.evvevik.bcm.stocktrading.util.Sha256Hex;
import com.evvevik.broker.session.BrokerSession;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubMain;
import stubs.trading.TradingState;

/**
 * The jobs behind the trading login, from the state the login reply leaves (TradingSessionFixture):
 * account selection with the terms (4812), change of trading account, logout, idle auto-logout;
 * and exit before login.
 */
@RunWith(AppTestRunner.class)
public class BehindLoginTest extends OpenedActivities {
	/**
	 * The account the change-account spinner's second row (index 1) is expected to hold; the
	 * screen shows it padded with four zeros, as 000080012346.
	 */
	private static final String SECOND_ACCOUNT = "80012346";
	private Application app;

	@Before
	public void setUp() throws Exception {
		// Started before every test, so each one finds the HTTP and stream endpoints up whatever
		// ran before it.
		StubMain.startHttp();
		StubMain.startStream();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// Order matters for cleanup: screens first, then the quote session, then the fixture's
		// trade session, and last the terms flag in the fixture's state.
		closeOpened();
		// the quote session of a login, ended as a logout ends it
		QuoteManager.getInstance().disconnect();
		TradingSessionFixture.close();
		TradingState state = TradingSessionFixture.state();
		// The fixture's state is read and written under its own monitor; clearing termsAccepted
		// makes a later login meet the terms dialog again.
		synchronized (state) {
			state.users.get(TradingSessionFixture.LOGIN_ID).termsAccepted = false;
		}
	}

	/**
	 * Returns the latest dialog only while it still shows, so a dismissed dialog fails the
	 * instanceof checks instead of passing them.
	 */
	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The landing page the app opens after a login, in the quote mode the session ended in. */
	private static String landingPage() {
		// The landing page is looked up in the snapshot or the streaming menu depending on the
		// quote mode BrokerSession ended in.
		byte page = AppSettings.getInstance().getLandingPage();
		return (BrokerSession.getInstance().isSnapshotMode() ? MenuRegistry.getSnapshotActivity(page) : MenuRegistry.getStreamingActivity(page)).getName();
	}

	@Test
	public void accountSelectionWithTermsOpensTheLandingPage() throws Exception {
		assertTrue("before login quotes are snapshots", BrokerSession.getInstance().isSnapshotMode());
		TradingSessionFixture.logIn(app);
		// The key the app records the terms answer under, hashed from the login id; the
		// preferences file name is the hashed package name.
		String recordKey = Sha256Hex.digestHex(("SHARED_PREFERENCES_NO_AGREE_RECORD_" + TradingSessionFixture.LOGIN_ID).getBytes());
		PreLoginAccountSelectionActivity pick = open(PreLoginAccountSelectionActivity.class, new Intent().putExtra("com.evvevik.bcm.stocktrading.activity.IS_FIRST_TIME_LOGIN", true));
		// The first account appears padded to twelve digits, as 000080012345.
		assertEquals("000080012345", ((TextView) pick.findViewById(R.id.tv_account_number)).getText().toString());

		Dialog terms = shownDialog();
		assertTrue(terms instanceof TermsDialog);
		terms.findViewById(R.id.btn_agree).performClick();
		// Polled because the agree reply comes back asynchronously and only then closes the
		// dialog.
		TradingSessionFixture.await(() -> !terms.isShowing(), "the terms reply (4812)");
		synchronized (TradingSessionFixture.state()) {
			assertTrue(TradingSessionFixture.state().users.get(TradingSessionFixture.LOGIN_ID).termsAccepted);
		}
		// Reading with default true means false can only come from a value stored under the key,
		// so the answer was recorded.
		assertFalse(app.getSharedPreferences(Sha256Hex.digestHex(app.getPackageName().getBytes()), Context.MODE_PRIVATE).getBoolean(recordKey, true));

		// the record is kept: the picker opened again asks no more
		PreLoginAccountSelectionActivity again = open(PreLoginAccountSelectionActivity.class, new Intent());
		assertFalse(shownDialog() instanceof TermsDialog);

		again.findViewById(R.id.btn_login).performClick();
		// The picker finishes only after both the trade session and the quote login have replied.
		TradingSessionFixture.await(() -> again.isFinishing(), "the trade session and the quote login");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(landingPage(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("com.evvevik.bcm_stocktrading.activity.LOGIN_SUCCESS", false));
		assertTrue(SessionManager.getInstance().isUpdatePending());
	}

	/** Logs in, hands the login reply to the screen's login form as SessionManager does; returns the account pick it opens. */
	private Intent accountPickAfterLoginFrom(android.app.Activity screen) throws Exception {
		// Replays the login reply straight into the login button's handler, then idles the main
		// looper so the account pick it starts is recorded.
		TradingSessionFixture.logIn(app);
		View loginButton = screen.findViewById(R.id.layout_password_login).findViewById(R.id.btn_login);
		((AbstractLoginHandler) shadowOf(loginButton).getOnClickListener()).onPrompt("900000", false);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent pickIntent = shadowOf(app).getNextStartedActivity();
		assertEquals(PreLoginAccountSelectionActivity.class.getName(), pickIntent.getComponent().getClassName());
		return pickIntent;
	}

	@Test
	public void aLoginFromTheIpoScreensTabReturnsToThatTab() throws Exception {
		IPOActivity ipo = open(IPOActivity.class, new Intent());
		// The third sub-menu button switches the IPO TabHost to its login tab.
		ipo.findViewById(R.id.tv_sub_menu_btn_3).performClick();
		assertEquals("ITEM_ID_IPO_LOGIN", ((TabHost) ipo.findViewById(R.id.th_ipo)).getCurrentTabTag());
		Intent pickIntent = accountPickAfterLoginFrom(ipo);
		PreLoginAccountSelectionActivity pick = open(PreLoginAccountSelectionActivity.class, pickIntent);
		// The terms dialog shows only when the user has not accepted them, so it is answered when
		// present and skipped otherwise.
		if (shownDialog() instanceof TermsDialog) {
			Dialog terms = shownDialog();
			terms.findViewById(R.id.btn_agree).performClick();
			TradingSessionFixture.await(() -> !terms.isShowing(), "the terms reply (4812)");
		}
		pick.findViewById(R.id.btn_login).performClick();
		TradingSessionFixture.await(() -> pick.isFinishing(), "the trade session and the quote login");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(IPOActivity.class.getName(), next.getComponent().getClassName());
		// After a login from the IPO login tab, the IPO screen is reopened with its application
		// history tab preset.
		assertEquals("ITEM_ID_IPO_APPLICATION_HISTORY", next.getStringExtra("com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID"));
	}

	@Test
	public void aLoginFromTheFundTransferLoginTabCarriesThatPage() throws Exception {
		FundTransferActivity transfer = open(FundTransferActivity.class, new Intent().putExtra(
				"com.evvevik.bcm.stocktrading.activity.PRESET_ITEM_ID", "ITEM_ID_FUND_TRANSFER_HISTORY"));
		Intent pickIntent = accountPickAfterLoginFrom(transfer);
		// The source page travels as MENU_ID_TRANSFER turned into a string, and the preset
		// sub-page is passed through unchanged.
		assertEquals(String.valueOf(MenuRegistry.MENU_ID_TRANSFER), pickIntent.getStringExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_PAGE"));
		assertEquals("ITEM_ID_FUND_TRANSFER_HISTORY", pickIntent.getStringExtra("com.evvevik.bcm.stocktrading.activity.LOGIN_SOURCE_SUB_PAGE"));
	}

	@Test
	public void changeAccountSwitchesTheTradeSessionThenLogoutEndsIt() throws Exception {
		TradingSessionFixture.logIn(app);
		TradingSessionFixture.openTradeSession();
		ChangeAccountActivity change = open(ChangeAccountActivity.class, new Intent());
		assertEquals(SessionConfig.getInstance().getBrokerCode(), ((TextView) change.findViewById(R.id.tv_current_account)).getText().toString());

		// the account in use is refused
		((TextView) change.findViewById(R.id.tv_account_number)).setText(SessionConfig.getInstance().getSymbolList().get(0));
		change.findViewById(R.id.btn_login).performClick();
		assertTrue(shownDialog() instanceof MessageDialog);
		shownDialog().dismiss();

		change.findViewById(R.id.ibtn_spinner).performClick();
		Dialog spinner = shownDialog();
		assertTrue(spinner instanceof SpinnerDialog);
		((ListView) spinner.findViewById(R.id.lv_spinner)).setItemChecked(1, true);
		spinner.findViewById(R.id.btn_done).performClick();
		assertEquals("0000" + SECOND_ACCOUNT, ((TextView) change.findViewById(R.id.tv_account_number)).getText().toString());

		change.findViewById(R.id.btn_login).performClick();
		TradingSessionFixture.await(() -> change.isFinishing(), "the second trade session");
		assertEquals(landingPage(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A successful change leaves the second account as the broker code in SessionConfig.
		assertTrue(SessionConfig.getInstance().getBrokerCode().endsWith(SECOND_ACCOUNT));

		// log out from the next screen
		ChangeAccountActivity again = open(ChangeAccountActivity.class, new Intent());
		again.findViewById(R.id.btn_logout).performClick();
		assertTrue(shownDialog() instanceof LogoutDialog);
		shownDialog().findViewById(R.id.btn_confirm).performClick();
		// Confirming logout stops pending updates, drops the socket, starts LoginActivity and
		// finishes the screen.
		assertFalse(SessionManager.getInstance().isUpdatePending());
		assertFalse(SocketConnection.getInstance().isConnected());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void idleTimeWarnsThenLogsOut() throws Exception {
		TradingSessionFixture.logIn(app);
		TradingSessionFixture.openTradeSession();
		ChangeAccountActivity screen = open(ChangeAccountActivity.class, new Intent());
		int timeout = app.getResources().getInteger(R.integer.timeout_threshold);
		int warning = app.getResources().getInteger(R.integer.timeout_warning_threshold);
		// With timeout T and warning W, the warning is due after T − W idle milliseconds; the
		// extra 1500 ms moves past that point without reaching T.
		ShadowLooper.idleMainLooper(timeout - warning + 1500, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertTrue(shownDialog() instanceof AutoLogoutDialog);
		assertTrue(SessionManager.getInstance().isUpdatePending());

		// Another W milliseconds brings the idle time to T + 1500, beyond the full timeout, so the
		// auto logout has run.
		ShadowLooper.idleMainLooper(warning, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertFalse(SessionManager.getInstance().isUpdatePending());
		assertFalse(SocketConnection.getInstance().isConnected());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitBeforeLoginFinishesTheScreens() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent());
		MobileRegistrationActivity reg = open(MobileRegistrationActivity.class, new Intent());
		// Back on the registration screen, which sits over login, asks for exit confirmation;
		// confirming finishes both screens.
		reg.onBackPressed();
		assertTrue(shownDialog() instanceof ExitDialog);
		shownDialog().findViewById(R.id.btn_confirm).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(login.isFinishing());
		assertTrue(reg.isFinishing());
	}
}
