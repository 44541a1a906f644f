/*
 * Registers the device from MobileRegistrationActivity against HTTP and trading stubs started
 * before each test, with a fixed ANDROID_ID written to the secure settings first. Both tests go
 * through fill, which types the login ID and device name, picks a birth year in the date picker
 * and checks that the register button stays disabled until the date is set. One year gets a
 * success that finishes the page and returns to the login page with a message; the other gets a
 * refusal shown in an error dialog while the page stays open.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog;
import com.evvevik.bcm.stocktrading.common.dialog.MessageDialog2;
import com.evvevik.bcm.stocktrading.ui.view.DatePickerDialog;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;

/** Registering the device (4804) with the trading stand-in from MobileRegistrationActivity. */
@RunWith(AppTestRunner.class)
public class RegistrationTest extends OpenedActivities {
	/**
	 * The application, used for the secure settings, the string lookups and the queue of started
	 * activities.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		StubMain.startHttp();
		StubMain.startTrading();
		app = RuntimeEnvironment.getApplication();
		// Written before any activity opens, so the registration page finds a device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric0002");
	}

	/** Fills the form; the birth month is picked in the date picker, moved back from its default. */
	private MobileRegistrationActivity fill(int birthYear) {
		MobileRegistrationActivity reg = open(MobileRegistrationActivity.class, new Intent());
		((EditText) reg.findViewById(R.id.et_login_id)).setText(TradingSessionFixture.LOGIN_ID);
		((EditText) reg.findViewById(R.id.et_device_name)).setText(TradingSessionFixture.DEVICE_NAME);
		// ID and device name alone leave the register button disabled; the date of birth is also
		// needed.
		assertFalse(reg.findViewById(R.id.btn_register).isEnabled());
		reg.findViewById(R.id.tv_dob).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof DatePickerDialog);
		// The picker opens 18 years before the current year in GMT+8, so the presses are that year
		// minus 18 minus the birth year, e.g. a picker opening on 2000 needs 20 presses to reach
		// 1980.
		int steps = Calendar.getInstance(TimeZone.getTimeZone("GMT+8")).get(Calendar.YEAR) - 18 - birthYear;
		for (int i = 0; i < steps; i++)
			picker.findViewById(R.id.ibtn_year_minus).performClick();
		picker.findViewById(R.id.btn_done).performClick();
		// The field shows year and month as yyyy/MM, and the month here is 01.
		assertEquals(birthYear + "/01", ((TextView) reg.findViewById(R.id.tv_dob)).getText().toString());
		assertTrue(reg.findViewById(R.id.btn_register).isEnabled());
		return reg;
	}

	@After
	public void tearDown() {
		closeOpened();
	}

	@Test
	public void registrationReturnsToTheLoginPageWithTheSuccessMessage() throws Exception {
		// the stand-in's demo01 was born in January 1980
		MobileRegistrationActivity reg = fill(1980);
		reg.findViewById(R.id.btn_register).performClick();
		// The reply arrives asynchronously; the activity finishing shows it was handled.
		TradingSessionFixture.await(() -> reg.isFinishing(), "the registration reply");
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Opening the login page with the started intent shows the success message titled with the
		// ems_900000 string.
		open(LoginActivity.class, next);
		Dialog shown = ShadowDialog.getLatestDialog();
		assertTrue(shown instanceof MessageDialog && shown.isShowing());
		assertEquals(app.getString(R.string.ems_900000), ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void refusedRegistrationShowsTheServersErrorText() throws Exception {
		// A birth year other than the stored one is refused by the trading server.
		MobileRegistrationActivity reg = fill(1979);
		reg.findViewById(R.id.btn_register).performClick();
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog2, "the refusal");
		Dialog shown = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.error), ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
		// The server's text is placed into the general_error format string.
		assertEquals(app.getString(R.string.general_error, "Date of birth does not match"),
				((TextView) shown.findViewById(R.id.tv_content)).getText().toString());
		// After a refusal the page stays open for another attempt.
		assertFalse(reg.isFinishing());
	}
}
