/*
 * Drives the splash and login screens under Robolectric against the HTTP stub started once for the
 * class, checking what the login page shows and how far a login gets. Tests open activities
 * through the inherited open helper. tearDown destroys them, closes any trading socket and clears
 * the stubs.* system properties the tests set (latest version, forced update, maintenance window).
 * Dialogs are read through shownDialog, which takes Robolectric's latest dialog only while it is
 * showing. Both login-form tests end in continuesUpToTheRandomNumber, which presses Continue on
 * the rooted-device warning and waits until the trading state holds a random number for the
 * current session id.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.bcm.auth.SocketConnection;
import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.session.core.SessionConfig;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.common.dialog.UpdateDialog;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;
import com.evvevik.bcm.stocktrading.ui.keypad.PwdKeyboardDialog;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubMain;
import stubs.trading.TradingState;

/**
 * The start and the login page before login, against the content stand-in: splash to login page,
 * banners, update check, maintenance, and the login past the rooted-device warning up to where it
 * stops (the PIN-token step).
 */
@RunWith(AppTestRunner.class)
public class LoginPageTest extends OpenedActivities {

	/**
	 * Runs once, before any activity of the class is opened, so the status and banner requests
	 * each test triggers have a server to answer them.
	 */
	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@After
	public void tearDown() {
		// Activities are destroyed before the session is closed and the properties are cleared, so
		// no live page is left reacting to either.
		closeOpened();
		// a login left at the PIN-token step keeps its socket: log out and disconnect as the app does
		TradingSessionFixture.close();
		// Cleared so a version, forced flag or maintenance window set by one test does not carry
		// into the next one.
		System.clearProperty("stubs.latestVersion");
		System.clearProperty("stubs.forceUpdate");
		System.clearProperty("stubs.maintenance");
	}

	/**
	 * Every test here reaches the login page this way, with an empty intent, except the splash
	 * test, which uses the intent the splash started.
	 */
	private LoginActivity openLogin() {
		return open(LoginActivity.class, new Intent());
	}

	/**
	 * Returns null both when no dialog was ever made and when the latest one was dismissed, which
	 * is what lets the rooted-warning case assert that nothing shows after Quit.
	 */
	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * The licences pane is the parent of the licence web view; the open-source link shows it and
	 * Back hides it again, all inside the one dialog.
	 */
	@Test
	public void disclaimerLinkFlipsToTheLicencesAndBack() throws Exception {
		open(SupportDeviceActivity.class, new Intent()).findViewById(R.id.btn_disclaimer).performClick();
		Dialog dialog = shownDialog();
		View licences = (View) dialog.findViewById(R.id.wv_license).getParent();
		dialog.findViewById(R.id.tv_open_src_licenses).performClick();
		assertTrue(licences.isShown());
		dialog.findViewById(R.id.btn_back).performClick();
		assertFalse(licences.isShown());
	}

	@Test
	public void splashOpensTheLoginPageOnceThenItsBannerLoads() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// setup() creates, starts and resumes the splash; the extra pause and resume below must
		// not queue a second launch of the login page.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		// resumed twice within the 3 s: still one launch
		splash.pause().resume();
		// Advances the main looper by 3.1 s, just past the splash delay, so the posted launch
		// runs.
		ShadowLooper.idleMainLooper(3100, java.util.concurrent.TimeUnit.MILLISECONDS);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// A second queued intent here would mean the repeated resume had scheduled another launch.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(splash.get().isFinishing());

