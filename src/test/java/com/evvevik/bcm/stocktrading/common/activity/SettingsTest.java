/*
 * Checks under Robolectric that choices made on the settings, more-menu and reorder screens are
 * written to AppSettings, come back through loadSettings and steer later screens. The drag helper
 * turns a move from one row to another into a down, two moves and an up on a ListView, and both
 * reorder tests use it. Each reorder test puts the list in memory back to its old order and calls
 * loadSettings, so only the stored copy can supply the new order; the first test writes the
 * defaults back with saveSettings at its end.
 */
package com.evvevik.bcm.stocktrading.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.constants.MenuRegistry;
import com.evvevik.bcm.stocktrading.common.listener.TextListener;
import com.evvevik.bcm.stocktrading.common.settings.AppSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.StubMain;

/** Settings (language, landing pages, colour style) kept in the stored settings, and drag-to-reorder. */
@RunWith(AppTestRunner.class)
public class SettingsTest extends OpenedActivities {

	@After
	public void tearDown() {
		// Activities are closed first, then the trading session the more-menu test opens.
		closeOpened();
		TradingSessionFixture.close();
	}

	/** Drags row from onto row to of a shown list, as a finger would. */
	private static void drag(ListView list, int from, int to) {
		// Idles the looper first so the list has laid out its rows and their positions are known.
		ShadowLooper.idleMainLooper();
		// Rows are found as children counted from the first visible position, so both from and to
		// must be on screen.
		View a = list.getChildAt(from - list.getFirstVisiblePosition()), b = list.getChildAt(to - list.getFirstVisiblePosition());
		// Touches a quarter of the way across, at the vertical centres of the two rows, with a
		// midway move between; e.g. rows 100 high at tops 0 and 100 give y 50, 100 and 150.
		float x = list.getWidth() / 4f, y0 = a.getTop() + a.getHeight() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
		// Event times step by 50 ms from one shared down time, so the events read as a single
		// continuous gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y1, 0));
	}

