/*
 * Drives the full-screen chart activity ImageChartMain under Robolectric and checks both what it
 * shows and the query parameters of each image request, read from ChartServer.requests. Each test
 * opens the chart either from the snapshot quote screen or through open(), which seeds the shared
 * ChartSettings singleton before building the activity. change() wraps one user action, waits for
 * the loading dialog it shows to close, and returns the single request that action caused. mine()
 * keeps only the chart screen's requests (fsize 15), so counts taken before and after an action
 * isolate that action's requests. The chart field must be set before any helper that clicks or
 * reads views runs.
 */
package com.evvevik.bcm.imagechart.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.imagechart.gui.settings.ChartSettings;
import com.evvevik.bcm.imagechart.gui.ui.SpinnerDialog;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.common.activity.SplashScreenActivity;
import com.evvevik.bcm.stocktrading.quote.snapshot.activity.SnapshotQuoteActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubMain;
import stubs.http.ChartServer;

/**
 * The image chart (ImageChartMain) against the chart stand-in: opening it from the snapshot quote,
 * changing its settings, picking or keying a code, the disclaimer, and a failing request.
 */
@RunWith(AppTestRunner.class)
public class ImageChartTest {

	/**
	 * Set by the first test's own steps or by open(); click, checked and text search this
	 * activity's views first.
	 */
	private Activity chart;

	/**
	 * Runs once before all tests, so the HTTP endpoints StubMain.startHttp serves are up before
	 * any screen asks for a quote or a chart image.
	 */
	@BeforeClass
	public static void startStandIns() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void snapshotChartButtonOpensTheStocksChartFullScreen() throws Exception {
		// setup() runs create, start and resume, so the quote screen has already begun loading;
		// the name field gets text only once its first quote has been applied.
		SnapshotQuoteActivity quote = Robolectric.buildActivity(SnapshotQuoteActivity.class).setup().get();
		TextView name = quote.findViewById(R.id.tv_name);
		TradingSessionFixture.await(() -> name.getText().length() > 0, "the first quote");
		((EditText) quote.findViewById(R.id.et_code)).setText("700");
		// the quote's detail tab, with its chart page, shows once the stock's quote has come
		quote.findViewById(R.id.btn_quote).performClick();
		// Polled rather than asserted, because the chart view appears only after the quote reply
		// arrives asynchronously.
		TradingSessionFixture.await(() -> quote.findViewById(R.id.iv_chart) != null, "the quote of 700");
		// Counted before the click so the later before + 1 check proves that opening the chart
		// made exactly one full-screen request.
		int before = mine().size();
		quote.findViewById(R.id.iv_chart).performClick();
		// Under Robolectric the click only records the intent, so the test builds ImageChartMain
		// from it itself; the activity then gets the same extras the quote screen put in.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		chart = Robolectric.buildActivity(ImageChartMain.class, next).setup().get();
		View layout = chart.findViewById(R.id.chart_layout);
		// The background becomes a BitmapDrawable only once the image reply has been decoded and
		// applied, so this wait marks the end of the first load.
		TradingSessionFixture.await(() -> layout.getBackground() instanceof BitmapDrawable, "the chart image");

		// the image is drawn at the display's size and covers the whole window
		int width = chart.getResources().getDisplayMetrics().widthPixels, height = chart.getResources().getDisplayMetrics().heightPixels;
		// Comparing two-element lists reports both dimensions together when either is wrong.
		assertEquals(Arrays.asList(width, height), Arrays.asList(((BitmapDrawable) layout.getBackground()).getBitmap().getWidth(),
				((BitmapDrawable) layout.getBackground()).getBitmap().getHeight()));
		assertEquals(Arrays.asList(width, height), Arrays.asList(layout.getWidth(), layout.getHeight()));
		assertEquals("700", text(R.id.code_input_edittext));
		// the request carries the chart settings: 6 months daily, volume off, the default upper
		// (SMA) and lower (MACD) analysis, signed (else the stand-in answers 403)
		assertEquals(before + 1, mine().size());
		Map<String, String> q = mine().get(before);
		// values() yields null for an absent key, so a missing parameter shows up as null at its
		// position in the failure message.
		assertEquals(Arrays.asList("700", "P6M,P1D", "2", "0", "1", "10", "20", "50", "3", "5", "26", "9", "0", "320"),
				values(q, "sid", "cperiod", "cmode", "vol", "intTech1", "it1p1", "it1p2", "it1p3", "mChart1", "m1p1", "m1p2", "m1p3", "lang", "cwidth"));
	}