		final LoginActivity login = open(LoginActivity.class, next);
		final ImageView banner = (ImageView) login.findViewById(R.id.iv_banner_top);
		// The banner arrives asynchronously, so the test polls until the image view has a
		// drawable.
		TradingSessionFixture.await(() -> banner.getDrawable() != null, "the top banner");
		// The view's tag holds the address of the loaded image; outside maintenance it is the
		// enabled banner.
		assertEquals("https://content.example/banner/enabled_banner_link_en.png", banner.getTag());
		assertTrue(login.findViewById(R.id.btn_login).isEnabled());
		// only the password tab's form shows
		assertEquals(View.VISIBLE, login.findViewById(R.id.layout_password_login).getVisibility());
		assertEquals(View.GONE, login.findViewById(R.id.layout_security_device_login).getVisibility());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogForcedOrOptional() throws Exception {
		// the installed version (1.0.0) is the latest: no dialog once the status reply is in
		System.setProperty("stubs.latestVersion", "1.0.0");
		// Cleared so the wait below can tell when the status reply has been handled, because the
		// page id is non-null only after that.
		AppSettings.getInstance().setPendingPageId(null);
		LoginActivity login = openLogin();
		TradingSessionFixture.await(() -> AppSettings.getInstance().getPendingPageId() != null, "the status reply");
		// With the installed version equal to the latest, the status reply brings no update
		// dialog.
		assertFalse(shownDialog() instanceof UpdateDialog);

		System.setProperty("stubs.latestVersion", "1.1.0");
		// The same reset precedes each opening below that expects an update dialog.
		AppSettings.getInstance().setQuoteDetailEnabled(false);
		openLogin();
		TradingSessionFixture.await(() -> shownDialog() instanceof UpdateDialog, "the optional update dialog");
		// A newer minor version (1.0.0 to 1.1.0) with no forced flag shows the plain update text,
		// and Cancel dismisses it.
		assertEquals(login.getString(R.string.update), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
		shownDialog().findViewById(R.id.btn_cancel).performClick();

		// a newer patch the reply marks as forced
		System.setProperty("stubs.latestVersion", "1.0.1");
		System.setProperty("stubs.forceUpdate", "Y");
		AppSettings.getInstance().setQuoteDetailEnabled(false);
		openLogin();
		TradingSessionFixture.await(() -> shownDialog() instanceof UpdateDialog, "the forced update dialog");
		assertEquals(login.getString(R.string.force_update), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
		shownDialog().dismiss();
		// Cleared at once so the major-version case below shows that forcing there comes from the
		// version alone.
		System.clearProperty("stubs.forceUpdate");

		// a higher major version forces the update
		System.setProperty("stubs.latestVersion", "2.0.0");
		AppSettings.getInstance().setQuoteDetailEnabled(false);
		openLogin();
		TradingSessionFixture.await(() -> shownDialog() instanceof UpdateDialog, "the forced update dialog");
		assertEquals(login.getString(R.string.force_update), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
		// In a forced dialog the cancel button reads quit-the-application rather than cancel.
		assertEquals(login.getString(R.string.quit_application), ((Button) shownDialog().findViewById(R.id.btn_cancel)).getText().toString());
	}

	@Test
	public void maintenanceDisablesTheLoginWithTheDisabledBanner() throws Exception {
		long now = System.currentTimeMillis();
		SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
		// The window runs from 120000 ms (2 min) before to 180000 ms (3 min) after now as local
		// HH:mm; at 10:15, for example, it is 10:13-10:18, so now lies inside it.
		System.setProperty("stubs.maintenance", hm.format(new Date(now - 120000)) + "-" + hm.format(new Date(now + 180000)));
		LoginActivity login = openLogin();
		ImageView banner = (ImageView) login.findViewById(R.id.iv_banner_top);
		TradingSessionFixture.await(() -> banner.getDrawable() != null, "the top banner");
		// During maintenance the disabled banner loads, and both the login button and the ID field
		// are disabled.
		assertEquals("https://content.example/banner/disabled_banner_link_en.png", banner.getTag());
		assertFalse(login.findViewById(R.id.btn_login).isEnabled());
		assertFalse(login.findViewById(R.id.et_login_id).isEnabled());
	}

	@Test
	public void loginRefusesAnEmptyIdOrPasswordThenWarnsOfTheRootedDeviceAndGoesOn() throws Exception {
		LoginActivity login = openLogin();
		View form = login.findViewById(R.id.layout_password_login);
		// With both fields empty, the empty ID is reported first.
		form.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.user_name_cannot_be_empty), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
		shownDialog().dismiss();

		((EditText) form.findViewById(R.id.et_login_id)).setText(TradingSessionFixture.LOGIN_ID);
		// With the ID filled, the empty password is reported next, in a MessageDialog2.
		form.findViewById(R.id.btn_login).performClick();
		assertTrue(shownDialog() instanceof MessageDialog2);
		assertEquals(login.getString(R.string.password_cannot_be_empty), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
		shownDialog().dismiss();

		// this machine has `su`: RootDetector finds it; Quit closes the warning and starts no login
		((EditText) form.findViewById(R.id.et_pwd)).setText(TradingSessionFixture.PASSWORD);
		form.findViewById(R.id.btn_login).performClick();
		shownDialog().findViewById(R.id.btn_quit).performClick();
		// No dialog remains and the socket never connected, so Quit stopped the login before any
		// connection was made.
		assertTrue(shownDialog() == null && !SocketConnection.getInstance().isConnected());

		((EditText) form.findViewById(R.id.et_login_id)).setText(TradingSessionFixture.LOGIN_ID);
		((EditText) form.findViewById(R.id.et_pwd)).setText(TradingSessionFixture.PASSWORD);
		// This attempt reaches the same warning again; the helper presses Continue this time.
		form.findViewById(R.id.btn_login).performClick();
		continuesUpToTheRandomNumber(login);
	}

	@Test
	public void securityTokenLoginAsksForTheTokenThenGoesOnPastTheSameRootWarning() throws Exception {
		LoginActivity login = openLogin();
		((android.widget.TabHost) login.findViewById(R.id.th_login)).setCurrentTab(1);
		View form = login.findViewById(R.id.layout_security_device_login);
		// Tab 1 is the security-device form; switching to it hides the password form.
		assertEquals(View.GONE, login.findViewById(R.id.layout_password_login).getVisibility());
		((EditText) form.findViewById(R.id.et_login_id)).setText(TradingSessionFixture.LOGIN_ID);
		((EditText) form.findViewById(R.id.et_pwd)).setText(TradingSessionFixture.PASSWORD);
		form.findViewById(R.id.btn_login).performClick();
		// ID and password are not enough on this tab: an empty security token is refused with its
		// own message.
		assertEquals(login.getString(R.string.otp_cannot_be_empty), ((TextView) shownDialog().findViewById(R.id.tv_content)).getText().toString());
		shownDialog().dismiss();

		((EditText) form.findViewById(R.id.et_security_token)).setText("123456");
		// With a token filled in, the login goes on to the same rooted-device warning as the
		// password tab.
		form.findViewById(R.id.btn_login).performClick();
		continuesUpToTheRandomNumber(login);
	}

	/**
	 * The rooted-device warning is up; Continue goes on: the client IP from the vendor's time
	 * service, the trading socket, handshake, 4007 and 4802 (the stand-in gives this session its
	 * random number). The PIN-token step then fails on the reader thread (hidden strings), so no
	 * reply comes and the loading dialog stays.
	 */
	private static void continuesUpToTheRandomNumber(LoginActivity login) throws Exception {
		// Called right after a login click, so the latest showing dialog must be the rooted-device
		// warning.
		Dialog rooted = shownDialog();
		assertEquals(login.getString(R.string.rooted_device_detected_warning), ((TextView) rooted.findViewById(R.id.tv_content)).getText().toString());
		// a phone has an ANDROID_ID (the device id without an IMEI); Robolectric's has none
		Settings.Secure.putString(login.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0003");
		// Taken before Continue so the poll reads the same state object, under its lock, while the
		// login fills it.
		TradingState state = TradingSessionFixture.state();
		rooted.findViewById(R.id.btn_continue).performClick();
		// Polls until the random-number map has an entry keyed by this session's id as a string,
		// e.g. session 42 is looked up as "42".
		TradingSessionFixture.await(() -> {
			synchronized (state) {
				return state.randomNumbers.containsKey(String.valueOf(SessionConfig.getInstance().getSessionId()));
			}
		}, "the random number (4802) for this login's session");
		// By this point the login has stored the typed login ID as the session's user id.
		assertEquals(TradingSessionFixture.LOGIN_ID, SessionConfig.getInstance().getUserId());
		// The last-error field holds the client IP, which in this run is the loopback address.
		assertEquals(InetAddress.getLoopbackAddress().getHostAddress(), SessionConfig.getInstance().getLastError());
		// The progress dialog still shows the logging-in-to-trade-server message, since no reply
		// arrives to end it.
		assertEquals(login.getString(R.string.logging_trade_server), shadowOf((ProgressDialog) shownDialog()).getMessage().toString());
	}

	@Test
	public void passwordKeypadHasTheTenDigitsShuffledAndTypesIntoThePasswordField() throws Exception {
		LoginActivity login = openLogin();
		EditText pwd = (EditText) login.findViewById(R.id.layout_password_login).findViewById(R.id.et_pwd);
		long t = SystemClock.uptimeMillis();
		// A touch down on the password field opens the custom keypad dialog rather than typing
		// into the field.
		pwd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog keypad = shownDialog();
		assertTrue(keypad instanceof PwdKeyboardDialog);
		Set<String> digits = new HashSet<String>();
		// Reads the labels at these ten key positions; the set must end with ten entries, so no
		// label repeats whatever the shuffle.
		for (String pos : new String[] { "0_0", "0_1", "0_2", "1_0", "1_1", "1_2", "2_0", "2_1", "3_0", "3_1" }) {
			// Ids are looked up by resource name, btn_pos_<row>_<col>, because the positions are
			// listed as strings.
			int id = login.getResources().getIdentifier("btn_pos_" + pos, "id", login.getPackageName());
			digits.add(((TextView) keypad.findViewById(id)).getText().toString());
		}
		assertEquals(10, digits.size());
		for (String digit : new String[] { "7", "0", "3" })
			pressKey((ViewGroup) keypad.getWindow().getDecorView(), digit);
		// Enter closes the keypad and writes the pressed digits into the password field in order.
		keypad.findViewById(R.id.ibtn_enter).performClick();
		assertFalse(keypad.isShowing());
		assertEquals("703", pwd.getText().toString());
	}

	/** Clicks the shown digit key labelled digit. */
	private static void pressKey(ViewGroup group, String digit) {
		// Searches the view tree depth first and clicks the first match it reaches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			// Only shown buttons with an id whose resource name starts with btn_pos_ count, so
			// other buttons that carry the same label are passed over.
			if (v instanceof Button && v.isShown() && digit.equals(((Button) v).getText().toString()) && v.getId() != View.NO_ID
					&& v.getResources().getResourceEntryName(v.getId()).startsWith("btn_pos_")) {
				v.performClick();
				return;
			}
			// Descends into nested layouts, because the keys sit below the dialog's decor view.
			if (v instanceof ViewGroup)
				pressKey((ViewGroup) v, digit);
		}
	}
}
