package com.evvevik.bcm.stocktrading.quote.snapshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvevik.bcm.auth.TradingSessionFixture;
import com.evvevik.bcm.stocktrading.AppTestRunner;
import com.evvevik.bcm.stocktrading.activity.R;
import com.evvevik.bcm.stocktrading.quote.common.manager.Watchlist;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.StubMain;

/**
 * The pre-login watchlist: a code checked against the feed stand-in is added and quoted, rows are
 * dragged and removed, the 21st code is refused, a row opens its quote, and the list is saved
 * when the screen pauses and loaded again at the next start.
 */
@RunWith(AppTestRunner.class)
public class SnapshotPreLoginWatchlistActivityTest {

	@BeforeClass
	public static void stubs() throws Exception {
		StubMain.startHttp();
	}

	@Test
	public void addReorderRemoveLimitTapAndRestart() throws Exception {
		Watchlist.getInstance().getCodes().clear();
		Watchlist.getInstance().getCodes().add("5");
		ActivityController<SnapshotPreLoginWatchlistActivity> controller = Robolectric.buildActivity(SnapshotPreLoginWatchlistActivity.class).setup();
		SnapshotPreLoginWatchlistActivity activity = controller.get();
		ListView list = activity.findViewById(R.id.lv_specific_watchlist);
		// the footer's last update stands under its Disclaimer button, not behind it
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View footer = activity.findViewById(R.id.layout_snapshot_footer);
		assertTrue(footer.findViewById(R.id.btn_disclaimer).getBottom() <= footer.findViewById(R.id.tv_snapshot_last_update_time).getTop());

		// add 00700: the dialog checks the code with the feed
		activity.findViewById(R.id.ibtn_add_to_watchlist).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_code)).setText("00700");
		add.findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> Watchlist.getInstance().getCodes().size() == 2, "the code checked and added");
		TradingSessionFixture.await(() -> list.getChildCount() == 2 && "Dragon Tech".equals(name(list, 1)), "the rows quoted");
		assertEquals("Pacific Banking Group", name(list, 0));

		// drag the second row onto the first in edit mode
		activity.findViewById(R.id.btn_edit).performClick();
		drag(list, 1, 0);
		assertEquals(Arrays.asList("700", "5"), Watchlist.getInstance().getCodes());

		// remove the second row with its remove button and the confirm dialog
		list.getChildAt(1).findViewById(R.id.iv_remove).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		assertEquals(Arrays.asList("700"), Watchlist.getInstance().getCodes());
		activity.findViewById(R.id.btn_edit).performClick();

		// the 21st code is refused
		for (int i = 1; Watchlist.getInstance().getCodes().size() < 20; i++)
			Watchlist.getInstance().getCodes().add(String.valueOf(1000 + i));
		activity.findViewById(R.id.ibtn_add_to_watchlist).performClick();
		add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.et_code)).setText("00011");
		add.findViewById(R.id.btn_confirm).performClick();
		TradingSessionFixture.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_content) != null, "the refusal");
		assertEquals(activity.getString(R.string.watchlist_portfolio_full_title),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
		assertEquals(20, Watchlist.getInstance().getCodes().size());

		// a tap opens the quote of the row
		TradingSessionFixture.await(() -> list.getChildCount() > 0, "the rows");
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent quote = shadowOf(activity).getNextStartedActivity();
		assertEquals(SnapshotQuoteActivity.class.getName(), quote.getComponent().getClassName());
		assertEquals("700", quote.getStringExtra("com.evvevik.bcm.stocktrading.activity.STOCK_CODE"));

		// saved on pause, loaded at the next start (Main)
		controller.pause();
		Watchlist.getInstance().getCodes().clear();
		Watchlist.getInstance().load(RuntimeEnvironment.getApplication());
		assertEquals(20, Watchlist.getInstance().getCodes().size());
		assertEquals("700", Watchlist.getInstance().getCodes().get(0));
	}

	private static String name(ListView list, int row) {
		return ((TextView) list.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
	}

	/** Drags row from onto row to with touch events, as the finger does. */
	private static void drag(ListView list, int from, int to) {
		float x = list.getWidth() / 4f;
		float fromY = list.getChildAt(from).getTop() + 2, toY = list.getChildAt(to).getTop() + 2;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