	@Test
	public void eachSettingChangeRequestsOneNewImageWithIt() throws Exception {
		// Opens index "5" with log scale and grid off and time range "0"; each change() below also
		// asserts that its action made exactly one request.
		open(false, "5");
		assertEquals("P1Y,P1W", change(() -> click(R.id.one_year_button)).get("cperiod"));
		click(R.id.setting_button);
		// The tick label follows the one-year duration picked just before, matching the P1W in its
		// cperiod.
		assertEquals("Weekly", text(R.id.tick_frequency_spinner));
		assertEquals("5", change(() -> click(R.id.line_chart_button)).get("ctype"));
		// the chosen buttons tell their drawables that they are checked
		assertTrue(checked(R.id.line_chart_button) && !checked(R.id.candle_chart_button));
		assertEquals("1", change(() -> click(R.id.volume_chart_button)).get("vol"));

		// a new duration resets the tick to its first allowed one; the tick list offers only those
		assertEquals("P3Y,P1D", change(() -> pick(R.id.chart_duration_spinner, "3 Years")).get("cperiod"));
		// The tick spinner opens a SpinnerDialog whose rows labels() reads; with 3 Years chosen
		// only Daily, Weekly and Monthly are offered.
		click(R.id.tick_frequency_spinner);
		assertEquals(Arrays.asList("Daily", "Weekly", "Monthly"), labels());
		// done() picks in the dialog that is already open, so the spinner is not clicked a second
		// time.
		assertEquals("P3Y,P1M", change(() -> done("Monthly")).get("cperiod"));
		assertEquals("P1D,PT1M", change(() -> pick(R.id.chart_duration_spinner, "1 Day")).get("cperiod"));
		click(R.id.tick_frequency_spinner);
		assertEquals(Arrays.asList("1 Minute", "3 Minutes", "5 Minutes"), labels());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

		assertEquals("4", change(() -> pick(R.id.ta_chart_type_spinner, "Parabolic SAR")).get("intTech1"));
		// Switching the lower chart to RSI sends mChart1 2 with one parameter, 14; mChart2 being
		// absent shows only one lower chart goes out.
		Map<String, String> rsi = change(() -> pick(R.id.lower_layer_chart_type_spinner, "RSI"));
		assertEquals(Arrays.asList("2", "14"), values(rsi, "mChart1", "m1p1"));
		assertFalse(rsi.containsKey("mChart2"));

		// The parameter dialog starts from RSI's 14; one plus press makes it 15, and OK sends it
		// as m1p1.
		click(R.id.lower_layer_chart_param_button);
		assertEquals("14", text(R.id.param_1_input_edittext));
		click(R.id.param_1_plus_button);
		assertEquals("15", change(() -> click(R.id.ok_button)).get("m1p1"));
		// Turning the lower chart off drops mChart1 from the request entirely, so get returns
		// null.
		assertEquals(null, change(() -> click(R.id.lower_layer_chart_off_button)).get("mChart1"));
		assertTrue(checked(R.id.lower_layer_chart_off_button) && !checked(R.id.lower_layer_chart_on_button));
	}

	@Test
	public void indexMenuAndKeypadPickTheChartsCode() throws Exception {
		open(false, "5");
		click(R.id.index_button);
		ListView indices = (ListView) chart.findViewById(R.id.indices_menu_listview);
		// Position 2 and id 2 select the third row of the index menu, whose code is HSCCI; the
		// menu is removed from the layout once a row is picked.
		assertEquals("HSCCI", change(() -> indices.performItemClick(null, 2, 2)).get("sid"));
		assertEquals("HSCCI", text(R.id.code_input_edittext));
		assertEquals(null, chart.findViewById(R.id.indices_menu_listview));

		// A single ACTION_DOWN at (1, 1) is enough for the code field to open its keypad dialog,
		// which is then the latest dialog.
		long now = SystemClock.uptimeMillis();
		chart.findViewById(R.id.code_input_edittext).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (int key : new int[] { R.id.btn_9, R.id.btn_4, R.id.btn_1 }) {
			keypad.findViewById(key).performClick();
		}
		// The keys typed 9, 4, 1, so Go requests sid 941 and also closes the keypad.
		assertEquals("941", change(() -> keypad.findViewById(R.id.btn_go).performClick()).get("sid"));
		assertFalse(keypad.isShowing());
	}

	@Test
	public void disclaimerOverlayOpensAndClosesOverTheChart() throws Exception {
		open(false, "5");
		// The same icon button toggles the overlay: the first click adds the disclaimer scroll
		// view, the second removes it, so findViewById returns null.
		click(R.id.evvevik_icon_button);
		// The disclaimer text is the scroll view's first and only child examined.
		TextView text = (TextView) ((android.view.ViewGroup) chart.findViewById(R.id.disclaimer_scrollview)).getChildAt(0);
		assertTrue(text.getText().toString().startsWith("The charts are supplied"));
		click(R.id.evvevik_icon_button);
		assertEquals(null, chart.findViewById(R.id.disclaimer_scrollview));
	}