	private static Dialog shownDialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	@Test
	public void languageLandingPageAndStyleAreKeptAndUsed() throws Exception {
		StubMain.startHttp();
		Application app = RuntimeEnvironment.getApplication();
		SettingActivity settings = open(SettingActivity.class, new Intent());

		// colour style
		settings.findViewById(R.id.cb_cn).performClick();
		// Clicking the cb_cn box stores style 3.
		assertEquals(3, AppSettings.getInstance().getStyle());

		// the pre-login landing page: FAQ
		settings.findViewById(R.id.ibtn_default_home_page).performClick();
		Dialog spinner = shownDialog();
		ListView choices = (ListView) spinner.findViewById(R.id.lv_spinner);
		// The FAQ row is found by its label rather than a fixed index.
		int faq = -1;
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (app.getString(R.string.faq).equals(choices.getAdapter().getItem(i)))
				faq = i;
		// Checking the row and pressing Done stores the menu id that MenuRegistry gives for the
		// FAQ label.
		choices.setItemChecked(faq, true);
		spinner.findViewById(R.id.btn_done).performClick();
		assertEquals(MenuRegistry.findMenuId(app.getString(R.string.faq), settings), AppSettings.getInstance().getPreLoginLandingPage());

		// language: Traditional Chinese; the settings page opens again in it
		settings.findViewById(R.id.btn_language_setting).performClick();
		settings.findViewById(R.id.cb_tradtional_chinese).performClick();
		// Changing the language finishes the page and starts a new SettingActivity, so the fresh
		// page loads its strings in the new language.
		assertTrue(settings.isFinishing());
		Intent again = shadowOf(app).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), again.getComponent().getClassName());
		Activity reopened = open(SettingActivity.class, again);
		assertEquals("報價", reopened.getString(R.string.menu_quote));
		// the menu bar's words come from the strings too
		assertEquals("更多", ((TextView) ((ViewGroup) reopened.findViewById(R.id.btn_menu_more)).getChildAt(0)).getText().toString());

		// a restart loads the stored choices
		AppSettings.getInstance().setLanguage("en");
		// The values in memory are overwritten first, so loadSettings must bring back the stored
		// tc, style 3 and FAQ page.
		AppSettings.getInstance().setStyle(2);
		AppSettings.getInstance().setPreLoginLandingPage((byte) 2);
		AppSettings.getInstance().loadSettings(app);
		assertEquals("tc", AppSettings.getInstance().getLanguage2());
		assertEquals(3, AppSettings.getInstance().getStyle());
		// After the 3.1 s idle, the splash opens the stored pre-login landing page, FAQ, rather
		// than the login page.
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
		assertEquals(FaqActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		splash.pause();

		// back to the defaults for the other tests
		AppSettings.getInstance().setLanguage("en");
		AppSettings.getInstance().setStyle(2);
		AppSettings.getInstance().setPreLoginLandingPage((byte) 2);
		// Saved so the stored settings, not only memory, are back to English, style 2 and page 2.
		AppSettings.getInstance().saveSettings(app);
	}

	@Test
	public void moreMenuDragReordersSavesAndOpensByTheNewOrder() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubMain.startHttp();
		StubMain.startStream();
		// The more menu is opened with a logged-in trade session, so the stream stub is started
		// and the fixture logs in first.
		TradingSessionFixture.logIn(app);
		TradingSessionFixture.openTradeSession();
		// a tall screen, so several rows of the list show
		RuntimeEnvironment.setQualifiers("+h1000dp");
		MoreActivity more = open(MoreActivity.class, new Intent());
		// A copy, since the live order list changes in place while rows are dragged.
		List<String> before = new ArrayList<String>(AppSettings.getInstance().getMorePageOrder());

		ListView list = (ListView) more.findViewById(R.id.lv_more);
		// the rows show no drag handle until Reorder is pressed
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_drag).getVisibility());
		// The first press shows the drag handles; the second press ends reordering and stores the
		// order.
		more.findViewById(R.id.tbtn_reorder).performClick();
		drag(list, 0, 1);
		more.findViewById(R.id.tbtn_reorder).performClick();
		List<String> expected = new ArrayList<String>(before);
		// Dragging row 0 onto row 1 swaps the first two entries: [a, b, c] becomes [b, a, c].
		expected.add(1, expected.remove(0));
		assertEquals(expected, AppSettings.getInstance().getMorePageOrder());

		// stored, and a click on a row opens the page now in its place
		AppSettings.getInstance().getMorePageOrder().clear();
		AppSettings.getInstance().getMorePageOrder().addAll(before);
		AppSettings.getInstance().loadSettings(app);
		assertEquals(expected, AppSettings.getInstance().getMorePageOrder());
		// the row now first was second (securities services), the one now second was about
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals("ITEM_ID_MORE_PAGE_ABOUT_DAH_SING", expected.get(1));
		assertEquals(AboutDahSingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pageTabsDragReorderIsSavedOnOk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoginActivity screen = open(LoginActivity.class, new Intent());
		final String[] confirmed = new String[1];
		// showMessage with this page id opens the reorder dialog, and OK hands the id back to the
		// listener.
		String page = "ITEM_ID_QUOTE_PAGE_STREAMING_STOCK_REORDER";
		List<String> before = new ArrayList<String>(AppSettings.getInstance().getStreamingStockPageOrder());
		screen.showMessage(new TextListener() {
			public void onText(String text) {
				confirmed[0] = text;
			}
		}, page);
		Dialog dialog = shownDialog();
		// Dragging row 1 onto row 0 moves the second entry to the front: [a, b, c] becomes [b, a,
		// c].
		drag((ListView) dialog.findViewById(R.id.lv_reorder), 1, 0);
		dialog.findViewById(R.id.btn_ok).performClick();
		// OK passes the page id back to the listener given to showMessage.
		assertEquals(page, confirmed[0]);
		List<String> expected = new ArrayList<String>(before);
		expected.add(0, expected.remove(1));
		assertEquals(expected, AppSettings.getInstance().getStreamingStockPageOrder());
		// As in the more-menu test, the live list is reset so loadSettings has to supply the saved
		// order.
		AppSettings.getInstance().getStreamingStockPageOrder().clear();
		AppSettings.getInstance().getStreamingStockPageOrder().addAll(before);
		AppSettings.getInstance().loadSettings(app);
		assertEquals(expected, AppSettings.getInstance().getStreamingStockPageOrder());
	}
}