	@Test
	public void failingRequestClosesTheLoadingDialogWithAMessage() throws Exception {
		// With shanghai true, log scale is on and the code goes in as a stock code, and the
		// request's sid comes back suffixed, as 600000.SH.
		open(true, "600000");
		assertEquals("600000.SH", mine().get(mine().size() - 1).get("sid"));
		((EditText) chart.findViewById(R.id.code_input_edittext)).setText("999999");
		// the stand-in has no such Shanghai code and answers 404
		assertEquals("999999.SH", change(() -> click(R.id.quote_button)).get("sid"));
		// change() still returns on the failing request because the loading dialog closes; the
		// toast then carries the error text.
		assertEquals("The chart could not be loaded. Please try again later.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoredChartRelaunchesTheApp() {
		// create(new Bundle()) hands the activity a saved state, as on a restore; it then starts
		// the splash screen and finishes itself.
		chart = Robolectric.buildActivity(ImageChartMain.class).create(new Bundle()).get();
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(chart.isFinishing());
	}

	/** Opens the chart as the quote screens do, and waits for its first image. */
	private void open(boolean shanghai, String code) throws Exception {
		// ChartSettings is a singleton that outlives each test, so every field the assertions rely
		// on is set here each time.
		ChartSettings.getInstance().setLogScale(shanghai);
		ChartSettings.getInstance().setShowGrid(false);
		ChartSettings.getInstance().setTimeRange("0");
		if (shanghai) {
			ChartSettings.getInstance().setStockCode(code);
		} else {
			ChartSettings.getInstance().setIndexCode(code);
		}
		// Waiting for a new request as well as the bitmap ties the wait to this activity's own
		// first load.
		int before = mine().size();
		chart = Robolectric.buildActivity(ImageChartMain.class).setup().get();
		TradingSessionFixture.await(() -> mine().size() > before
				&& chart.findViewById(R.id.chart_layout).getBackground() instanceof BitmapDrawable, "the first chart image");
	}

	/**
	 * Runs the action and waits until the loading dialog it opens has closed; checks that exactly
	 * one chart request was made meanwhile and returns it.
	 */
	private Map<String, String> change(Runnable action) throws Exception {
		int before = mine().size();
		action.run();
		// Fetched right after the action, so it is the loading dialog that action showed; the wait
		// needs it closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		TradingSessionFixture.await(() -> mine().size() > before && !loading.isShowing(), "the new chart");
		// The pause and looper idle let any late second request arrive, so the count check that
		// follows catches it.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before + 1, mine().size());
		return mine().get(before);
	}

	/** The chart screen's requests (font size 15; the quote screens' small charts send none). */
	private static List<Map<String, String>> mine() {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		// Matching entries are copied under the list's lock, giving a stable snapshot while
		// further requests may still be recorded.
		synchronized (ChartServer.requests) {
			for (Map<String, String> q : ChartServer.requests) {
				if ("15".equals(q.get("fsize"))) {
					mine.add(q);
				}
			}
		}
		return mine;
	}

	private void click(int id) {
		View view = chart.findViewById(id);
		// Views not in the chart's layout, such as the settings or parameter dialogs' buttons, are
		// looked up in the latest dialog.
		if (view == null) {
			view = ShadowDialog.getLatestDialog().findViewById(id);
		}
		assertNotNull(view);
		view.performClick();
		// Idling the main looper runs the work the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens a settings spinner's dialog and picks the entry. */
	private void pick(int spinner, String label) {
		click(spinner);
		done(label);
	}

	private void done(String label) {
		SpinnerDialog dialog = (SpinnerDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.lv_spinner);
		// A label not in the list gives -1, which goes to performItemClick as both position and
		// id.
		int at = labels().indexOf(label);
		list.performItemClick(null, at, at);
		dialog.findViewById(R.id.btn_done).performClick();
	}

	private List<String> labels() {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_spinner);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			labels.add((String) list.getItemAtPosition(i));
		}
		return labels;
	}

	private boolean checked(int id) {
		View view = chart.findViewById(id);
		if (view == null) {
			view = ShadowDialog.getLatestDialog().findViewById(id);
		}
		// The chart's toggle buttons report their choice through their drawable state, so
		// state_checked there tells which one is selected.
		return IntStream.of(view.getDrawableState()).anyMatch(state -> state == android.R.attr.state_checked);
	}

	private String text(int id) {
		return ((TextView) chart.findViewById(id)).getText().toString();
	}

	private static List<String> values(Map<String, String> q, String... keys) {
		List<String> values = new ArrayList<String>();
		for (String key : keys) {
			values.add(q.get(key));
		}
		return values;
	}
}
